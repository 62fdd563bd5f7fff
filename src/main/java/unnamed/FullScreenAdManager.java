package unnamed;

import android.app.Activity;
import android.text.TextUtils;

import funny.voice.changer.celebrity.alient.lovely.call.recorder.ApplicationEx;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The custom full-screen ad of placements 1 (splash), 2 (external) and 3 (audio record), shown
 * through AdMob's full-screen format. Its id is an unused skip-mode id (SkipModeAdUtil), or the
 * first-show AdMob id while FirstAdmobHelper's first mode holds (placements 2 and 3). Once shown,
 * the skip-mode id is moved to the used list, or the first show is counted. Load results are
 * posted as LoadResult, as InterstitialAdHelper does (the splash waits for placement 1).
 */
public class FullScreenAdManager {
    public static final FullScreenAdManager instance = new FullScreenAdManager();
    // indexed by placement
    private static final int[] SKIP_MODE_TYPES = {-1, 0, 3, 2};
    /**
     * Index 0 is padding, so placements 1 to 3 index directly. A placement above 3 throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final int[] FIRST_POSITIONS = {0, 0, 7, 6};

    public interface FullScreenAdListener {
        void onAdShow();

        void onAdClose();

        void onAdClick();

        void onAdError();
    }

    private final Map<Integer, InterstitialAd> ads = new HashMap<>();
    private final Map<Integer, String> adIds = new HashMap<>();
    private final Set<Integer> firstModes = new HashSet<>();

    public static FullScreenAdManager getInstance() {
        return instance;
    }

    public void loadAd(final int placement) {
        InterstitialAd current = ads.get(placement);
        // Never replaces an ad that is still loading or already valid.
        if (current != null && (current.isLoading() || current.isValid(true, false)))
            return;
        boolean firstMode = FirstAdmobHelper.isShowFirstAdMob(FIRST_POSITIONS[placement]);
        String adId = firstMode ? FirstAdmobHelper.getAdmobIdForFirst(FIRST_POSITIONS[placement])
                : SkipModeAdUtil.getAdmobId(SKIP_MODE_TYPES[placement]);
        // With no id there is no load and no LoadResult, so anything waiting for this placement
        // gets no event.
        if (TextUtils.isEmpty(adId))
            return;
        InterstitialAd.AdmobIds ids = new InterstitialAd.AdmobIds();
        ids.normal = adId;
        final InterstitialAd ad = new InterstitialAd(ApplicationEx.getInstance(), new InterstitialAd.RequestConfig(), ids,
                new InterstitialAd.ExtraIds(), "FULL_SCREEN_" + placement, false);
        // Clears first so the first-mode mark of an earlier ad does not carry over to this one.
        clear(placement);
        ads.put(placement, ad);
        adIds.put(placement, adId);
        if (firstMode)
            firstModes.add(placement);
        ad.loadAd(new InterstitialAd.LoadListener() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                EventBus.getDefault().post(new LoadResult(placement, true));
            }

            @Override
            public void onAdError() {
                // Clears only if this ad is still current; a later loadAd may have replaced it,
                // and that ad's state must survive.
                if (ads.get(placement) == ad)
                    clear(placement);
                EventBus.getDefault().post(new LoadResult(placement, false));
            }
        });
    }

    public boolean isAdLoadSuccess(int placement) {
        InterstitialAd ad = ads.get(placement);
        return ad != null && ad.isValid(true, false);
    }

    public void showAd(Activity activity, final int placement, final FullScreenAdListener listener) {
        InterstitialAd ad = ads.get(placement);
        // No ad: the error is reported at once, on the caller's thread.
        if (ad == null) {
            listener.onAdError();
            return;
        }
        ad.show(new InterstitialAd.InterstitialAdListener() {
            @Override
            public void onAdShow() {
                // Recorded on show, not on load, so an ad that is never shown does not use up its
                // id or first-show count.
                markShown(placement);
                listener.onAdShow();
            }

            @Override
            public void onAdClosed() {
                listener.onAdClose();
            }

            @Override
            public void onAdError() {
                listener.onAdError();
            }
        });
    }

    private void markShown(int placement) {
        int position = FIRST_POSITIONS[placement];
        if (firstModes.contains(placement)) {
            FirstAdmobHelper.saveFirstShowAdmobTime(position);
            HashMap<String, Integer> counts = PreferenceStore.getHashMapData("android_show_first_admob_count_map", Integer.class);
            // Keys are the position as a string. A count of 2 for position 7 is stored as "7" ->
            // 3.
            counts.put("" + position, FirstAdmobHelper.getCurrentFirstShowCount(position) + 1);
            PreferenceStore.putHashMapData("android_show_first_admob_count_map", counts);
        } else {
            // Uses the id this placement loaded with, which adIds recorded in loadAd.
            SkipModeAdUtil.removeUsedSkipModeAdId(SKIP_MODE_TYPES[placement], adIds.get(placement));
        }
    }

    public void clear(int placement) {
        // All three maps are cleared together so they stay in step for the placement.
        ads.remove(placement);
        adIds.remove(placement);
        firstModes.remove(placement);
    }
}
