/*
 * Opens only to present the ad for placement 2 and then closes itself. onCreate and onNewIntent
 * both ask InterstitialAdHelper whether placement 2 uses a full-screen ad. If so, the ad loaded in
 * FullScreenAdManager is shown; otherwise the InterstitialAd stored in ApplicationEx's placement
 * map is used. A full-screen ad is cleared from its manager after close or click, and an
 * interstitial is removed from the map after show, close or error, so the same ad object is not
 * shown twice.
 */
package funny.voice.changer.celebrity.alient.lovely.call.recorder.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import funny.voice.changer.celebrity.alient.lovely.call.recorder.ApplicationEx;

import unnamed.FullScreenAdManager;
import unnamed.InterstitialAd;
import unnamed.InterstitialAdHelper;
import unnamed.LogUtils;
import unnamed.PreferenceStore;

/**
 * Shows one ad for placement 2 and then finishes. Every path ends in finish.
 */
public class ExternalInAdActivity extends AppCompatActivity {
    private static final String TAG = "ExternalInAdActivity";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (InterstitialAdHelper.isShowFullScreenAd(2)) {
            showFullScreenAdOrFinish();
        } else {
            showInterstitialAdOrFinish();
        }

    }


    @Override
    public void onNewIntent(Intent intent) {
        // A new intent for the running instance repeats the onCreate choice, so each arrival tries
        // to show an ad again.
        super.onNewIntent(intent);

        if (InterstitialAdHelper.isShowFullScreenAd(2)) {
            showFullScreenAdOrFinish();
        } else {
            showInterstitialAdOrFinish();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch on the screen closes it.
        this.finish();
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releasing the back key returns true without calling super, so it gets no default
        // handling; all other keys pass through.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:

                return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0, 0 turns off the closing animation for every finish call, including those made
        // from ad callbacks.
        overridePendingTransition(0, 0);
    }

    private void showFullScreenAdOrFinish() {
        FullScreenAdManager.FullScreenAdListener adListener = new FullScreenAdManager.FullScreenAdListener() {
            @Override
            public void onAdShow() {
                LogUtils.d(TAG, "showFullScreenAd  onAdShow");

                long curTime = System.currentTimeMillis();
                // Records the time the full-screen ad appeared, in milliseconds, under this
                // preferences key.
                PreferenceStore.putLong("caller_pref_key_last_show_FULL_SCREEN_AD_TIEM_IN_EXTERNAL", curTime);

            }

            @Override
            public void onAdClose() {
                LogUtils.d(TAG, "showFullScreenAd  onAdClosed");
                FullScreenAdManager.getInstance().clear(2);
                ExternalInAdActivity.this.finish();
            }

            @Override
            public void onAdClick() {
                // A click is handled like a close: the placement is cleared and the screen
                // finishes.
                onAdClose();
            }

            @Override
            public void onAdError() {
                ExternalInAdActivity.this.finish();
            }
        };

        // The screen does not wait for a full-screen ad that has not loaded; it closes at once.
        if (FullScreenAdManager.getInstance().isAdLoadSuccess(2)) {
            FullScreenAdManager.getInstance().showAd(ExternalInAdActivity.this, 2, adListener);
        } else {
            ExternalInAdActivity.this.finish();
        }
    }


    private void showInterstitialAdOrFinish() {
        try {
            // When helper rules rule out an interstitial for placement 2, the screen closes
            // without showing anything.
            if (!InterstitialAdHelper.isShowInterstitial(2)) {
                finish();
                return;
            }

            InterstitialAd interstitialAdvertisement = ApplicationEx.getInstance().getInterstitialAdvertisement(2);
            // A missing ad or one still loading closes the screen instead of being shown.
            if (interstitialAdvertisement == null || interstitialAdvertisement.isLoading()) {
                finish();
                return;
            }

            interstitialAdvertisement.show(new InterstitialAd.InterstitialAdListener() {
                @Override
                public void onAdClosed() {
                    LogUtils.d(TAG, "InterstitialAdvertisement showInterstitialAd onAdClosed");
                    ExternalInAdActivity.this.finish();
                    ApplicationEx.getInstance().setInterstitialAdvertisement(null, 2);
                }

                @Override
                public void onAdShow() {
                    LogUtils.d(TAG, "InterstitialAdvertisement showInterstitialAd onAdShow");
                    // The screen finishes as soon as the interstitial appears, and the placement
                    // entry is removed from the map.
                    ExternalInAdActivity.this.finish();
                    ApplicationEx.getInstance().setInterstitialAdvertisement(null, 2);
                }

                @Override
                public void onAdError() {
                    LogUtils.d(TAG, "InterstitialAdvertisement showInterstitialAd onAdError");
                    ExternalInAdActivity.this.finish();
                    ApplicationEx.getInstance().setInterstitialAdvertisement(null, 2);
                }
            });

        } catch (Exception e) {
            // Any exception during the checks or the show is logged and the screen finishes.
            LogUtils.e(TAG, "showInterstitialAd e:" + e.getMessage());
            finish();
        }
    }
}
