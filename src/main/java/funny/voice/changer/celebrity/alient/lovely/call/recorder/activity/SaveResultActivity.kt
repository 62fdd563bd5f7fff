/*
 * Shows the result screen after a voice recording is saved. It plays a staged animation: a
 * scale-in badge, a drawn tick, a scale-out, and then the main content sliding up. It also loads
 * one native or banner ad and offers sharing or deleting the saved file. onCreate drives the
 * sequence through initViews, and each stage starts the next from an animation-end callback. The
 * shared flags gate the back key and stop the success phase from running twice. An EventBus
 * message with code 7001 closes every subscribed instance, including this one, so back navigation
 * and external requests both end the screen the same way.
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
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.Lifecycle

import com.flurry.android.FlurryAgent

import funny.voice.changer.celebrity.alient.lovely.call.recorder.ApplicationEx
import funny.voice.changer.celebrity.alient.lovely.call.recorder.R
import funny.voice.changer.celebrity.alient.lovely.call.recorder.view.ActionBar
import funny.voice.changer.celebrity.alient.lovely.call.recorder.view.AudioPlayView
import funny.voice.changer.celebrity.alient.lovely.call.recorder.view.DrawHookView

import java.io.File

import org.greenrobot.eventbus.ThreadMode

import unnamed.ActivityNavigator
import unnamed.AdIdSet
import unnamed.AppSystemUtils
import unnamed.AudioFileUtils
import unnamed.CommonUtils
import unnamed.ConfirmDialog
import org.greenrobot.eventbus.EventBus
import unnamed.FirstAdmobHelper
import unnamed.GlideImageLoader
import unnamed.LogUtils
import unnamed.MessageHolder
import unnamed.MultiAdHelper
import unnamed.MultiAdLoader
import unnamed.NativeAdLayout
import unnamed.RatingDialog
import unnamed.ScreenUtils
import unnamed.SnackbarHelper
import org.greenrobot.eventbus.Subscribe
import unnamed.TaskRunner

class SaveResultActivity : BaseActivity(), View.OnClickListener {

    /**
     * Holds whichever scale set was built last. playScaleIn and playScaleOut replace it, and their
     * callers start it straight away, so it is non-null whenever start() runs.
     */
    private var animatorSet: AnimatorSet? = null
    /** set to true when the success (big tick) phase has begun; prevents double-trigger.  */
    private var successPhaseStarted = false
    /** set to true when the content slide-in animation has ended.  */
    private var animationFinished = false
    /** set to true when the DrawHookView animation has finished drawing.  */
    private var hookAnimationFinished = false
    /**
     * Set from the intent. When true, onBackPressed skips ActivityNavigator.toMain and only closes
     * this screen.
     */
    private var fromShortcut = false
    /**
     * Set to the current time when the success animation starts, and compared against 2000 ms in
     * onBackPressed.
     */
    private var startTime: Long = 0
    // saved path
    private var savedPath: String? = null
    /**
     * Read from the "magic_id" extra, defaulting to 0. It is used only to name the share analytics
     * event.
     */
    private var magicId: Int = 0
    /**
     * Decided once in onCreate before initViews. It picks the ad id source in initAds and makes
     * onAdShow record the first-show time.
     */
    private var showFirstAdmob = false
    private var adHelper: AdHelper? = null
    private var multiAd: MultiAdLoader? = null
    /**
     * Overwritten in setupListenersAndBackground by the "res_id" extra, which falls back to
     * background_trans rather than this initial value.
     */
    private var bgResId = R.drawable.background_tr
    private var adLoaded = false

    override fun getLayoutRootId(): Int = R.layout.activity_save_result

    /** Extended NativeAdLayout with smart layout gravity swap after ad loaded.  */
    internal inner class AdHelper(view: View, facebookIds: AdIdSet?, bannerIds: AdIdSet?,
                                  nativeIds: AdIdSet?, banner: Boolean, placementId: String)
        : NativeAdLayout(view, facebookIds, bannerIds, nativeIds, banner, placementId) {

        /**
         * Fixes the AdMob slot at 320x250 dp, converted to pixels for the current density.
         */
        override fun getAdmobWidth(): Int {
            return CommonUtils.dpToPx(320)
        }

        override fun getAdmobHeight(): Int {
            return CommonUtils.dpToPx(250)
        }

        /**
         * The Facebook layout depends on the banner flag passed in. initAds always passes false,
         * so the big result layout is used here.
         */
        override fun getFbViewRes(): Int {
            if (isBanner) {
                return R.layout.layout_facebook_ad_banner
            }
            return R.layout.layout_facebook_ad_big_result
        }

        override fun getAdmobViewRes(): Int {
            return R.layout.layout_admob_advanced_unified_ad_result
        }

        /**
         * Records that an ad arrived, then adjusts the container gravity for the kind of ad that
         * won.
         */
        override fun onAdLoaded() {
            super.onAdLoaded()
            this@SaveResultActivity.adLoaded = true
            refreshAdLayout()
        }

        /**
         * Reads the loaded type from the outer multiAd loader. Native ads sit at the bottom of
         * layout_ad_view and banners are centred. Any other type, or a missing loader or adapter,
         * leaves the gravity unchanged.
         */
        private fun refreshAdLayout() {
            if (multiAd != null && multiAd!!.adapter != null) {
                val type = multiAd!!.adapter!!.loadedAdType
                if ("admob_native" == type) {
                    val layout_ad = findViewById(R.id.layout_ad_view) as LinearLayout
                    layout_ad.setGravity(Gravity.BOTTOM)
                } else if ("admob_banner" == type) {
                    val layout_ad = findViewById(R.id.layout_ad_view) as LinearLayout
                    layout_ad.setGravity(Gravity.CENTER)
                }
            }
        }

        /**
         * Only ads loaded through the first-show path stamp the first-show time, using the same
         * placement code 2 that onCreate and initAds query.
         */
        override fun onAdShow() {
            super.onAdShow()
            if (showFirstAdmob) {
                FirstAdmobHelper.saveFirstShowAdmobTime(2)
            }
        }
    }

    /**
     * Registration is guarded because EventBus rejects a second registration of the same
     * subscriber. onDestroy removes it.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        startTime = 0
        // This must come before initViews, because initAds reads showFirstAdmob to choose its ids.
        showFirstAdmob = FirstAdmobHelper.isShowFirstAdMob(2)
        // initViews wires the views and starts the success animation, then builds the ads, and
        // reads the intent extras last. The audio path and the share and delete buttons are set
        // only after the animation has begun.
        initViews()
        if (ScreenUtils.checkDeviceHasNavigationBar(this)) {
            val layout_navigationbar = findViewById(R.id.layout_hasnavigationbar) as LinearLayout
            layout_navigationbar.setVisibility(View.VISIBLE)
        }
        setupBackButton()
        FlurryAgent.logEvent("ResultActivity----onCreate")
        // Broadcasts message code 2 to other subscribers. deleteSavedFile posts the same code
        // after a delete attempt.
        EventBus.getDefault().post(MessageHolder(2))
    }

    /**
     * On KitKat and later, a view the height of the status bar is inserted at index 0 of the top
     * bar so the content starts below the translucent status bar. Lollipop and later also get the
     * helper's translucent setup.
     */
    protected override fun translucentStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val statusBar = View(this)
            val statusBarHeight = ScreenUtils.getStatusBarHeight()
            statusBar.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight)
            statusBar.background = resources
                    .getDrawable(R.color.color_thrid_transparent)
            window
                    .addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            val layout_top = findViewById(R.id.layout_top_bar) as LinearLayout
            layout_top.addView(statusBar, 0)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AppSystemUtils.translucentStatusBar(this, true)
        }
    }

    public override fun onResume() {
        super.onResume()
        FlurryAgent.logEvent("ResultActivity--show_main")
    }

    private fun setupBackButton() {
        val actionbar = findViewById(R.id.actionbar) as ActionBar
        actionbar.setOnBackClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onBackPressed()
            }
        })
    }

    /**
     * Stage one. It hides the top bar, shows the big success layout and fades in the texts while
     * the layout scales from 0 to 1 over 1000 ms. When that ends, the tick view draws, and its
     * finish callback moves on to finishSuccessPhase.
     */
    private fun showSuccessAnimation() {
        startTime = System.currentTimeMillis()
        val ll_top = findViewById(R.id.layout_top) as LinearLayout
        ll_top.setVisibility(View.GONE)
        val layout_success_big = findViewById(R.id.layout_success_big) as RelativeLayout
        layout_success_big.setVisibility(View.VISIBLE)
        fadeInResultText()
        playScaleIn(layout_success_big)
        // The listener is added after start(). It still fires, because the end event comes 1000 ms
        // later on the main thread.
        animatorSet!!.start()
        animatorSet!!.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Skips drawing the tick if the activity is already closing. Failures while
                // setting up the tick view are swallowed, which leaves the sequence stuck on this
                // stage.
                if (isFinishing) {
                    return
                }
                try {
                    (findViewById(R.id.drawHookView) as DrawHookView).setVisibility(View.VISIBLE)
                    (findViewById(R.id.drawHookView) as DrawHookView).setDrawType(0)
                    (findViewById(R.id.drawHookView) as DrawHookView).setAnimListener(object : DrawHookView.AnimListener {
                        override fun onAnimFinish() {
                            hookAnimationFinished = true
                            // successPhaseStarted guards this step, so a repeated hook callback
                            // cannot start the scale-out a second time.
                            if (!successPhaseStarted) {
                                finishSuccessPhase()
                            }
                        }
                    })
                    (findViewById(R.id.drawHookView) as DrawHookView).Start()
                } catch (e: Exception) {
                    // ignore
                }

            }
        })
    }

    /**
     * Builds but does not start the scale-in. The caller starts animatorSet.
     */
    private fun playScaleIn(view: View) {
        animatorSet = AnimatorSet()
        val animators = arrayOf<Animator>(ObjectAnimator.ofFloat(view, "scaleX", 0f, 1f), ObjectAnimator.ofFloat(view, "scaleY", 0f, 1f))
        animatorSet!!.playTogether(*animators)
        animatorSet!!.setDuration(1000)
    }

    // fades in the result title and description
    private fun fadeInResultText() {
        // The same Animation instance is started on both the title and the description, so they
        // fade together over 1500 ms. fillAfter keeps them fully opaque afterwards.
        val animation = AlphaAnimation(0f, 1f)
        animation.setDuration(1500)
        animation.fillAfter = true
        // The views are made visible when the fade starts, so they appear at alpha 0 rather than
        // popping in before the fade.
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                try {
                    val title_view = findViewById(R.id.tv_scan_result_title2) as TextView
                    title_view.setVisibility(View.VISIBLE)
                    val desc_view = findViewById(R.id.tv_scan_result_des2) as TextView
                    desc_view.setVisibility(View.VISIBLE)
                } catch (e: Exception) {
                }

            }

            override fun onAnimationRepeat(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {

            }

        })
        // These views are looked up as nullable, and the fade is skipped unless both exist.
        val title_view = findViewById(R.id.tv_scan_result_title2) as TextView?
        val desc_view = findViewById(R.id.tv_scan_result_des2) as TextView?
        if (title_view != null && desc_view != null) {
            title_view.startAnimation(animation)
            desc_view.startAnimation(animation)
        }
    }


    private fun initViews() {
        setupListenersAndBackground()
        initAds()
        readIntentData()
    }

    /**
     * Reads the saved file path, the shortcut flag and the effect id. A non-empty path shows
     * delete and share and hands the path to the player. A null or empty path hides both buttons.
     */
    private fun readIntentData() {
        savedPath = intent.getStringExtra("saved_path")
        fromShortcut = intent.getBooleanExtra("FROM_SHORTCUT", false)
        magicId = intent.getIntExtra("magic_id", 0)
        if (!TextUtils.isEmpty(savedPath)) {
            val btn_delete = findViewById(R.id.btn_delete) as AppCompatButton
            btn_delete.setVisibility(View.VISIBLE)
            val btn_share = findViewById(R.id.btn_share) as AppCompatButton
            btn_share.setVisibility(View.VISIBLE)
            (findViewById(R.id.audio_view) as AudioPlayView).savedVoicePath = savedPath
        } else {
            val btn_delete = findViewById(R.id.btn_delete) as AppCompatButton
            btn_delete.setVisibility(View.GONE)
            val btn_share = findViewById(R.id.btn_share) as AppCompatButton
            btn_share.setVisibility(View.GONE)
        }
    }

    /**
     * setIntent makes later reads of the intent see the new extras. Only the file data is
     * refreshed here. The background, the description text and the animation keep their values
     * from the first intent.
     */
    public override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        readIntentData()
    }

    /**
     * Routes share, delete and description clicks to onClick. The software layer on DrawHookView
     * is set before its drawing animation runs.
     */
    private fun setupListenersAndBackground() {
        val btn_share = findViewById(R.id.btn_share) as AppCompatButton
        btn_share.setOnClickListener(this)
        (findViewById(R.id.btn_delete) as AppCompatButton).setOnClickListener(this)
        (findViewById(R.id.tv_scan_result_des2) as TextView).setOnClickListener(this)
        (findViewById(R.id.drawHookView) as DrawHookView).setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        // The background image comes from the "res_id" extra and is loaded blurred into the bg
        // view.
        bgResId = intent.getIntExtra("res_id", R.drawable.background_trans)
        GlideImageLoader.with(this).loadForBlur(bgResId).into(findViewById(R.id.bg) as ImageView)
        val result_des = intent.getStringExtra("result_des")
        if (!TextUtils.isEmpty(result_des)) {
            (findViewById(R.id.tv_scan_result_des2) as TextView).setText(result_des)
        }
        // Starts the whole animation chain from inside initViews.
        showSuccessAnimation()
    }

    /**
     * Stage two. It fades out the texts and shrinks the success layout from 1 to 0 over 500 ms.
     * When that ends, it slides the content in and may offer the rating dialog.
     */
    private fun finishSuccessPhase() {
        successPhaseStarted = true
        fadeOutResultText()
        val layout_success_big = findViewById(R.id.layout_success_big) as RelativeLayout
        playScaleOut(layout_success_big)
        // playScaleOut replaced animatorSet, so this starts the scale-out and not the earlier
        // scale-in.
        animatorSet!!.start()
        animatorSet!!.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                slideContentIn()
                showRatingDialogIfNeeded()
            }
        })
    }

    /**
     * Counts every completed save in the date preferences and considers the rating dialog only
     * from the second save onward. The check reads the count from before this increment, so the
     * first run stores 1 and returns.
     */
    private fun showRatingDialogIfNeeded() {
        val lastSaveCount = ApplicationEx.getInstance().getDatePreference().getLong("user_save_count", 0)
        ApplicationEx.getInstance().getDatePreference().edit().putLong("user_save_count", lastSaveCount + 1).apply()
        if (lastSaveCount >= 1) {
            val lastShowTime = ApplicationEx.getInstance().getDatePreference().getLong("last_rating_request_time", 0)
            val lastCanceltime = ApplicationEx.getInstance().getDatePreference().getLong("last_rating_cancel_time", 0)
            val hasFivePreference = ApplicationEx.getInstance().getDatePreference()
                .getBoolean("rating_five", false)
            // This needs more than 259,200,000 ms (3 days) since the last rating request and more
            // than 86,400,000 ms (1 day) since the last cancel, and no earlier five-star rating.
            // Missing times default to 0, so they always pass.
            if (System.currentTimeMillis() - lastShowTime > 3 * 24 * 60 * 60 * 1000L
                && System.currentTimeMillis() - lastCanceltime > 1 * 24 * 60 * 60 * 1000L
                && !hasFivePreference
            ) {
                val dialog = RatingDialog(this)
                dialog.setListener(RatingListener())
                if (!isFinishing) {
                    try {
                        dialog.show()
                        FlurryAgent.logEvent("RatingDialog----show")
                    } catch (e: Exception) {
                        LogUtils.error(e)
                    }

                }
            }
        }
    }

    /**
     * Stage three. After a 100 ms delay, layout_content is moved from a full screen height below
     * down to 0 over 500 ms. The top bar and the ad container become visible when it starts, and
     * animationFinished unlocks back navigation when it ends.
     */
    private fun slideContentIn() {
        val bottomToTopAnimator = ValueAnimator.ofInt(ScreenUtils.getScreenHeight(), 0)
        bottomToTopAnimator.duration = 500
        bottomToTopAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                try {
                    if (!isFinishing && findViewById<RelativeLayout>(R.id.layout_content) != null) {
                        (findViewById(R.id.layout_content) as RelativeLayout).setVisibility(View.VISIBLE)
                        // Each frame applies the current offset immediately as a zero-duration
                        // translation. On a 1920 px screen, halfway through, the content sits
                        // about 960 px down.
                        val currentVal = (animation.animatedValue as Int)!!.toInt()
                        (findViewById(R.id.layout_content) as RelativeLayout)
                            .animate().translationY(currentVal.toFloat()).setDuration(0).start()
                    }
                } catch (ex: Exception) {
                    LogUtils.e("numberscan", "backgroundViewSlideAnimation exception: " + ex.message)
                }

            }
        })
        bottomToTopAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(arg0: Animator) {
                if (!isFinishing && findViewById<LinearLayout>(R.id.layout_top) != null) {
                    (findViewById(R.id.layout_top) as LinearLayout).setVisibility(View.VISIBLE)
                }
                if (!isFinishing && findViewById<LinearLayout>(R.id.layout_ad_view) != null) {
                    (findViewById(R.id.layout_ad_view) as LinearLayout).setVisibility(View.VISIBLE)
                }
            }

            override fun onAnimationRepeat(arg0: Animator) {}

            // This is the only place animationFinished becomes true. Until then onBackPressed
            // ignores the back key.
            override fun onAnimationEnd(arg0: Animator) {
                animationFinished = true
            }

            override fun onAnimationCancel(arg0: Animator) {}
        })
        bottomToTopAnimator.startDelay = 100
        val animationSet = AnimatorSet()
        animationSet.play(bottomToTopAnimator)
        animationSet.start()
    }

    /**
     * Builds but does not start the 500 ms scale-out. finishSuccessPhase starts it.
     */
    private fun playScaleOut(view: View) {
        animatorSet = AnimatorSet()
        val animators = arrayOf<Animator>(ObjectAnimator.ofFloat(view, "scaleX", 1f, 0f), ObjectAnimator.ofFloat(view, "scaleY", 1f, 0f))
        animatorSet!!.playTogether(*animators)
        animatorSet!!.setDuration(500)
    }

    /**
     * Runs on the main thread. Code 7001, posted by onBackPressed here or by any other sender,
     * closes this screen. Other codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMainEventBus(message: MessageHolder) {
        if (message.message == 7001) {
            finish()
        }
    }

    /**
     * Playback is stopped before the activity goes away, and the EventBus registration from
     * onCreate is released.
     */
    public override fun onDestroy() {
        (findViewById(R.id.audio_view) as AudioPlayView).stop()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }

    /**
     * Fades both texts from 1 to 0 over 1000 ms and then removes them from layout with GONE, so
     * they take no space once the content slides in.
     */
    private fun fadeOutResultText() {
        val animation = AlphaAnimation(1f, 0f)
        animation.setDuration(1000)
        animation.fillAfter = true
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {

            }

            override fun onAnimationRepeat(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                try {
                    (findViewById(R.id.tv_scan_result_title2) as TextView).setVisibility(View.GONE)
                    (findViewById(R.id.tv_scan_result_des2) as TextView).setVisibility(View.GONE)
                } catch (e: Exception) {
                }

            }

        })
        (findViewById(R.id.tv_scan_result_title2) as TextView).startAnimation(animation)
        (findViewById(R.id.tv_scan_result_des2) as TextView).startAnimation(animation)
    }

    /**
     * The first check is covered by the second one, so in effect back does nothing until the
     * slide-in has ended. After that it stops playback, broadcasts 7001, and opens the main screen
     * unless the screen was launched from a shortcut.
     */
    override fun onBackPressed() {
        if (!animationFinished && System.currentTimeMillis() - startTime <= 2000) {
            return
        }
        if (!animationFinished) {
            return
        }
        (findViewById(R.id.audio_view) as AudioPlayView).stop()
        // This instance is subscribed too, so its own onMainEventBus also receives 7001 and calls
        // finish().
        EventBus.getDefault().post(MessageHolder(7001))
        if (!fromShortcut) {
            ActivityNavigator.toMain(this)
        }
        super.onBackPressed()
    }

    /**
     * Clicks are ignored while finishing or when the lifecycle has not reached CREATED.
     */
    override fun onClick(v: View) {
        if (isFinishing) {
            return
        }
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
            return
        }
        when (v.getId()) {
            R.id.btn_delete -> showDeleteConfirm()
            // Tapping the description opens the saved media list and closes this screen.
            R.id.tv_scan_result_des2 -> {
                ActivityNavigator.toSavedMediaActivity(this)
                this.finish()
            }
            // Stops playback before sharing. A null path throws at savedPath!!, and that is caught
            // and logged like any other share failure. A missing file shares nothing.
            R.id.btn_share -> try {
                (findViewById(R.id.audio_view) as AudioPlayView).stop()
                val file = File(savedPath!!)
                if (file.exists()) {
                    AudioFileUtils.shareFile(this@SaveResultActivity, file)
                    FlurryAgent.logEvent("ResultActivity--share_id_$magicId")
                }
            } catch (e: Exception) {
                LogUtils.error(e)
            }

        }
    }

    /**
     * The File is built from savedPath when the Runnable object is created, before it is handed to
     * TaskRunner. The delete result is reported back through runOnUiThread.
     */
    private fun deleteSavedFile() {
        TaskRunner.run(object : Runnable {
            private val audioFile: File

            init {
                audioFile = File(savedPath!!)
            }

            override fun run() {
                // If the file no longer exists, no snackbar or message follows and the screen
                // stays open.
                if (audioFile != null && audioFile.exists()) {
                    val deleted = audioFile.delete()
                    runOnUiThread(object : Runnable {
                        override fun run() {
                            if (deleted) {
                                // On success, the file's entry in the file preferences is removed,
                                // and a snackbar closes the screen when it times out after 1000 ms
                                // or when Close is tapped.
                                val editor = ApplicationEx.getInstance().getFilePreference().edit()
                                // The file preference entry is keyed by the file name without
                                // its extension, as it was saved.
                                editor.remove(audioFile.nameWithoutExtension)
                                editor.apply()
                                SnackbarHelper.makeSnackbar(
                                    findViewById(R.id.layout_content) as RelativeLayout,
                                    R.string.delete_success, 1000, { finish() }
                                ).setActionTextColor(resources.getColor(R.color.color_FC6748))
                                    .setAction(R.string.close) { finish() }
                                    .show()
                            } else {
                                // On failure the same snackbar flow runs with the failure text, so
                                // the screen still closes.
                                SnackbarHelper.makeSnackbar(
                                    findViewById(R.id.layout_content) as RelativeLayout,
                                    R.string.delete_failed, 1000, { finish() }
                                ).setActionTextColor(resources.getColor(R.color.color_FC6748))
                                    .setAction(R.string.close) { finish() }
                                    .show()
                            }
                            // Posted after either result so other subscribers can react to the
                            // change in saved files.
                            EventBus.getDefault().post(MessageHolder(2))
                        }
                    })
                }
            }
        })

    }

    /**
     * The dialog is shown before its title and buttons are set. Only OK starts the delete.
     */
    private fun showDeleteConfirm() {
        val dialog = ConfirmDialog(this, false)
        dialog.show()
        dialog.setTvTitle(R.string.delete_tip)
        dialog.setOKCancel(R.string.ok_string, R.string.no_string)
        dialog.setOkClickListener(object : ConfirmDialog.ConfirmOkListener {
            override fun Ok() {
                deleteSavedFile()
            }
        })
    }

    /**
     * Stores the timestamps and the flag that showRatingDialogIfNeeded checks before showing the
     * dialog again.
     */
    class RatingListener : RatingDialog.RatingListener {

        /**
         * Stamps the request time, which delays the next prompt by at least 3 days.
         */
        override fun onOk() {
            FlurryAgent.logEvent("RatingDialog----rating under 4")
            ApplicationEx.getInstance().getDatePreference().edit().putLong("last_rating_request_time", System.currentTimeMillis()).apply()
        }

        /**
         * Stamps the cancel time, which delays the next prompt by at least 1 day.
         */
        override fun onCancel() {
            FlurryAgent.logEvent("RatingDialog----cancel to feedback")
            ApplicationEx.getInstance().getDatePreference().edit().putLong("last_rating_cancel_time", System.currentTimeMillis()).apply()
        }

        /**
         * Sets rating_five, which stops the prompt permanently.
         */
        override fun onRatingFive() {
            FlurryAgent.logEvent("RatingDialog----rating 5")
            ApplicationEx.getInstance().getDatePreference().edit().putBoolean("rating_five", true).apply()
        }
    }

    companion object {

        private val TAG = "ResultActivity"
    }

    /**
     * Builds the ad loader for this screen.
     */
    private fun initAds() {
        var fbIds: AdIdSet? = null
        var bannerIds: AdIdSet? = null
        var nativeIds: AdIdSet? = null
        var adSlot: String? = null
        // On the first-show path, type 1 gives a banner id and type 2 gives a native id. Any other
        // type leaves all three id sets null.
        if (showFirstAdmob) {
            val admob_type = FirstAdmobHelper.getAdmobTypeForFirst(2)
            val admob_id = FirstAdmobHelper.getAdmobIdForFirst(2)
            // Only normalId is filled in on the first-show path.
            if (admob_type == 1) {
                bannerIds = AdIdSet()
                bannerIds!!.normalId = admob_id
            } else if (admob_type == 2) {
                nativeIds = AdIdSet()
                nativeIds!!.normalId = admob_id
            }
            adSlot = "MULTI_FIRST_SHOW_ADMOB"
        } else {
            // Otherwise, all three networks' ids are fetched for placement 1, and the slot is
            // MULTI_RESULT.
            fbIds = MultiAdHelper.getMultiAdIds(1, "facebook")
            bannerIds = MultiAdHelper.getMultiAdIds(1, "admob_banner")
            nativeIds = MultiAdHelper.getMultiAdIds(1, "admob_native")
            adSlot = "MULTI_RESULT"
        }
        // The decor view lets the helper find the ad views anywhere in the window. The banner flag
        // is false, and adSlot is never null here because both branches assign it.
        adHelper = AdHelper(window.decorView, fbIds, bannerIds, nativeIds, false, adSlot!!)
        multiAd = MultiAdLoader(adHelper!!)
        // Clicking an ad does not trigger a reload, and refreshAd(true) starts the first load.
        multiAd!!.setRefreshWhenClicked(false)
        multiAd!!.refreshAd(true)
    }

}
