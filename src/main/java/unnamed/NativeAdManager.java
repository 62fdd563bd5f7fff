/*
 * Loads one ad at a time for a host screen by walking a per-placement priority list of Facebook
 * Audience Network, AdMob and MoPub formats until one of them fills. refreshAD picks the next type
 * with nextAdType, initialises that network on first use and starts its request. If a request
 * cannot even start, refreshAD posts itself again. Each network's failure callback reports to the
 * host and calls refreshAD(false) to move to the next entry. Success callbacks render the ad into
 * a container the AdHost supplies, hide the other networks' views, record the type in loadedType
 * and notify the host. shouldRefresh throttles requests with per-network two-minute intervals and
 * the requesting flag; close detaches everything, and callbacks that check destroyed then return
 * early.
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
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.NativeImageHelper;
import com.mopub.nativeads.StaticNativeAd;
import com.mopub.nativeads.ViewBinder;

import funny.voice.changer.celebrity.alient.lovely.call.recorder.ApplicationEx;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * NativeAdManager工具类
 */

public class NativeAdManager {
    /**
     * Prefix for log messages; initFromConfig appends "-" and the placement id, giving for example
     * "Advertisement-home" for a placement id "home".
     */
    private String logTag = "Advertisement";
    private AdHost host;
    /**
     * Set only by close; load methods and guarded listener callbacks test it so nothing is
     * rendered or reported after the host is detached.
     */
    private boolean destroyed;

    /**
     * Passed to host.onAdClicked as its admobClicked flag: AdMob native requests and loads set it
     * true, while Facebook, MoPub native and AdMob big-banner loads set it false.
     */
    private boolean adClicked = false;

    private boolean bannerLoaded;
    private boolean adLoaded;

    /**
     * Position in adPriority of the network last chosen by nextAdType; -1 means the next call
     * starts at the first entry, and refreshAD(true) resets it to -1.
     */
    private int adIndex = -1;
    // admob render type: 1 = inline AdView, 2 = unified native ad
    private int admobType = 0;

    /**
     * True from the moment a request starts until its load or fail callback clears it; while it is
     * set, shouldRefresh refuses a new refresh.
     */
    private boolean requesting;
    private boolean wrapContent;
    /**
     * When true, click handlers start a new request straight away; setRefreshWhenClicked changes
     * it.
     */
    private boolean refreshOnClick = true;

    private boolean isBanner = false;
    private boolean adRequestsEnabled;
    private boolean useSimpleRegister = false;
    private boolean adChoicesAtEnd;
    private boolean adChoicesAtTopStart;
    private boolean registerCtaOnly = false;
    private boolean registerAllTexts = false;

    private boolean cacheAdsOnClick = false;

    /**
     * Per-network init flags; each init method sets its flag only when setup succeeds, so
     * refreshAD calls init again on later refreshes while a flag is still false.
     */
    private boolean facebookInited;
    private boolean admobNativeInited;
    private boolean admobBannerInited;
    private boolean mopubNativeInited;
    private boolean mopubBannerInited;

    private Context adContext;
    private Context mopubContext;

    /**
     * Wall-clock times of the last request per network, compared with the retry intervals in
     * shouldRefresh; failure and click handlers set them to now minus the interval so the next
     * check passes at once.
     */
    private long fbRequestTime;
    private long admobRequestTime;
    private long mopubRequestTime;
    private long nativeLoadTime;
    private long admobNativeLoadTime;

    /**
     * Minimum gap in milliseconds between requests of the same network (120000, two minutes),
     * enforced by shouldRefresh.
     */
    private long admobRetryInterval = 120000;
    private long fbRetryInterval = 120000;

    private Map<com.facebook.ads.NativeAd, Long> fbAdCache = new HashMap<>();
    private boolean forceCache;
    /**
     * Field initialisers run in declaration order, so this copies fbRetryInterval's 120000, and
     * bannerClickInterval below copies the same value.
     */
    private long mopubRetryInterval = fbRetryInterval;
    private long bannerClickInterval = mopubRetryInterval;

    /**
     * currentType is the network whose request is in flight ("none" once the priority list is
     * exhausted); on a successful load most handlers move it into loadedType and clear it to the
     * empty string.
     */
    private String currentType = "";
    private String loadedType = "";

    private boolean facebookBannerLoaded;
    private boolean admobBannerLoaded;
    private boolean mopubBannerLoaded;

    /**
     * admobInlineView is the custom-size AdView used when admobType is 1; admobBannerView is the
     * medium-rectangle AdView for the "admob_big_banner" type. Both are shown inside
     * admobContainer.
     */
    private AdView admobInlineView;
    private AdView admobBannerView;
    private LinearLayout fbAdView;             // layout parent
    private LinearLayout fbContainer;          // container for layout
    /**
     * View with id layout_ad_view_root inside fbAdView; its horizontal padding is subtracted when
     * sizing Facebook cover media.
     */
    private View adViewRoot;

    private NativeBannerAd fbNativeBannerAd;
    private com.facebook.ads.NativeAd fbNativeAd;
    private AdChoicesView adChoicesView;      //facebook native part

    /**
     * Layout inflated on each MoPub native load; AdmobListener hides it when the big banner is
     * shown.
     */
    private LinearLayout mopubNativeView;
    private NativeAd mopubNativeAd;
    private LinearLayout mopubContainer;
    private MoPubNative mopubNative;
    private MoPubView mopubBanner;                //mopub part

    private UnifiedNativeAd admobUnifiedAd;
    private FrameLayout admobContainer;
    private AdLoader admobNativeLoader;
    private boolean mopubNativeLoaded;

    /**
     * Bound to the main looper; used to re-run refreshAD after a request fails to start, and for
     * the delayed selection of body text.
     */
    private Handler mainHandler;

    private long admobBannerClickTime;

    private boolean admobLoaded = false;

    /**
     * Ordered network types for this placement, read from AdConfigManager in initFromConfig;
     * nextAdType walks it at most once per cycle.
     */
    private List<String> adPriority;
    private int mopubType;

    /**
     * Layout data and callbacks supplied by the screen showing the ad. getAdmobWidth and
     * getAdmobHeight are pixels converted to dp, getFbAdsHeight is dp, and getAdContainerSpaceX is
     * pixels subtracted from the screen width.
     */
    public interface AdHost {

        /**
         * Read once into forceCache by initFromConfig.
         */
        boolean didForceLoadAdFromCache();

        /**
         * Keys the enablement and priority lookups in AdConfigManager, and is used in the log tag
         * and in the Flurry error event.
         */
        String getPlacementId();

        boolean isBanner();

        /**
         * 1 selects the inline AdView path and 2 the unified native path; any other value leaves
         * AdMob native uninitialised, so its load returns false and the next network is tried.
         */
        int getAdmobType();

        /**
         * Layout inflated once by initFacebook; it must contain layout_ad_view_root, plus the
         * nativeAd* views and layout_fb_image used when rendering.
         */
        int getFbViewRes();

        String getAdmobKey();

        /**
         * Must inflate to a UnifiedNativeAdView containing tv_title, tv_content and
         * btn_callToAction; ad_media and iv_icon are bound inside catch blocks.
         */
        int getAdmobViewRes(int admobType);

        int getAdmobWidth();

        int getAdmobHeight();

        String getAdmobBannerKey();

        String getFbKey();

        int getFbAdsHeight();

        int getMoPubType();

        /**
         * Receives the type being requested, such as "mopub" or "mopub_banner", so each MoPub
         * format can use its own unit id.
         */
        String getMopubKey(String currentType);

        /**
         * Must contain the native_ad_* ids bound by the ViewBinder in loadMopubNative and read
         * again in inflateMopubNative.
         */
        int getMoPubViewRes();

        FrameLayout getAdmobContainerView();

        LinearLayout getFbContainerView();

        LinearLayout getMoPubNativeContainerView();

        void adjustAdmobView(FrameLayout admobContainer);

        void adjustFbContainerView(LinearLayout adView);

        void adjustMoPubContainerView(LinearLayout adView);

        /**
         * isLastAd is true when the failed network sits at or past the last index of the priority
         * list, for example adIndex 2 in a three-entry list.
         */
        void onAdError(boolean isLastAd);

        int getAdContainerSpaceX();

        boolean shouldShowActionButton();

        /**
         * Receives the type that filled, such as "facebook", "mopub", "mopub_banner",
         * "admob_big_banner" or the AdMob type in loadedType.
         */
        void onAdLoaded(String adType);

        void onAdClicked(boolean admobClicked);

        void onAdShow();
    }

    private Context appContext;

    /**
     * Views are built with the application instance rather than an Activity context. The host is
     * queried immediately, so it must already answer isBanner, getMoPubType and the config
     * getters.
     */
    public NativeAdManager(AdHost host) {
        this.appContext =  ApplicationEx.getInstance();
        this.mopubContext = adContext = appContext;
        this.host = host;
        // Cached here, so a later change in the host's answer does not switch between the Facebook
        // banner and native formats.
        isBanner = host.isBanner();
        mainHandler = new Handler(Looper.getMainLooper());

        // render related
        useSimpleRegister = false;
        mopubType = host.getMoPubType();
        registerCtaOnly = false;
        registerAllTexts = false;

        // Must run after the contexts are assigned, because initFromConfig returns early while
        // either is null.
        initFromConfig();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    public void setRefreshWhenClicked(boolean refresh) {
        refreshOnClick = refresh;
    }

    /**
     * Releases listeners and views so late SDK callbacks cannot touch the screen; afterwards the
     * manager cannot be reused, because destroyed stays true and the contexts are null.
     */
    public void close() {
        host = null;
        if (fbNativeAd != null) {
            // Removing the listener stops FacebookNativeListener callbacks for this ad.
            fbNativeAd.setAdListener(null);
            fbNativeAd = null;
        }

        if (mopubNative != null) {
            mopubNative.destroy();
            mopubNative = null;
        }

        if (mopubBanner != null) {
            mopubBanner.destroy();
            mopubBanner = null;
        }

        if (fbContainer != null) {
            fbContainer.removeAllViews();
            fbContainer = null;
        }

        if (mopubContainer != null) {
            mopubContainer.removeAllViews();
            mopubContainer = null;
        }
        fbAdView = null;
        adChoicesView = null;
        adViewRoot = null;

        admobNativeLoader = null;
        if (admobContainer != null) {
            admobContainer.removeAllViews();
            admobContainer = null;
        }

        if (admobInlineView != null) {
            admobInlineView.setAdListener(null);
            admobInlineView = null;
        }

        if (mopubBanner != null) {
            mopubBanner.destroy();
            mopubBanner = null;
        }
        if (admobBannerView != null) {
            admobBannerView.destroy();
            admobBannerView = null;
        }

        // From here on the load methods return false and the callbacks that check destroyed return
        // immediately.
        destroyed = true;
        appContext = null;
        adContext = null;
        mopubContext = null;
    }

    // Returns false when a refresh is currently not allowed
    public boolean refreshAD(boolean forceLoad) {
        // A refresh proceeds if either adRequestsEnabled is set or shouldRefresh allows it; a
        // false return means nothing was started.
        if(!adRequestsEnabled && !shouldRefresh()) {
            return false;
        }

        // A forced load restarts the priority walk at the first entry, which is what the click
        // handlers request.
        if(forceLoad) {
            adIndex = -1;
        }
        // nextAdType advances adIndex; the chosen type is kept in currentType so the callbacks and
        // shouldRefresh know which network is in flight.
        String adType = nextAdType();
        currentType = adType;

        LogUtils.d("ad_check", "refreshAD adType: " + adType);

        // Each branch initialises its network on first use, then starts a request. If the request
        // cannot start (empty key, failed init or an SDK exception), refreshAD(false) is posted to
        // the main thread to try the next entry after the current call stack unwinds.
        if(adType.equals("facebook")) {
            if(!facebookInited) {
                initFacebook();
            }
            boolean loaded = loadFacebookAd();
            if(!loaded) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshAD(false);
                    }
                });
            }
        }
        else if (adType.equals("admob")) {
            if(!admobNativeInited) {
                initAdmobNative();
            }
            boolean loaded = loadAdmobNative();
            if(!loaded) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshAD(false);
                    }
                });
            }
        }
        else if (adType.equals("mopub") || AdConfig.isMopubAll()) {
            if(!mopubNativeInited) {
                initMopubNative();
            }
            boolean loaded = loadMopubNative();
            if(!loaded) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshAD(false);
                    }
                });
            }
        }
        else if (adType.equals("mopub_banner")) {
            if(!mopubBannerInited) {
                initMopubBanner();
            }
            boolean loaded = loadMopubBanner();
            if(!loaded) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshAD(false);
                    }
                });
            }
        }
        else if (adType.equals("admob_big_banner")) {
            if(!admobBannerInited) {
                initAdmobBanner();
            }
            boolean loaded = loadAdmobBanner();
            if(!loaded) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshAD(false);
                    }
                });
            }
        }
        // Also returns true when the list is exhausted ("none") and nothing was requested; true
        // only means the gate was passed.
        return true;
    }

    /**
     * Stamps admobBannerClickTime rather than admobRequestTime, so a big-banner request does not
     * restart the AdMob interval checked in shouldRefresh.
     */
    private boolean loadAdmobBanner() {
        boolean loaded = false;
        if(!TextUtils.isEmpty(host.getAdmobBannerKey())) {
            loaded = true;
            requesting = true;
            admobBannerClickTime = System.currentTimeMillis();
            AdRequest.Builder builder = new AdRequest.Builder();
            admobBannerView.loadAd(builder.build());
        }
        return loaded;
    }

    /**
     * Creates the medium-rectangle AdView once. With an empty key it only logs and leaves
     * admobBannerInited false; loadAdmobBanner then returns false and refreshAD moves on.
     */
    private void initAdmobBanner() {
        if (destroyed || admobBannerInited) {
            return;
        }
        if (admobContainer == null) {
            admobContainer = host.getAdmobContainerView();
        }
        String admobBannerKey = host.getAdmobBannerKey();
        if (TextUtils.isEmpty(admobBannerKey)) {
            LogUtils.e(logTag, hashCode() + "- AdMob_Banner init error: AdMob_Banner key may not be null.");
        } else {
            admobBannerInited = true;
            admobBannerView = new AdView(adContext);
            admobBannerView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            admobBannerView.setAdUnitId(admobBannerKey);
            admobBannerView.setAdListener(new AdmobListener());
        }
    }

    /**
     * Loads only after initMopubBanner succeeded; the result arrives in MoPubBannerListener.
     */
    private boolean loadMopubBanner() {
        boolean loaded = false;
        if(!TextUtils.isEmpty(host.getMopubKey(currentType)) && mopubBannerInited) {
            mopubRequestTime = System.currentTimeMillis();
            mopubBanner.loadAd();
            loaded = true;
            requesting = true;
        }
        return loaded;
    }

    private void initMopubBanner() {
        if(destroyed || mopubBannerInited) {
            return;
        }
        if (mopubContainer == null) {
            mopubContainer = host.getMoPubNativeContainerView();
        }
        // The unit id is looked up for currentType and stays fixed for the life of this MoPubView.
        String mopubKey = host.getMopubKey(currentType);
        if(!TextUtils.isEmpty(mopubKey)) {
            mopubBanner = new MoPubView(mopubContext);
            mopubBanner.setAdUnitId(mopubKey);

            mopubBanner.setBannerAdListener(new MoPubBannerListener());

            mopubBannerInited = true;
            // With autorefresh off, the banner reloads only when loadMopubBanner calls loadAd.
            mopubBanner.setAutorefreshEnabled(false);
        } else {
            mopubBannerInited = false;
            LogUtils.e(logTag, hashCode() + "- mopub_banner init error: MoPub_Banner key may not be null.");
        }
    }

    /**
     * Creates the MoPubNative with the "mopub" unit. A missing key leaves mopubNativeInited false,
     * and loadMopubNative then returns false because it looks up the same key when currentType is
     * "mopub".
     */
    private void initMopubNative() {
        if(destroyed) {
            return;
        }
        if(mopubNativeInited) {
            return;
        }
        if (mopubContainer == null) {
            mopubContainer = host.getMoPubNativeContainerView();
        }
        String mopubKey = host.getMopubKey("mopub");
        if(!TextUtils.isEmpty(mopubKey)) {
            mopubNative = new MoPubNative(mopubContext, mopubKey, new MoPubNetworkListener());
            mopubNativeInited = true;
        } else {
            mopubNativeInited = false;
            LogUtils.e(logTag, hashCode() + "- mopub init error: MoPub key may not be null.");
        }
    }

    /**
     * Registers a static renderer that binds the host's MoPub layout ids before every request,
     * then calls makeRequest; the result arrives in MoPubNetworkListener.
     */
    private boolean loadMopubNative() {
        boolean loaded = false;
        if(!TextUtils.isEmpty(host.getMopubKey(currentType))) {
            ViewBinder viewBinder = new ViewBinder.Builder(host.getMoPubViewRes())
                    .mainImageId(R.id.native_ad_main_image)
                    .iconImageId(R.id.native_ad_icon_image)
                    .titleId(R.id.native_ad_title)
                    .textId(R.id.native_ad_text)
                    .callToActionId(R.id.native_ad_call_to_action)
                    .build();
            MoPubStaticNativeAdRenderer defaultAdRenderer = new MoPubStaticNativeAdRenderer(viewBinder);
            mopubNative.registerAdRenderer(defaultAdRenderer);
            mopubNative.makeRequest();
            loaded = true;
            requesting = true;
        }
        return loaded;
    }

    private boolean shouldRefresh() {
        // Refuses when the manager is closed or when the placement is disabled in AdConfigManager.
        if(destroyed || !AdConfigManager.getInstance().isAdEnabled(host.getPlacementId()))
            return false;
        // Nothing requested or loaded yet, or every network failed ("none"), so a refresh is
        // allowed once ads are enabled for the placement.
        if((TextUtils.isEmpty(currentType) || currentType.equals("none")) && TextUtils.isEmpty(loadedType)) {
            return true;
        }
        // The branch is picked from currentType or loadedType, checked in the order AdMob,
        // Facebook, MoPub. For example, after a Facebook fill loadedType is "facebook" and
        // currentType is empty, so a refresh passes only when no request is in flight and at least
        // 120000 ms have passed since fbRequestTime.
        if(currentType.equals("admob") || loadedType.equals("admob")) {
            return adContext != null && !requesting && System.currentTimeMillis() - admobRequestTime >= admobRetryInterval;
        }
        else if(currentType.equals("facebook") || loadedType.equals("facebook")) {
            return appContext != null && !requesting && System.currentTimeMillis() - fbRequestTime >= fbRetryInterval;
        }
        else if(currentType.equals("mopub") || loadedType.equals("mopub") || currentType.equals("mopub_banner") || currentType.equals("mopub_50") || loadedType.equals("mopub_50")) {
            return !requesting && System.currentTimeMillis() - mopubRequestTime >= mopubRetryInterval;
        }
        // Types not listed above, such as "admob_big_banner", fall through to false.
        return false;
    }

    private String nextAdType() {
        // Example with priority [facebook, admob, mopub]: from adIndex -1 the first call yields
        // index 0, "facebook". If Facebook is disabled in AdConfigManager, the index is bumped to
        // 1 and "admob" is returned. Once adIndex reaches the list size the result is "none",
        // until a forced refresh resets adIndex.
        adIndex++;
        if(adPriority.get(adIndex % adPriority.size()).equals("facebook") && !AdConfigManager.isFacebookEnable())
            adIndex++;
        // The modulo only guards the lookup; any index at or beyond the size returns "none".
        return adIndex < adPriority.size() ? adPriority.get(adIndex % adPriority.size()) : "none";
    }

    /**
     * Reads the AdMob render type, the placement's priority list and the cache flag from the host
     * and AdConfigManager, and extends the log tag with the placement id.
     */
    private void initFromConfig() {
        if(appContext == null || adContext == null) {
            return;
        }
        admobType = host.getAdmobType();
        adPriority = AdConfigManager.getInstance().getAdPriority(host.getPlacementId());
        forceCache = host.didForceLoadAdFromCache();
        logTag = logTag + "-" + host.getPlacementId();
        LogUtils.d(logTag, "mAdPriority:" + adPriority.toString());
    }

    /**
     * Inflates the host's Facebook layout once and keeps it in fbAdView; it is added to
     * fbContainer only when an ad loads. Any failure, including a layout without
     * layout_ad_view_root, is logged and leaves facebookInited false, so refreshAD calls this
     * again next time.
     */
    private void initFacebook() {
        try {
            fbContainer = host.getFbContainerView();
            LayoutInflater inflater = (LayoutInflater) (appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            fbAdView = (LinearLayout) inflater.inflate(host.getFbViewRes(), null);
            adViewRoot = fbAdView.findViewById(R.id.layout_ad_view_root);
            if (adViewRoot == null) {
                throw new AdConfigException("must be declare layout_ad_view_root in ad xml");
            }
            facebookInited = true;
        } catch (Exception e) {
            LogUtils.e("Advertisement", "initFacebook error: " + e.getMessage());
            LogUtils.error(e);
        }
    }

    /**
     * Chooses the Facebook banner or the full native format from isBanner, which was read once in
     * the constructor.
     */
    private boolean loadFacebookAd() {
        if(destroyed) {
            return false;
        }
        if (isBanner) {
            return loadFacebookBanner();
        }
        return loadFacebookNative();
    }

    private boolean loadFacebookNative() {
        LogUtils.d("ad_check", "fb common loadNativeAd start.");
        if (TextUtils.isEmpty(host.getFbKey())) {
            return false;
        }
        try {
            // A new ad object is created for each request; FacebookNativeListener compares the
            // loaded ad with this field to ignore callbacks from earlier requests.
            fbNativeAd = new com.facebook.ads.NativeAd(appContext, host.getFbKey());
            fbNativeAd.setAdListener(new FacebookNativeListener());
            // MediaCacheFlag.ALL asks the SDK to fetch all media before reporting the load.
            fbNativeAd.loadAd(com.facebook.ads.NativeAdBase.MediaCacheFlag.ALL);
            fbRequestTime = System.currentTimeMillis();
            requesting = true;
        } catch (Throwable e) {
            LogUtils.d("ad_check", "fb common loadNativeAd end.");
            return false;
        }
        LogUtils.d("ad_check", "fb common loadNativeAd end.");
        return true;
    }

    private boolean loadFacebookBanner() {
        LogUtils.d("ad_check", "fb common loadNativeBannerAd start.");
        if (TextUtils.isEmpty(host.getFbKey())) {
            return false;
        }
        try {
            fbNativeBannerAd = new NativeBannerAd(appContext, host.getFbKey());
            fbNativeBannerAd.setAdListener(new FacebookNativeListener());
            fbNativeBannerAd.loadAd(com.facebook.ads.NativeAdBase.MediaCacheFlag.ALL);
            fbRequestTime = System.currentTimeMillis();
            requesting = true;
        } catch (Throwable e) {
            LogUtils.d("ad_check", "fb common loadNativeBannerAd end.");
            return false;
        }
        LogUtils.d("ad_check", "fb common loadNativeBannerAd end.");
        return true;
    }

    /**
     * Dispatches on admobType from initFromConfig; each init sets admobNativeInited only on
     * success.
     */
    private void initAdmobNative() {
        if(destroyed) {
            return;
        }
        if(admobNativeInited) {
            return;
        }
        switch (admobType) {
            case 1:
                initAdmobNativeBanner();
                break;
            case 2:
                initAdmobUnifiedAd();
                break;
            default:
                break;
        }
    }

    /**
     * Builds a custom-size AdView whose size is the host's pixel dimensions converted to dp, and
     * adds it to the AdMob container at once; it stays there, and each load fills it in place.
     */
    private void initAdmobNativeBanner() {
        admobContainer = host.getAdmobContainerView();

        admobInlineView = new AdView(adContext);
        int width = CommonUtils.pxToDp(host.getAdmobWidth());
        int height = CommonUtils.pxToDp(host.getAdmobHeight());

        LogUtils.d(logTag, "initAdmobForNativeType width: " + width + ", height: " + height + ", key: " + host.getAdmobKey());

        AdSize adSize = new AdSize(width, height);
        admobInlineView.setAdSize(adSize);
        admobInlineView.setAdUnitId(host.getAdmobKey());
        // On success this listener does not move currentType into loadedType, so currentType stays
        // "admob" and shouldRefresh keeps using the AdMob interval.
        admobInlineView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if(destroyed) {
                    return;
                }
                admobNativeLoadTime = System.currentTimeMillis();
                adLoaded = true;
                requesting = false;
                nativeLoadTime = System.currentTimeMillis();
                admobLoaded = true;

                // Marks the shown ad as AdMob for the flag later passed to host.onAdClicked.
                adClicked = true;

                if (fbAdView != null) {
                    fbAdView.setVisibility(View.GONE);
                }
                admobContainer.setVisibility(View.VISIBLE);
                host.onAdLoaded("admob");
                host.onAdShow();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                if(destroyed) {
                    return;
                }
                // Reports the failure and sets admobRequestTime to now minus 120000, so exactly
                // the full interval counts as elapsed. It then tries the next network.
                host.onAdError(adIndex >= adPriority.size() - 1);
                requesting = false;
                admobRequestTime = System.currentTimeMillis() - admobRetryInterval;
                loadedType = "";
                refreshAD(false);
            }

            @Override
            public void onAdLeftApplication() {
            }

            // Opening the ad is treated as a click; with refreshOnClick set, a forced refresh
            // restarts from the first priority entry.
            @Override
            public void onAdOpened() {
                if(destroyed) {
                    return;
                }
                host.onAdClicked(adClicked);
                admobRequestTime = System.currentTimeMillis() - admobRetryInterval;
                if (refreshOnClick) {
                    refreshAD(true);
                }

            }

            @Override
            public void onAdClosed() {
            }
        });

        // Wrap-content and centred, so the fixed AdSize keeps its own size inside a larger
        // container.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);
        admobContainer.addView(admobInlineView, layoutParams);

        admobNativeInited = true;
    }

    /**
     * Builds an AdLoader that delivers UnifiedNativeAd objects. Rendering happens in the loaded
     * callback, while failures and clicks arrive on the separate AdListener. Any exception during
     * setup is swallowed and leaves admobNativeInited false.
     */
    private void initAdmobUnifiedAd() {
        try {
            admobContainer = host.getAdmobContainerView();

            AdLoader.Builder builder = new AdLoader.Builder(adContext, host.getAdmobKey());

            builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                    // The ad is stored before the destroyed and null checks, so admobUnifiedAd
                    // holds the most recent ad even when it is not shown.
                    admobUnifiedAd = unifiedNativeAd;
                    if (destroyed) {
                        return;
                    }
                    if (unifiedNativeAd == null) {
                        return;
                    }
                    if (admobContainer == null) {
                        return;
                    }
                    admobNativeLoadTime = System.currentTimeMillis();
                    requesting = false;
                    adLoaded = true;
                    admobLoaded = true;
                    nativeLoadTime = System.currentTimeMillis();

                    // Moving the type into loadedType makes shouldRefresh time the next refresh
                    // from admobRequestTime.
                    loadedType = currentType;
                    currentType = "";

                    // The ad view is populated before the host adjusts the container, so the host
                    // sees the container with the ad already inside.
                    populateUnifiedNativeAdView(unifiedNativeAd);
                    adjustAdmobContainer(admobContainer);

                    host.onAdShow();

                    host.onAdLoaded(loadedType);
                }
            });
            AdListener adListener = new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    if(destroyed) {
                        return;
                    }
                    requesting = false;
                    // Backdating by the full interval lets the next gate check pass; refreshAD
                    // below then moves to the next priority entry.
                    admobRequestTime = System.currentTimeMillis() - admobRetryInterval;
                    host.onAdError(adIndex >= adPriority.size() - 1);
                    loadedType = "";
                    refreshAD(false);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if(destroyed) {
                        return;
                    }
                    requesting = false;
                    adClicked = true;
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    if(destroyed) {
                        return;
                    }
                    host.onAdClicked(adClicked);
                    admobRequestTime = System.currentTimeMillis() - admobRetryInterval;
                    // Reloads AdMob directly instead of going through refreshAD, so this reload
                    // skips the priority list and the shouldRefresh gate.
                    if (refreshOnClick)
                        loadAdmobNative();
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }
            };
            builder.withAdListener(adListener);
            NativeAdOptions adOptions = new NativeAdOptions.Builder().build();
            builder.withNativeAdOptions(adOptions);

            admobNativeLoader = builder.build();

            admobNativeInited = true;
        } catch (Throwable e) {
        }
    }

    private boolean loadAdmobNative() {
        // Returns false when closed, keyless or not initialised, so refreshAD falls through to the
        // next network.
        if(destroyed) {
            return false;
        }
        if(TextUtils.isEmpty(host.getAdmobKey())) {
            return false;
        }
        if (!admobNativeInited) {
            return false;
        }
        // Type 1 reloads the persistent inline AdView; an exception from loadAd falls through to
        // return false.
        if (1 == admobType) {
            AdRequest.Builder builder = new AdRequest.Builder();
            AdRequest request = builder.build();
            try {
                admobInlineView.loadAd(request);
                admobRequestTime = System.currentTimeMillis();
                requesting = true;
                adClicked = true;
                return true;
            } catch (Exception e) {
            }
        } else if (2 == admobType) {
            // Type 2 asks the AdLoader for a new unified ad, which arrives in
            // onUnifiedNativeAdLoaded.
            AdRequest.Builder builder = new AdRequest.Builder();
            admobNativeLoader.loadAd(builder.build());
            admobRequestTime = System.currentTimeMillis();
            requesting = true;
            adClicked = true;
            return true;
        }
        return false;
    }

    /**
     * Inflates a fresh UnifiedNativeAdView for each ad, binds headline, body, icon, call-to-action
     * and media, then replaces whatever the AdMob container held. setNativeAd comes after all
     * asset views are set, because the SDK registers those views for clicks at that point.
     */
    public void populateUnifiedNativeAdView(UnifiedNativeAd nativeAd) {
        if(destroyed) {
            return;
        }
        if (fbAdView != null) {
            fbAdView.setVisibility(View.GONE);
        }
        admobContainer.setVisibility(View.VISIBLE);

        UnifiedNativeAdView adView = (UnifiedNativeAdView) LayoutInflater.from(adContext).inflate(host.getAdmobViewRes(admobType), null);
        VideoController videoController = nativeAd.getVideoController();
        videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {

            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
        // Media and icon binding are wrapped in catch blocks, so a layout lacking those ids still
        // shows the text assets; title, body and button are not wrapped.
        try {
            MediaView mediaView = adView.findViewById(R.id.ad_media);
            adView.setMediaView(mediaView);
        } catch (Exception e) {
            LogUtils.e("Advertisement", "populateUnifiedNativeAdView setMediaView e:" + e.getMessage());
        }

        TextView title = adView.findViewById(R.id.tv_title);
        title.setText(nativeAd.getHeadline());
        adView.setHeadlineView(title);

        TextView content = adView.findViewById(R.id.tv_content);
        content.setText(nativeAd.getBody());
        adView.setBodyView(content);

        try {
            ImageView icon = adView.findViewById(R.id.iv_icon);
            // A native ad may arrive without an icon; the icon view is hidden in that case.
            if (nativeAd.getIcon() == null) {
                icon.setVisibility(View.GONE);
            } else {
                icon.setImageDrawable(nativeAd.getIcon().getDrawable());
                icon.setVisibility(View.VISIBLE);
            }
            adView.setIconView(icon);
        } catch (Exception e) {
            LogUtils.e("Advertisement", "populateUnifiedNativeAdView setIconView e:" + e.getMessage());
        }

        Button callToAction = adView.findViewById(R.id.btn_callToAction);
        callToAction.setText(nativeAd.getCallToAction());
        adView.setCallToActionView(callToAction);

        adView.setNativeAd(nativeAd);

        // Clearing first keeps only one ad view in the container across reloads.
        admobContainer.removeAllViews();

        admobContainer.addView(adView);
    }

    private void adjustAdmobContainer(FrameLayout admobContainer) {
        // Host adjustments run inside a catch, so a layout error on the host side is logged
        // instead of escaping into the SDK callback.
        try {
            host.adjustAdmobView(admobContainer);
        } catch (Exception e) {
            LogUtils.e("Advertisement", "adjustAdmobView error: " + e.getMessage());
            LogUtils.error(e);
        }
    }

    /**
     * Fills the banner layout in fbAdView, hides AdMob, registers click targets with the ad, adds
     * an AdChoices icon and places the layout in fbContainer.
     */
    private void inflateFacebookBanner(NativeBannerAd ad, View adView) {
        if (destroyed) {
            return;
        }
        if (admobContainer != null) {
            admobContainer.setVisibility(View.GONE);
        }
        fbAdView.setVisibility(View.VISIBLE);
        AdIconView nativeAdIcon = adView.findViewById(R.id.nativeAdIcon);
        TextView nativeAdTitle = adView.findViewById(R.id.nativeAdTitle);
        TextView nativeAdBody = adView.findViewById(R.id.nativeAdBody);
        TextView nativeAdCallToAction = adView.findViewById(R.id.nativeAdCallToAction);
        FrameLayout fbAdChoicesFrame = adView.findViewById(R.id.layout_fb_image);
        nativeAdCallToAction.setText(ad.getAdCallToAction());
        if (host.shouldShowActionButton()) {
            nativeAdCallToAction.setVisibility(View.VISIBLE);
        } else {
            nativeAdCallToAction.setVisibility(View.GONE);
        }
        nativeAdTitle.setText(ad.getAdHeadline());
        nativeAdBody.setText(ad.getAdBodyText());
        // After one second the body TextView is selected, which lets a marquee ellipsize in the
        // layout start scrolling.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                TextView tvBody = adView.findViewById(R.id.nativeAdBody);
                if (tvBody != null)
                    tvBody.setSelected(true);
            }
        }, 1000);

        // Click registration has three modes: call-to-action only, icon plus all texts, or the SDK
        // default for the whole view. The constructor sets both mode flags false, so the default
        // applies.
        List<View> clickableViews = new ArrayList<>();
        if (registerCtaOnly) {
            if (nativeAdCallToAction != null) {
                clickableViews.add(nativeAdCallToAction);
            }
            ad.registerViewForInteraction(adView, nativeAdIcon, clickableViews);
        } else if (registerAllTexts) {
            if (nativeAdIcon != null) {
                clickableViews.add(nativeAdIcon);
            }
            if (nativeAdTitle != null) {
                clickableViews.add(nativeAdTitle);
            }
            if (nativeAdBody != null) {
                clickableViews.add(nativeAdBody);
            }
            if (nativeAdCallToAction != null) {
                clickableViews.add(nativeAdCallToAction);
            }
            ad.registerViewForInteraction(adView, nativeAdIcon, clickableViews);
        } else {
            ad.registerViewForInteraction(adView, nativeAdIcon);
        }

        // Created once per manager: fbAdView is the same inflated layout on every load, so the
        // icon added the first time stays in place; close clears the field.
        if (adChoicesView == null) {
            adChoicesView = new AdChoicesView(appContext, ad, true);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(CommonUtils.dpToPx(ApplicationEx.getInstance(), 16), CommonUtils.dpToPx(ApplicationEx.getInstance(), 16));
            // A 16 dp square pinned to the bottom, at the end edge only when adChoicesAtEnd is
            // set.
            params.gravity = adChoicesAtEnd ? (Gravity.END | Gravity.BOTTOM) : (Gravity.START | Gravity.BOTTOM);
            fbAdChoicesFrame.addView(adChoicesView, params);
        }

        fbContainer.removeAllViews();
        // Full width, with a fixed height of getFbAdsHeight dp.
        fbContainer.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.dpToPx(appContext, host.getFbAdsHeight())));
    }

    private void inflateFacebookNative(com.facebook.ads.NativeAd ad, View adView) {
        // Renders a full native ad: it fills the texts and call-to-action, sizes the cover media
        // to the available width, registers click targets and AdChoices, then places fbAdView in
        // fbContainer.
        LogUtils.d(logTag, "inflateAd big common start.");
        if (destroyed) {
            return;
        }
        if (admobContainer != null) {
            admobContainer.setVisibility(View.GONE);
        }
        fbAdView.setVisibility(View.VISIBLE);
        AdIconView nativeAdIcon = adView.findViewById(R.id.nativeAdIcon);
        TextView nativeAdTitle = adView.findViewById(R.id.nativeAdTitle);
        TextView nativeAdBody = adView.findViewById(R.id.nativeAdBody);
        com.facebook.ads.MediaView nativeAdMedia = adView.findViewById(R.id.nativeAdMedia);
        View nativeAdCallToAction = adView.findViewById(R.id.nativeAdCallToAction);
        FrameLayout fbAdChoicesFrame = adView.findViewById(R.id.layout_fb_image);
        List<View> clickableViews = new ArrayList<>();
        // The default mode registers icon, title, body, media, call-to-action and the AdChoices
        // frame as clickable; the other two modes narrow that set.
        if (registerCtaOnly) {
            if (nativeAdCallToAction != null) {
                clickableViews.add(nativeAdCallToAction);
            }
        } else if (registerAllTexts) {
            if (nativeAdTitle != null) {
                clickableViews.add(nativeAdTitle);
            }
            if (nativeAdBody != null) {
                clickableViews.add(nativeAdBody);
            }
            if (nativeAdCallToAction != null) {
                clickableViews.add(nativeAdCallToAction);
            }
        } else {
            // add clickable views
            if (nativeAdIcon != null) {
                clickableViews.add(nativeAdIcon);
            }
            if (nativeAdTitle != null) {
                clickableViews.add(nativeAdTitle);
            }
            if (nativeAdBody != null) {
                clickableViews.add(nativeAdBody);
            }
            if (nativeAdMedia != null) {
                clickableViews.add(nativeAdMedia);
            }
            if (nativeAdCallToAction != null) {
                clickableViews.add(nativeAdCallToAction);
            }
            if (fbAdChoicesFrame != null) {
                clickableViews.add(fbAdChoicesFrame);
            }
        }

        if (host.shouldShowActionButton()) {
            nativeAdCallToAction.setVisibility(View.VISIBLE);
        } else {
            nativeAdCallToAction.setVisibility(View.GONE);
        }

        // The call-to-action id may be a Button, a RelativeLayout holding tvNativeAdCallToAction,
        // or a plain TextView; Button is tested first because it is a TextView subclass.
        if (nativeAdCallToAction instanceof Button) {
            ((Button) nativeAdCallToAction).setText(ad.getAdCallToAction());
        } else if (nativeAdCallToAction instanceof RelativeLayout) {
            TextView tvCallToAction = adView.findViewById(R.id.tvNativeAdCallToAction);
            tvCallToAction.setText(ad.getAdCallToAction());
        } else if (nativeAdCallToAction instanceof TextView) {
            ((TextView) nativeAdCallToAction).setText(ad.getAdCallToAction());
        }
        nativeAdTitle.setText(ad.getAdHeadline());
        nativeAdBody.setText(ad.getAdBodyText());
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                TextView tvBody = adView.findViewById(R.id.nativeAdBody);
                if (tvBody != null)
                    tvBody.setSelected(true);
            }
        }, 1000);

        // maxWidth is the screen width minus the root's horizontal padding and the host spacing;
        // the height keeps the cover's aspect ratio, capped at a third of the screen height.
        // Example: a 1080x1920 screen, no padding and spacing 60 give maxWidth 1020; a 1200x628
        // cover scales by 0.85 to height 533, under the 640 cap.
        NativeAdBase.Image adCoverImage = ad.getAdCoverImage();
        int imageWidth = adCoverImage.getWidth();
        int imageHeight = adCoverImage.getHeight();
        WindowManager windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        int paddingLeft = adViewRoot.getPaddingLeft();
        int paddingRight = adViewRoot.getPaddingRight();
        int widthMargin = host.getAdContainerSpaceX();
        int maxWidth = dm.widthPixels - paddingLeft - paddingRight - widthMargin;
        int maxHeight = dm.heightPixels;
        if (!wrapContent) {
            double scaleW = maxWidth * 1.0 / imageWidth;
            int scaleHeight = (int) (scaleW * imageHeight);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(maxWidth, Math.min(scaleHeight, maxHeight / 3));
            nativeAdMedia.setLayoutParams(lp);
        }
        if (nativeAdMedia != null) {
            LogUtils.d(logTag, "inflateAd adCoverImage width: " + adCoverImage.getWidth());
        }
        // useSimpleRegister is false from the constructor, so the clickable list built above is
        // what gets registered.
        if (useSimpleRegister)
            ad.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon);
        else {
            ad.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);
        }
        // A 24 dp icon. With adChoicesAtTopStart it goes to the top-left of fly_adchoice with a 40
        // dp left margin; otherwise it goes to the top-right of layout_fb_image.
        if (adChoicesView == null) {
            adChoicesView = new AdChoicesView(appContext, ad, true);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(CommonUtils.dpToPx(appContext, 24), CommonUtils.dpToPx(appContext, 24));
            if (adChoicesAtTopStart) {
                params.gravity = Gravity.LEFT | Gravity.TOP;
                params.leftMargin = CommonUtils.dpToPx(appContext, 40);
                FrameLayout fbAdChoicesFrameStart = adView.findViewById(R.id.fly_adchoice);
                if (fbAdChoicesFrameStart != null)
                    fbAdChoicesFrameStart.addView(adChoicesView, params);
            } else {
                params.gravity = Gravity.RIGHT | Gravity.TOP;
                fbAdChoicesFrame.addView(adChoicesView, params);
            }
        }
        LogUtils.d(logTag, "inflateAd big common end.");

        // -1 is ViewGroup.LayoutParams.MATCH_PARENT. Unless wrapContent is set, the width becomes
        // the screen width minus the host spacing, for example 1080 - 60 = 1020 px.
        int width = -1;
        if (!wrapContent) {
            width = dm.widthPixels - widthMargin;
        }
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        fbContainer.removeAllViews();
        fbContainer.addView(adView, layoutParams);
    }


    /**
     * Renders only StaticNativeAd instances; any other ad type leaves the MoPub container
     * unchanged. Texts are set and images are loaded through NativeImageHelper into the host
     * layout, which then replaces the container's contents.
     */
    private void inflateMopubNative(NativeAd ad, LinearLayout adView) {
        if (destroyed) {
            return;
        }
        if (admobContainer != null) {
            admobContainer.setVisibility(View.GONE);
        }
        if (fbAdView != null) {
            fbAdView.setVisibility(View.GONE);
        }
        BaseNativeAd baseAd = ad.getBaseNativeAd();
        if (baseAd instanceof StaticNativeAd) {
            StaticNativeAd staticNativeAd = (StaticNativeAd) baseAd;
            String iconImage = staticNativeAd.getIconImageUrl();
            String mainImage = staticNativeAd.getMainImageUrl();
            String callToAction = staticNativeAd.getCallToAction();
            String title = staticNativeAd.getTitle();
            String text = staticNativeAd.getText();
            ImageView icon = adView.findViewById(R.id.native_ad_icon_image);
            ImageView main = adView.findViewById(R.id.native_ad_main_image);
            TextView titleView = adView.findViewById(R.id.native_ad_title);
            TextView textView = adView.findViewById(R.id.native_ad_text);
            TextView callToActionView = adView.findViewById(R.id.native_ad_call_to_action);
            if (titleView != null) {
                titleView.setText(title);
            }
            if (textView != null) {
                textView.setText(text);
                // Selecting the text lets a marquee ellipsize in the layout scroll.
                textView.setSelected(true);
            }
            if (callToActionView != null) {
                callToActionView.setText(callToAction);
                if (host.shouldShowActionButton()) {
                    callToActionView.setVisibility(View.VISIBLE);
                } else {
                    callToActionView.setVisibility(View.GONE);
                }
            }
            if (icon != null) {
                NativeImageHelper.loadImageView(iconImage, icon);
            }
            if (main != null) {
                NativeImageHelper.loadImageView(mainImage, main);
            }

            // The width is the screen width minus the host spacing; the height fills the
            // container.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ScreenUtils.getScreenWidth() - host.getAdContainerSpaceX(), ViewGroup.LayoutParams.MATCH_PARENT);

            mopubContainer.removeAllViews();
            mopubContainer.addView(adView, layoutParams);
            // prepare receives the container, which the MoPub SDK uses for impression and click
            // tracking; it runs after the view is attached.
            staticNativeAd.prepare(mopubContainer);
            mopubContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shared by Facebook native and banner requests; isBanner decides which current-ad field each
     * callback compares against.
     */
    class FacebookNativeListener implements NativeAdListener {

        @Override
        public void onAdLoaded(Ad ad) {
            try {
                if (isBanner) {
                    // Callbacks from an ad object other than the current request are dropped.
                    if (fbNativeBannerAd == null || fbNativeBannerAd != ad) {
                        return;
                    }
                } else {
                    if (fbNativeAd == null || fbNativeAd != ad) {
                        return;
                    }
                }
                if (destroyed) {
                    return;
                }
                requesting = false;
                bannerLoaded = true;
                adClicked = false;
                facebookBannerLoaded = true;

                // Rendering happens only when the host supplied a container; loadedType and
                // onAdLoaded are updated either way.
                if (fbContainer != null) {
                    fbContainer.setVisibility(View.VISIBLE);
                    if (isBanner) {
                        // unregisterView drops any earlier view registration of this ad before the
                        // inflate method registers views again.
                        fbNativeBannerAd.unregisterView();
                        inflateFacebookBanner(fbNativeBannerAd, fbAdView);
                    } else {
                        fbNativeAd.unregisterView();
                        inflateFacebookNative(fbNativeAd, fbAdView);
                    }
                    // The host adjusts fbAdView after it has been filled and attached.
                    host.adjustFbContainerView(fbAdView);
                    nativeLoadTime = System.currentTimeMillis();
                    adLoaded = true;
                    admobLoaded = false;
                }
                loadedType = currentType;
                currentType = "";
                host.onAdLoaded("facebook");
                LogUtils.d("advertisement", "mFacebookeNativeAdContainer height:" + fbContainer.getHeight());
            } catch (Exception e) {
                LogUtils.e("Advertisement", "NativeFBListener onAdLoaded error: " + e.getMessage());
                LogUtils.error(e);
            }
        }

        @Override
        public void onError(Ad ad, AdError error) {
            // Sets fbRequestTime back by 120000 ms so the gate passes, clears currentType and
            // advances to the next network. The Flurry log after the try is skipped when
            // destroyed, because the return inside the try leaves the method.
            try {
                if(destroyed) {
                    return;
                }

                requesting = false;
                facebookBannerLoaded = false;

                fbRequestTime = System.currentTimeMillis() - fbRetryInterval;
                host.onAdError(adIndex >= adPriority.size() - 1);

                currentType = "";
                refreshAD(false);
            } catch (Exception e) {
                LogUtils.e("Advertisement", "NativeFBListener onError error: " + e.getMessage());
                LogUtils.error(e);
            }
            logFacebookError(error);
        }

        @Override
        public void onAdClicked(Ad ad) {
            if(cacheAdsOnClick)
                fbAdCache.remove(ad);
            if(destroyed) {
                return;
            }
            fbRequestTime = System.currentTimeMillis() - fbRetryInterval;
            if (refreshOnClick) {
                refreshAD(true);
            }
            host.onAdClicked(adClicked);
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            // Impressions are reported through host.onAdShow; this handler checks host rather than
            // destroyed.
            if (host == null)
                return;
            host.onAdShow();
        }

        @Override
        public void onMediaDownloaded(Ad ad) {
        }
    }

    /**
     * Sends one Flurry event, "cid_fb_error", that maps the placement id to the SDK error code,
     * wrapped in its own session start and end; any exception is ignored.
     */
    private void logFacebookError(AdError error) {
        try {
            if (appContext != null && host != null) {
                FlurryAgent.onStartSession(ApplicationEx.getInstance());
                String placementId = host.getPlacementId();
                Map<String, String> params = new HashMap<String, String>();
                params.put(placementId, error.getErrorCode() + "");
                FlurryAgent.logEvent("cid_fb_error", params);
                FlurryAgent.onEndSession(ApplicationEx.getInstance());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Listener for the medium-rectangle big banner created in initAdmobBanner.
     */
    class AdmobListener extends AdListener {

        @Override
        public void onAdFailedToLoad(int errorCode) {
            if(destroyed) {
                return;
            }
            requesting = false;
            facebookBannerLoaded = false;
        }

        @Override
        public void onAdLoaded() {
            if(destroyed) {
                return;
            }
            bannerLoaded = true;
            requesting = false;
            facebookBannerLoaded = false;
            admobBannerLoaded = true;
            adClicked = false;
            if (mopubNativeView != null) {
                mopubNativeView.setVisibility(View.GONE);
            }
            if (fbAdView != null) {
                fbAdView.setVisibility(View.GONE);
            }

            // The banner is attached only when it has no parent, since adding a view that already
            // has a parent throws; on reloads it stays where it is.
            if (admobContainer != null) {
                if (admobBannerView != null && admobBannerView.getParent() == null) {
                    admobContainer.removeAllViews();
                    admobContainer.addView(admobBannerView);
                    admobContainer.setVisibility(View.VISIBLE);
                }
                host.onAdLoaded("admob_big_banner");
                nativeLoadTime = System.currentTimeMillis();
                adLoaded = true;
                admobLoaded = true;
            }
            loadedType = currentType;
            currentType = "";
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            if(destroyed) {
                return;
            }
            // Sets admobBannerClickTime back by bannerClickInterval (120000 ms).
            admobBannerClickTime = System.currentTimeMillis() - bannerClickInterval;
            host.onAdClicked(adClicked);
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
        }
    }

    class MoPubNetworkListener implements MoPubNative.MoPubNativeNetworkListener {

        @Override
        public void onNativeLoad(NativeAd ad) {
            try {
                if(destroyed) {
                    return;
                }
                requesting = false;
                bannerLoaded = true;
                adClicked = false;
                mopubNativeLoaded = true;
                if (mopubContainer != null) {
                    mopubNativeAd = ad;
                    // The container is passed only so the inflater can build layout params
                    // (attachToRoot is false); inflateMopubNative adds the view.
                    mopubNativeView = (LinearLayout) LayoutInflater.from(mopubContext)
                            .inflate(host.getMoPubViewRes(), mopubContainer, false);
                    ad.setMoPubNativeEventListener(new MoPubEventListener());
                    inflateMopubNative(ad, mopubNativeView);
                    host.adjustMoPubContainerView(mopubNativeView);
                    nativeLoadTime = System.currentTimeMillis();
                    adLoaded = true;
                    admobLoaded = false;
                }
                loadedType = currentType;
                currentType = "";
                host.onAdLoaded("mopub");
            } catch (Exception e) {
                LogUtils.e("Advertisement", "MoPub advertisement load exception: " + e.getMessage());
            }
        }

        @Override
        public void onNativeFail(NativeErrorCode errorCode) {
            requesting = false;
            mopubNativeLoaded = false;
            host.onAdError(adIndex >= adPriority.size() - 1);
            currentType = "";
            mopubRequestTime = System.currentTimeMillis() - mopubRetryInterval;
            refreshAD(false);
        }
    }

    /**
     * Attached to each loaded MoPub native ad in onNativeLoad.
     */
    class MoPubEventListener implements NativeAd.MoPubNativeEventListener {

        @Override
        public void onImpression(View view) {
            if(destroyed) {
                return;
            }
            host.onAdShow();
        }

        @Override
        public void onClick(View view) {
            if(destroyed) {
                return;
            }
            mopubRequestTime = System.currentTimeMillis() - mopubRetryInterval;
            if (refreshOnClick) {
                refreshAD(true);
            }
            host.onAdClicked(false);
        }
    }

    /**
     * Load and failure results are ignored unless currentType is "mopub_banner" or "mopub_50", so
     * a late result that arrives after another network was chosen does nothing.
     */
    class MoPubBannerListener implements MoPubView.BannerAdListener {

        @Override
        public void onBannerLoaded(MoPubView banner) {
            if(destroyed) {
                return;
            }
            if(!(currentType.equals("mopub_banner") || currentType.equals("mopub_50")))
                return;

            mopubBannerLoaded = true;
            loadedType = currentType;
            banner.setVisibility(View.VISIBLE);
            currentType = "";
            requesting = false;

            // The banner view itself goes into the MoPub container, replacing any native ad shown
            // there.
            if (mopubContainer != null) {
                mopubContainer.removeAllViews();
                mopubContainer.addView(banner);
                mopubContainer.setVisibility(View.VISIBLE);
            }
            if (host != null) {
                host.onAdLoaded("mopub_banner");
            }
        }

        @Override
        public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
            if(destroyed) {
                return;
            }
            if(!(currentType.equals("mopub_banner") || currentType.equals("mopub_50")))
                return;
            requesting = false;
            // Sets the request time back so a later shouldRefresh check on the MoPub branch passes
            // at once.
            mopubRequestTime = System.currentTimeMillis() - mopubRetryInterval;
            host.onAdError(adIndex >= adPriority.size() - 1);
            currentType = "";
            refreshAD(false);
        }

        @Override
        public void onBannerExpanded(MoPubView banner) {
        }

        @Override
        public void onBannerCollapsed(MoPubView banner) {
        }

        @Override
        public void onBannerClicked(MoPubView banner) {
            if(destroyed) {
                return;
            }
            // Same click handling as the native event listener: set the time back, optionally
            // force a refresh, and report a non-AdMob click.
            mopubRequestTime = System.currentTimeMillis() - mopubRetryInterval;
            if (refreshOnClick) {
                refreshAD(true);
            }
            host.onAdClicked(false);
        }
    }

    /**
     * Thrown by initFacebook when the Facebook layout lacks layout_ad_view_root; it is caught and
     * logged there.
     */
    public class AdConfigException extends Exception {
        public AdConfigException(String message) {
            super(message);
        }
    }
}
