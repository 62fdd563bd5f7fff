package funny.voice.changer.celebrity.alient.lovely.call.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import funny.voice.changer.celebrity.alient.lovely.call.recorder.activity.ExternalInAdActivity;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.receiver.CallerCommonReceiver;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import unnamed.AdConfig;
import unnamed.AdPriorityManager;
import unnamed.FullScreenAdManager;
import unnamed.InterstitialAdHelper;
import unnamed.LoadResult;
import unnamed.MultiAdHelper;
import unnamed.MultiAdLoader;
import unnamed.NativeAdLayout;
import unnamed.NativeAdManager;
import unnamed.NativeAdSlot;
import unnamed.PreferenceStore;
import unnamed.SkipModeAdUtil;

/**
 * No ad server is reachable here: every load fails in the real SDKs, and the code's failure
 * branches must run.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    // Google's public test ad units
    private static final String BANNER_ID = "ca-app-pub-3940256099942544/6300978111";
    private static final String INTERSTITIAL_ID = "ca-app-pub-3940256099942544/1033173712";

    /**
     * JUnit makes a new instance per test method, so each test starts with an empty list.
     */
    private final List<LoadResult> results = new ArrayList<>();
    private Application app;
    private View root;

    @Subscribe
    public void onLoadResult(LoadResult result) {
        results.add(result);
    }

    @Before
    public void setUp() {
        app = ApplicationEx.getInstance();
        // Inflated through the app theme so themed attributes in the layout resolve. The view
        // serves as the ad root.
        root = LayoutInflater.from(new ContextThemeWrapper(app, R.style.AppTheme)).inflate(R.layout.fragment_home, null);
        // Registered before any load so no LoadResult is missed; tearDown unregisters it.
        EventBus.getDefault().register(this);
        // installed an hour ago, past InterstitialAdHelper.isDelayShow
        PreferenceStore.putLong("colorphone_inStall_time", System.currentTimeMillis() - 3600000);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    // The SDKs report a failed request after their timeout on the main looper.
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 60 rounds, each advancing the main looper 10 s and sleeping 100 ms for SDK
        // threads: about 6 s real, 600 s simulated. It gives up silently; the following assert
        // reports the failure.
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
            Thread.sleep(100);
        }
    }

    private void putAdPref(String key, String value) {
        // commit writes synchronously, before the code under test reads the value.
        ApplicationEx.getInstance().getGlobalADPreference().edit().putString(key, value).commit();
    }

    @Test
    public void nativeAdSlotGetsLastErrorWhenAdmobFails() throws Exception {
        // The key ad_id_9 is what getAdmob_id(9) looks up.
        putAdPref("normal_admob_id", "{\"ad_id_9\":\"" + BANNER_ID + "\"}");
        final boolean[] lastError = {false};
        NativeAdSlot slot = new NativeAdSlot(root, AdConfig.getFacebook_id(102), AdConfig.getAdmob_id(9),
                AdConfig.getAdmobType(9), "", 1, "", "MAIN", false) {
            @Override
            public void onAdError(boolean isLastAd) {
                // OR-ed, so a later error that is not the last cannot clear a last error already
                // seen.
                lastError[0] |= isLastAd;
            }

            @Override
            public int getAdmobHeight() {
                return 80;
            }

            @Override
            public int getFbViewRes() {
                return R.layout.layout_facebook_ad_big_result;
            }

            @Override
            public int getAdmobViewRes(int admobType) {
                return R.layout.layout_admob_unified_ad_banner;
            }
        };
        // facebook is skipped (its SDK is not initialized), so admob is the last network
        NativeAdManager manager = new NativeAdManager(slot);
        assertTrue(manager.refreshAD(true));
        idleUntil(() -> lastError[0]);
        assertTrue(lastError[0]);
        // once every network failed, a new round may start
        lastError[0] = false;
        assertTrue(manager.refreshAD(true));
        idleUntil(() -> lastError[0]);
        assertTrue(lastError[0]);
    }

    @Test
    public void nativeAdLayoutGetsErrorOnceEveryLevelFailed() throws Exception {
        // priority data as the server sends it: one multi placement, and DEFAULT for single-slot ads
        Method parse = AdPriorityManager.class.getDeclaredMethod("parsePriorityData", String.class);
        // parsePriorityData is private, so it is opened by reflection.
        parse.setAccessible(true);
        parse.invoke(AdPriorityManager.getInstance(), "{\"MULTI_HOME\":[\"admob_native\"],\"DEFAULT\":[\"admob\",\"facebook\",\"mopub\"]}");
        // MULTI_RESULT is not in the parsed data, so this is the list given for an unlisted
        // placement.
        assertEquals(Arrays.asList("facebook", "admob_banner", "admob_native"), MultiAdHelper.getMultiAdPriority("MULTI_RESULT"));
        // Empties the priority data again before the layout and loader are built.
        parse.invoke(AdPriorityManager.getInstance(), "{}");
        // Only the high admob_banner id of ad_id_3 is set; the other networks get none.
        putAdPref("multi_layer_load_ad_id", "{\"ad_id_3\":{\"admob_banner\":{\"high\":\"" + BANNER_ID + "\"}}}");
        final boolean[] failed = {false};
        NativeAdLayout layout = new NativeAdLayout(root, MultiAdHelper.getMultiAdIds(3, "facebook"),
                MultiAdHelper.getMultiAdIds(3, "admob_banner"), MultiAdHelper.getMultiAdIds(3, "admob_native"), true, "MULTI_RESULT") {
            @Override
            public void onAdError() {
                failed[0] = true;
            }

            @Override
            public int getFbViewRes() {
                return R.layout.layout_facebook_native_ads_banner_50;
            }

            @Override
            public int getAdmobViewRes() {
                return R.layout.layout_admob_unified_ad_banner;
            }

            @Override
            public int getAdmobWidth() {
                return 1080;
            }

            @Override
            public int getAdmobHeight() {
                return 168;
            }
        };
        MultiAdLoader loader = new MultiAdLoader(layout);
        loader.refreshAd(true);
        // HIGH waits for its AdMob banner request
        assertFalse(failed[0]);
        idleUntil(() -> failed[0]);
        assertTrue(failed[0]);
        // An empty string means no ad type was loaded.
        assertEquals("", layout.getLoadedAdType());
        // a restart (as on a click) waits for the new HIGH request again
        failed[0] = false;
        loader.refreshAd(true);
        assertFalse(failed[0]);
        idleUntil(() -> failed[0]);
        assertTrue(failed[0]);
    }

    @Test
    public void mopubSwitchKeepsToItsCountries() {
        String here = ApplicationEx.getInstance().defaultCountry;
        // A comma-separated country list. With the master switch on, the answer depends only on
        // whether the device country is listed.
        app.getSharedPreferences("store_com_colorphone_pref", 0).edit().putInt("pref_mopub_master_switcher", 1)
                .putString("pref_mopub_show_ads_countries", "ZZ,YY").commit();
        assertFalse(AdConfig.isMopubAll());
        app.getSharedPreferences("store_com_colorphone_pref", 0).edit().putString("pref_mopub_show_ads_countries", "ZZ," + here).commit();
        assertTrue(AdConfig.isMopubAll());
    }

    @Test
    public void interstitialReportsFailureAndFreesItsSlot() throws Exception {
        putAdPref("multi_admob_id", "{\"ad_id_4\":{\"high\":\"" + INTERSTITIAL_ID + "\"}}");
        InterstitialAdHelper.loadInterstitialAd(app, 1, false);
        // The loading flag is set synchronously, before any SDK callback.
        assertTrue(ApplicationEx.getInstance().getInterstitialAdvertisement(1).isLoading());
        idleUntil(() -> !results.isEmpty());
        assertEquals(1, results.get(0).getPosition());
        assertFalse(results.get(0).isLoadedSuccess());
        assertNull(ApplicationEx.getInstance().getInterstitialAdvertisement(1));
    }

    @Test
    public void fullScreenFailureKeepsItsIdAndExternalScreenCloses() throws Exception {
        // Stores the id under mode 3; the assert below checks that it survives a failed load.
        SkipModeAdUtil.saveSkipModeAdId(3, Collections.singletonList(INTERSTITIAL_ID));
        FullScreenAdManager.getInstance().loadAd(2);
        idleUntil(() -> !results.isEmpty());
        assertFalse(results.get(0).isLoadedSuccess());
        assertFalse(FullScreenAdManager.getInstance().isAdLoadSuccess(2));
        assertEquals(INTERSTITIAL_ID, SkipModeAdUtil.getAdmobId(3));
        // placement 2 takes the full-screen path, finds no ad and closes
        assertTrue(Robolectric.buildActivity(ExternalInAdActivity.class).setup().get().isFinishing());
    }

    @Test
    public void externalAdIsRequestedOnlyWhenItsGatesPass() {
        Intent check = new Intent("android.intent.action.COMMON_CHECK_24");
        CallerCommonReceiver receiver = new CallerCommonReceiver();
        putAdPref("multi_admob_id", "{\"ad_id_1\":{\"high\":\"" + INTERSTITIAL_ID + "\"}}");
        // Without pref_ext_isCommercialValid no ad is requested, even with the ad enabled.
        ApplicationEx.getInstance().getGlobalADPreference().edit().putInt("pref_show_in_ads_on_external", 1).commit();
        receiver.onReceive(app, check);
        assertNull(ApplicationEx.getInstance().getInterstitialAdvertisement(2));

        ApplicationEx.getInstance().getGlobalADPreference().edit().putBoolean("pref_ext_isCommercialValid", true).commit();
        // 29 minutes since the last external ad is still inside the gap, so nothing is requested.
        PreferenceStore.putLong("pref_last_show_external_ad_time", System.currentTimeMillis() - 29 * 60000);
        receiver.onReceive(app, check);
        assertNull(ApplicationEx.getInstance().getInterstitialAdvertisement(2));

        // 31 minutes passes, so the gap lies between 29 and 31 minutes.
        PreferenceStore.putLong("pref_last_show_external_ad_time", System.currentTimeMillis() - 31 * 60000);
        // USER_PRESENT runs the same check as the COMMON_CHECK_24 action.
        receiver.onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
        assertTrue(ApplicationEx.getInstance().getInterstitialAdvertisement(2).isLoading());
        // no ad is ready yet, so the ad screen is not opened
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
