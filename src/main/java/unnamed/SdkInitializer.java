/*
 * Starts the SDK. init stores the application, its context and a channel listener in static
 * fields, which the other classes read as SdkInitializer.appContext, so it must run before them.
 * It then requires the app package to match a fixed name, writes the SDK version and starts the
 * other parts in turn. The order is crash handler, the Google Mobile Ads SDK when its app id
 * meta-data is present, AppStats, a first ad priority fetch, TestManager on the main process,
 * ParamProvider, and last ComponentRegistry. updateOtherSDK repeats the channel-dependent steps
 * when AppStats finds a new channel.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.MobileAds;
import com.mopub.test.manager.TestManager;

public class SdkInitializer {
    protected static Application application = null;
    protected static Context appContext = null;
    protected static ChannelListener listener = null;

    private static int sdkFlag;

    public static void init(Application application, ChannelListener listener) {
        SdkInitializer.application = application;
        // Everything after this reads the static appContext, so it must be set first.
        SdkInitializer.appContext = application.getApplicationContext();
        SdkInitializer.listener = listener;
        // PrefManager is called first with the context, before the steps below that read
        // preferences.
        PrefManager.getManager(appContext);
        //check the pkg name
        checkPackageName();
        //do something when init sdk
        saveSdkVersion();
        //init third party
        initThirdPartyServices();
    }

    private static void checkPackageName() {
        String pkgName = "funny.voice.changer.celebrity.alient.lovely.call.recorder";
        if (!appContext.getPackageName().equalsIgnoreCase(pkgName)) {
            // The comparison ignores case; any other package stops init with
            // IllegalArgumentException before any service starts.
            throw new IllegalArgumentException("Package name mismatch, did you use the wrong SDK? [" + pkgName + " => " + appContext.getPackageName() + "]");
        }
    }

    private static void saveSdkVersion() {
        // Writes SDK version 10 on every init.
        PrefManager.getManager(appContext).put("key_sdk_version", 10);
    }

    private static void initThirdPartyServices() {
        //init crash
        CrashHandler.getInstance();

        try {
            Context context = appContext;
            //Admob
            String admobAppId = AppUtils.getAppMetaData(context, "com.google.android.gms.ads.APPLICATION_ID");
            // The ad SDK starts only when the manifest holds its application id.
            if (!TextUtils.isEmpty(admobAppId)) {
                // If the class is absent, ClassNotFoundException skips the ad SDK without failing
                // init.
                Class.forName("com.google.android.gms.ads.MobileAds");
                MobileAds.initialize(context, admobAppId);
            }
        } catch (ClassNotFoundException e) {
        }

        //init app status
        AppStats.init();

        // Unforced, so a fetch that succeeded within four hours is reused.
        AdPriorityManager.getInstance().getAdPriorityData();

        if (ProcessUtils.isMainProcess(appContext)) {
            try {
                // The class check makes a missing TestManager library harmless, and any other
                // exception here is swallowed as well.
                Class.forName("com.mopub.test.manager.TestManager");
                TestManager.getInstance(appContext).init();
                TestManager.getInstance(appContext).updateData(AppStats.getClientID(), AppStats.getCh(), AppStats.getSubCh(), null, "https://config.service.example");
            } catch (Exception e) {
            }
        }

        ParamProvider.getInstance();

        // Runs last; ComponentRegistry.logEvent needs this init before use.
        ComponentRegistry.init(appContext);
    }


    protected static void updateOtherSDK() {
        // Forced, so the new channel reaches the priority server without waiting out the four-hour
        // window.
        AdPriorityManager.getInstance().getAdPriorityData(true);
        if (ProcessUtils.isMainProcess(appContext)) {
            try {
                Class.forName("com.mopub.test.manager.TestManager");
                TestManager testManager = TestManager.getInstance(appContext);
                testManager.updateData(AppStats.getClientID(), AppStats.getCh(), AppStats.getSubCh(), null, "https://config.service.example");
            } catch (ClassNotFoundException e) {
            }
        }

        // Passes true to ParamProvider's refresh after a channel change.
        ParamProvider.getInstance().tryRefreshData(true);
    }

    /**
     * AppStats calls onChannelChanged after it stores a new channel or sub-channel.
     */
    public interface ChannelListener {

        void onServerParamRequested(boolean fromProvider);

        void onChannelChanged();

    }

}
