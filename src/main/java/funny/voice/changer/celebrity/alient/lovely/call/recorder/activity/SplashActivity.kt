/*
 * Runs the launch splash: it starts loading one of several ad kinds, plays a waiting animation,
 * then opens MainActivity. onCreate leaves early for a non-root task or a recent notification
 * return; otherwise it registers with EventBus, reads timings, calls loadSplashAd and builds the
 * layout. A first run shows a progress bar, and later runs show an icon animation and then a
 * circle animation. Native ads report through SplashAdListener into adLoaded and
 * showLoadCompleted, while interstitial results arrive as LoadResult events. goToMain is the
 * shared exit, and its isFinishing check keeps repeated calls from opening MainActivity twice.
 */
package funny.voice.changer.celebrity.alient.lovely.call.recorder.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View

import com.flurry.android.FlurryAgent

import funny.voice.changer.celebrity.alient.lovely.call.recorder.ApplicationEx
import funny.voice.changer.celebrity.alient.lovely.call.recorder.R
import funny.voice.changer.celebrity.alient.lovely.call.recorder.view.CircleProgressBar

import java.io.Serializable

import kotlinx.android.synthetic.main.activity_splash.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import unnamed.AdConfig
import unnamed.SkipModeAdUtil
import unnamed.AppSystemUtils
import unnamed.CommonUtils
import unnamed.FirstAdmobHelper
import unnamed.FullScreenAdManager
import unnamed.InterstitialAdHelper
import unnamed.LoadResult
import unnamed.LogUtils
import unnamed.NativeAdManager
import unnamed.NativeAdSlot
import unnamed.PreferenceStore
import unnamed.TaskRunner

class SplashActivity : BaseActivity(), View.OnClickListener {
    /**
     * Created on first access, so cancelAnimations touching isRunning on a later-run path builds
     * an idle set rather than failing on null.
     */
    private val translationAnimatorSet by lazy { AnimatorSet() }

    override fun getLayoutRootId(): Int = R.layout.activity_splash
    /**
     * Lets showLoadCompleted run its layout switch and countdown at most once, since both
     * onAdLoaded and the circle animation's end can call it.
     */
    private var autoSkipScheduled = false
    private var progressAnimator: ValueAnimator? = null
    private var iconAnimator: AnimatorSet? = null
    private var autoSkipAnimator: ValueAnimator? = null
    /**
     * True while an interstitial or full-screen ad is in play; it blocks showLoadCompleted and is
     * required before a LoadResult success goes to main.
     */
    private var showInterstitial = false
    private var splashAd: NativeAdManager? = null
    private var adListener: SplashAdListener? = null
    /**
     * Set by a native load or an interstitial success, and read when the progress or circle
     * animation ends to choose between waiting and leaving.
     */
    private var adLoaded = false
    /**
     * Set in onAdShow; goToMain closes splashAd only while this is still false.
     */
    private var adShown = false
    /**
     * Stays -1 until an interstitial success sets it to 1 or 4, and goToMain hands it to
     * MainActivity.
     */
    private var adPosition: Int? = -1
    /**
     * Chooses the layout in setupLayout and tells cancelAnimations which animators can exist.
     */
    private var isFirstInit = false
    private var fromNotification: Boolean = false
    /**
     * Switches createSplashAd to the first-show units, turns off the auto-skip countdown, and lets
     * a failed position 4 load fall back to a native ad; a final native error clears it.
     */
    private var isFirstShowAdmob = false

    companion object {
        private val logTag = SplashActivity::class.java.simpleName
        /**
         * These are companion fields, shared by every instance; loadSplashTimings overwrites three
         * of them from PreferenceStore on each create, with the same values as fallbacks.
         */
        private var adLoadTimeout = 4500L
        private var adShowDuration = 4000L
        private var adFirstLoadTimeout = 6500L
        /**
         * Not read from preferences, so the first-run bar always takes 10000 ms, about 100 ms per
         * step from 0 to 100.
         */
        private var initProgressDuration = 10000L
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A second instance on top of an existing task finishes here before any ad load or
        // EventBus registration.
        if (!isTaskRoot) {
            finish()
            return
        }
        // Written on each onResume; with 0 (never shown) the elapsed time is the full clock value,
        // so the notification shortcut does not apply.
        val lastTime = PreferenceStore.getLong(
            "android_last_show_splash_time",
            0L
        )
        fromNotification = isLaunchedFromNotification()
        // Coming back from the notification shortly after the last splash skips it
        if (fromNotification && System.currentTimeMillis() - lastTime <= AdConfig.getSplashRefreshTime()) {
            // Here splashAd is still null, so goToMain closes nothing and passes adPosition -1
            // along with the forwarded notification extra.
            goToMain()
            return
        }
        // EventBus throws when an object registers twice, hence the check; registering before
        // loadSplashAd lets event() receive LoadResult posts from the loads started there.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        loadSplashTimings()
        loadSplashAd()
        setupLayout()
        FlurryAgent.logEvent("$logTag--Create")
    }

    override fun onResume() {
        super.onResume()
        // Refreshed on every resume, so the next launch from the notification measures from the
        // latest time the splash was visible.
        PreferenceStore.putLong(
            "android_last_show_splash_time",
            System.currentTimeMillis()
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Listeners are dropped before the animators end, so destroying the activity does not
        // trigger goToMain or the next animation.
        cancelAnimations()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    private fun isLaunchedFromNotification(): Boolean {
        val from = intent.getStringExtra("from_request")
        LogUtils.d(logTag, "getSplashRefreshTime: ${AdConfig.getSplashRefreshTime()}, from: $from")
        // Only the exact value "notifi_foreground" counts; a missing extra gives null and false.
        return from != null && from == "notifi_foreground"
    }

    private fun loadSplashTimings() {
        adFirstLoadTimeout = PreferenceStore.getLong("pref_splash_ad_first_load", 6500L)
        adLoadTimeout = PreferenceStore.getLong("pref_splash_ad_load", 4500L)
        adShowDuration = PreferenceStore.getLong("pref_splash_ad_show", 4000L)
    }

    override fun translucentStatusBar() {
        // The helper is called only on API 21 and above; older devices keep the default status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            AppSystemUtils.translucentStatusBar(this, true)
    }

    // Back and search keys are swallowed while the splash is showing
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Only the first back press is consumed; repeat events of a held key fall through to
        // super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.repeatCount == 0) {
            return true
        }
        return if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            true
        } else super.onKeyDown(keyCode, event)
    }

    private fun setupLayout() {
        // Both skip areas get the listener now, but stay hidden until showLoadCompleted makes one
        // of them visible.
        layout_skip_root.setOnClickListener(this)
        layout_skip_root_top.setOnClickListener(this)
        rl_loading.visibility = View.VISIBLE
        rl_load_completed.visibility = View.GONE
        // A stored value of 0 or less means the initialization screen has never been shown.
        isFirstInit = PreferenceStore.getLong(
            "android_last_show_splash_init_time",
            0L
        ) <= 0L

        if (isFirstInit)
            showInitialization()
        else showNoInitialization()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.layout_skip_root,
            R.id.layout_skip_root_top -> {
                // end() runs the countdown's end listener, which already calls goToMain; the
                // second call then sees isFinishing true and starts nothing.
                if (autoSkipAnimator != null) {
                    autoSkipAnimator?.end()
                    autoSkipAnimator?.cancel()
                }
                goToMain()
            }
        }
    }

    private fun showInitialization() {
        // The timestamp is saved before the bar starts, so the next launch takes the icon path
        // even if this one is cut short.
        PreferenceStore.putLong(
            "android_last_show_splash_init_time",
            System.currentTimeMillis()
        )
        layout_initialization.visibility = View.VISIBLE
        layout_no_initialization.visibility = View.GONE
        startInitProgress()
    }

    private fun startInitProgress() {
        progressAnimator = ValueAnimator.ofInt(0, 100)
        progressAnimator?.duration = initProgressDuration
        progressAnimator?.addUpdateListener { animation ->
            val value = animation.animatedValue as Int
            pb_init.progress = value
        }
        progressAnimator?.addListener(object : AnimatorListenerAdapter() {
            // When an ad has loaded, the end does nothing and leaving waits for the ad path: the
            // countdown, a skip tap or an ad click.
            override fun onAnimationEnd(animation: Animator) {
                if (!adLoaded)
                    goToMain()
            }
        })
        progressAnimator?.start()
    }

    private fun showNoInitialization() {
        layout_initialization.visibility = View.GONE
        layout_no_initialization.visibility = View.VISIBLE
        playIconAnimation()
    }

    private fun playIconAnimation() {
        // The icon fades and grows from 0 to full size together over 1000 ms; its end starts the
        // circle animation.
        val alpha = ObjectAnimator.ofFloat(app_icon, "alpha", 0f, 1f)
        val scaleX = ObjectAnimator.ofFloat(app_icon, "scaleX", 0f, 1f)
        val scaleY = ObjectAnimator.ofFloat(app_icon, "scaleY", 0f, 1f)
        iconAnimator = AnimatorSet()
        iconAnimator?.duration = 1000
        iconAnimator?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                app_icon.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                playCircleAnimation()
            }
        })
        iconAnimator?.playTogether(alpha, scaleX, scaleY)
        iconAnimator?.start()
    }

    private fun playCircleAnimation() {
        // Circles start at a point a quarter of the icon's size in from its top-left corner and
        // slide back to their layout spots. Example: icon x 100 and width 200 give appIconX 150; a
        // circle at x 400 starts with translationX -250.
        val appIconX = app_icon.x + app_icon.width / 4
        val appIconY = app_icon.y + app_icon.height / 4
        val translation1X =
            ObjectAnimator.ofFloat(circle_ImageView1, "translationX", appIconX - circle_ImageView1.x, 0f)
        val translation1Y =
            ObjectAnimator.ofFloat(circle_ImageView1, "translationY", appIconY - circle_ImageView1.y, 0f)
        val translation2X =
            ObjectAnimator.ofFloat(circle_ImageView2, "translationX", appIconX - circle_ImageView2.x, 0f)
        val translation2Y =
            ObjectAnimator.ofFloat(circle_ImageView2, "translationY", appIconY - circle_ImageView2.y, 0f)
        val translation3X =
            ObjectAnimator.ofFloat(circle_ImageView3, "translationX", appIconX - circle_ImageView3.x, 0f)
        val translation3Y =
            ObjectAnimator.ofFloat(circle_ImageView3, "translationY", appIconY - circle_ImageView3.y, 0f)
        val translation4X =
            ObjectAnimator.ofFloat(circle_ImageView4, "translationX", appIconX - circle_ImageView4.x, 0f)
        val translation4Y =
            ObjectAnimator.ofFloat(circle_ImageView4, "translationY", appIconY - circle_ImageView4.y, 0f)
        val translation5X =
            ObjectAnimator.ofFloat(circle_ImageView5, "translationX", appIconX - circle_ImageView5.x, 0f)
        val translation5Y =
            ObjectAnimator.ofFloat(circle_ImageView5, "translationY", appIconY - circle_ImageView5.y, 0f)
        val translation6X =
            ObjectAnimator.ofFloat(circle_ImageView6, "translationX", appIconX - circle_ImageView6.x, 0f)
        val translation6Y =
            ObjectAnimator.ofFloat(circle_ImageView6, "translationY", appIconY - circle_ImageView6.y, 0f)
        val translation7X =
            ObjectAnimator.ofFloat(circle_ImageView7, "translationX", appIconX - circle_ImageView7.x, 0f)
        val translation7Y =
            ObjectAnimator.ofFloat(circle_ImageView7, "translationY", appIconY - circle_ImageView7.y, 0f)
        val translation8X =
            ObjectAnimator.ofFloat(circle_ImageView8, "translationX", appIconX - circle_ImageView8.x, 0f)
        val translation8Y =
            ObjectAnimator.ofFloat(circle_ImageView8, "translationY", appIconY - circle_ImageView8.y, 0f)
        val translation9X =
            ObjectAnimator.ofFloat(circle_ImageView9, "translationX", appIconX - circle_ImageView9.x, 0f)
        val translation9Y =
            ObjectAnimator.ofFloat(circle_ImageView9, "translationY", appIconY - circle_ImageView9.y, 0f)
        val translation10X =
            ObjectAnimator.ofFloat(circle_ImageView10, "translationX", appIconX - circle_ImageView10.x, 0f)
        val translation10Y =
            ObjectAnimator.ofFloat(circle_ImageView10, "translationY", appIconY - circle_ImageView10.y, 0f)
        translationAnimatorSet.duration = 2000
        translationAnimatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                circle_ImageView1.visibility = View.VISIBLE
                circle_ImageView2.visibility = View.VISIBLE
                circle_ImageView3.visibility = View.VISIBLE
                circle_ImageView4.visibility = View.VISIBLE
                circle_ImageView5.visibility = View.VISIBLE
                circle_ImageView6.visibility = View.VISIBLE
                circle_ImageView7.visibility = View.VISIBLE
                circle_ImageView8.visibility = View.VISIBLE
                circle_ImageView9.visibility = View.VISIBLE
                circle_ImageView10.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // After a further 500 ms delay, a loaded ad moves to the completed screen and
                // otherwise the splash goes to main.
                TaskRunner.scheduleTaskOnUiThread(500) {
                    if (adLoaded)
                        showLoadCompleted()
                    else goToMain()
                }
            }
        })
        translationAnimatorSet.playTogether(
            translation1X,
            translation1Y,
            translation2X,
            translation2Y,
            translation3X,
            translation3Y,
            translation4X,
            translation4Y,
            translation5X,
            translation5Y,
            translation6X,
            translation6Y,
            translation7X,
            translation7Y,
            translation8X,
            translation8Y,
            translation9X,
            translation9Y,
            translation10X,
            translation10Y
        )
        translationAnimatorSet.start()
    }

    private fun goToMain() {
        try {
            // A native ad that never reached onAdShow is closed; any exception is only logged so
            // navigation still happens.
            if (splashAd != null && !adShown)
                splashAd!!.close()
        } catch (e: Exception) {
            LogUtils.e(logTag, "toMain close ad exception: ${e.message}")
        }
        // Repeated calls from skips, countdown end, ad clicks or events open MainActivity only
        // once because finish() makes isFinishing true.
        if (!isFinishing) {
            val intent = Intent(this, MainActivity::class.java)
            // The cast selects the Serializable overload of putExtra, which accepts the nullable
            // Int.
            intent.putExtra("splash_in_ad_load_position", adPosition as Serializable?)
            if(fromNotification){
                intent.putExtra("from_request", "notifi_foreground")
            }
            startActivity(intent)
            finish()
        }
    }

    private fun loadSplashAd() {
        // On the first show for slot 1, a delayed task of 2000 ms enters first-show mode and
        // prefers an interstitial at position 4, falling back to a native ad. Later launches use a
        // full-screen ad at position 1 when a skip-mode admob id exists, else an interstitial at
        // position 1. A final native error calls this again.
        if (!FirstAdmobHelper.isShowedFirst(1)) {
            TaskRunner.scheduleTaskOnUiThread(2000) {
                isFirstShowAdmob = true
                FirstAdmobHelper.saveFirstShowAdmobTime(1)
                if (InterstitialAdHelper.isHaveInAdId(4))
                    initInterstitialAd(4)
                else createSplashAd()
            }
        } else {
            if (!TextUtils.isEmpty(SkipModeAdUtil.getAdmobId(0))) {
                showInterstitial = true
                FullScreenAdManager.getInstance().loadAd(1)
            } else initInterstitialAd(1)
        }
    }

    private fun createSplashAd() {
        // Defaults come from admob slot 2 and facebook slot 100; each call replaces both
        // adListener and splashAd.
        var admobId = AdConfig.getAdmob_id(2)
        var admobType = AdConfig.getAdmobType(2)
        var facebookId = AdConfig.getFacebook_id(100)
        var eventId = "START_UP"
        // The very first launch uses the dedicated first-show admob unit only
        if (isFirstShowAdmob) {
            admobId = FirstAdmobHelper.getAdmobIdForFirst(1)
            admobType = FirstAdmobHelper.getAdmobTypeForFirst(1)
            facebookId = ""
            eventId = "FIRST_SHOW_ADMOB"
        }
        // Arguments follow the constructor order, so "" and 1 fill the mopub pair and eventId
        // fills the placementId slot.
        adListener = SplashAdListener(
            window.decorView,
            facebookId,
            admobId,
            admobType,
            "",
            1,
            "",
            eventId,
            false
        )
        splashAd = NativeAdManager(adListener!!)
        splashAd?.setRefreshWhenClicked(false)
        splashAd?.refreshAD(true)
    }

    private fun initInterstitialAd(splashInAdLoadPosition: Int) {
        // When the helper returns false nothing is loaded, no success event arrives, and the
        // animation end leads to main.
        showInterstitial = InterstitialAdHelper.isShowInterstitial(splashInAdLoadPosition)
        LogUtils.d(logTag, "advertisement initAds mIsShowInterstitial:$showInterstitial")
        if (showInterstitial)
            InterstitialAdHelper.loadInterstitialAd(
                ApplicationEx.getInstance(),
                splashInAdLoadPosition,
                false
            )
    }

    private fun showLoadCompleted() {
        // An interstitial path never shows the native completed screen.
        if (showInterstitial || autoSkipScheduled) return
        autoSkipScheduled = true
        TaskRunner.scheduleTaskOnUiThread(200) {
            rl_loading.visibility = View.GONE
            rl_load_completed.visibility = View.VISIBLE
            // admobType 1 puts the skip button and its progress ring at the top; any other value
            // uses the bottom one.
            val cpb = if (adListener!!.admobType == 1) {
                layout_skip_root.visibility = View.GONE
                layout_skip_root_top.visibility = View.VISIBLE
                pb_skip_top
            } else {
                layout_skip_root.visibility = View.VISIBLE
                layout_skip_root_top.visibility = View.GONE
                pb_skip
            }
            // The countdown starts only when config enables auto leaving and not in first-show
            // mode, where the user must tap skip or the ad.
            if (AdConfig.isAutoGoMain() && !isFirstShowAdmob)
                startAutoSkipProgress(cpb)
        }
    }

    private fun cancelAnimations() {
        // Which animators exist depends on the branch: the progress animator on first init, the
        // icon and circle sets otherwise. Their listeners are removed first, so end() does not
        // go on to main or to the next animation.
        if (isFirstInit) {
            if (progressAnimator != null) {
                progressAnimator?.removeAllListeners()
                progressAnimator?.end()
                progressAnimator?.cancel()
            }
        } else {
            if (iconAnimator != null && iconAnimator!!.isRunning) {
                iconAnimator?.removeAllListeners()
                iconAnimator?.end()
                iconAnimator?.cancel()
            }
            if (translationAnimatorSet.isRunning) {
                translationAnimatorSet.removeAllListeners()
                translationAnimatorSet.end()
                translationAnimatorSet.cancel()
            }
        }
    }

    private fun startAutoSkipProgress(cpb: CircleProgressBar) {
        // Counts 0 to 100 over adShowDuration, 4000 ms by default, so one step is about 40 ms; the
        // end opens main.
        autoSkipAnimator = ValueAnimator.ofInt(0, 100)
        autoSkipAnimator?.duration = adShowDuration
        autoSkipAnimator?.addUpdateListener(AutoSkipProgressListener(cpb))
        autoSkipAnimator?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                goToMain()
            }
        })
        autoSkipAnimator?.start()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Suppress("unused")
    fun event(event: LoadResult) {
        val splashInAdLoadPosition = event.position
        // Success counts only for positions 1 and 4 and only while showInterstitial is set; other
        // positions are ignored.
        if (event.isLoadedSuccess) {
            if (splashInAdLoadPosition == 1 ||
                splashInAdLoadPosition == 4
            ) {
                if (showInterstitial && !isFinishing) {
                    LogUtils.d(logTag, "InterstitialAdvertisement EventInterstitialAdLoaded showInterstitialAd")
                    adPosition = splashInAdLoadPosition
                    adLoaded = true
                    goToMain()
                }
            }
        } else {
            if (splashInAdLoadPosition == 4) {
                // A failed first-show interstitial falls back to the first-show native ad, and
                // clearing showInterstitial lets showLoadCompleted run once it loads.
                if (!isFinishing && isFirstShowAdmob) {
                    showInterstitial = false
                    createSplashAd()
                }
            }
        }
    }

    /**
     * Inner so its callbacks can write the activity's ad state and call its navigation methods.
     */
    private inner class SplashAdListener(
        root: View, facebookKey: String, admobKey: String,
        admobType: Int,
        mopubKey: String, mopubType: Int,
        eventKey: String, placementId: String,
        banner: Boolean
    ) : NativeAdSlot(
        root, facebookKey, admobKey, admobType, mopubKey, mopubType, eventKey, placementId, banner
    ) {
        override fun onAdLoaded() {
            super.onAdLoaded()
            adLoaded = true
            showLoadCompleted()
        }

        override fun onAdError(isFinalError: Boolean) {
            super.onAdError(isFinalError)
            // Only a final error acts; first-show mode is dropped and loadSplashAd chooses again.
            if (!isFinalError)
                return
            if (isFirstShowAdmob)
                isFirstShowAdmob = false
            loadSplashAd()
        }

        override fun onAdShow() {
            super.onAdShow()
            adShown = true
        }

        override fun onAdClicked(admobOrFb: Boolean) {
            super.onAdClicked(admobOrFb)
            // Clicking the ad leaves the splash at once; adShown is normally set by then, so
            // goToMain does not close it.
            goToMain()
        }

        override fun getAdmobWidth(): Int {
            // The native ad view is requested at 320 by 250 dp, converted to pixels.
            return CommonUtils.dpToPx(320)
        }

        override fun getAdmobHeight(): Int {
            return CommonUtils.dpToPx(250)
        }

        override fun getAdmobViewRes(orientation: Int): Int {
            return R.layout.layout_admob_unifed_native_ad_splash
        }

        override fun getFbViewRes(): Int {
            return R.layout.layout_facebook_ad_splash
        }
    }
}
