/*
 * Builds the home screen of four tiles plus an ad area and turns each tile click into either plain
 * navigation or a permission chain that ends in the voice-effect selection screen or the recorder
 * service. The record tile checks record-audio and call permissions, can show a PermissionDialog,
 * and then leaves the request to MainActivity. The window tile checks overlay permission, shows a
 * one-time guide, and then starts or signals LocalService. The public methods
 * onRecordPermissionGranted and onOverLayPermissionGranted pick the chain up again, and
 * isWindowRequest tells the overlay callback which tile started it. Saved timestamps and flags
 * keep requests and guides from repeating.
 */
package funny.voice.changer.celebrity.alient.lovely.call.recorder.fragment

import android.Manifest
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.fragment.app.Fragment

import com.flurry.android.FlurryAgent

import funny.voice.changer.celebrity.alient.lovely.call.recorder.ApplicationEx
import funny.voice.changer.celebrity.alient.lovely.call.recorder.R
import funny.voice.changer.celebrity.alient.lovely.call.recorder.activity.MainActivity
import funny.voice.changer.celebrity.alient.lovely.call.recorder.service.LocalService

import unnamed.ActivityNavigator
import unnamed.ActivityNavigator2 as PageNavigator
import unnamed.AdIdSet
import unnamed.EasySwipeManager
import org.greenrobot.eventbus.EventBus
import unnamed.GuideDialog
import unnamed.MessageHolder
import unnamed.MultiAdHelper
import unnamed.MultiAdLoader
import unnamed.NativeAdLayout
import unnamed.OverlayUtils
import unnamed.PermissionDialog
import unnamed.PermissionUtils
import unnamed.ScreenUtils
import unnamed.ServiceUtils
import unnamed.CommonUtils

class HomeFragment : Fragment(), View.OnClickListener {


    /**
     * Set to true only when the user agrees in the record permission dialog, and no shown code
     * clears it; getFbViewRes reads it each time it is called to pick the smaller Facebook layout.
     */
    var mIsRequestRecord = false

    // 是否由悬浮窗入口发起的权限请求
    private var isWindowRequest = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Passes false for attachToRoot because the fragment manager attaches the returned view to
        // the container itself.
        val view = inflater.inflate(R.layout.fragment_home, container, false)
        return view
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the event is logged again each time the user comes back with
        // both the record/call permissions and the overlay permission in place.
        val recordPermissionGranted = PermissionUtils.hasPermissions(
            activity, PermissionUtils.PERMISSION_RECORD_AUDIO_AND_CALL_PHONE
        )
        if (recordPermissionGranted && OverlayUtils.canDrawOverlays(activity)) {
            FlurryAgent.logEvent("MainActivity--HomeFragment--all permissions granted")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The spacer layout stays in its layout default state unless a navigation bar is detected;
        // this only makes it visible and never hides it.
        if (ScreenUtils.checkDeviceHasNavigationBar(activity)) {
            (requireView().findViewById<View>(R.id.layout_hasnavigationbar) as LinearLayout)
                .visibility = View.VISIBLE
        }
        // Listeners are attached before the ad request starts, so the tiles respond even while ads
        // are still loading.
        setClickListeners()
        loadAds(view)
    }

    private fun setClickListeners() {
        // One listener serves all four tiles, and onClick tells them apart by view id.
        val listener: View.OnClickListener = this
        (requireView().findViewById<View>(R.id.layout_open_file) as RelativeLayout).setOnClickListener(
            listener
        )
        (requireView().findViewById<View>(R.id.layout_open_record) as RelativeLayout).setOnClickListener(
            listener
        )
        (requireView().findViewById<View>(R.id.layout_window) as RelativeLayout).setOnClickListener(
            listener
        )
        (requireView().findViewById<View>(R.id.layout_save_voice) as RelativeLayout).setOnClickListener(
            listener
        )
    }

    override fun onClick(v: View) {
        when (v.id) {
            // This is the only branch that needs no permission or logging; activity!! throws if
            // the fragment is detached.
            R.id.layout_open_file -> //open file
                PageNavigator.toSoundyListActivity(activity!!)
            R.id.layout_open_record -> {
                FlurryAgent.logEvent("MainActivity--HomeFragment--recoder-click")
                // Clearing the flag makes a later overlay grant go on to the selection screen
                // rather than the window guide.
                isWindowRequest = false
                // There are three outcomes here: with both permissions it continues at once; with
                // only RECORD_AUDIO it continues when isRequestPhonePermission returns false; in
                // every other case it falls through to the dialog.
                val recordPermissionGranted = PermissionUtils.hasPermissions(activity, PermissionUtils.PERMISSION_RECORD_AUDIO_AND_CALL_PHONE)
                if (recordPermissionGranted) {
                    onRecordPermissionGranted()
                    return
                } else if (PermissionUtils.hasPermission(this.activity, Manifest.permission.RECORD_AUDIO)) {
                    if (!PermissionUtils.isRequestPhonePermission(this.activity)) {
                        onRecordPermissionGranted()
                        return
                    }
                }

                // 显示 Permission Dialog
                val dialog = PermissionDialog(activity!!)
                // Agreeing requests the combined permissions through MainActivity with request
                // code 212. The request time is stored only when phone permission still needs
                // asking, and denyAction changes nothing.
                dialog.setOnPermissionListener(object : PermissionDialog.PermissionListener {
                    override fun agreeAction() {
                        mIsRequestRecord = true
                        (activity as MainActivity).requestPermission(
                            PermissionUtils.PERMISSION_RECORD_AUDIO_AND_CALL_PHONE, 212
                        )
                        // 请求过了记录时间
                        if (PermissionUtils.isNeedRequestPhonePermission()) {
                            // 仅在需要请求电话权限的时候记录
                            ApplicationEx.getInstance().datePreference.edit().putLong(
                                "last_phone_permission_request_time",
                                System.currentTimeMillis()
                            ).apply()
                        }
                    }

                    override fun denyAction() {}
                })
                dialog.show()
            }
            R.id.layout_save_voice -> {
                FlurryAgent.logEvent("MainActivity--HomeFragment--save-voice-click")
                ActivityNavigator.toSavedMediaActivity(activity)
            }
            R.id.layout_window -> {
                FlurryAgent.logEvent("MainActivity--HomeFragment--voice-message-click")
                isWindowRequest = true
                // Overlay permission is checked through the same "permission_overlay" key that
                // requestSpecialPermission receives.
                if (PermissionUtils.hasPermission(activity, "permission_overlay")) {
                    val guideShowed = ApplicationEx.getInstance().datePreference.getBoolean(
                        "guide_window_has_show", false
                    )
                    // The guide shows only until its dismissal has stored this flag, and after
                    // that the tile starts the service directly.
                    if (guideShowed) {
                        // guide弹过了，直接显示
                        startRecorderService()
                    } else {
                        showOverlayGuideDialog()
                    }
                } else {
                    requestOverlayPermissionFromActivity()
                }
            }
        }
    }

    /**
     * 悬浮窗权限
     */
    private fun requestOverlayPermissionFromActivity() {
        (activity as MainActivity).requestSpecialPermission("permission_overlay")
    }

    // 录音权限授予，判断是否需要悬浮窗权限，转跳
    fun onRecordPermissionGranted() {
        // Continues straight to the selection screen when no overlay permission is needed or it is
        // already granted, and otherwise limits how often overlay permission is requested.
        if (!PermissionUtils.isNeedRequestOverlayPermission() || OverlayUtils.checkFloatWindowPermission(
                activity
            )
        ) {
            // 无需悬浮窗权限 or 有悬浮窗权限
            PageNavigator.toMagicSelectActivity(activity!!, false)
        } else {
            // get savedDate
            val savedDate = ApplicationEx.getInstance().datePreference
                .getLong("voice_special_permission", 0)
            // 间隔时间内引导过只跳转
            if (System.currentTimeMillis() - savedDate
                <=
                PermissionUtils.getRequestPhoneAndOverlayPermissionIntervalTime()
            ) {
                // Example: with an interval of one day and guidance recorded an hour ago, the
                // difference is within the interval, so it navigates without asking again. The
                // default of 0 makes the first difference equal to the full current time.
                PageNavigator.toMagicSelectActivity(activity!!, false)
            } else {
                // 记录引导时间并申请悬浮窗权限
                ApplicationEx.getInstance().datePreference.edit().putLong(
                    "voice_special_permission", System.currentTimeMillis()
                ).apply()

                // Nothing navigates on this path; the flow continues only when the host later
                // calls onOverLayPermissionGranted, and since isWindowRequest is false there, that
                // call opens the selection screen.
                callOverlayPermission()
            }
        }
    }

    //  悬浮窗授予，如果在处理悬浮窗引导，继续展示弹窗
    fun onOverLayPermissionGranted() {
        // The floating ball is restarted first, so it can come back even when the flow then goes
        // on to the guide.
        restartSwipeIfNeeded()
        if (isWindowRequest) {
            isWindowRequest = false
            showOverlayGuideDialog()
        } else {
            // 转跳变声选择页
            PageNavigator.toMagicSelectActivity(activity!!, false)
        }
    }

    // 重启悬浮球
    private fun restartSwipeIfNeeded() {
        // Nothing is restarted while overlays still cannot be drawn.
        if (!OverlayUtils.canDrawOverlays(activity)) {
            return
        }
        // The user's explicit disable always wins; otherwise an explicit enable or a server value
        // of exactly 1 is enough.
        val isSwipeDisabledByUser = ApplicationEx.getInstance().globalSettingPreference
            .getBoolean("swipe_disable_by_user", false)
        val isSwipeEnabledByUser = ApplicationEx.getInstance().globalSettingPreference
            .getBoolean("swipe_enable_by_user", false)
        val toggleByServer = ApplicationEx.getInstance().globalADPreference
            .getInt("pref_swipe_toogle_by_server", 0)

        // For example, disabled=false, enabled=false and server=1 restarts; disabled=true,
        // enabled=true and server=1 does not.
        if (!isSwipeDisabledByUser && (isSwipeEnabledByUser || toggleByServer == 1)) {
            EasySwipeManager.getInstance().restartEasySwipe()
        }
    }

    /**
     * 悬浮窗引导界面流程，结束后转跳服务界面
     */
    private fun showOverlayGuideDialog() {
        // The dismiss listener runs however the guide is closed, so the service starts and the
        // flag is saved on every dismissal.
        val guideDialog = GuideDialog(activity!!, false)
        guideDialog.setOnDismissListener { // 引导结束转跳，记录引导展示
            startRecorderService()
            ApplicationEx.getInstance().datePreference.edit()
                .putBoolean("guide_window_has_show", true).apply()
        }
        guideDialog.show()
    }

    private fun startRecorderService() {
        // The running check uses the service class name. A running instance gets a
        // MessageHolder(0) over EventBus instead of a second start.
        if (ServiceUtils.isServiceRunning(
                activity?.applicationContext,
                LocalService::class.java.name
            )
        ) {
            EventBus.getDefault().post(MessageHolder(0))
        } else {
            ApplicationEx.getInstance().startLocalService(true)
        }
    }

    /**
     * Does the same request as requestOverlayPermissionFromActivity but is public, so it can be
     * reached from outside this fragment.
     */
    fun callOverlayPermission() {
        (activity as MainActivity).requestSpecialPermission("permission_overlay")
    }

    private fun loadAds(rootView: View) {
        // Each network's id set is fetched with the same count argument of 3 and its own network
        // key.
        val facebookNativeAdIds = MultiAdHelper.getMultiAdIds(3, "facebook")
        val admobBannerAdIds = MultiAdHelper.getMultiAdIds(3, "admob_banner")
        val admobNativeAdIds = MultiAdHelper.getMultiAdIds(3, "admob_native")

        // The listener receives the inflated root view, banner style true, and the space id
        // "MULTI_HOME".
        val adAdapterListener = MultiAdListener(
            rootView, facebookNativeAdIds, admobBannerAdIds, admobNativeAdIds, true, "MULTI_HOME"
        )

        val multiAdLoader = MultiAdLoader(adAdapterListener)
        // Clicking an ad does not reload it. The loader is kept in a local only and starts loading
        // through refreshAd(true).
        multiAdLoader.setRefreshWhenClicked(false)
        multiAdLoader.refreshAd(true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * 首页广告加载回调，加载成功后显示广告区域
     */
    private inner class MultiAdListener(
        rootView: View,
        facebookAdIds: AdIdSet,
        adMobBannerAdIds: AdIdSet,
        adMobNativeAdIds: AdIdSet,
        bannerStyle: Boolean,
        spaceId: String
    ) : NativeAdLayout(rootView, facebookAdIds, adMobBannerAdIds, adMobNativeAdIds, bannerStyle, spaceId) {
        /**
         * This reads the fragment's current view rather than the rootView passed to the
         * constructor, so a destroyed view yields null and the update is skipped.
         */
        override fun onAdLoaded() {
            // The view is gone when the ad arrives after the user left the screen.
            view?.findViewById<LinearLayout>(R.id.layout_ad)?.visibility = View.VISIBLE
        }

        override fun onAdClicked(
            adNetName: String,
            adLocationId: String
        ) {
            super.onAdClicked(adNetName, adLocationId)
        }

        /**
         * Before the user has agreed to record permission the large result layout is used, and
         * after agreeing the 50-high banner layout is used.
         */
        override fun getFbViewRes(): Int {
            return if (mIsRequestRecord) {
                R.layout.layout_facebook_native_ads_banner_50
            } else {
                R.layout.layout_facebook_ad_big_result
            }
        }

        override fun getAdmobViewRes(): Int {
            return R.layout.layout_admob_unified_ad_banner
        }

        /**
         * The AdMob slot fills the screen width and is 56 dp tall, converted to pixels for the
         * current density.
         */
        override fun getAdmobWidth(): Int {
            return ScreenUtils.getScreenWidth()
        }

        override fun getAdmobHeight(): Int {
            return CommonUtils.dpToPx(56)
        }
    }

    companion object {
        private const val TAG = "AudioRecordFragment"
    }
}
