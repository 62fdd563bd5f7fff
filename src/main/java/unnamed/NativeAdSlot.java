package unnamed;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import funny.voice.changer.celebrity.alient.lovely.call.recorder.R;

/**
 * A screen's single ad slot for NativeAdManager: its keys, and the containers admob_container,
 * fb_container and mopub_container found under root. Subclasses give the ad layouts and sizes and
 * react to the ad's callbacks.
 */
public abstract class NativeAdSlot implements NativeAdManager.AdHost {
    private final View root;
    private final String fbKey;
    private final String admobKey;
    private final int admobType;
    private final String mopubKey;
    private final int mopubType;
    private final String placementId;
    protected boolean banner;

    /**
     * Each key may be shared by several ad types: admobKey serves native and banner, and mopubKey
     * serves every currentType.
     */
    public NativeAdSlot(View root, String fbKey, String admobKey, int admobType, String mopubKey, int mopubType,
                        String eventKey, String placementId, boolean banner) {
        this.root = root;
        this.fbKey = fbKey;
        this.admobKey = admobKey;
        this.admobType = admobType;
        this.mopubKey = mopubKey;
        this.mopubType = mopubType;
        this.placementId = placementId;
        this.banner = banner;
    }

    @Override
    public boolean didForceLoadAdFromCache() {
        // Never asks the manager to take a cached ad.
        return false;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    @Override
    public boolean isBanner() {
        return banner;
    }

    @Override
    public int getAdmobType() {
        return admobType;
    }

    @Override
    public String getAdmobKey() {
        return admobKey;
    }

    @Override
    public int getAdmobWidth() {
        // The AdMob ad is as wide as the screen, whatever the container's own width.
        return ScreenUtils.getScreenWidth();
    }

    @Override
    public String getAdmobBannerKey() {
        // Banner and native AdMob requests use the same key.
        return admobKey;
    }

    @Override
    public String getFbKey() {
        return fbKey;
    }

    @Override
    public int getFbAdsHeight() {
        return 50;
    }

    @Override
    public int getMoPubType() {
        return mopubType;
    }

    @Override
    public String getMopubKey(String currentType) {
        // currentType is ignored; every mopub type gets the one key.
        return mopubKey;
    }

    @Override
    public int getMoPubViewRes() {
        return R.layout.layout_mopub_native_ad;
    }

    @Override
    public FrameLayout getAdmobContainerView() {
        return root.findViewById(R.id.admob_container);
    }

    @Override
    public LinearLayout getFbContainerView() {
        return root.findViewById(R.id.fb_container);
    }

    @Override
    public LinearLayout getMoPubNativeContainerView() {
        return root.findViewById(R.id.mopub_container);
    }

    @Override
    public void adjustAdmobView(FrameLayout admobContainer) {
    }

    @Override
    public void adjustFbContainerView(LinearLayout adView) {
    }

    @Override
    public void adjustMoPubContainerView(LinearLayout adView) {
    }

    @Override
    public int getAdContainerSpaceX() {
        return 0;
    }

    @Override
    public boolean shouldShowActionButton() {
        return true;
    }

    /**
     * Unlike NativeAdLayout, the slot keeps no record of which network filled.
     */
    @Override
    public void onAdLoaded(String adType) {
        onAdLoaded();
    }

    public void onAdLoaded() {
    }

    /**
     * onAdError, onAdClicked and onAdShow are empty hooks for subclasses.
     */
    @Override
    public void onAdError(boolean isLastAd) {
    }

    @Override
    public void onAdClicked(boolean admobClicked) {
    }

    @Override
    public void onAdShow() {
    }
}
