/*
 * Decides whether an interstitial ad may be requested for one of four integer placements. When it
 * may, it either hands placement 2 or 3 to the full-screen ad manager or builds an InterstitialAd
 * from per-placement IDs. loadInterstitialAd drives the checks through the enabled, full-screen,
 * delay and last-show-time helpers, then fills the request from the ID lookups. Ads are cached per
 * placement in the ApplicationEx singleton, which isInterstitialAdReload inspects before a new
 * load, and results are broadcast on the default EventBus as LoadResult events. Unknown placements
 * fall through to defaults: disabled, no delay, empty IDs and a zero last-show time.
 */
package unnamed;

import org.greenrobot.eventbus.EventBus;

import android.content.Context;
import android.text.TextUtils;

import funny.voice.changer.celebrity.alient.lovely.call.recorder.ApplicationEx;

/**
 * All members are static and there are no fields; state lives in PreferenceStore, the global ad
 * preference and the ApplicationEx cache.
 */
public class InterstitialAdHelper {
    /**
     * The gates run in order: enabled flag, full-screen path, start-up delay, full-screen
     * interval, interstitial interval. Only then is an ad requested. Every gate returns without
     * posting a LoadResult.
     */
    public static void loadInterstitialAd(Context context, final int placement, boolean forceLoad) {
        if (!isShowInterstitial(placement)) {
            return;
        }

        // Only placements 2 and 3 can take this branch, because isShowFullScreenAd returns false
        // for all others, and the full-screen load then replaces the interstitial request
        // entirely.
        if (isShowFullScreenAd(placement)) {
            // Example: with the last full-screen show at 1,000,000 ms, now at 1,030,000 and an
            // interval of 60,000, the elapsed 30,000 is within the interval and the load is
            // skipped; at 1,070,000 it proceeds.
            if (System.currentTimeMillis() - getLastFullScreenShowTime(placement) <= AdConfig.getShowFullScreenAdIntervalTime()) {
                LogUtils.e("InterstitialAdvertisement", "showInterstitialAds 离上一次显示自定义插屏的间隔时间未到");
                return;
            }
            //加载自定义全屏插屏
            FullScreenAdManager.getInstance().loadAd(placement);
            return;
        } else {
            // The delay check is reached only on the interstitial path, since a full-screen
            // placement has already returned above.
            if (isDelayShow(placement)) {
                LogUtils.e("InterstitialAdvertisement", "loadInterstitialAd 延迟初始化");
                return;
            }
        }

        //开始页面不受自定义插屏的时间间隔限制
        if (placement != 1 && placement != 4) {
            //如果是自定义插屏的时间间隔机制已经生效，则不请求广告
            if (System.currentTimeMillis() - getLastFullScreenShowTime(placement) <= AdConfig.getShowFullScreenAdIntervalTime()) {
                LogUtils.e("InterstitialAdvertisement", "showInterstitialAds 离上一次显示自定义插屏的间隔时间未到");
                return;
            }
        }

        // Only placement 3 has a stored interstitial show time; other placements read 0, so the
        // elapsed time equals the current epoch time and passes any shorter interval.
        if (System.currentTimeMillis() - getLastInterstitialAdShowTime(placement) <= AdConfig.getShowFullScreenAdIntervalTime()) {
            LogUtils.e("InterstitialAdvertisement", "showInterstitialAds 离上一次显示插屏的间隔时间未到");
            return;
        }

        LogUtils.d("InterstitialAdvertisement", "loadInterstitialAd load start.");

        // Primary, secondary and extra IDs are left empty, so the request carries only this
        // placement's Facebook ID and three AdMob tiers.
        InterstitialAd.RequestConfig requestConfig = new InterstitialAd.RequestConfig();
        requestConfig.primaryId = "";
        requestConfig.secondaryId = "";
        requestConfig.facebookId = getFacebookAdId(placement);
        InterstitialAd.AdmobIds admobids = new InterstitialAd.AdmobIds();
        admobids.high = getHighAdmobId(placement);
        admobids.medium = getMediumAdmobId(placement);
        admobids.normal = getNormalAdmobId(placement);
        InterstitialAd.ExtraIds extraIds = new InterstitialAd.ExtraIds();
        extraIds.first = "";
        extraIds.second = "";
        extraIds.third = "";

        // A missing or spent cached ad starts a fresh load, and a ready one posts success at once.
        // One that is still loading posts nothing here, leaving the earlier load's listener to
        // report.
        InterstitialAd adIvs = ApplicationEx.getInstance().getInterstitialAdvertisement(placement);
        if (isInterstitialAdReload(adIvs)) {
            InterstitialAd ivs = new InterstitialAd(context, requestConfig, admobids, extraIds, getPlacementName(placement), forceLoad);
            // Stored before loadAd starts, so a repeated call for this placement finds this
            // instance and goes by its own state instead of seeing null.
            ApplicationEx.getInstance().setInterstitialAdvertisement(ivs, placement);
            ivs.loadAd(new InterstitialAd.LoadListener() {
                @Override
                public void onAdLoaded(InterstitialAd interstitial) {
                    ApplicationEx.getInstance().setInterstitialAdvertisement(interstitial, placement);
                    EventBus.getDefault().post(new LoadResult(placement, true));
                }

                @Override
                public void onAdError() {
                    // Clearing the slot makes the next call's isInterstitialAdReload see null and
                    // request again.
                    ApplicationEx.getInstance().setInterstitialAdvertisement(null, placement);
                    EventBus.getDefault().post(new LoadResult(placement, false));
                }
            });
        } else if (adIvs.isValid(true, false)) {
            //广告已经loaded 直接通知结果
            EventBus.getDefault().post(new LoadResult(placement, true));
        }
    }

    /**
     * Only placements 2 and 3 keep a full-screen show time; the rest return 0, which passes any
     * interval shorter than the current epoch time.
     */
    public static long getLastFullScreenShowTime(int placement) {
        long lastTime = 0;
        switch (placement) {
            case 2:
                lastTime = PreferenceStore.getLong("caller_pref_key_last_show_FULL_SCREEN_AD_TIEM_IN_EXTERNAL", 0L);
                break;
            case 3:
                lastTime = PreferenceStore.getLong("caller_pref_key_last_show_FULL_SCREEN_AD_TIEM_IN_AUDIO_RECORD", 0L);
                break;
            default:
                break;
        }
        return lastTime;
    }

    /**
     * Returns the stored interstitial show time for placement 3 and 0 for every other placement.
     */
    public static long getLastInterstitialAdShowTime(int placement) {
        long lastTime = 0;
        switch (placement) {
            case 3:
                lastTime = PreferenceStore.getLong("caller_pref_key_last_show_INTERSITIAL_AD_TIEM_IN_AUDIO_RECORD", 0L);
                break;
            default:
                break;
        }
        return lastTime;
    }

    /**
     * Placement 4 and unknown placements both yield the empty string, so their request carries no
     * Facebook ID; placements 1, 2 and 3 each read a separate AdConfig slot.
     */
    private static String getFacebookAdId(int placement) {
        String facebookAdId = "";
        switch (placement) {
            case 1:
                facebookAdId = AdConfig.getFacebook_id(105);
                break;
            case 2:
                facebookAdId = AdConfig.getFacebook_id(109);
                break;
            case 3:
                facebookAdId = AdConfig.getFacebook_id(107);
                break;
            case 4:
                facebookAdId = "";
                break;
            default:
                break;
        }
        return facebookAdId;
    }


    /**
     * Each known placement passes its own number to AdConfig together with the tier name, and
     * unknown placements get the empty string.
     */
    private static String getNormalAdmobId(int placement) {
        String AdMobId_normal = "";
        switch (placement) {
            case 1:
                AdMobId_normal = AdConfig.getMultiAdmobAdId(1, "NORMAL");
                break;
            case 2:
                AdMobId_normal = AdConfig.getMultiAdmobAdId(2, "NORMAL");
                break;
            case 3:
                AdMobId_normal = AdConfig.getMultiAdmobAdId(3, "NORMAL");
                break;
            case 4:
                AdMobId_normal = AdConfig.getMultiAdmobAdId(4, "NORMAL");
                break;
            default:
                break;
        }

        return AdMobId_normal;
    }

    /**
     * Same mapping as getNormalAdmobId, with the MEDIUM tier.
     */
    private static String getMediumAdmobId(int placement) {
        String AdMobId_medium = "";
        switch (placement) {
            case 1:
                AdMobId_medium = AdConfig.getMultiAdmobAdId(1, "MEDIUM");
                break;
            case 2:
                AdMobId_medium = AdConfig.getMultiAdmobAdId(2, "MEDIUM");
                break;
            case 3:
                AdMobId_medium = AdConfig.getMultiAdmobAdId(3, "MEDIUM");
                break;
            case 4:
                AdMobId_medium = AdConfig.getMultiAdmobAdId(4, "MEDIUM");
                break;
            default:
                break;
        }

        return AdMobId_medium;
    }

    /**
     * Same mapping as getNormalAdmobId, with the HIGH tier.
     */
    private static String getHighAdmobId(int placement) {
        String AdMobId_high = "";
        switch (placement) {
            case 1:
                AdMobId_high = AdConfig.getMultiAdmobAdId(1, "HIGH");
                break;
            case 2:
                AdMobId_high = AdConfig.getMultiAdmobAdId(2, "HIGH");
                break;
            case 3:
                AdMobId_high = AdConfig.getMultiAdmobAdId(3, "HIGH");
                break;
            case 4:
                AdMobId_high = AdConfig.getMultiAdmobAdId(4, "HIGH");
                break;
            default:
                break;
        }

        return AdMobId_high;
    }

    /**
     * Only a stored value of exactly 1 enables a placement. When nothing is stored, placements 1,
     * 3 and 4 default to enabled and placement 2 to disabled; unknown placements are never
     * enabled.
     */
    public static boolean isShowInterstitial(int placement) {
        boolean showInterstitial = false;

        switch (placement) {
            case 1:
                if (ApplicationEx.getInstance().getGlobalADPreference().getInt("pref_show_in_ads_on_splash", 1) == 1) {
                    showInterstitial = true;
                }
                break;
            case 4:
                if (ApplicationEx.getInstance().getGlobalADPreference().getInt("pref_show_in_ads_on_splash_first", 1) == 1) {
                    showInterstitial = true;
                }
                break;
            case 3:
                if (ApplicationEx.getInstance().getGlobalADPreference().getInt("pref_show_in_ads_on_audio_record", 1) == 1) {
                    showInterstitial = true;
                }
                break;
            case 2:
                if (ApplicationEx.getInstance().getGlobalADPreference().getInt("pref_show_in_ads_on_external", 0) == 1) {
                    showInterstitial = true;
                }
                break;
            default:
                break;
        }

        return showInterstitial;
    }

    /**
     * Placement 3 consults first-AdMob check 6 and skip-mode pool 2, and placement 2 uses check 7
     * and pool 3. Either signal alone selects the full-screen path. getAdmobId returns null for an
     * empty pool, which TextUtils.isEmpty counts as empty, and only emptiness matters, not which
     * ID is drawn.
     */
    public static boolean isShowFullScreenAd(int placement) {
        boolean showFullScreen = false;
        boolean showFirstAdMob = false;
        boolean haveAdmobId = false;
        switch (placement) {
            case 3:
                showFirstAdMob = FirstAdmobHelper.isShowFirstAdMob(6);
                String adId = SkipModeAdUtil.getAdmobId(2);
                haveAdmobId = !TextUtils.isEmpty(adId);
                break;
            case 2:
                showFirstAdMob = FirstAdmobHelper.isShowFirstAdMob(7);
                adId = SkipModeAdUtil.getAdmobId(3);
                haveAdmobId = !TextUtils.isEmpty(adId);
                break;
            default:
                break;
        }

        if (showFirstAdMob || haveAdmobId) {
            showFullScreen = true;
        }
        return showFullScreen;
    }

    /**
     * Null gives true, and a valid ad gives false whether loading or not. An ad that is neither
     * valid nor loading gives true, while one that is loading but not valid gives false.
     */
    public static boolean isInterstitialAdReload(InterstitialAd interstitialAd) {
        if (interstitialAd == null) {
            return true;
        }
        boolean isValid = interstitialAd.isValid(true, false);
        boolean isLoading = interstitialAd.isLoading();
        LogUtils.d("InterstitialAdvertisement", "isInterstitialAdReload isValid:" + isValid + ",isLoading:" + isLoading);
        return !isValid && !isLoading;
    }

    public static boolean isDelayShow(int placement) {
        // With no stored install time, the start defaults to now, so the elapsed time is about 0
        // ms. That delays only a placement whose delayTime is above 0.
        long startTime = PreferenceStore.getLong("colorphone_inStall_time", System.currentTimeMillis());
        int delayTime = 0;
        // 仅录音页的插屏有延迟时间（单位：小时）
        if (placement == 3) {
            delayTime = ApplicationEx.getInstance().getGlobalADPreference().getInt("pref_show_in_ads_audio_record_delay_time", 0);
        }
        // Example: a 24-hour delay is 86,400,000 ms; an install 10 hours ago gives 36,000,000 ms
        // elapsed, which is less, so the ad is delayed. A delay of 0 delays only if the clock
        // reads earlier than the stored install time.
        if (System.currentTimeMillis() - startTime < delayTime * 60 * 60 * 1000) {
            return true;
        }
        return false;
    }

    /**
     * A nonempty Facebook ID decides at once; otherwise any nonempty AdMob tier does. The
     * non-short-circuit | evaluates all three tests, all on strings already fetched.
     */
    public static boolean isHaveInAdId(int placement) {
        String facebookAdId = getFacebookAdId(placement);
        String normalAdId = getNormalAdmobId(placement);
        String mediumAdId = getMediumAdmobId(placement);
        String highAdId = getHighAdmobId(placement);
        boolean haveInAdId = false;

        if (TextUtils.isEmpty(facebookAdId)) {
            haveInAdId = !TextUtils.isEmpty(normalAdId) | !TextUtils.isEmpty(mediumAdId) | !TextUtils.isEmpty(highAdId);
        } else {
            haveInAdId = true;
        }

        return haveInAdId;

    }

    /**
     * Placements 1 and 4 share a name, and unknown placements fall back to the same name as
     * placement 2.
     */
    private static String getPlacementName(int placement) {
        switch (placement) {
            case 4:
            case 1:
                return "START_UP";
            case 3:
                return "AUDIO_RECORD";
            case 2:
                return "IN_RESULT";
            default:
                break;
        }
        return "IN_RESULT";
    }
}
