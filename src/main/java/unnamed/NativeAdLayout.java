package unnamed;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import funny.voice.changer.celebrity.alient.lovely.call.recorder.R;

/**
 * A screen's multi-level ad for MultiAdLoader: the ids of each network (from MultiAdHelper), and
 * the containers admob_container, fb_container and mopub_container found under root. Subclasses
 * give the ad layouts and sizes and react to the ad's callbacks.
 */
public abstract class NativeAdLayout implements MultiAdLoader.MultiAdAdapter {
    private final View root;
    private final AdIdSet fbIds;
    private final AdIdSet admobBannerIds;
    private final AdIdSet admobNativeIds;
    private final String placementId;
    /**
     * Stays "" until a network fills, so getLoadedAdType never returns null.
     */
    private String loadedAdType = "";
    protected boolean banner;

    /**
     * A null id set makes getAdKey return "" for that network.
     */
    public NativeAdLayout(View root, AdIdSet fbIds, AdIdSet admobBannerIds, AdIdSet admobNativeIds, boolean banner, String placementId) {
        this.root = root;
        this.fbIds = fbIds;
        this.admobBannerIds = admobBannerIds;
        this.admobNativeIds = admobNativeIds;
        this.banner = banner;
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    @Override
    public String getLoadedAdType() {
        return loadedAdType;
    }

    @Override
    public int getMoPubViewRes() {
        return R.layout.layout_mopub_native_ad;
    }

    @Override
    public LinearLayout getMoPubNativeContainerView() {
        return root.findViewById(R.id.mopub_container);
    }

    @Override
    public String getAdKey(String adType, String priority) {
        // ids is null for mopub and any unknown type, which gives an empty key.
        AdIdSet ids = getMultiAdIds(adType);
        if (ids == null)
            return "";
        // The match is case-sensitive; any priority other than "HIGH" or "MEDIUM" gets the normal
        // id.
        return "HIGH".equals(priority) ? ids.highId : "MEDIUM".equals(priority) ? ids.mediumId : ids.normalId;
    }

    /**
     * null for a network this layout has no ids for (mopub).
     */
    @Override
    public AdIdSet getMultiAdIds(String adType) {
        // The type strings must match the names in MultiAdHelper.getMultiAdPriority.
        switch (adType) {
            case "facebook":
                return fbIds;
            case "admob_banner":
                return admobBannerIds;
            case "admob_native":
                return admobNativeIds;
            default:
                return null;
        }
    }

    @Override
    public LinearLayout getFbContainerView() {
        return root.findViewById(R.id.fb_container);
    }

    @Override
    public FrameLayout getAdmobContainerView() {
        return root.findViewById(R.id.admob_container);
    }

    @Override
    public int getFbAdsHeight() {
        return 50;
    }

    @Override
    public int getAdContainerSpaceX() {
        return 0;
    }

    @Override
    public boolean isBanner() {
        return banner;
    }

    @Override
    public boolean shouldShowActionButton() {
        return true;
    }

    /**
     * The three adjust hooks are empty; subclasses override them to size or style the containers.
     */
    @Override
    public void adjustFbContainerView(LinearLayout fbContainer) {
    }

    @Override
    public void adjustMoPubContainerView(LinearLayout moPubContainer) {
    }

    @Override
    public void adjustAdmobView(FrameLayout admobContainer) {
    }

    /**
     * The type is stored before the no-arg hook runs, so an override reading getLoadedAdType sees
     * the network that just filled.
     */
    @Override
    public void onAdLoaded(String adType) {
        loadedAdType = adType;
        onAdLoaded();
    }

    /**
     * Hook for subclasses; empty by default.
     */
    public void onAdLoaded() {
    }

    @Override
    public void onAdClicked(String adType, String priority) {
    }

    @Override
    public void onAdShow() {
    }

    @Override
    public void onAdError() {
    }
}
