/*
 * Shows a three-column grid of sound clips. Tapping a clip plays it from the app's assets, and
 * tapping the same clip again starts the steps that set it as the ringtone. While shake mode is
 * on, shaking the phone replays the selected clip. The tap path (onPlay), the shake path
 * (onSensorChanged) and onDestroy share one MediaPlayer, the playing flag and the selection
 * fields, and each path releases the old player before building a new one. onCreate runs initAds,
 * initViews and then loadSoundyData, which preselects the first clip so a shake has something to
 * play. A banner ad's container is made visible only once the ad loads.
 */
package funny.voice.changer.celebrity.alient.lovely.call.recorder.activity

import android.Manifest
import android.animation.Animator
import android.animation.Keyframe
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.Vibrator
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.cardview.widget.CardView
import androidx.core.app.NotificationCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.flurry.android.FlurryAgent
import com.google.android.material.snackbar.Snackbar

import funny.voice.changer.celebrity.alient.lovely.call.recorder.R
import funny.voice.changer.celebrity.alient.lovely.call.recorder.adapter.SoundyAdapter
import funny.voice.changer.celebrity.alient.lovely.call.recorder.bean.SoundyInfo

import kotlinx.android.synthetic.main.activity_soundy.*

import unnamed.AdIdSet
import unnamed.AppSystemUtils
import unnamed.CommonUtils
import unnamed.MagicVoiceManager
import unnamed.MultiAdHelper
import unnamed.MultiAdLoader
import unnamed.NativeAdLayout
import unnamed.NotificationPolicyUtils
import unnamed.PermissionDialog
import unnamed.PermissionUtils
import unnamed.RingUtils
import unnamed.ScreenUtils
import unnamed.ToastUtils
import unnamed.VibrateUtils

class SoundyActivity : BaseActivity(), SensorEventListener, SoundyAdapter.PlayListener {
    /**
     * Handed to the adapter when the adapter is created; loadSoundyData refills this same list in
     * place and then calls notifyDataSetChanged.
     */
    private val soundyDataList: ArrayList<SoundyInfo> by lazy { ArrayList<SoundyInfo>() }
    private val soundyAdapter: SoundyAdapter by lazy { SoundyAdapter(this, soundyDataList) }
    /**
     * At most one player exists at a time; it is null until the first play and again after
     * onDestroy.
     */
    private var mediaPlayer: MediaPlayer? = null
    private var selectedInfo: SoundyInfo? = null
    /**
     * Set true only in the prepared callback, once audio has actually started; stop, error and
     * completion set it false, and onPlay reads it to decide whether to stop playback first.
     */
    private var playing: Boolean = false
    /**
     * -1 means no cell has been tapped yet, so the first tap can never count as a repeat tap.
     */
    private var selectedIndex: Int = -1
    private var savedPath: String? = ""
    private var sensorManager: SensorManager? = null//声明感应管理器
    private var shakeSensor: Sensor? = null//获取晃动传感器
    private lateinit var vibrator: Vibrator//声明手机震动
    /**
     * Flipped by the action bar's right button; it mirrors whether this activity is registered as
     * a sensor listener.
     */
    private var shakeEnabled: Boolean = false
    private var adManager: MultiAdLoader? = null
    private var adBanner: AdBanner? = null
    private var adLoaded: Boolean = false

    /**
     * Releases the player, unregisters the shake listener and closes the ad loader, in that order.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (mediaPlayer != null) {
            mediaPlayer!!.stop()
            playing = false
            mediaPlayer!!.release()
            mediaPlayer = null
        }
        stopShakeListening()
        adManager?.close()
    }

    private fun stopShakeListening() {
        // sensorManager stays null until shake mode is first turned on, so this call does nothing
        // if shake mode was never used.
        sensorManager?.unregisterListener(this)
    }

    /**
     * Inserts a spacer one status bar tall at index 0 of the top action bar, so the bar's content
     * sits below the translucent status bar.
     */
    override fun translucentStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val statusBarView = View(this)
            val lp = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ScreenUtils.getStatusBarHeight()
            )
            statusBarView.layoutParams = lp
            statusBarView.setBackgroundColor(resources.getColor(R.color.color_thrid_transparent))
            val ll_top_action = findViewById<LinearLayout>(R.id.ll_top_action)
            ll_top_action.addView(statusBarView, 0)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AppSystemUtils.translucentStatusBar(this, true)
        }
    }

    override fun getLayoutRootId(): Int {
        return R.layout.activity_soundy
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initAds()
        initViews()
        loadSoundyData()
        FlurryAgent.logEvent("SoundyActivity--onCreate")

    }

    /**
     * Uses SENSOR_DELAY_UI. If the device has no accelerometer, nothing is registered, so shakes
     * are never detected.
     */
    private fun startShakeListening() {
        sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        shakeSensor =
            sensorManager!!.getDefaultSensor(
                Sensor.TYPE_ACCELEROMETER,
            )
        if (shakeSensor != null) {
            sensorManager!!.registerListener(
                this,
                shakeSensor,
                SensorManager.SENSOR_DELAY_UI
            )
        }
    }

    /**
     * Each axis is compared on its own, and gravity is included in the readings (about 9.8 m/s² on
     * the vertical axis at rest). For example, x = 18.2 triggers playback, but x = 12, y = 10, z =
     * 9 does not, even though the combined force is larger. Every reading over the threshold
     * restarts the clip, so a long shake replays it many times.
     */
    override fun onSensorChanged(event: SensorEvent?) {
        if (event?.sensor?.type == Sensor.TYPE_ACCELEROMETER) {
            val x = event.values[0]
            val y = event.values[1]
            val z = event.values[2]
            var UPTHRESHOLD = 17
            if (Math.abs(x) > UPTHRESHOLD || Math.abs(y) > UPTHRESHOLD || Math.abs(z) > UPTHRESHOLD) {
                //检测到晃动，震动并播放当前选中的声音
                VibrateUtils.vibrate(this, 100)
                if (mediaPlayer != null) {
                    mediaPlayer!!.stop()
                    mediaPlayer!!.release()
                    mediaPlayer = null
                }
                // selectedInfo is non-null here only because loadSoundyData set it to the first
                // clip beforehand.
                FlurryAgent.logEvent("SoundyActivity--onPlayShake--${getString(selectedInfo!!.name)}")

                mediaPlayer = MediaPlayer()
                // Clips are stored as assets named after res with ".mp3" added; the start offset
                // and length pick the clip out of the packed asset data.
                val afd = assets.openFd("${selectedInfo?.res}.mp3")
                mediaPlayer!!.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
                mediaPlayer!!.setOnPreparedListener { mediaPlayer ->
                    mediaPlayer.start()
                    playing = true
                }
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener.
                mediaPlayer!!.setOnErrorListener { mp, what, extra ->
                    playing = false
                    true
                }
                mediaPlayer!!.setOnCompletionListener {
                    playing = false
                }
                mediaPlayer!!.prepareAsync()
            }
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }

    /**
     * Rebuilds ads, views and data when the activity is reused with a new intent; initViews
     * repeats the navigation bar check below.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (ScreenUtils.checkDeviceHasNavigationBar(this)) {
            val navigationBarLayout =
                findViewById<LinearLayout>(R.id.layout_hasnavigationbar)
            navigationBarLayout.visibility = View.VISIBLE
        }
        initAds()
        initViews()
        loadSoundyData()
        FlurryAgent.logEvent("SoundyActivity--onNewIntent")
    }

    private fun initViews() {
        // Shows a spacer layout on devices that have an on-screen navigation bar, so the content
        // is not hidden behind it.
        if (ScreenUtils.checkDeviceHasNavigationBar(this@SoundyActivity)) {
            val navigationBarLayout =
                findViewById<LinearLayout>(R.id.layout_hasnavigationbar)
            navigationBarLayout.visibility = View.VISIBLE
        }
        action_bar.setTitle("SOUNDBOX")
        action_bar.setOnBackClickListener(View.OnClickListener {
            onBackPressed()
        })
        // Toggles shake mode; the icon and its tint show the current state, and the Snackbar
        // duration -1 is Snackbar.LENGTH_SHORT.
        action_bar.setRight(View.OnClickListener {
            if (shakeEnabled) {
                action_bar.setRightRes(R.drawable.ico_shake, resources.getColor(R.color.whitesmoke))
                stopShakeListening()
                shakeEnabled = false
            } else {
                action_bar.setRightRes(
                    R.drawable.ico_shake_lightx,
                    resources.getColor(R.color.color_10E6E7)
                )
                startShakeListening()
                Snackbar.make(layout_root, R.string.shake_phone, -1).show()
                shakeEnabled = true
            }
        })
        rv_magic_voice.layoutManager = GridLayoutManager(this, 3, RecyclerView.VERTICAL, false)
        soundyAdapter.setPlayListener(this)
        rv_magic_voice.adapter = soundyAdapter
    }

    /**
     * Reads the "saved_path" extra from the activity's intent, reloads the clip list and
     * preselects item 0 for shaking. selectedIndex stays -1, so no cell is marked. An empty clip
     * list makes the [0] lookup throw IndexOutOfBoundsException.
     */
    private fun loadSoundyData() {
        savedPath = intent.getStringExtra("saved_path")
        soundyDataList?.clear()
        soundyDataList?.addAll(MagicVoiceManager.getSoundyInfos())
        soundyAdapter.notifyDataSetChanged()
        selectedInfo = soundyDataList!![0]
        vibrator =
            getSystemService(Context.VIBRATOR_SERVICE) as Vibrator//实例化震动

    }

    /**
     * Clears every selection flag, refreshes the previously selected cell and stops any clip that
     * is playing. A repeat tap on the same position goes to the ringtone path and returns. Any
     * other tap selects, animates and plays the new clip. Example: tap 2 plays clip 2, tap 5 plays
     * clip 5, and tapping 5 again goes to the ringtone steps.
     */
    override fun onPlay(info: SoundyInfo, position: Int, view: View) {
        for (soundyInfo in soundyDataList) {
            soundyInfo.isSelect = false
        }
        soundyAdapter.notifyItemChanged(selectedIndex)
        if (playing) {
            if (mediaPlayer != null && mediaPlayer!!.isPlaying) {
                mediaPlayer!!.stop()
                playing = false
            }

        }
        if (selectedIndex == position) {
            // Goes straight to onRecordPermissionGranted if CALL_PHONE is granted or notification
            // policy access is missing, since that method asks for the access itself. Otherwise a
            // dialog asks first, and agreeing requests the phone permission group with code 207.
            if (PermissionUtils.hasPermission(this, Manifest.permission.CALL_PHONE) || !NotificationPolicyUtils.isHaveNotificationPolicyAccessForAnswerCall(this)) {
                onRecordPermissionGranted()
            } else {
                val mPermissionDialog = PermissionDialog(this)
                mPermissionDialog.setOnPermissionListener(object :
                PermissionDialog.PermissionListener {
                override fun agreeAction() {
                requestPermission(
                    PermissionUtils.PERMISSION_GROUP_PHONE,
                    207
                )
                }

                override fun denyAction() {
                }
                })
                mPermissionDialog.show()
            }
            return
        }
        selectedIndex = position
        selectedInfo = info
        soundyDataList[position].isSelect = true
        // Shrinks the cell to 0.8, grows it to 1.2 and wobbles it by ±6.2 degrees over 500 ms.
        animateView(view, 0.8f, 1.2f, 6.2f, 500)
        if (mediaPlayer != null) {
            mediaPlayer!!.stop()
            playing = false
            mediaPlayer!!.release()
            mediaPlayer = null
        }
        FlurryAgent.logEvent("SoundyActivity--onPlay--${getString(selectedInfo!!.name)}")

        // Same player setup as the shake path; prepareAsync keeps the main thread free while the
        // asset is prepared.
        mediaPlayer = MediaPlayer()
        val afd = assets.openFd("${info?.res}.mp3")
        mediaPlayer!!.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
        mediaPlayer!!.setOnPreparedListener { mediaPlayer ->
            mediaPlayer.start()
            playing = true
        }
        mediaPlayer!!.setOnErrorListener { mp, what, extra ->
            playing = false
            true
        }
        mediaPlayer!!.setOnCompletionListener {
            playing = false
        }
        mediaPlayer!!.prepareAsync()
    }

    override fun onPermissionGranted(requestCode: Int) {
        super.onPermissionGranted(requestCode)
        // Requests 207 and 1713 both go to the same ringtone step; this file only issues 207
        // itself.
        when (requestCode) {
            207 -> {
                onRecordPermissionGranted()
            }
            1713 -> {
                onRecordPermissionGranted()
            }
        }

    }


    /**
     * Without notification policy access, this only requests it and returns, so the user has to
     * tap the clip again after granting it. On success it shows a toast and posts notification id
     * 1, which replaces any earlier notification with that id.
     */
    fun onRecordPermissionGranted() {
        if (!NotificationPolicyUtils.isHaveNotificationPolicyAccessForAnswerCall(this)) {
            requestSpecialPermission("permission_notification_policy_acCess")
            return;
        }
        if (RingUtils.setSoundyRing(
                selectedInfo,
                "android_ring_soundy"
            )
        ) {
            ToastUtils.showToast(this, "set ringRate success")
            // 创建通知栏
            val builder = NotificationCompat.Builder(this).apply {
                setContentTitle("test")
                setContentText("test")
                setSmallIcon(R.drawable.icon_small_launcher)
            }
            val notification = builder.build()

            // 发送通知
            val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.notify(1, notification)
        } else {
            ToastUtils.showToast(this, "set ringRate failed")
        }
    }
    /**
     * Scale goes 1 → shrinkScale at 25% → growScale, held from 50% to 75% → back to 1. Rotation
     * flips sign every 10% of the run. With 500 ms, the shrink peaks at 125 ms, the grow is held
     * from 250 to 375 ms, and each swing lasts 50 ms. A null view is skipped.
     */
    private fun animateView(
        view: View?,
        shrinkScale: Float,
        growScale: Float,
        angle: Float,
        durationMillis: Long
    ) {
        if (view == null)
            return
        val scaleXValue =
            PropertyValuesHolder.ofKeyframe(
                View.SCALE_X,
                Keyframe.ofFloat(0.00f, 1f),
                Keyframe.ofFloat(0.25f, shrinkScale),
                Keyframe.ofFloat(0.50f, growScale),
                Keyframe.ofFloat(0.75f, growScale),
                Keyframe.ofFloat(1.00f, 1f)//scale to 1 scale again
            )

        val scaleYValue =
            PropertyValuesHolder.ofKeyframe(
                View.SCALE_Y,
                Keyframe.ofFloat(0.00f, 1f),
                Keyframe.ofFloat(0.25f, shrinkScale),
                Keyframe.ofFloat(0.50f, growScale),
                Keyframe.ofFloat(0.75f, growScale),
                Keyframe.ofFloat(1.00f, 1f)//scale to 1 scale again
            )
        val rotate = PropertyValuesHolder.ofKeyframe(
            View.ROTATION,
            Keyframe.ofFloat(0.00f, 0f),
            Keyframe.ofFloat(0.10f, -angle),
            Keyframe.ofFloat(0.20f, angle),
            Keyframe.ofFloat(0.30f, -angle),
            Keyframe.ofFloat(0.40f, angle),
            Keyframe.ofFloat(0.5f, -angle),
            Keyframe.ofFloat(0.6f, angle),
            Keyframe.ofFloat(0.7f, -angle),
            Keyframe.ofFloat(0.8f, angle),
            Keyframe.ofFloat(0.9f, -angle),
            Keyframe.ofFloat(1f, 0f)
        );

        val iconScaleAnimation = ObjectAnimator.ofPropertyValuesHolder(
            view,
            scaleXValue,
            scaleYValue,
            rotate
        ).also {
            it.duration = durationMillis
        }

        iconScaleAnimation.addListener(IconRevealListener(view))
        iconScaleAnimation.start()
    }

    /**
     * When the animation ends, shows bg_icon inside the animated cell; nothing here hides it
     * again.
     */
    class IconRevealListener(private val view: View) : Animator.AnimatorListener {
        override fun onAnimationStart(p0: Animator?) {
        }

        override fun onAnimationEnd(p0: Animator?) {
            view.findViewById<ImageView>(R.id.bg_icon).visibility = View.VISIBLE
        }

        override fun onAnimationCancel(p0: Animator?) {
        }

        override fun onAnimationRepeat(p0: Animator?) {
        }
    }


    /**
     * Builds the banner over the window's decor view and creates a loader for it. Refreshing on
     * click is turned off before refreshAd(true) runs.
     */
    private fun initAds() {
        val facebookIds = MultiAdHelper.getMultiAdIds(4, "facebook")
        val admobBannerIds = MultiAdHelper.getMultiAdIds(4, "admob_banner")
        val admobNativeIds = MultiAdHelper.getMultiAdIds(4, "admob_native")


        adBanner = AdBanner(
            window.decorView,
            facebookIds,
            admobBannerIds, admobNativeIds, isBanner = true, placementId = "MULTI_MAGIC_VOICE"
        )
        adManager = MultiAdLoader(adBanner!!)
        adManager!!.setRefreshWhenClicked(false)
        adManager!!.refreshAd(true)
    }

    /**
     * An inner class, so it can set the activity's adLoaded flag and find the ad container in the
     * activity's layout.
     */
    private inner class AdBanner(
        rootView: View,
        facebookIds: AdIdSet,
        admobBannerIds: AdIdSet,
        admobNativeIds: AdIdSet,
        isBanner: Boolean,
        placementId: String
    ) : NativeAdLayout(
        rootView,
        facebookIds,
        admobBannerIds,
        admobNativeIds,
        isBanner,
        placementId
    ) {
        override fun getFbViewRes(): Int {
            return if (isBanner) {
                R.layout.layout_facebook_ad_banner
            } else {
                R.layout.layout_facebook_ad_big_result
            }
        }

        override fun getAdmobViewRes(): Int {
            return R.layout.layout_admob_unified_ad_banner
        }

        /**
         * Screen width minus dpToPx(20), so the ad is narrower than the full screen width.
         */
        override fun getAdmobWidth(): Int {
            return ScreenUtils.getScreenWidth() - CommonUtils.dpToPx(
                20
            )
        }

        override fun getAdmobHeight(): Int {
            return CommonUtils.dpToPx(56)
        }

        /**
         * The CardView container stays hidden until an ad has loaded, so no empty slot is shown.
         */
        override fun onAdLoaded() {
            super.onAdLoaded()
            adLoaded = true
            val layout_ad_view =
                this@SoundyActivity.findViewById<CardView>(R.id.layout_ad_view)
            layout_ad_view.visibility = View.VISIBLE

        }
    }

    companion object {
        private const val TAG = "MagicSelectActivity"

    }

}
