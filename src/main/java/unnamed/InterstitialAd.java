package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * One AdMob interstitial for a placement: the AdMob ids are tried high, medium, normal, and
 * LoadListener.onAdError is reported once all have failed.
 */
public class InterstitialAd {
    /**
     * One hour in ms: 60 * 60 * 1000 = 3,600,000.
     */
    private static final long VALID_TIME = 60 * 60 * 1000;

    public static class RequestConfig {
        public String primaryId;
        public String secondaryId;
        public String facebookId;
    }

    public static class AdmobIds {
        public String high;
        public String medium;
        public String normal;
    }

    public static class ExtraIds {
        public String first;
        public String second;
        public String third;
    }

    public interface LoadListener {
        void onAdLoaded(InterstitialAd interstitialAd);

        void onAdError();
    }

    public interface InterstitialAdListener {
        void onAdClosed();

        void onAdShow();

        void onAdError();
    }

    private final Context context;
    private final String placementName;
    private final List<String> ids = new ArrayList<>();
    private com.google.android.gms.ads.InterstitialAd admobAd;
    private LoadListener loadListener;
    private InterstitialAdListener showListener;
    private boolean loading;
    private boolean shown;
    private long loadedTime;

    public InterstitialAd(Context context, RequestConfig requestConfig, AdmobIds admobIds, ExtraIds extraIds, String placementName, boolean forceLoad) {
        // Keeping the application context means the ad holds no Activity.
        this.context = context.getApplicationContext();
        this.placementName = placementName;
        // Empty ids are skipped, so ids keeps the order high, medium, normal with no blanks.
        for (String id : new String[]{admobIds.high, admobIds.medium, admobIds.normal}) {
            if (!TextUtils.isEmpty(id))
                ids.add(id);
        }
    }

    public void loadAd(LoadListener listener) {
        // ids is used up by loading, so calling loadAd again after every id failed reports
        // onAdError at once.
        loadListener = listener;
        loading = true;
        loadNext();
    }

    /**
     * onAdFailedToLoad calls back here, so the ids are tried one after another until one loads or
     * none is left.
     */
    private void loadNext() {
        if (ids.isEmpty()) {
            LogUtils.d("InterstitialAdvertisement", placementName + " all ids failed");
            loading = false;
            loadListener.onAdError();
            return;
        }
        admobAd = new com.google.android.gms.ads.InterstitialAd(context);
        // Removing the id means a failed id is never tried again on this object.
        admobAd.setAdUnitId(ids.remove(0));
        admobAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                loading = false;
                // A non-zero loadedTime marks the ad as loaded for isValid.
                loadedTime = System.currentTimeMillis();
                loadListener.onAdLoaded(InterstitialAd.this);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                LogUtils.d("InterstitialAdvertisement", placementName + " onAdFailedToLoad " + errorCode);
                loadNext();
            }

            @Override
            public void onAdOpened() {
                // Setting shown here makes isValid(…, false) reject the ad from then on.
                shown = true;
                if (showListener != null)
                    showListener.onAdShow();
            }

            @Override
            public void onAdClosed() {
                if (showListener != null)
                    showListener.onAdClosed();
            }
        });
        admobAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Loaded and not yet shown; with checkExpired, also loaded less than an hour ago (AdMob's
     * validity). allowShown also accepts an ad already shown.
     */
    public boolean isValid(boolean checkExpired, boolean allowShown) {
        // loadedTime 0 means the ad never loaded.
        return loadedTime > 0 && (allowShown || !shown)
                && (!checkExpired || System.currentTimeMillis() - loadedTime < VALID_TIME);
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * The listener must not be null; when the ad is not valid it gets onAdError at once and
     * nothing is shown.
     */
    public void show(InterstitialAdListener listener) {
        showListener = listener;
        if (isValid(true, false)) {
            admobAd.show();
        } else {
            listener.onAdError();
        }
    }
}
