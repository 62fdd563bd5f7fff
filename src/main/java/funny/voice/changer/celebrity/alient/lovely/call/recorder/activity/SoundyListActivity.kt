package funny.voice.changer.celebrity.alient.lovely.call.recorder.activity

import android.Manifest
import android.content.Intent
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupMenu

import androidx.cardview.widget.CardView
import androidx.core.app.NotificationManagerCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.flurry.android.FlurryAgent

import funny.voice.changer.celebrity.alient.lovely.call.recorder.ApplicationEx
import funny.voice.changer.celebrity.alient.lovely.call.recorder.R
import funny.voice.changer.celebrity.alient.lovely.call.recorder.adapter.SoundyListAdapter
import funny.voice.changer.celebrity.alient.lovely.call.recorder.bean.SoundyInfo

import kotlinx.android.synthetic.main.activity_soundy_list.*

import unnamed.AdIdSet
import unnamed.AppSystemUtils
import unnamed.CommonUtils
import unnamed.MagicVoiceManager
import unnamed.MultiAdHelper
import unnamed.MultiAdLoader
import unnamed.NativeAdLayout
import unnamed.NotificationPolicyUtils
import unnamed.PermissionUtils
import unnamed.RingUtils
import unnamed.ScreenUtils
import unnamed.ToastUtils

/**
 * The sound board as a list: a tap plays the sound, the row menu sets it as the call, SMS or
 * notification sound, and the row marks show which sound each of the three uses.
 */
class SoundyListActivity : BaseActivity(), SoundyListAdapter.PlayListener {
    private val soundyDataList: ArrayList<SoundyInfo> by lazy { ArrayList<SoundyInfo>() }
    /**
     * The adapter wraps soundyDataList itself, so filling the list and notifying is enough to show
     * rows.
     */
    private val soundyListAdapter: SoundyListAdapter by lazy { SoundyListAdapter(this, soundyDataList) }
    private var mediaPlayer: MediaPlayer? = null
    private var selectedInfo: SoundyInfo? = null
    private var selectedKey: String? = null
    private var adManager: MultiAdLoader? = null

    override fun getLayoutRootId(): Int {
        return R.layout.activity_soundy_list
    }

    override fun translucentStatusBar() {
        // A view of status-bar height goes first in ll_top_action, so the action bar is not drawn
        // under the translucent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val statusBarView = View(this)
            statusBarView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ScreenUtils.getStatusBarHeight()
            )
            statusBarView.setBackgroundColor(resources.getColor(R.color.color_thrid_transparent))
            findViewById<LinearLayout>(R.id.ll_top_action).addView(statusBarView, 0)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AppSystemUtils.translucentStatusBar(this, true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate, so the decor view handed to the ad layout already holds the
        // content view.
        initAds()
        if (ScreenUtils.checkDeviceHasNavigationBar(this)) {
            findViewById<LinearLayout>(R.id.layout_hasnavigationbar).visibility = View.VISIBLE
        }
        action_bar.setOnBackClickListener(View.OnClickListener {
            onBackPressed()
        })
        rv_magic_voice.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        soundyListAdapter.setPlayListener(this)
        rv_magic_voice.adapter = soundyListAdapter
        soundyDataList.addAll(MagicVoiceManager.getSoundyInfos())
        // Reads the three stored sounds so the rows show their marks.
        soundyListAdapter.notifyDataSetChangedextra()
        FlurryAgent.logEvent("SoundyListActivity--onCreate")
    }

    override fun onDestroy() {
        super.onDestroy()
        releasePlayer()
        adManager?.close()
    }

    private fun releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer!!.release()
            mediaPlayer = null
        }
    }

    override fun onPlay(soundy: SoundyInfo, position: Int, view: View) {
        // Only one sound plays at a time: the previous player is released before a new one is
        // made.
        releasePlayer()
        FlurryAgent.logEvent("SoundyListActivity--onPlay--${getString(soundy.name)}")
        mediaPlayer = MediaPlayer()
        // openFd only works on assets stored uncompressed; a compressed mp3 would throw here.
        val afd = assets.openFd("${soundy.res}.mp3")
        mediaPlayer!!.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
        mediaPlayer!!.setOnPreparedListener { mediaPlayer ->
            mediaPlayer.start()
        }
        // start() waits for the async prepare to finish; calling it earlier would fail.
        mediaPlayer!!.prepareAsync()
    }

    override fun onMenu(soundy: SoundyInfo, holder: SoundyListAdapter.ViewHolder) {
        val popupMenu = PopupMenu(this, holder.itemView.findViewById(R.id.iv_option))
        // The item id is the index into RING_KEYS, so RING_KEYS and RING_TITLES must keep the same
        // order and length.
        for (i in RING_KEYS.indices) {
            popupMenu.menu.add(0, i, i, RING_TITLES[i])
        }
        popupMenu.setOnMenuItemClickListener { item ->
            selectedInfo = soundy
            selectedKey = RING_KEYS[item.itemId]
            setSelectedRing()
            true
        }
        popupMenu.show()
    }

    /**
     * Asks first for what the chosen use needs: the phone state (call) or SMS permission, and for
     * the call and SMS sounds the Do Not Disturb access that silencing the ring needs. Each grant
     * comes back through onPermissionGranted and tries again.
     */
    private fun setSelectedRing() {
        // The notification sound needs no runtime permission.
        val permissions = when (selectedKey) {
            KEY_CALL -> PermissionUtils.PERMISSION_GROUP_PHONE
            KEY_SMS -> arrayOf(Manifest.permission.RECEIVE_SMS)
            else -> null
        }
        if (permissions != null && !PermissionUtils.hasPermissions(this, permissions)) {
            requestPermission(permissions, 207)
            return
        }
        // Do Not Disturb access is asked for the call and SMS sounds, never for the notification
        // sound.
        if (selectedKey != KEY_NOTIFICATION && !NotificationPolicyUtils.isHaveNotificationPolicyAccessForAnswerCall(this)) {
            requestSpecialPermission("permission_notification_policy_acCess")
            return
        }
        // Read before setting, so it tells afterwards whether this was the first sound set.
        val hadSoundyRing = RingUtils.isSoundyRing()
        if (RingUtils.setSoundyRing(selectedInfo, selectedKey)) {
            ToastUtils.showToast(this, R.string.ringtone_set_success)
            soundyListAdapter.notifyDataSetChangedextra()
            // LocalService goes foreground only when it starts with a sound set, so it is started
            // again for the first one.
            if (!hadSoundyRing) {
                ApplicationEx.getInstance().stopLocalService()
                ApplicationEx.getInstance().startLocalService()
            }
            // The notification sound plays only once the user lets the app read notifications.
            if (selectedKey == KEY_NOTIFICATION && !NotificationManagerCompat.getEnabledListenerPackages(this).contains(packageName)) {
                startActivity(Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS))
            }
        } else {
            ToastUtils.showToast(this, R.string.ringtone_set_fail)
        }
    }

    override fun onPermissionGranted(requestCode: Int) {
        super.onPermissionGranted(requestCode)
        // Only 207 and 1713 retry; a denial leaves the sound unchanged, since
        // onPermissionNotGranted is not overridden here.
        if (requestCode == 207 || requestCode == 1713) {
            setSelectedRing()
        }
    }

    private fun initAds() {
        adManager = MultiAdLoader(
            AdBanner(
                window.decorView,
                MultiAdHelper.getMultiAdIds(4, "facebook"),
                MultiAdHelper.getMultiAdIds(4, "admob_banner"),
                MultiAdHelper.getMultiAdIds(4, "admob_native"),
                isBanner = true, placementId = "MULTI_MAGIC_VOICE"
            )
        )
        // A click on the ad does not load a new one.
        adManager!!.setRefreshWhenClicked(false)
        adManager!!.refreshAd(true)
    }

    private inner class AdBanner(
        rootView: View,
        facebookIds: AdIdSet,
        admobBannerIds: AdIdSet,
        admobNativeIds: AdIdSet,
        isBanner: Boolean,
        placementId: String
    ) : NativeAdLayout(rootView, facebookIds, admobBannerIds, admobNativeIds, isBanner, placementId) {
        override fun getFbViewRes(): Int {
            return R.layout.layout_facebook_ad_banner
        }

        override fun getAdmobViewRes(): Int {
            return R.layout.layout_admob_unified_ad_banner
        }

        override fun getAdmobWidth(): Int {
            // Screen width less 20 dp, e.g. 1080 px at density 3 gives 1080 - 60 = 1020 px.
            return ScreenUtils.getScreenWidth() - CommonUtils.dpToPx(20)
        }

        override fun getAdmobHeight(): Int {
            return CommonUtils.dpToPx(56)
        }

        override fun onAdLoaded() {
            super.onAdLoaded()
            // The ad card is made visible only once an ad has loaded.
            this@SoundyListActivity.findViewById<CardView>(R.id.layout_ad_view).visibility = View.VISIBLE
        }
    }

    companion object {
        /**
         * These keys go to RingUtils.setSoundyRing as selectedKey and pick the use being set.
         */
        private const val KEY_CALL = "android_ring_soundy"
        private const val KEY_SMS = "android_ring_sms_soundy"
        private const val KEY_NOTIFICATION = "android_ring_notification_soundy"
        private val RING_KEYS = arrayOf(KEY_CALL, KEY_SMS, KEY_NOTIFICATION)
        private val RING_TITLES = intArrayOf(R.string.soundy_set_call, R.string.soundy_set_sms, R.string.soundy_set_notification)
    }
}
