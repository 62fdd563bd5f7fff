/*
 * Runs the app's main screen. On creation it may show a splash full-screen or interstitial ad
 * picked by an intent extra, records the entry time, starts a native ad slot, wires the side
 * drawer and its menu helper, and adds the home fragment. The drawer opens from the side_slip_menu
 * click and closes from the menu callback or the back key. When the drawer is closed, the back key
 * needs two presses within two seconds to finish. Permission results are routed by request code to
 * the home fragment or the side menu, so both are created in onCreate.
 */
package funny.voice.changer.celebrity.alient.lovely.call.recorder.activity

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.drawerlayout.widget.DrawerLayout

import com.flurry.android.FlurryAgent

import funny.voice.changer.celebrity.alient.lovely.call.recorder.ApplicationEx
import funny.voice.changer.celebrity.alient.lovely.call.recorder.R
import funny.voice.changer.celebrity.alient.lovely.call.recorder.fragment.HomeFragment

import unnamed.AdConfig
import unnamed.LogUtils
import unnamed.AppStats
import unnamed.AppSystemUtils
import unnamed.AudioFileUtils
import unnamed.CommonUtils
import unnamed.FullScreenAdManager
import unnamed.InterstitialAd
import unnamed.NativeAdManager
import unnamed.NativeAdSlot
import unnamed.OverlayUtils
import unnamed.PermissionUtils
import unnamed.PreferenceStore
import unnamed.ScreenUtils
import unnamed.SideMenu

class MainActivity : BaseActivity(), SideMenu.MenuListener, View.OnClickListener {
    private var mSideSlideHelper: SideMenu? = null
    /**
     * Time of the last back press that showed the exit hint. It starts at zero, so the first press
     * is always far outside the interval and shows the hint.
     */
    private var mLastBackPressTime: Long = 0
    private var mHomeFragment: HomeFragment? = null

    /**
     * Set to true once the ad slot reports a loaded ad.
     */
    private var adLoaded = false

    /**
     * Window in milliseconds for the second back press. Presses at 1000 and 2500 exit (difference
     * 1500), while presses at 1000 and 3000 only show the hint again (difference 2000 is not below
     * 2000).
     */
    private val backPressInterval = 2000L

    // 广告位
    private val myAdvertisementAdapter by lazy {
        // Built lazily on first access through advertisement in refreshBannerAd. Ids come from
        // AdConfig by fixed slot numbers, and the slot is rooted at window.decorView with
        // placement MAIN and banner false.
        val admob_id = AdConfig.getAdmob_id(9)
        val admobType = AdConfig.getAdmobType(9)
        val fbId = AdConfig.getFacebook_id(102)
        MainBannerAd(window.decorView, fbId, admob_id, admobType, "", 1, "", "MAIN", false)
    }
    /**
     * Also lazy, so the manager and its slot are created together on the first refreshBannerAd
     * call.
     */
    private val advertisement by lazy { NativeAdManager(myAdvertisementAdapter) }

    override fun getLayoutRootId(): Int {
        return R.layout.activity_main
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Returns at once unless the launching intent carries a non-negative ad position.
        showSplashInterstitialAd()

        // 记录最后一次进入App的时间
        PreferenceStore.putLong("caller_pref_key_last_enter_app_time", System.currentTimeMillis())

        refreshBannerAd()

        setupDrawerListener()
        setupSlideHelper()

        // Runs after setupSlideHelper, so both permission targets exist before any result can be
        // forwarded.
        setupHomeFragment()

        AppStats.onAppLaunch()
        FlurryAgent.logEvent("MainActivity--Main--onCreate")
        FlurryAgent.logEvent("channel---${AppStats.getCh()}")
    }

    /**
     * True only when from_request equals notifi_foreground. A missing or empty extra gives false.
     */
    private fun isFromNotification(): Boolean {
        val from = intent.getStringExtra("from_request")
        LogUtils.d(TAG, "getSplashRefreshTime: ${AdConfig.getSplashRefreshTime()}, from: $from")
        return !from.isNullOrEmpty() && from == "notifi_foreground"
    }

    fun showSplashInterstitialAd() {
        // The default of -1 means no position was passed, which skips all splash ad logic.
        val delayAdLoadPosition = intent.getIntExtra("splash_in_ad_load_position", -1)
        if (delayAdLoadPosition < 0) {
            return
        }
        // Zero when never stored, which makes the elapsed time very large, so the interval check
        // does not block the ad.
        val lastShowSplashTime = PreferenceStore.getLong("android_last_show_splash_time", 0)
        // 从通知回到前台时, 距上次展示未超过配置的间隔则不展示闪屏广告
        if (isFromNotification() && System.currentTimeMillis() - lastShowSplashTime <= AdConfig.getSplashRefreshTime()) {
            return
        }
        try {
            // A loaded full-screen ad for the position takes priority. Otherwise the interstitial
            // held by the application object for that position is used.
            if (FullScreenAdManager.instance.isAdLoadSuccess(delayAdLoadPosition)) {
                FullScreenAdManager.instance.showAd(this, delayAdLoadPosition,
                    FullScreenAdListener(delayAdLoadPosition))
            } else {
                val interstitialAdvertisement = ApplicationEx.getInstance().getInterstitialAdvertisement(delayAdLoadPosition)
                // A null interstitial means nothing is shown.
                interstitialAdvertisement?.show(InterstitialAdListener(delayAdLoadPosition))
            }
        } catch (ex: Exception) {
            LogUtils.e(TAG, "showInterstitialAd e:" + ex.message)
        }
    }

    /**
     * Releases the position's ad from the manager on error, close or click. A click is handled
     * exactly like a close.
     */
    private class FullScreenAdListener constructor(private val adPosition: Int) : FullScreenAdManager.FullScreenAdListener {

        override fun onAdError() {
            LogUtils.d(TAG, "showFullScreenAd  onAdError")
            FullScreenAdManager.instance.clear(adPosition)
        }

        override fun onAdShow() {
            LogUtils.d(TAG, "showFullScreenAd  onAdShow")
        }

        override fun onAdClose() {
            LogUtils.d(TAG, "showFullScreenAd  onAdClosed")
            FullScreenAdManager.instance.clear(adPosition)
        }

        override fun onAdClick() {
            onAdClose()
        }

    }

    /**
     * Sets the application's interstitial for the position to null once it closes or fails.
     * Showing alone leaves it stored.
     */
    private class InterstitialAdListener constructor(private val adPosition: Int) : InterstitialAd.InterstitialAdListener {

        override fun onAdClosed() {
            LogUtils.d(TAG, "InterstitialAdvertisement showInterstitialAd onAdClosed")
            ApplicationEx.getInstance().setInterstitialAdvertisement(null, adPosition)
        }

        override fun onAdShow() {
            LogUtils.d(TAG, "InterstitialAdvertisement showInterstitialAd onAdShow")
        }

        override fun onAdError() {
            LogUtils.d(TAG, "InterstitialAdvertisement showInterstitialAd onAdError")
            ApplicationEx.getInstance().setInterstitialAdvertisement(null, adPosition)
        }

    }

    private fun setupHomeFragment() {
        // Kept in a field so permission results can be forwarded to it.
        mHomeFragment = HomeFragment()

        val transaction = supportFragmentManager.beginTransaction()
        // Added without a back stack entry, so the back key never pops it and falls through to the
        // drawer and exit logic.
        transaction.add(R.id.layout_container, mHomeFragment!!).commit()
    }

    private fun setupSlideHelper() {
        mSideSlideHelper = SideMenu(this)
        // Registers this activity as the MenuListener, so menuClick closes the drawer.
        mSideSlideHelper!!.setCallBack(this)
    }

    private fun setupDrawerListener() {
        findViewById<RelativeLayout>(R.id.side_slip_menu).setOnClickListener(this)
        val drawerLayout = findViewById<DrawerLayout>(R.id.main_drawer_layout)
        // Only onDrawerSlide acts: each slide step re-enables the menu helper. The null check is
        // needed because the helper is created after this listener is attached.
        drawerLayout.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                if (mSideSlideHelper != null) {
                    mSideSlideHelper!!.enable()
                }
            }

            override fun onDrawerOpened(drawerView: View) {}

            override fun onDrawerClosed(drawerView: View) {}

            override fun onDrawerStateChanged(newState: Int) {}
        })

    }

    /**
     * From KitKat on, a status-bar-high view tinted color_thrid_transparent is inserted as the
     * first child of ll_top_action under the translucent status bar. From Lollipop on,
     * AppSystemUtils is also applied.
     */
    override fun translucentStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val statusBarView = View(this)
            val statusBarHeight = ScreenUtils.getStatusBarHeight()
            statusBarView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight)
            statusBarView.setBackgroundColor(this.resources.getColor(R.color.color_thrid_transparent))
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            val linearLayout = findViewById<LinearLayout>(R.id.ll_top_action)
            linearLayout.addView(statusBarView, 0)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AppSystemUtils.translucentStatusBar(this, true)
        }
    }

    override fun menuClick() {
        FlurryAgent.logEvent("MainActivity--Main--CloseSlidingMenu")
        closeSlideSlip()
    }

    /**
     * Ignores clicks while finishing or with a null view. Only side_slip_menu opens the drawer.
     */
    override fun onClick(v: View?) {
        if (isFinishing) {
            return
        }
        if (v == null) {
            return
        }
        if (v.id == R.id.side_slip_menu) {
            openSideSlip(v)
        }
    }

    override fun onBackPressed() {
        val now = System.currentTimeMillis()

        // An open drawer consumes the press without starting or resetting the exit timer.
        if (closeSlideSlip()) {
            return
        }

        // The second press within the window finishes the activity. Otherwise this press becomes
        // the new reference time and shows the hint.
        if (now - mLastBackPressTime < backPressInterval) {
            if (!isFinishing) {
                exitApp()
            }
        } else {
            mLastBackPressTime = now
            // 提示再按一次退出的提示
            if (!isFinishing) {
                Toast.makeText(this, resources.getString(R.string.quithint),
                    Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun exitApp() {
        FlurryAgent.logEvent("ExitApplication")
        finish()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        // Runs every time this activity is destroyed, before the base teardown.
        AudioFileUtils.deleteAllTemp()

        super.onDestroy()
    }

    /**
     * Hides the soft keyboard for the clicked view's window first, then opens left_drawer only if
     * it is not already open.
     */
    fun openSideSlip(v: View?) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (v != null) {
            imm.hideSoftInputFromWindow(v.windowToken, 0)
        }
        FlurryAgent.logEvent("MainActivity--Main--OpenSlidingMenu")
        if (!findViewById<DrawerLayout>(R.id.main_drawer_layout)
                .isDrawerOpen(findViewById<LinearLayout>(R.id.left_drawer))) {
            findViewById<DrawerLayout>(R.id.main_drawer_layout)
                .openDrawer(findViewById<LinearLayout>(R.id.left_drawer))
        }
    }

    /**
     * Returns true only when the drawer was open and has been told to close. onBackPressed relies
     * on this to consume the press.
     */
    fun closeSlideSlip(): Boolean {
        if (findViewById<DrawerLayout>(R.id.main_drawer_layout)
                .isDrawerOpen(findViewById<LinearLayout>(R.id.left_drawer))) {
            findViewById<DrawerLayout>(R.id.main_drawer_layout)
                .closeDrawer(findViewById<LinearLayout>(R.id.left_drawer))
            return true
        }
        return false
    }

    override fun onPermissionGranted(requestCode: Int) {
        super.onPermissionGranted(requestCode)

        // After the base handling, codes 212 and 1712 go to the home fragment and 206 goes to the
        // side menu. Other codes do nothing here.
        when (requestCode) {
            212 -> mHomeFragment?.onRecordPermissionGranted()
            1712 -> mHomeFragment?.onOverLayPermissionGranted()
            206 -> mSideSlideHelper?.onStoragePermissionGranted()
        }
    }

    override fun onPermissionNotGranted(requestCode: Int) {
        super.onPermissionNotGranted(requestCode)

        // A denial is rechecked against the actual state. If RECORD_AUDIO or overlay permission is
        // in fact held, the granted path runs anyway. Only a still-missing overlay permission
        // shows a toast, and 206 has no denial handling.
        when (requestCode) {
            212 -> {
                if (PermissionUtils.hasPermission(this, "android.permission.RECORD_AUDIO")) {
                    mHomeFragment?.onRecordPermissionGranted()
                }
            }
            1712 -> {
                if (OverlayUtils.canDrawOverlays(this)) {
                    mHomeFragment!!.onOverLayPermissionGranted()
                } else {
                    Toast.makeText(this, getString(R.string.permission_denied_txt),
                        Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    // 广告位
    inner class MainBannerAd(root: View, facebookKey: String, admobKey: String, admobType: Int,
        mopubKey: String, mopubType: Int, eventKey: String,
        placementId: String, banner: Boolean) : NativeAdSlot(root, facebookKey, admobKey, admobType, mopubKey, mopubType, eventKey, placementId, banner) {

        override fun onAdLoaded() {
            super.onAdLoaded()

            // Set after the base slot handling has run.
            adLoaded = true
        }

        override fun getAdmobHeight(): Int {
            // An 80 dp height converted to pixels for the AdMob view.
            return CommonUtils.dpToPx(80)
        }

        override fun getFbViewRes(): Int {
            // Chooses between the banner and big result layouts by the slot's banner flag.
            return if (banner) R.layout.layout_facebook_ad_banner else
                R.layout.layout_facebook_ad_big_result
        }

        override fun getAdmobViewRes(type: Int): Int {
            // The same unified banner layout for every type.
            return R.layout.layout_admob_unified_ad_banner
        }
    }

    private fun refreshBannerAd() {
        // Turns off refresh-on-click before the first refreshAD call.
        advertisement.setRefreshWhenClicked(false)
        advertisement.refreshAD(true)
    }


    companion object {
        /**
         * Used by the nested listener classes. They are not inner classes, so they cannot reach
         * instance members.
         */
        val TAG = "MainActivity"
    }
}
