/*
 * Loads native and banner ads for one placement from up to four networks: the Facebook Audience
 * Network, AdMob banner, AdMob native and MoPub native. It then shows one of them in containers
 * that the host supplies. The host implements MultiAdAdapter to supply ad ids per network and
 * level, plus containers, layouts and sizes, and it receives load, show, click and error events.
 * refreshAd requests every network at once for one of three levels, HIGH, MEDIUM and NORMAL; each
 * listener records a success or failure in adLoadState, and an ad is shown once every network
 * ranked above it has failed. When all networks fail at a level, loading moves down one level, and
 * after NORMAL the adapter gets onAdError, while close() sets closed, which canLoadAd and most
 * listener callbacks check before acting.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.mopub.mobileads.MoPubView;
import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.NativeImageHelper;
import com.mopub.nativeads.StaticNativeAd;
import com.mopub.nativeads.ViewBinder;

import funny.voice.changer.celebrity.alient.lovely.call.recorder.ApplicationEx;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MultiAdLoader {

    /**
     * Tag for LogUtils; the constructor appends the placement id, so logs from several loaders can
     * be told apart.
     */
    private String logTag = "MultiAdvertisement";
    /**
     * Network keys in ranking order as returned by MultiAdHelper for the placement, for example
     * [facebook, admob_native, mopub]; an earlier network wins over a later one at the same level.
     * A first entry of "none" turns loading off in canLoadAd.
     */
    private List<String> priorities;
    /**
     * The three level names from defaultPriorities; priorityIndex walks this list, and
     * canLoadNextPriority and loadFallbackAd scan it from the start.
     */
    private final List<String> priorityLevels;
    /*广告加载部分定义*/
    private NativeAd fbNativeAd;
    /**
     * Only the latest request object of each kind is kept; the Facebook listener compares a loaded
     * ad with these fields and treats responses from replaced requests as failures.
     */
    private NativeBannerAd fbBannerAd;
    private MoPubNative moPubNative;
    private MoPubView moPubBannerView;
    private AdView admobBannerView;
    private AdView admobBanner;
    private AdLoader admobNativeLoader;
    private UnifiedNativeAd admobNativeAd;
    private UnifiedNativeAdView admobNativeView;
    /**
     * Host callbacks; close() sets this to null, which is why several paths check closed or
     * adapter before using it.
     */
    private MultiAdAdapter adapter;
    /**
     * Set only by close(); canLoadAd and most listener callbacks return early once it is true.
     */
    private boolean closed;
    /**
     * Level being loaded, as last returned by nextPriority; it is empty after all levels are used
     * or after a level fails completely.
     */
    private String currentPriority;
    /**
     * Per level, then per network: true for a loaded ad, false for a failure. A missing entry
     * means that network has not answered yet for that level.
     */
    private Map<String, Map<String, Boolean>> adLoadState;

    /*FB+mopub广告容器定义*/
    private LinearLayout fbContainer;
    private LinearLayout fbAdView;
    private AdChoicesView adChoicesView;
    private View adViewRoot;
    private com.mopub.nativeads.NativeAd mMoPubNativeAd;
    private LinearLayout moPubContainer;
    private LinearLayout moPubAdView;
    private FrameLayout admobContainer;

    /*上下文*/
    private Context context = ApplicationEx.getInstance();
    /**
     * Main-thread handler used to post the delayed marquee selection of the ad body text.
     */
    private Handler mAdHandler = new Handler(Looper.getMainLooper());
    /**
     * When true, a click on any shown ad calls refreshAd(true), so a new load round starts at
     * HIGH.
     */
    private boolean refreshWhenClicked = true;

    /**
     * Index into priorityLevels; -1 means no level has been taken yet, so the first nextPriority
     * call yields HIGH.
     */
    private int priorityIndex = -1;
    /**
     * Facebook native only: true registers the ad with its media and icon views and no explicit
     * clickable list.
     */
    private boolean useSimpleRegister = false;
    /**
     * Facebook only: makes the call-to-action view the only clickable view.
     */
    private boolean ctaClickOnly = false;
    /**
     * Facebook only: when ctaClickOnly is false, makes title, body and call-to-action clickable,
     * plus the icon for banners.
     */
    private boolean titleBodyClickable = false;
    /**
     * Facebook native only: places the AdChoices badge at the top left inside fly_adchoice instead
     * of the top right of the image frame.
     */
    private boolean adChoicesLeft;

    /**
     * Reads the network ranking for the placement before building the level list. adapter must be
     * non-null, because getPlacementId is called right away. No ads load until refreshAd is
     * called.
     */
    public MultiAdLoader(MultiAdAdapter adapter) {
        useSimpleRegister = false;
        ctaClickOnly = false;
        titleBodyClickable = false;
        this.adapter = adapter;
        this.priorities = MultiAdHelper.getMultiAdPriority(adapter.getPlacementId());
        priorityLevels = defaultPriorities();

        logTag += "-" + adapter.getPlacementId();
        LogUtils.d(logTag, "mAdKeyPriority:" + priorities.toString());
        logAdIds();
    }

    /**
     * Logs the three level ids of each network that has an AdIdSet from getMultiAdIds; networks
     * without one add nothing to the message.
     */
    private void logAdIds() {
        StringBuilder sb = new StringBuilder("\nAdId");
        sb.append(adapter.getMultiAdIds("facebook") != null ?
                "\n\nmFbAdIdHigh:" + adapter.getAdKey("facebook", "HIGH")
                        + "\nmFbAdIdMedium:" + adapter.getAdKey("facebook", "MEDIUM")
                        + "\nmFbAdIdNormal:" + adapter.getAdKey("facebook", "NORMAL") : "");
        sb.append(adapter.getMultiAdIds("admob_banner") != null ?
                "\n\nmAdmobBannerAdIdHigh:" + adapter.getAdKey("admob_banner", "HIGH")
                        + "\nmAdmobBannerAdIdMedium:" + adapter.getAdKey("admob_banner", "MEDIUM")
                        + "\nmAdmobBannerAdIdNormal:" + adapter.getAdKey("admob_banner", "NORMAL") : "");
        sb.append(adapter.getMultiAdIds("admob_native") != null ?
                "\n\nmAdmobNativeAdIdHigh:" + adapter.getAdKey("admob_native", "HIGH")
                        + "\nmAdmobNativeAdIdMedium:" + adapter.getAdKey("admob_native", "MEDIUM")
                        + "\nmAdmobNativeAdIdNormal:" + adapter.getAdKey("admob_native", "NORMAL") : "");
        sb.append(adapter.getMultiAdIds("mopub") != null ?
                "\n\nmMopubIdHigh:" + adapter.getAdKey("mopub", "HIGH")
                        + "\nmMopubIdMedium:" + adapter.getAdKey("mopub", "MEDIUM")
                        + "\nmMopubIdNormal:" + adapter.getAdKey("mopub", "NORMAL") : "");
        LogUtils.d(logTag, sb.toString());
    }

    // next priority level, or empty once all levels were tried
    private String nextPriority() {
        // Example: starting from -1, the calls return HIGH, MEDIUM, NORMAL and then an empty
        // string; the index keeps growing after that until refreshAd(true) resets it to -1.
        priorityIndex++;
        return priorityIndex >= priorityLevels.size() ? "" : priorityLevels.get(priorityIndex % priorityLevels.size());
    }

    /**
     * Order matters: index 0 is the most preferred level, and canLoadNextPriority checks every
     * level up to the current index.
     */
    private List<String> defaultPriorities() {
        List<String> list = new ArrayList<>();
        list.add("HIGH");
        list.add("MEDIUM");
        list.add("NORMAL");
        return list;
    }

    /**
     * Set when the HIGH level starts loading; cleared once a level has a result from every
     * network, or when the levels run out.
     */
    private boolean hasHighPriorityAd;

    /**
     * resetIndex true restarts at HIGH with no earlier results, and false moves one level down.
     * Once all three levels are used up, it reports onAdError and stops.
     */
    public void refreshAd(boolean resetIndex) {
        // Stops here when closed or when the placement's ranking starts with "none"; no event
        // reaches the adapter in that case.
        if (!canLoadAd()) return;
        if (resetIndex) {
            // Clearing results matters because canLoadNextPriority and loadFallbackAd read all
            // levels, so successes left from an earlier round would still count.
            priorityIndex = -1;
            if (adLoadState != null) adLoadState.clear();
        }

        currentPriority = nextPriority();

        // An empty value means HIGH, MEDIUM and NORMAL have all been used, as on the third
        // refreshAd(false) after a refreshAd(true); the adapter then gets onAdError for this
        // round.
        if (TextUtils.isEmpty(currentPriority)
                || !priorityLevels.contains(currentPriority)) {
            hasHighPriorityAd = false;
            adapter.onAdError();
            return;
        }
        loadPriority(currentPriority);
    }

    /**
     * Displays an already loaded ad for a network key; an unknown key does nothing. Used by
     * loadFallbackAd once a higher-ranked network has failed.
     */
    private void showAdByType(String adType, String adid, String priority) {
        if ("facebook".equals(adType)) {
            showFacebookAd();
        } else if ("admob_banner".equals(adType)) {
            showAdmobBanner(adid, priority);
        } else if ("admob_native".equals(adType)) {
            showAdmobNative(adid, priority);
        } else if ("mopub".equals(adType)) {
            showMoPubAd(adid, priority);
        }
    }

    /**
     * Reads only priorities.get(0), so "none" disables the placement only when it is the first
     * entry.
     */
    private boolean canLoadAd() {
        if (closed) {
            return false;
        }
        if (priorities != null && "none".equals(priorities.get(0))) {
            return false;
        }
        return true;
    }

    /**
     * Starts one request per ranked network at the same level without waiting; each result arrives
     * later through that network's listener, which records it and decides whether to show it. An
     * empty id fails at once inside the loop, so a level whose ids are all empty moves on to the
     * next level before this loop returns.
     */
    private void loadPriority(String priority) {
        if ("HIGH".equals(priority)) {
            hasHighPriorityAd = true;
        }
        for (String adType : priorities) {
            String adId = adapter.getAdKey(adType, priority);
            loadAdByType(adId, adType, priority);
        }
    }

    /**
     * Builds the network's request objects and starts the load. For Facebook, adapter.isBanner()
     * picks the native banner format over the full native format.
     */
    private void loadAdByType(String adid, String adType, String priority) {
        if (closed || adapter == null) {
            LogUtils.d(logTag, "loadAd ad is close");
            return;
        }
        // A missing id counts as a failure for this network and level, which keeps the level's
        // result count complete.
        if (TextUtils.isEmpty(adid)) {
            handleAdFailure(priority, adType, "loadAd id 为 空");
            return;
        }
        if (adType.equals("facebook")) {
            initFacebook();
            if (adapter.isBanner()) {
                loadBannerFBFromNetwork(adid, priority);
            } else {
                loadFBFromNetwork(adid, priority);
            }
        } else if (adType.equals("admob_banner")) {
            initAdmobBanner(adid, priority);
            loadAdmobBanner(adid, priority);
        } else if (adType.equals("admob_native")) {
            initAdmobNative(adid, priority);
            loadAdmobNative(adid, priority);
        } else if (adType.equals("mopub")) {
            initMoPub(adid, priority);
            loadMoPubAd(adid, priority);
        }
    }

    /**
     * Listener for one Facebook request, carrying the id and level it was made for; the same class
     * serves native and native banner ads.
     */
    class FbAdListener implements NativeAdListener {


        private String adid;
        private String priority;

        public FbAdListener(String adid, String priority) {
            this.adid = adid;
            this.priority = priority;
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            if (closed) {
                LogUtils.d(logTag, "Facebook ad onAdLoaded is close");
                return;
            }
            handleAdFailure(priority, "facebook", "onError arg1:" + adError.getErrorMessage());
        }

        @Override
        public void onAdLoaded(final Ad ad) {
            try {
                if (closed) {
                    LogUtils.d(logTag, "Facebook ad onAdLoaded is close");
                    return;
                }
                if (adapter.isBanner()) {
                    // A newer request replaces fbBannerAd, so a callback for an older ad object no
                    // longer matches and is recorded as a failure for its level.
                    if (fbBannerAd == null || fbBannerAd != ad) {
                        handleAdFailure(priority, "facebook", "onAdLoaded mFbNativeBannerAd == null || mFbNativeBannerAd != ad");
                        return;
                    }
                } else {
                    // Same check for the full native format.
                    if (fbNativeAd == null || fbNativeAd != ad) {
                        handleAdFailure(priority, "facebook", "onAdLoaded mFbNativeAd == null || mFbNativeAd != ad");
                        return;
                    }
                }
                // The success is recorded before display is decided, so canLoadNextPriority and
                // later fallbacks see it.
                setLoadResult("facebook", priority, true);
                if (isPriorityComplete(priority)) {
                    hasHighPriorityAd = false;
                }
                // Shows the ad now only if every higher-ranked network has already failed at each
                // level up to this one. Otherwise it is held back, and a later failure of those
                // networks shows it through loadFallbackAd.
                if (canLoadNextPriority("facebook", priority)) {
                    showFacebookAd();
                }
            } catch (Exception e) {
                LogUtils.e(logTag, "NativeFBListener onAdLoaded error: " + e.getMessage());
                LogUtils.error(e);
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            if (closed) {
                return;
            }
            // Restarts the load round from HIGH before the adapter hears of the click.
            if (refreshWhenClicked) refreshAd(true);
            adapter.onAdClicked("facebook", priority);
        }

        @Override
        public void onMediaDownloaded(Ad ad) {
        }

        /**
         * close() clears adapter, so the null check keeps impressions that arrive after close from
         * reaching the host.
         */
        @Override
        public void onLoggingImpression(Ad ad) {
            if (adapter != null) {
                adapter.onAdShow();
            }
        }
    }

    /**
     * Creates both map levels lazily. A later result for the same level and ad type replaces the
     * earlier one. Entries are removed only by refreshAd(true), so no result outlives a restart.
     */
    private void setLoadResult(String adType, String priority, boolean isSuccess) {
        // Example: recording ("mopub", "HIGH", false) on an empty state gives
        // {HIGH={mopub=false}}, and a later ("mopub", "HIGH", true) turns it into
        // {HIGH={mopub=true}}.
        if (adLoadState == null) {
            adLoadState = new ConcurrentHashMap<>();
        }
        Map<String, Boolean> map = adLoadState.get(priority);
        if (map == null) {
            map = new ConcurrentHashMap<>();
        }
        map.put(adType, isSuccess);
        // The inner map is stored back on each call, which is what inserts a newly created one.
        adLoadState.put(priority, map);
    }

    /**
     * Records a failure, then moves to the next level when every network at this level has failed,
     * or else shows the best ad already loaded. Example with three networks at HIGH: facebook
     * fails while admob_native has already loaded and mopub has not answered. The level is not
     * all-failed, so loadFallbackAd shows admob_native.
     */
    private void handleAdFailure(final String priority, final String adType, final String msg) {
        setLoadResult(adType, priority, false);

        boolean isAllAdFailedForPriority = isAllFailedForPriority(priority);
        logAdFailure(priority, adType, isAllAdFailedForPriority, msg);

        if (isAllAdFailedForPriority) {
            // Cleared before refreshAd(false), which sets the next level, or an empty value, and
            // then loads that level or reports onAdError.
            currentPriority = "";
            refreshAd(false);
        } else {
            if (isPriorityComplete(priority)) {
                hasHighPriorityAd = false;
            }
            // Covers the case where a lower-ranked network loaded first and was held back waiting
            // for this one.
            loadFallbackAd();
        }
    }

    /**
     * True once every ranked network has a recorded result for the level, success or failure; it
     * counts entries, not successes.
     */
    private boolean isPriorityComplete(String priority) {
        if (adLoadState == null || priorities == null) return false;
        Map<String, Boolean> map = adLoadState.get(priority);
        return map != null && map.size() >= priorities.size();
    }

    /**
     * Returns true when every network ranked before adType has a recorded failure at each level
     * from HIGH through priority; a missing or successful entry makes it false. Once adLoadState
     * exists, the first ranked network, and a key absent from priorities, get true because the
     * inner loop does not run. Example with [facebook, admob_native, mopub] at MEDIUM:
     * admob_native shows only if facebook is recorded false at both HIGH and MEDIUM.
     */
    private boolean canLoadNextPriority(String adType, String priority) {
        if (adLoadState == null) return false;
        int currentIndex = priorities.indexOf(adType);
        int levelIndex = priorityLevels.indexOf(priority);
        boolean hasHigherPriority = true;
        for (int i = 0; i <= levelIndex; i++) {
            String p = priorityLevels.get(i);
            for (int j = 0; j < currentIndex; j++) {
                String higherAdType = priorities.get(j);
                Map<String, Boolean> map = adLoadState.get(p);
                if (map == null) {
                    // The break leaves only the inner loop; the flag stays false, so later levels
                    // cannot turn the answer back to true.
                    hasHigherPriority = false;
                    break;
                } else {
                    Boolean isSuccess = map.get(higherAdType);
                    if (isSuccess == null) {
                        hasHigherPriority = false;
                        break;
                    }
                    if (isSuccess) {
                        hasHigherPriority = false;
                        break;
                    }
                }
            }
        }
        return hasHigherPriority;
    }

    /**
     * Scans levels from HIGH and, within each level, networks in ranking order, and shows the
     * first recorded success; with no success recorded it shows nothing.
     */
    private void loadFallbackAd() {
        if (adLoadState == null) return;
        for (String priority : priorityLevels) {
            Map<String, Boolean> map = adLoadState.get(priority);
            if (map == null) continue;
            for (String adType : priorities) {
                // A missing entry is treated as not loaded.
                if (map.get(adType) != null ? map.get(adType) : false) {
                    String adId = adapter == null ? "" : adapter.getAdKey(adType, priority);
                    showAdByType(adType, adId, priority);
                    return;
                }
            }
        }
    }

    /**
     * Logs only when the network has an id at this level, so networks left without ids stay
     * silent.
     */
    private void logAdFailure(String priority, String adType, boolean isAllAdFailedForPriority, String errorMessage) {
        String tempAdId = adapter == null ? "" : adapter.getAdKey(adType, priority);
        if (!TextUtils.isEmpty(tempAdId)) {
            LogUtils.d(logTag, "onAdFailed loadAd adType:" + adType + ",priority:" + priority + ",isAllAdFailedForPriority:" + isAllAdFailedForPriority + ",errorMesage:" + errorMessage);
        }
    }

    /**
     * True only when every network has answered for the level and none succeeded. A level still
     * waiting on any network returns false, even if all answers so far are failures.
     */
    private boolean isAllFailedForPriority(String priority) {

        if (adLoadState == null || priorities == null) return false;
        Map<String, Boolean> map = adLoadState.get(priority);
        if (map == null || map.size() < priorities.size()) {
            return false;
        }
        for (Boolean isSuccess : map.values()) {
            if (isSuccess != null && isSuccess) {
                return false;
            }
        }
        return true;
    }

    /*=========================================Facebook广告分割线========================================*/
    private boolean fillWidth;

    /**
     * Inflates a fresh Facebook layout on each load; the layout must contain layout_ad_view_root,
     * whose padding later narrows the native media width. A failure here is only logged, so
     * loading goes on with the fields as they are.
     */
    private void initFacebook() {
        try {
            fbContainer = adapter.getFbContainerView();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            fbAdView = (LinearLayout) inflater.inflate(adapter.getFbViewRes(), null);
            adViewRoot = fbAdView.findViewById(R.id.layout_ad_view_root);
            if (adViewRoot == null)
                throw new AdConfigException("must be declare layout_ad_view_root in ad xml");
        } catch (Exception e) {
            LogUtils.e(logTag, "initFacebook error: " + e.getMessage());
            LogUtils.error(e);
        }
    }

    /**
     * Replaces fbBannerAd before loading, so the listener can match the response to this request.
     * A synchronous Exception becomes a recorded failure; any other Throwable is recorded and then
     * rethrown.
     */
    private void loadBannerFBFromNetwork(final String adid, final String priority) {
        try {
            fbBannerAd = new NativeBannerAd(context, adid);
            fbBannerAd.setAdListener(new FbAdListener(adid, priority));
            fbBannerAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);
        } catch (Exception e) {
            handleAdFailure(priority, "facebook", "loadBannerFBFromNetwork 加载失败");
        } catch (Throwable e) {
            handleAdFailure(priority, "facebook", "loadBannerFBFromNetwork 加载失败");
            throw e;
        }
    }

    /**
     * Same as the banner path, for the full native format stored in fbNativeAd.
     */
    private void loadFBFromNetwork(final String adid, final String priority) {
        try {
            fbNativeAd = new NativeAd(context, adid);
            fbNativeAd.setAdListener(new FbAdListener(adid, priority));
            fbNativeAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);
        } catch (Exception e) {
            handleAdFailure(priority, "facebook", "loadFBFromNetwork 加载失败");
        } catch (Throwable e) {
            handleAdFailure(priority, "facebook", "loadFBFromNetwork 加载失败");
            throw e;
        }
    }

    /**
     * Fills the Facebook layout from the stored ad of the configured format, lets the adapter
     * adjust it, and reports onAdLoaded. unregisterView drops the earlier registration before the
     * views are bound again. With no Facebook container, onAdLoaded is still reported.
     */
    private void showFacebookAd() {
        if (fbContainer != null) {
            fbContainer.setVisibility(View.VISIBLE);
            if (adapter.isBanner()) {
                if (fbBannerAd != null) {
                    fbBannerAd.unregisterView();
                    populateFbBannerView(fbBannerAd, fbAdView);
                }
            } else {
                if (fbNativeAd != null) {
                    fbNativeAd.unregisterView();
                    populateFbNativeView(fbNativeAd, fbAdView);
                }
            }
            adapter.adjustFbContainerView(fbAdView);
        }
        adapter.onAdLoaded("facebook");
    }

    /**
     * Binds a native banner ad into adView and puts it in the Facebook container at the adapter's
     * height; the AdMob container is hidden so that only one network's ad is visible.
     */
    private void populateFbBannerView(NativeBannerAd currentNativeAd, final View adView) {
        if (closed) return;
        if (admobContainer != null) {
            admobContainer.setVisibility(View.GONE);
        }
        fbAdView.setVisibility(View.VISIBLE);
        AdIconView adIconView = adView.findViewById(R.id.nativeAdIcon);
        TextView nativeAdTitle = adView.findViewById(R.id.nativeAdTitle);
        TextView nativeAdBody = adView.findViewById(R.id.nativeAdBody);
        TextView nativeAdCallToAction = adView.findViewById(R.id.nativeAdCallToAction);
        FrameLayout bannerAdMediaContainer = adView.findViewById(R.id.layout_fb_image);

        // Setting the Text.
        nativeAdCallToAction.setText(currentNativeAd.getAdCallToAction());

        if (adapter.shouldShowActionButton()) {
            nativeAdCallToAction.setVisibility(View.VISIBLE);
        } else {
            nativeAdCallToAction.setVisibility(View.GONE);
        }
        nativeAdTitle.setText(currentNativeAd.getAdHeadline());
        nativeAdBody.setText(currentNativeAd.getAdBodyText());
        // setSelected(true) is what lets a TextView with marquee ellipsizing scroll. It is posted
        // one second later on the main-thread handler, and the view is found again by id and
        // skipped when absent.
        mAdHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                TextView nativeAdBody = adView.findViewById(R.id.nativeAdBody);
                if (null != nativeAdBody) {
                    nativeAdBody.setSelected(true);
                }
            }
        }, 1000);

        // Register the views that listen for clicks.
        ArrayList<View> clickableViewsList = new ArrayList<>(); //add click views from ui
        if (ctaClickOnly) {
            if (nativeAdCallToAction != null) {
                clickableViewsList.add(nativeAdCallToAction);
            }
            currentNativeAd.registerViewForInteraction(adView, adIconView, clickableViewsList);
        } else if (titleBodyClickable) {
            if (adIconView != null) {
                clickableViewsList.add(adIconView);
            }
            if (nativeAdTitle != null) {
                clickableViewsList.add(nativeAdTitle);
            }
            if (nativeAdBody != null) {
                clickableViewsList.add(nativeAdBody);
            }
            if (nativeAdCallToAction != null) {
                clickableViewsList.add(nativeAdCallToAction);
            }
            currentNativeAd.registerViewForInteraction(adView, adIconView, clickableViewsList);
        } else {
            // no list given: the SDK decides the clickable views
            currentNativeAd.registerViewForInteraction(adView, adIconView);
        }

        // Added only while adChoicesView is null, as a 16 dp square at the bottom start of the
        // image frame; close() sets the field back to null.
        if (adChoicesView == null) {
            adChoicesView = new AdChoicesView(context, currentNativeAd, true);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    CommonUtils.dpToPx(ApplicationEx.getInstance(), 16), CommonUtils.dpToPx(ApplicationEx.getInstance(), 16));
            params.gravity = Gravity.BOTTOM | Gravity.START;
            bannerAdMediaContainer.addView(adChoicesView, params);
        }

        // Removing earlier children first keeps a single ad view in the container.
        fbContainer.removeAllViews();
        // The height is getFbAdsHeight, in dp.
        ViewGroup.LayoutParams containerParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.dpToPx(context, adapter.getFbAdsHeight())
        );
        fbContainer.addView(adView, containerParams);
    }

    /**
     * fbView`s id must be set "layout_ad_view_root"
     */

    private void populateFbNativeView(NativeAd currentNativeAd, final View adView) {
        // Binds a full native ad into adView, registers its clickable views, and sizes the media
        // view from the cover image's aspect ratio.
        LogUtils.d(logTag, "inflateAd big common start.");

        if (closed) return;

        if (admobContainer != null) {
            admobContainer.setVisibility(View.GONE);
        }
        //adView`s id must be set "layout_ad_view_root"
        fbAdView.setVisibility(View.VISIBLE);

        // Create native UI using the ad metadata.
        AdIconView adIconView = adView.findViewById(R.id.nativeAdIcon);
        TextView nativeAdTitle = adView.findViewById(R.id.nativeAdTitle);
        TextView nativeAdBody = adView.findViewById(R.id.nativeAdBody);
        MediaView nativeAdMedia = adView.findViewById(R.id.nativeAdMedia);
        View nativeAdCallToAction = adView.findViewById(R.id.nativeAdCallToAction);
        FrameLayout layoutFbImage = adView.findViewById(R.id.layout_fb_image);

        // There are three modes: only the call-to-action; title, body and call-to-action; or, by
        // default, icon, title, body, media, call-to-action and the image frame. Views missing
        // from the layout are skipped.
        ArrayList<View> clickableViewsList = new ArrayList<>(); //add click views from ui

        if (ctaClickOnly) {
            if (nativeAdCallToAction != null) {
                clickableViewsList.add(nativeAdCallToAction);
            }
        } else if (titleBodyClickable) {
            if (nativeAdTitle != null) {
                clickableViewsList.add(nativeAdTitle);
            }
            if (nativeAdBody != null) {
                clickableViewsList.add(nativeAdBody);
            }
            if (nativeAdCallToAction != null) {
                clickableViewsList.add(nativeAdCallToAction);
            }
        } else {
            if (adIconView != null) {
                clickableViewsList.add(adIconView);
            }
            if (nativeAdTitle != null) {
                clickableViewsList.add(nativeAdTitle);
            }
            if (nativeAdBody != null) {
                clickableViewsList.add(nativeAdBody);
            }
            if (nativeAdMedia != null) {
                clickableViewsList.add(nativeAdMedia);
            }
            if (nativeAdCallToAction != null) {
                clickableViewsList.add(nativeAdCallToAction);
            }
            if (layoutFbImage != null) {
                clickableViewsList.add(layoutFbImage);
            }
        }
        if (adapter.shouldShowActionButton()) {
            nativeAdCallToAction.setVisibility(View.VISIBLE);
        } else {
            nativeAdCallToAction.setVisibility(View.GONE);
        }

        // Setting the Text.
        if (nativeAdCallToAction instanceof Button) {
            ((Button) nativeAdCallToAction).setText(currentNativeAd.getAdCallToAction());
        } else if (nativeAdCallToAction instanceof RelativeLayout) {
            // A RelativeLayout call-to-action holds its text in an inner tvNativeAdCallToAction
            // view.
            TextView tvCallToAction = adView.findViewById(R.id.tvNativeAdCallToAction);
            tvCallToAction.setText(currentNativeAd.getAdCallToAction());
        } else if (nativeAdCallToAction instanceof TextView) {
            ((TextView) nativeAdCallToAction).setText(currentNativeAd.getAdCallToAction());
        }

        nativeAdTitle.setText(currentNativeAd.getAdHeadline());
        nativeAdBody.setText(currentNativeAd.getAdBodyText());
        mAdHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                TextView nativeAdBody = adView.findViewById(R.id.nativeAdBody);
                if (null != nativeAdBody) {
                    nativeAdBody.setSelected(true);
                }
            }
        }, 1000);

        // The media view gets the available width and a height that keeps the cover image's ratio,
        // capped at a third of the screen height.
        NativeAdBase.Image adCoverImage = currentNativeAd.getAdCoverImage();
        int widthImg = adCoverImage.getWidth();
        int heightImg = adCoverImage.getHeight();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        int left = adViewRoot.getPaddingLeft();
        int right = adViewRoot.getPaddingRight();
        int spaceWidth = adapter.getAdContainerSpaceX();
        // Example: a 1080 px wide screen with 16 px padding on each side and a space of 48 gives
        // 1080 - 32 - 48 = 1000 px.
        int adsWidth = dm.widthPixels - left - right - spaceWidth;
        int adsHeight = dm.heightPixels;
        if (!fillWidth) {
            // Example: a 1200 x 628 cover at 1000 px wide gives 1000 / 1200 * 628 = 523 px, under
            // the 1920 / 3 = 640 px cap of a 1920 px tall screen.
            int imageHeight = (int) (1.0 * adsWidth / widthImg * heightImg);
            imageHeight = Math.min(imageHeight, adsHeight / 3);
            FrameLayout.LayoutParams mediaLayoutParams = new FrameLayout.LayoutParams(adsWidth, imageHeight);
            nativeAdMedia.setLayoutParams(mediaLayoutParams);
        }
        if (nativeAdMedia != null) {
            LogUtils.d(logTag, "inflateAd adCoverImage width: " + adCoverImage.getWidth());
        }

        // The simple form passes no clickable list and leaves the choice to the SDK; otherwise
        // only the views collected above respond to clicks.
        if (useSimpleRegister) {
            currentNativeAd.registerViewForInteraction(adView, nativeAdMedia, adIconView);
        } else {
            currentNativeAd.registerViewForInteraction(adView, nativeAdMedia, adIconView, clickableViewsList);
        }

        // The badge is 24 dp square. With adChoicesLeft it goes 40 dp from the left inside
        // fly_adchoice, otherwise at the top right of the image frame, and it is added only while
        // adChoicesView is null.
        if (adChoicesView == null) {
            adChoicesView = new AdChoicesView(context, currentNativeAd, true);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    CommonUtils.dpToPx(context, 24), CommonUtils.dpToPx(context, 24));
            if (adChoicesLeft) {//use custom flyLayout to set adChoicesView
                params.gravity = Gravity.TOP | Gravity.LEFT;
                params.leftMargin = CommonUtils.dpToPx(context, 40);
                FrameLayout flyView = adView.findViewById(R.id.fly_adchoice);
                if (flyView != null) {
                    flyView.addView(adChoicesView, params);
                }
            } else {
                params.gravity = Gravity.TOP | Gravity.RIGHT;
                layoutFbImage.addView(adChoicesView, params);
            }
        }

        LogUtils.d(logTag, "inflateAd big common end.");

        // Without fillWidth, the container is the screen width minus the adapter's horizontal
        // space, for example 1080 - 48 = 1032 px.
        int adsFbContainerWidth = fillWidth ? ViewGroup.LayoutParams.MATCH_PARENT : dm.widthPixels - spaceWidth;
        ViewGroup.LayoutParams containerParams = new ViewGroup.LayoutParams(adsFbContainerWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        fbContainer.removeAllViews();
        fbContainer.addView(adView, containerParams);
    }
    /*=========================================Admob广告分割线========================================*/

    private void initAdmobBanner(String adid, String priority) {
        // Creates a new AdView for this request and centres it in the AdMob container, replacing
        // whatever was there, including an AdMob native view.
        if (closed || adapter == null) return;
        admobContainer = adapter.getAdmobContainerView();
        admobBanner = new AdView(context);
        int adWidth = adapter.getAdmobWidth();
        int adHeight = adapter.getAdmobHeight();
        // getAdmobWidth and getAdmobHeight are treated as pixels and converted to dp, the unit
        // AdSize takes.
        int widthDp = CommonUtils.pxToDp(adWidth);
        int heightDp = CommonUtils.pxToDp(adHeight);
        AdSize admobAdSize = new AdSize(widthDp, heightDp);
        admobBanner.setAdSize(admobAdSize);
        admobBanner.setAdUnitId(adid);
        AdmobBannerListener admobBannerListener = new AdmobBannerListener(adid, priority);
        admobBanner.setAdListener(admobBannerListener);
        int admobAdWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        int admobAdHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        FrameLayout.LayoutParams admobLp = new FrameLayout.LayoutParams(admobAdWidth, admobAdHeight, Gravity.CENTER);
        admobContainer.removeAllViews();
        admobContainer.addView(admobBanner, admobLp);
    }

    /**
     * Makes the AdMob container visible and hides the Facebook view. initAdmobBanner already added
     * the banner to the container, so nothing is bound here, and onAdLoaded and onAdShow are
     * reported together.
     */
    private void showAdmobBanner(String adid, String priority) {
        if (fbAdView != null) {
            fbAdView.setVisibility(View.GONE);
        }
        if (admobContainer != null) {
            admobContainer.setVisibility(View.VISIBLE);
        }
        if (adapter != null) {
            adapter.onAdLoaded("admob_banner");
            adapter.onAdShow();
            LogUtils.d(logTag, "onAdShow Admob banner adId:" + adid + ",priority:" + priority);
        }
    }

    /**
     * Builds an AdLoader whose single listener receives the native ad as well as the failure and
     * click events. Any Throwable here is swallowed, leaving admobNativeLoader as it was.
     */
    private void initAdmobNative(String adid, String priority) {
        try {
            if (closed || adapter == null) {
                return;
            }
            admobContainer = adapter.getAdmobContainerView();
            AdLoader.Builder builder = new AdLoader.Builder(context, adid);
            AdmobNativeListener listener = new AdmobNativeListener(adid, priority);
            builder.forUnifiedNativeAd(listener);
            builder.withAdListener(listener);
            builder.withNativeAdOptions(new NativeAdOptions.Builder().build());
            admobNativeLoader = builder.build();
        } catch (Throwable e) {
        }
    }

    /**
     * Does nothing until a native ad has arrived; otherwise binds it, lets the adapter adjust the
     * container, and reports onAdLoaded and onAdShow.
     */
    private void showAdmobNative(String adid, String priority) {
        if (admobNativeAd == null) {
            return;
        }
        populateAdmobNativeView(admobNativeAd);
        adjustAdmobContainer(admobContainer);
        adapter.onAdLoaded("admob_native");
        adapter.onAdShow();
        LogUtils.d(logTag, "onAdShow Admob native adId:" + adid + ",priority:" + priority);
    }

    /**
     * The empty-id check repeats the one in loadAdByType. An exception thrown by loadAd is
     * recorded as a failure right away; load errors reported later come through
     * AdmobBannerListener.
     */
    private void loadAdmobBanner(String adid, String priority) {
        if (closed) return;
        boolean isSuccess = false;
        if (TextUtils.isEmpty(adid)) {
            handleAdFailure(priority, "admob_banner", "loadAdmobBanner adid is null");
            return;
        }
        AdRequest adRequest = new AdRequest.Builder().build();
        try {
            admobBanner.loadAd(adRequest);
            isSuccess = true;
        } catch (Exception e) {
            isSuccess = false;
        }
        if (!isSuccess) {
            handleAdFailure(priority, "admob_banner", "loadAdmobBanner load failed");
        }
    }

    /**
     * Starts the request on the loader built by initAdmobNative; results come through
     * AdmobNativeListener.
     */
    private void loadAdmobNative(String adid, String priority) {
        if (closed) return;
        if (TextUtils.isEmpty(adid)) {
            handleAdFailure(priority, "admob_native", "loadAdmobNative adid is null");
            return;
        }
        AdRequest adRequest = new AdRequest.Builder().build();
        admobNativeLoader.loadAd(adRequest);
    }

    /**
     * Receives the events of one AdMob banner request, with its id and level; onAdOpened is
     * treated as a click.
     */
    class AdmobBannerListener extends AdListener {
        String adid;
        String priority;

        public AdmobBannerListener(String adid, String priority) {
            this.adid = adid;
            this.priority = priority;
        }

        @Override
        public void onAdLoaded() {
            if (closed) return;
            setLoadResult("admob_banner", priority, true);
            if (isPriorityComplete(priority)) {
                hasHighPriorityAd = false;
            }
            // Same display rule as for Facebook: shown only after every higher-ranked network has
            // failed at this level and every level above it.
            if (canLoadNextPriority("admob_banner", priority)) {
                showAdmobBanner(adid, priority);
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            if (closed) return;
            handleAdFailure(priority, "admob_banner", "onAdFailedToLoad errorCode:" + errorCode);
        }

        @Override
        public void onAdOpened() {
            if (closed) return;
            adapter.onAdClicked("admob_banner", priority);
            if (refreshWhenClicked) refreshAd(true);
        }

        @Override
        public void onAdClosed() {
        }

        @Override
        public void onAdLeftApplication() {
        }
    }

    /**
     * One instance listens to both the unified native ad and the request's AdListener events, for
     * a single id and level.
     */
    private class AdmobNativeListener extends AdListener implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
        String adid;
        String priority;

        public AdmobNativeListener(String adid, String priority) {
            this.adid = adid;
            this.priority = priority;
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            if (closed) return;
            handleAdFailure(priority, "admob_native", "onAdFailedToLoad errorCode:" + errorCode);
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            if (closed) return;
            adapter.onAdClicked("admob_native", priority);
            if (refreshWhenClicked) refreshAd(true);
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
        }

        @Override
        public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
            // Stored first, so showAdmobNative, which reads this field, can show the ad later when
            // loadFallbackAd picks this network.
            admobNativeAd = unifiedNativeAd;
            if (closed) return;
            // Without a container, the result is not recorded, so this network stays unanswered
            // for the level.
            if (admobContainer == null) {
                return;
            }
            if (admobNativeAd == null) {
                handleAdFailure(priority, adid, "onUnifiedNativeAdLoaded mUnifiedNativeAd is null");
                return;
            }
            setLoadResult("admob_native", priority, true);
            if (isPriorityComplete(priority)) {
                hasHighPriorityAd = false;
            }
            if (canLoadNextPriority("admob_native", priority)) {
                showAdmobNative(adid, priority);
            }

        }
    }

    /**
     * Inflates a new UnifiedNativeAdView each time and binds headline, body, icon, call-to-action
     * and media. It then places the view alone in the AdMob container, with the Facebook view
     * hidden.
     */
    private void populateAdmobNativeView(UnifiedNativeAd nativeAd) {
        if (closed) return;

        if (fbAdView != null) {
            fbAdView.setVisibility(View.GONE);
        }
        admobContainer.setVisibility(View.VISIBLE);

        // Inflate the native ad view that gets the nativeAd contents.
        admobNativeView = (UnifiedNativeAdView) LayoutInflater.from(context).inflate(adapter.getAdmobViewRes(), null);

        final VideoController videoController = nativeAd.getVideoController();

        // Create a new VideoLifecycleCallbacks object and pass it to the
        // VideoController. The VideoController will call methods on this
        // object when events occur in the video lifecycle.
        videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        try {
            com.google.android.gms.ads.formats.MediaView mediaView = admobNativeView.findViewById(R.id.ad_media);
            admobNativeView.setMediaView(mediaView);
        } catch (Exception e) {
            LogUtils.e(logTag, "populateUnifiedNativeAdView setMediaView e:" + e.getMessage());
        }

        TextView headlineView = admobNativeView.findViewById(R.id.tv_title);
        headlineView.setText(nativeAd.getHeadline());
        admobNativeView.setHeadlineView(headlineView);

        TextView bodyView = admobNativeView.findViewById(R.id.tv_content);
        bodyView.setText(nativeAd.getBody());
        admobNativeView.setBodyView(bodyView);

        try {
            ImageView imgIcon = admobNativeView.findViewById(R.id.iv_icon);
            // An ad without an icon hides the icon view instead of leaving an empty image.
            if (nativeAd.getIcon() == null) {
                imgIcon.setVisibility(View.GONE);
            } else {
                imgIcon.setImageDrawable(nativeAd.getIcon().getDrawable());
                imgIcon.setVisibility(View.VISIBLE);
            }
            admobNativeView.setIconView(imgIcon);
        } catch (Exception e) {
            LogUtils.e(logTag, "populateUnifiedNativeAdView setIconView e:" + e.getMessage());
        }

        Button callActionBtn = admobNativeView.findViewById(R.id.btn_callToAction);
        callActionBtn.setText(nativeAd.getCallToAction());
        admobNativeView.setCallToActionView(callActionBtn);

        // This method tells the Google Mobile Ads SDK that you have finished
        // populating your native ad view with this native ad.
        admobNativeView.setNativeAd(nativeAd);

        // Replaces any AdMob banner in the shared container.
        admobContainer.removeAllViews();
        admobContainer.addView(admobNativeView);
    }

    /*=========================================adContainerView分割线========================================*/

    private void adjustAdmobContainer(FrameLayout admobContainer) {
        // Adapter failures while adjusting the container are logged, so showAdmobNative still goes
        // on to report onAdLoaded.
        try {
            adapter.adjustAdmobView(admobContainer);
        } catch (Exception e) {
            LogUtils.e(logTag, "adjustAdmobView error: " + e.getMessage());
            LogUtils.error(e);
        }
    }



    /*=========================================MoPub广告分割线========================================*/

    private void initMoPub(String adid, String priority) {
        // Looks up the MoPub container only once per loader. A new MoPubNative with its own
        // listener is made for every request, and an empty id leaves the previous one in place.
        if (closed) return;
        if (moPubContainer == null) {
            moPubContainer = adapter.getMoPubNativeContainerView();
        }
        if (!TextUtils.isEmpty(adid)) {
            moPubNative = new MoPubNative(context, adid, new MoPubLoadListener(adid, priority));
        } else {
            LogUtils.e(logTag, " mopub init error: MoPub key may not be null.");
        }
    }

    /**
     * Registers a static renderer whose ViewBinder maps the layout's ids to main image, icon,
     * title, text and call-to-action, then starts the request; the result comes through
     * MoPubLoadListener.
     */
    private void loadMoPubAd(String adid, String priority) {
        boolean isSuccess = false;
        if (!TextUtils.isEmpty(adid)) {
            ViewBinder viewBinder = new ViewBinder.Builder(adapter.getMoPubViewRes())
                    .mainImageId(R.id.native_ad_main_image).iconImageId(R.id.native_ad_icon_image)
                    .titleId(R.id.native_ad_title).textId(R.id.native_ad_text)
                    .callToActionId(R.id.native_ad_call_to_action).build();
            MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(viewBinder);
            moPubNative.registerAdRenderer(moPubStaticNativeAdRenderer);
            moPubNative.makeRequest();
            isSuccess = true;
        }
        if (!isSuccess) {
            handleAdFailure(priority, "mopub", "loadMopubAd load failed");
        }
    }

    /**
     * Handles the result of one MoPub request; the ad is stored in mMoPubNativeAd before display
     * is decided, so showMoPubAd can use it later.
     */
    class MoPubLoadListener implements MoPubNative.MoPubNativeNetworkListener {

        private String adid;
        private String priority;

        public MoPubLoadListener(String adid, String priority) {
            this.adid = adid;
            this.priority = priority;
        }

        @Override
        public void onNativeLoad(final com.mopub.nativeads.NativeAd nativeAd) {
            try {
                mMoPubNativeAd = nativeAd;
                if (closed) return;
                if (mMoPubNativeAd == null) {
                    handleAdFailure(priority, "mopub", "onNativeLoad mMoPubNativeAd is null");
                    return;
                }
                setLoadResult("mopub", priority, true);
                if (isPriorityComplete(priority)) {
                    hasHighPriorityAd = false;
                }
                if (canLoadNextPriority("mopub", priority)) {
                    showMoPubAd(adid, priority);
                }
            } catch (Exception e) {
                LogUtils.e(logTag, "MoPub advertisement load exception: " + e.getMessage());
            }
        }

        @Override
        public void onNativeFail(final NativeErrorCode errorCode) {
            // Counts toward the level the same way as a load failure of any other network.
            handleAdFailure(priority, "mopub", "onNativeFail errorCode:" + errorCode);
        }
    }

    /**
     * Inflates the layout against the container, for its layout parameters, without attaching it.
     * It then sets the listener for impressions and clicks and binds the ad, and onAdLoaded is
     * reported even when there is no container.
     */
    private void showMoPubAd(String adid, String priority) {
        if (moPubContainer != null) {
            moPubAdView = (LinearLayout) LayoutInflater.from(context).inflate(adapter.getMoPubViewRes(), moPubContainer, false);
            mMoPubNativeAd.setMoPubNativeEventListener(new MoPubEventListener(adid, priority));
            populateMoPubView(mMoPubNativeAd, moPubAdView);
            adapter.adjustMoPubContainerView(moPubAdView);
        }
        adapter.onAdLoaded("mopub");
    }

    /**
     * Handles only StaticNativeAd; other ad kinds leave the container untouched. Text and images
     * are bound directly, and the view is sized to the screen width minus the adapter's horizontal
     * space.
     */
    private void populateMoPubView(final com.mopub.nativeads.NativeAd nativeAd, final LinearLayout moPubAdView) {
        if (closed) return;
        if (admobContainer != null) {
            admobContainer.setVisibility(View.GONE);
        }
        if (fbAdView != null) {
            fbAdView.setVisibility(View.GONE);
        }
        final BaseNativeAd baseNativeAd = nativeAd.getBaseNativeAd();
        if (baseNativeAd instanceof StaticNativeAd) {
            final StaticNativeAd staticNativeAd = (StaticNativeAd) baseNativeAd;
            final String iconImageUrl = staticNativeAd.getIconImageUrl();
            final String mainImageUrl = staticNativeAd.getMainImageUrl();
            final String callToAction = staticNativeAd.getCallToAction();
            final String title = staticNativeAd.getTitle();
            final String text = staticNativeAd.getText();
            ImageView iconImage = moPubAdView.findViewById(R.id.native_ad_icon_image);
            ImageView mainImage = moPubAdView.findViewById(R.id.native_ad_main_image);
            TextView titleView = moPubAdView.findViewById(R.id.native_ad_title);
            TextView textView = moPubAdView.findViewById(R.id.native_ad_text);
            TextView ctaView = moPubAdView.findViewById(R.id.native_ad_call_to_action);
            if (titleView != null) {
                titleView.setText(title);
            }
            if (textView != null) {
                textView.setText(text);
                textView.setSelected(true);
            }
            if (ctaView != null) {
                ctaView.setText(callToAction);
                if (adapter.shouldShowActionButton()) {
                    ctaView.setVisibility(View.VISIBLE);
                } else {
                    ctaView.setVisibility(View.GONE);
                }
            }
            // loading images
            if (iconImage != null) {
                NativeImageHelper.loadImageView(iconImageUrl, iconImage);
            }
            if (mainImage != null) {
                NativeImageHelper.loadImageView(mainImageUrl, mainImage);
            }
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ScreenUtils.getScreenWidth() - adapter.getAdContainerSpaceX(), ViewGroup.LayoutParams.MATCH_PARENT);
            moPubContainer.removeAllViews();
            moPubContainer.addView(moPubAdView, layoutParams);
            // prepare receives the container only after the ad view has been attached to it.
            staticNativeAd.prepare(moPubContainer);
            moPubContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Forwards MoPub impressions as onAdShow and clicks as onAdClicked, restarting the load round
     * on a click when refreshWhenClicked is set.
     */
    class MoPubEventListener implements com.mopub.nativeads.NativeAd.MoPubNativeEventListener {

        private String adid;
        private String priority;

        public MoPubEventListener(String adid, String priority) {
            this.adid = adid;
            this.priority = priority;
        }

        @Override
        public void onImpression(final View view) {
            if (closed) return;
            adapter.onAdShow();
            LogUtils.d(logTag, "onAdShow MoPub ad adid:" + adid + ",priority:" + priority);
        }

        @Override
        public void onClick(final View view) {
            if (closed) return;
            if (refreshWhenClicked) refreshAd(true);
            adapter.onAdClicked("mopub", priority);
        }
    }

    /**
     * Affects clicks that happen after the call, on every network.
     */
    public void setRefreshWhenClicked(boolean action) {
        this.refreshWhenClicked = action;
    }

    /**
     * Releases SDK objects and containers and marks the loader closed. A closed loader cannot be
     * reopened, since only close() changes closed. adapter is cleared first and context last.
     */
    public void close() {
        this.adapter = null;
        if (fbNativeAd != null) {
            fbNativeAd.setAdListener(null);
            fbNativeAd = null;
        }
        if (moPubNative != null) {
            moPubNative.destroy();
            moPubNative = null;
        }
        if (moPubBannerView != null) {
            moPubBannerView.destroy();
            moPubBannerView = null;
        }
        if (fbContainer != null) {
            fbContainer.removeAllViews();
            fbContainer = null;
        }
        if (moPubContainer != null) {
            moPubContainer.removeAllViews();
            moPubContainer = null;
        }
        fbAdView = null;
        adChoicesView = null;
        adViewRoot = null;
        admobNativeLoader = null;
        if (admobContainer != null) {
            admobContainer.removeAllViews();
            admobContainer = null;
        }
        if (admobBanner != null) {
            admobBanner.setAdListener(null);
            admobBanner = null;
        }
        if (moPubBannerView != null) {
            moPubBannerView.destroy();
            moPubBannerView = null;
        }
        if (admobBannerView != null) {
            admobBannerView.destroy();
            admobBannerView = null;
        }
        this.closed = true;
        context = null;
    }

    /**
     * Returns null after close().
     */
    public MultiAdAdapter getAdapter() {
        return adapter;
    }

    /**
     * Host-side contract covering ids per network and level, the containers and layouts for each
     * network, and sizes. It also receives onAdLoaded when an ad is displayed, onAdShow on an
     * impression or display, onAdClicked, and onAdError when all levels have failed.
     */
    public interface MultiAdAdapter {

        String getPlacementId();

        String getLoadedAdType();

        int getMoPubViewRes();

        LinearLayout getMoPubNativeContainerView();

        /**
         * Ad id for a network key and a level name (HIGH, MEDIUM or NORMAL); an empty or null id
         * makes that network fail at the level.
         */
        String getAdKey(String adType, String priority);

        /**
         * Only checked for null, when logging ids.
         */
        AdIdSet getMultiAdIds(String adType);

        LinearLayout getFbContainerView();

        FrameLayout getAdmobContainerView();

        int getFbViewRes();

        /**
         * In dp; converted to pixels for the height of the Facebook banner container.
         */
        int getFbAdsHeight();

        int getAdmobViewRes();

        /**
         * In pixels; converted to dp for the AdMob AdSize.
         */
        int getAdmobWidth();

        int getAdmobHeight();

        /**
         * Pixels subtracted from the screen width when sizing Facebook native and MoPub views.
         */
        int getAdContainerSpaceX();

        /**
         * Chooses the Facebook native banner format over the full native format.
         */
        boolean isBanner();

        boolean shouldShowActionButton();

        void adjustFbContainerView(LinearLayout fbContainer);

        void adjustMoPubContainerView(LinearLayout moPubContainer);

        void adjustAdmobView(FrameLayout admobContainer);

        void onAdLoaded(String adType);

        void onAdClicked(String adType, String priority);

        void onAdShow();

        void onAdError();
    }

    /**
     * Thrown and caught inside initFacebook when the layout lacks layout_ad_view_root; it only
     * ends up in the log.
     */
    public class AdConfigException extends Exception {

        public AdConfigException(String detailMessage) {
            super(detailMessage);
        }
    }
}
