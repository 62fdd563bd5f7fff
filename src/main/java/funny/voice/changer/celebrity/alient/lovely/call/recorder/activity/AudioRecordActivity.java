/*
 * Runs the recording screen: a tap on the record button checks permissions, then starts or
 * finishes a recording through a lazily created AudioRecorder whose listener drives the timer
 * text, a countdown ring and a wave view. Finishing with a recorded file stops the recorder and
 * shows a loading dialog. It then runs an ad decision chain whose branches end in openMagicVoice,
 * either directly or from an ad close, click or error callback. openMagicVoice opens the
 * MagicVoice screen with the file path and dismisses the dialog in its callback. isRecording
 * selects start versus finish, while isRecordHandled blocks repeat taps until onResume. A banner
 * ad is loaded on create, and pausing or going back stops any recording.
 */
package funny.voice.changer.celebrity.alient.lovely.call.recorder.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import funny.voice.changer.celebrity.alient.lovely.call.recorder.ApplicationEx;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.R;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.view.ActionBar;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.view.RoundProgressBar;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.view.WaveView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import unnamed.ActivityNavigator;
import unnamed.ActivityNavigator2;
import unnamed.AdConfig;
import unnamed.InterstitialAdHelper;
import unnamed.InterstitialAd;
import unnamed.NativeAdLayout;
import unnamed.AdIdSet;
import unnamed.MultiAdLoader;
import unnamed.MultiAdHelper;
import unnamed.AudioRecorder;
import unnamed.BaseDialog;
import unnamed.PreferenceStore;
import unnamed.FullScreenAdManager;
import unnamed.AppSystemUtils;
import unnamed.TimeUtils;
import unnamed.ScreenUtils;
import unnamed.LogUtils;
import unnamed.PermissionUtils;
import unnamed.CommonUtils;
import unnamed.ToastUtils;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

/**
 * 录音主界面
 */
public final class AudioRecordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static initializers run in order, so Companion and random must exist before nums calls
     * Companion.getNums, which reads random through getRand.
     */
    public static final Companion Companion = new Companion(null);
    private static final Random random = new Random();
    /**
     * Computed once when the class loads, from the application's screen width, and shared by every
     * instance; onRecordStart pushes this same list into the wave view.
     */
    private static final List<Integer> nums = Companion.getNums();
    private static String TAG = "AudioRecordActivity";
    /**
     * Both animators are created by startWaveAnimations during onCreate; the pause and resume
     * helpers throw if they run before that.
     */
    private ObjectAnimator translation0Animator;
    private ObjectAnimator translation1Animator;
    /**
     * True only after startRecorder reported success; it decides whether a record tap starts or
     * finishes, and guards onRecordStart and onRecordStop against running twice.
     */
    private boolean isRecording;

    /**
     * The recorder is built on the first getAudioRecorder call, so even onPause creates it when
     * nothing has been recorded yet.
     */
    private final Lazy audioRecorderLazy;

    private BaseDialog loadingDialog;

    /**
     * Read from the launch intent and passed on unchanged to the MagicVoice screen.
     */
    private boolean fromShortcut;

    /**
     * Set by onRecordFinish and cleared again in onResume, or at once when no file was produced.
     */
    private boolean isRecordHandled;

    public AudioRecordActivity() {
        audioRecorderLazy = LazyKt.lazy(new Function0<AudioRecorder>() {
            @Override
            public AudioRecorder invoke() {
                return AudioRecordActivity.this.createAudioRecord();
            }
        });
    }

    @Override
    protected int getLayoutRootId() {
        return R.layout.activity_audio_record;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra spacer is revealed only on devices reporting a navigation bar.
        if (ScreenUtils.checkDeviceHasNavigationBar(this)) {
            LinearLayout linearLayout = (LinearLayout) _$_findCachedViewById(R.id.layout_hasnavigationbar2);
            Intrinsics.checkExpressionValueIsNotNull(linearLayout, "layout_hasnavigationbar2");
            linearLayout.setVisibility(View.VISIBLE);
        }
        fromShortcut = getIntent().getBooleanExtra("FROM_SHORTCUT", false);
        Window window = getWindow();
        Intrinsics.checkExpressionValueIsNotNull(window, "window");
        View decorView = window.getDecorView();
        Intrinsics.checkExpressionValueIsNotNull(decorView, "window.decorView");
        // The whole decor view is handed to the ad banner so it can look up the views it fills.
        initMultiAds(decorView);
        initProgressBar();
        initClickListeners();
        loadInterstitialAd();
        FlurryAgent.logEvent("AudioRecordActivity--Main--onCreate");
    }

    private final void loadInterstitialAd() {
        InterstitialAdHelper.loadInterstitialAd(this, 3, false);
    }

    @Override
    public void onPause() {
        // Stops an active recording when the screen is paused, so leaving the screen ends the take
        // and resets the views.
        if (getAudioRecorder().isRecorderStarted()) {
            stopRecord();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning from the next screen re-enables the record button for a new take.
        isRecordHandled = false;
    }

    private final void initProgressBar() {
        RoundProgressBar roundProgressBar = (RoundProgressBar) _$_findCachedViewById(R.id.count_down_progress);
        Intrinsics.checkExpressionValueIsNotNull(roundProgressBar, "count_down_progress");
        // The ring's scale matches the cap checked in recordProgress: progress falls from 120000
        // toward 0 as recordTime grows.
        roundProgressBar.setMax(120000);
        ((RoundProgressBar) _$_findCachedViewById(R.id.count_down_progress)).setStartAngle(270);
        RoundProgressBar roundProgressBar2 = (RoundProgressBar) _$_findCachedViewById(R.id.count_down_progress);
        Intrinsics.checkExpressionValueIsNotNull(roundProgressBar2, "count_down_progress");
        roundProgressBar2.setCricleProgressColor(getResources().getColor(R.color.color_transparent));
        ((RoundProgressBar) _$_findCachedViewById(R.id.count_down_progress)).setProgressOrientation(-1);
        // The animators are only built here, not started; resumeWaveAnimations starts them on the
        // first recording.
        startWaveAnimations();
    }

    private final void initClickListeners() {
        ((ActionBar) _$_findCachedViewById(R.id.action_bar)).setOnBackClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AudioRecordActivity.this.onBackPressed();
            }
        });
        ((RelativeLayout) _$_findCachedViewById(R.id.layout_record)).setOnClickListener(this);
    }

    private final AudioRecorder createAudioRecord() {
        return new AudioRecorder(this, new AudioRecorder.AudioRecorderListener() {
            @Override
            public void recordProgress(long recordTime) {
                // Each tick shows the elapsed time and sets the ring to the time left, e.g.
                // recordTime 30000 gives progress 90000 of 120000; at or past 120000 the recording
                // is finished as if the user had tapped.
                LogUtils.d(AudioRecordActivity.TAG, "initAudioRecord recordProgress recordTime:" + recordTime);
                TextView textView = (TextView) _$_findCachedViewById(R.id.record_timer);
                Intrinsics.checkExpressionValueIsNotNull(textView, "record_timer");
                textView.setText(TimeUtils.stringForTime(recordTime));
                RoundProgressBar roundProgressBar = (RoundProgressBar) _$_findCachedViewById(R.id.count_down_progress);
                Intrinsics.checkExpressionValueIsNotNull(roundProgressBar, "count_down_progress");
                roundProgressBar.setProgress((int) (120000L - recordTime));
                if (recordTime >= 120000L) {
                    AudioRecordActivity.this.onRecordFinish();
                }
            }

            // Maps volume to a wave offset around zero: 5 gives 0, 14 gives 1.0 and 0 gives about
            // -0.56.
            @Override
            public void volumn(int volumn) {
                ((WaveView) _$_findCachedViewById(R.id.wave_view)).setDy(((float) volumn - 5) / 9);
            }
        });
    }

    @Override
    protected void translucentStatusBar() {
        // From API 19 a spacer of status-bar height is inserted as the first child of layout_root
        // so content starts below the translucent status bar; from API 21 the helper is applied as
        // well.
        if (Build.VERSION.SDK_INT >= 19) {
            View view = new View(this);
            int statusBarHeight = ScreenUtils.getStatusBarHeight();
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight));
            view.setBackgroundColor(getResources().getColor(R.color.color_thrid_transparent));
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ((LinearLayout) _$_findCachedViewById(R.id.layout_root)).addView(view, 0);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            AppSystemUtils.translucentStatusBar(this, true);
        }
    }

    @Override
    public void onClick(View v) {
        Intrinsics.checkParameterIsNotNull(v, "v");

        switch (v.getId()) {
            case (R.id.layout_open_sound_file): {
                // The storage and camera branches open their screens directly when permitted,
                // otherwise they request with codes 206 and 213, which onPermissionGranted here
                // does not act on.
                if (PermissionUtils.hasPermissions(this, PermissionUtils.PERMISSION_GROUP_STORAGE)) {
                    onStoragePermissionGranted();
                } else {
                    String[] PERMISSION_GROUP_STORAGE = PermissionUtils.PERMISSION_GROUP_STORAGE;
                    Intrinsics.checkExpressionValueIsNotNull(PERMISSION_GROUP_STORAGE, "PermissionUtils.PERMISSION_GROUP_STORAGE");
                    requestPermission(PERMISSION_GROUP_STORAGE, 206);
                }
            }
            break;
            case (R.id.layout_test_voice): {
                if (PermissionUtils.hasPermissions(this, PermissionUtils.PERMISSION_GROUP_CAMERA)) {
                    onCameraPermissionGranted();
                } else {
                    String[] PERMISSION_GROUP_CAMERA = PermissionUtils.PERMISSION_GROUP_CAMERA;
                    Intrinsics.checkExpressionValueIsNotNull(PERMISSION_GROUP_CAMERA, "PermissionUtils.PERMISSION_GROUP_CAMERA");
                    requestPermission(PERMISSION_GROUP_CAMERA, 213);
                }
            }
            break;
            case (R.id.layout_save_voice): {
                ActivityNavigator.toSavedMediaActivity(this);
            }
            break;
            case (R.id.layout_record_contaioner): {
                onRecordFinish();
            }
            break;
            case (R.id.layout_record): {
                // Once onRecordFinish has a file for the next screen, taps are ignored until onResume
                // clears this flag. This keeps one recording from opening the next screen twice.
                if (isRecordHandled) {
                    return;
                }
                // While recording, taps before getRecordTime reaches 1200 are dropped, so a quick
                // double tap cannot end a recording right after it starts.
                if (isRecording && getAudioRecorder().getRecordTime() < 1200) {
                    return;
                }
                // Proceeds when the whole audio-and-phone group is granted, or when audio alone is
                // granted and the phone permission is not to be asked for; otherwise requests the
                // group with code 212, which onPermissionGranted maps back here.
                if (PermissionUtils.hasPermissions(this, PermissionUtils.PERMISSION_GROUP_RECORD_AUDIO_AND_CALL_PHONE)) {
                    onRecordPermissionGranted();
                } else {
                    if (PermissionUtils.hasPermission(this, "android.permission.RECORD_AUDIO") && !PermissionUtils.isRequestPhonePermission(this)) {
                        onRecordPermissionGranted();
                    } else {
                        String[] PERMISSION_GROUP_RECORD = PermissionUtils.PERMISSION_GROUP_RECORD_AUDIO_AND_CALL_PHONE;
                        Intrinsics.checkExpressionValueIsNotNull(PERMISSION_GROUP_RECORD, "PermissionUtils.PERMISSI\u2026CORD_AUDIO_AND_CALL_PHONE");
                        requestPermission(PERMISSION_GROUP_RECORD, 212);
                        // The time of this phone permission request is kept under
                        // last_phone_permission_request_time in the date preferences.
                        if (PermissionUtils.isNeedRequestPhonePermission()) {
                            ApplicationEx.getInstance().getDatePreference().edit().putLong("last_phone_permission_request_time", System.currentTimeMillis()).apply();
                        }
                    }
                }

            }
            break;
            default:
                break;
        }
    }

    private final void onRecordFinish() {
        // Set before anything else so record taps arriving while the ad flow runs are ignored.
        isRecordHandled = true;
        // With no recorded file, the recording is only reset and the next screen is not opened,
        // so taps are taken again at once.
        if (TextUtils.isEmpty(getAudioRecorder().getRecordAudioPath())) {
            ToastUtils.showToast(this, R.string.record_file_null);
            onRecordStop();
            updateRecordViews();
            isRecordHandled = false;
        } else {
            // The recording is stopped and the views reset before the loading dialog and ad flow
            // start; the dialog stays up until openMagicVoice's callback dismisses it.
            onRecordStop();
            updateRecordViews();
            loadingDialog = new BaseDialog(this);
            BaseDialog baseDialog = loadingDialog;
            if (baseDialog != null) {
                baseDialog.show();
            }
            showAdThenOpen();
        }
    }

    private final void openMagicVoice() {
        // The path is read from the recorder after it was stopped; the callback passed here
        // dismisses the loading dialog made in onRecordFinish.
        ActivityNavigator2.INSTANCE.toMagicVoiceActivity(this, getAudioRecorder().getRecordAudioPath(), fromShortcut, false, new Function0() {
            @Override
            public Object invoke() {
                dismissLoadingDialog();
                return Unit.INSTANCE;
            }

            public final void dismissLoadingDialog() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Returns the lazily created recorder; the first call runs createAudioRecord through the Lazy
     * set up in the constructor.
     */
    private final AudioRecorder getAudioRecorder() {
        Lazy lazy = audioRecorderLazy;
        KProperty kProperty = propertyDelegates[0];
        return (AudioRecorder) lazy.getValue();
    }

    public final void onRecordStop() {
        if (!isRecording) {
            return;
        }
        // The scrolling backgrounds are paused rather than cancelled so the next start resumes
        // them in place; the wave data is cleared and the timer text reset.
        pauseWaveAnimations();
        WaveView waveView = (WaveView) _$_findCachedViewById(R.id.wave_view);
        Intrinsics.checkExpressionValueIsNotNull(waveView, "wave_view");
        waveView.setVisibility(View.GONE);
        ((WaveView) _$_findCachedViewById(R.id.wave_view)).putValues(CollectionsKt.emptyList());
        getAudioRecorder().stopRecorder();
        TextView textView = (TextView) _$_findCachedViewById(R.id.record_timer);
        Intrinsics.checkExpressionValueIsNotNull(textView, "record_timer");
        textView.setText("00:00:0");
        ((ImageView) _$_findCachedViewById(R.id.img_record)).setImageResource(R.drawable.btn_bg_record);
        isRecording = false;
        FlurryAgent.logEvent("AudioRecordActivity--record--stop");
    }

    public final void onRecordStart() {
        if (isRecording) {
            return;
        }
        WaveView waveView = (WaveView) _$_findCachedViewById(R.id.wave_view);
        Intrinsics.checkExpressionValueIsNotNull(waveView, "wave_view");
        waveView.setVisibility(View.VISIBLE);
        ImageView imageView = (ImageView) _$_findCachedViewById(R.id.ivwavebg0);
        Intrinsics.checkExpressionValueIsNotNull(imageView, "ivwavebg0");
        imageView.setVisibility(View.VISIBLE);
        resumeWaveAnimations();
        ((WaveView) _$_findCachedViewById(R.id.wave_view)).putValues(nums);
        // The stop icon is set even when starting fails, but isRecording stays false, so the
        // updateRecordViews call that follows in onRecordPermissionGranted puts the record icon
        // back.
        boolean recordStartSuccess = getAudioRecorder().startRecorder();
        if (!recordStartSuccess) {
            ToastUtils.showToast(this, getString(R.string.record_audio_failed));
        }
        ((ImageView) _$_findCachedViewById(R.id.img_record)).setImageResource(R.drawable.btn_bg_stop);
        isRecording = recordStartSuccess;
        FlurryAgent.logEvent("AudioRecordActivity--record--start");
    }

    public final void onRecordPermissionGranted() {
        // Works as a toggle, with one tap starting and the next finishing; updateRecordViews then
        // matches the timer, icon and ring to the new isRecording.
        if (isRecording) {
            onRecordFinish();
        } else {
            onRecordStart();
        }
        updateRecordViews();
    }


    public final void onCameraPermissionGranted() {
        ActivityNavigator.toVideoRecordActivity(this);
    }

    public final void onStoragePermissionGranted() {
        ActivityNavigator.toOpenMediaFileActivity(this);
    }

    private final void updateRecordViews() {
        // While recording, the ring starts full at 120000 and recordProgress counts it down; when
        // idle the ring is hidden and the timer text reset.
        if (isRecording) {
            TextView textView = (TextView) _$_findCachedViewById(R.id.record_timer);
            Intrinsics.checkExpressionValueIsNotNull(textView, "record_timer");
            textView.setVisibility(View.VISIBLE);
            ((ImageView) _$_findCachedViewById(R.id.img_record)).setImageResource(R.drawable.btn_bg_stop);
            RoundProgressBar roundProgressBar = (RoundProgressBar) _$_findCachedViewById(R.id.count_down_progress);
            Intrinsics.checkExpressionValueIsNotNull(roundProgressBar, "count_down_progress");
            roundProgressBar.setProgress(120000);
            RoundProgressBar roundProgressBar2 = (RoundProgressBar) _$_findCachedViewById(R.id.count_down_progress);
            Intrinsics.checkExpressionValueIsNotNull(roundProgressBar2, "count_down_progress");
            roundProgressBar2.setVisibility(View.VISIBLE);
        } else {
            TextView textView = (TextView) _$_findCachedViewById(R.id.record_timer);
            Intrinsics.checkExpressionValueIsNotNull(textView, "record_timer");
            textView.setText("00:00:0");
            ((ImageView) _$_findCachedViewById(R.id.img_record)).setImageResource(R.drawable.btn_bg_record);
            RoundProgressBar roundProgressBar = (RoundProgressBar) _$_findCachedViewById(R.id.count_down_progress);
            Intrinsics.checkExpressionValueIsNotNull(roundProgressBar, "count_down_progress");
            roundProgressBar.setVisibility(View.GONE);
        }
    }


    @Override
    public void onPermissionGranted(int requestCode) {
        // Only code 212, the record permission request, is handled here, after the base class has
        // seen the code.
        super.onPermissionGranted(requestCode);
        switch (requestCode) {
            case 212:
                onRecordPermissionGranted();
                break;
            default:
                break;
        }
    }

    /**
     * onRecordStop returns early when not recording, but the views are reset either way; called
     * from onPause and onBackPressed.
     */
    public final void stopRecord() {
        onRecordStop();
        updateRecordViews();
    }

    private final void startWaveAnimations() {
        // ivwavebg0 slides from one screen width to 0 while ivwavebg1 slides from 0 to minus one
        // screen width, both over 10000 with linear timing and endless restarts, so the two move
        // at the same speed.
        int screenWidth = ScreenUtils.getScreenWidth(this);
        translation0Animator = ObjectAnimator.ofFloat(_$_findCachedViewById(R.id.ivwavebg0), "translationX", screenWidth, 0f);
        translation0Animator.setDuration(10000);
        translation0Animator.setRepeatMode(ValueAnimator.RESTART);
        translation0Animator.setRepeatCount(ValueAnimator.INFINITE);
        translation0Animator.setInterpolator(new LinearInterpolator());
        translation1Animator = ObjectAnimator.ofFloat(_$_findCachedViewById(R.id.ivwavebg1), "translationX", 0f, -screenWidth);
        translation1Animator.setDuration(10000);
        translation1Animator.setInterpolator(new LinearInterpolator());
        translation1Animator.setRepeatMode(ValueAnimator.RESTART);
        translation1Animator.setRepeatCount(ValueAnimator.INFINITE);
    }

    private final void pauseWaveAnimations() {
        ObjectAnimator translation0 = translation0Animator;
        if (translation0 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("translation0");
        }
        translation0.pause();
        ObjectAnimator translation1 = translation1Animator;
        if (translation1 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("translation1");
        }
        translation1.pause();
    }

    /**
     * start is used the first time and resume after a pause, since resume does nothing on an
     * animator that was never started.
     */
    private final void resumeWaveAnimations() {
        ObjectAnimator translation0 = translation0Animator;
        if (translation0 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("translation0");
        }
        if (translation0.isPaused()) {
            translation0.resume();
        } else {
            translation0.start();
        }
        ObjectAnimator translation1 = translation1Animator;
        if (translation1 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("translation1");
        }
        if (translation1.isPaused()) {
            translation1.resume();
        } else {
            translation1.start();
        }
    }

    @Override
    public void onBackPressed() {
        // Any recording is ended before the screen closes.
        stopRecord();
        super.onBackPressed();
    }

    private final void initMultiAds(View decorView) {
        // Ad unit ids for placement 2 are fetched per network key, and the banner form is chosen
        // by passing true.
        AdIdSet facebookAdIds = MultiAdHelper.getMultiAdIds(2, "facebook");
        AdIdSet admobBannerAdIds = MultiAdHelper.getMultiAdIds(2, "admob_banner");
        AdIdSet admobNativeAdIds = MultiAdHelper.getMultiAdIds(2, "admob_native");
        NativeAdLayout unifiedNativeAdBanner = new AudioAdBanner(decorView, facebookAdIds, admobBannerAdIds, admobNativeAdIds, true, "MULTI_AUDIO_RECORD");
        MultiAdLoader multiAdLoader = new MultiAdLoader(unifiedNativeAdBanner);
        // The ad is loaded once now and is not refreshed when clicked.
        multiAdLoader.setRefreshWhenClicked(false);
        multiAdLoader.refreshAd(true);
    }

    private final void showAdThenOpen() {
        // The checks run in order: a delayed-show setting or a too-recent full-screen display
        // skips ads and opens at once; otherwise a full-screen ad is preferred over an
        // interstitial, and with neither the screen opens directly.
        if (InterstitialAdHelper.isDelayShow(3)) {
            LogUtils.e(TAG, "adver showInterstitialAds 延迟显示");
            this.openMagicVoice();
            return;
        }
        long lastFullScreenShowTime = InterstitialAdHelper.getLastFullScreenShowTime(3);

        // For example, with an interval of 60000 and the last display 30000 ago, 30000 <= 60000,
        // so no ad is shown.
        if (System.currentTimeMillis() - lastFullScreenShowTime <= AdConfig.getShowFullScreenAdIntervalTime()) {
            LogUtils.e(TAG, "showInterstitialAds 离上一次显示插屏的间隔时间未到");
            this.openMagicVoice();
            return;
        }
        boolean isShowInterstitial = InterstitialAdHelper.isShowInterstitial(3);
        boolean isShowFullScreenAd = InterstitialAdHelper.isShowFullScreenAd(3);
        if (isShowFullScreenAd) {
            showFullScreenAd();
        } else if (isShowInterstitial) {
            showInterstitialAd();
        } else {
            openMagicVoice();
        }
    }

    private final void showInterstitialAd() {
        try {
            InterstitialAd interstitialAd = ApplicationEx.getInstance().getInterstitialAdvertisement(3);
            // A missing or still-loading interstitial falls straight through to the next screen.
            if (interstitialAd == null || interstitialAd.isLoading()) {
                openMagicVoice();
            } else {
                interstitialAd.show(new InterstitialAd.InterstitialAdListener() {
                    @Override
                    public void onAdClosed() {
                        LogUtils.d(TAG, "InterstitialAdvertisement showInterstitialAd onAdClosed");
                        // The stored interstitial for slot 3 is cleared after a close or error so
                        // the same one is not shown again.
                        ApplicationEx.getInstance().setInterstitialAdvertisement(null, 3);
                        openMagicVoice();
                    }

                    @Override
                    public void onAdShow() {
                        LogUtils.d(TAG, "InterstitialAdvertisement showInterstitialAd onAdShow");
                        // Showing only records the time; the next screen opens on close or error.
                        PreferenceStore.putLong("caller_pref_key_last_show_INTERSITIAL_AD_TIEM_IN_AUDIO_RECORD", System.currentTimeMillis());
                    }

                    @Override
                    public void onAdError() {
                        LogUtils.d(TAG, "InterstitialAdvertisement showInterstitialAd onAdError");
                        ApplicationEx.getInstance().setInterstitialAdvertisement(null, 3);
                        openMagicVoice();
                    }
                });
            }
        } catch (Exception e) {
            // Any exception while fetching or showing the ad still opens the next screen, so the
            // user is not left on the loading dialog.
            LogUtils.e(TAG, "showInterstitialAd e:" + e.getMessage());
            openMagicVoice();
        }
    }

    private final void showFullScreenAd() {
        // Only a loaded full-screen ad is shown; otherwise the next screen opens right away.
        boolean isFullScreenLoaded = FullScreenAdManager.getInstance().isAdLoadSuccess(3);
        if (isFullScreenLoaded) {
            FullScreenAdManager.getInstance().showAd(this, 3, new FullScreenAdManager.FullScreenAdListener() {
                @Override
                public void onAdError() {
                    LogUtils.d(TAG, "showFullScreenAd  onAdShow");
                    openMagicVoice();
                }

                @Override
                public void onAdShow() {
                    LogUtils.d(TAG, "showFullScreenAd  onAdShow");
                    PreferenceStore.putLong("caller_pref_key_last_show_FULL_SCREEN_AD_TIEM_IN_AUDIO_RECORD", System.currentTimeMillis());
                }

                @Override
                public void onAdClose() {
                    LogUtils.d(TAG, "showFullScreenAd  onAdClosed");
                    FullScreenAdManager.getInstance().clear(3);
                    openMagicVoice();
                }

                @Override
                public void onAdClick() {
                    // A click is handled like a close: the slot is cleared and the next screen
                    // opens.
                    onAdClose();
                }
            });
        } else {
            openMagicVoice();
        }
    }

    @Override
    public View _$_findCachedViewById(int i) {
        // Per-instance cache of view lookups keyed by id; a null result is stored but reads back
        // as null, so that id is looked up again on the next call.
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    /**
     * Reflection metadata for the lazy recorder property; getAudioRecorder reads its first entry.
     */
    static final KProperty[] propertyDelegates = new KProperty[]{(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(AudioRecordActivity.class), "mAudioRecorder", "getMAudioRecorder()Lfunny/voice/changer/celebrity/alient/lovely/call/recorder/audio/AudioRecorder;"))};

    private HashMap viewCache;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final Random getRand() {
            return AudioRecordActivity.random;
        }

        // Random initial wave values, one per 4 pixels of screen width.
        public final List<Integer> getNums() {
            ArrayList list = new ArrayList();
            // For example, a 1080-pixel-wide screen gives (1080 - 30) / 4 = 262, and the do-while,
            // which runs for i from 0 through width, adds 263 values of 0 to 9; a width below 0
            // yields an empty list.
            int width = (ScreenUtils.getScreenWidth(ApplicationEx.getInstance()) - 30) / 4;

            if (0 <= width) {
                int i = 0;
                do {
                    list.add(getRand().nextInt(10));
                } while (i++ != width);
            }
            return list;
        }
    }

    /**
     * Inner banner layout that reveals the llad container once an ad loads and picks its layouts
     * from the banner flag.
     */
    final class AudioAdBanner extends NativeAdLayout {


        public AudioAdBanner(View view, AdIdSet facebookAdIds, AdIdSet admobBannerAdIds, AdIdSet admobNativeAdIds, boolean banner, String placementId) {
            super(view, facebookAdIds, admobBannerAdIds, admobNativeAdIds, banner, placementId);


        }

        @Override
        public void onAdLoaded() {
            LinearLayout llad = (LinearLayout) AudioRecordActivity.this._$_findCachedViewById(R.id.llad);
            Intrinsics.checkExpressionValueIsNotNull(llad, "llad");
            llad.setVisibility(View.VISIBLE);
        }

        @Override
        public int getFbViewRes() {
            // With banner true, as created in initMultiAds, the 50 banner layout is used.
            return this.banner ? R.layout.layout_facebook_native_ads_banner_50 : R.layout.layout_facebook_ad_big_result;
        }

        @Override
        public int getAdmobViewRes() {
            return R.layout.layout_admob_unified_ad_banner;
        }

        @Override
        public int getAdmobWidth() {
            return ScreenUtils.getScreenWidth();
        }

        @Override
        public int getAdmobHeight() {
            // The admob view spans the screen width and is 56 dp tall, converted to pixels.
            return CommonUtils.dpToPx(56);
        }

        @Override
        public void onAdClicked(String type, String source) {
            super.onAdClicked(type, source);

        }
    }
}
