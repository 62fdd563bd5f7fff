/*
 * Sets up the app, but only in the process whose name equals the package name. There it sets the
 * static instance and runs one-time startup: SDK and ad initialisation, two launcher shortcuts,
 * first-start bookkeeping, a language refresh, LocalService on older Android, Flurry and a
 * locale-change receiver. The rest of the app uses it to open named SharedPreferences files and to
 * start or stop LocalService. It also keeps a map of interstitial ads keyed by placement number,
 * which screens such as ExternalInAdActivity read and then clear. In any other process
 * getInstance() returns null and none of this startup runs, although appContext is still set.
 */
package funny.voice.changer.celebrity.alient.lovely.call.recorder;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import com.flurry.android.FlurryAgent;

import funny.voice.changer.celebrity.alient.lovely.call.recorder.activity.OpenMediaFileActivity;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.activity.SavedMediaActivity;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.service.LocalService;

import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.AdPriorityManager;
import unnamed.AnalyticsUris;
import unnamed.AppSettings;
import unnamed.AppSystemUtils;
import unnamed.CountryUtils;
import unnamed.EasySwipeManager;
import unnamed.InterstitialAd;
import unnamed.LogUtils;
import unnamed.MagicVoiceNames;
import unnamed.AppUtils;
import unnamed.SdkInitializer;
import unnamed.ServerParamManager;
import unnamed.SettingExternalHelper;
import unnamed.PreferenceStore;
import unnamed.AdManager;

public class ApplicationEx extends Application {
    /**
     * Assigned only in the main process, so it stays null in the app's other processes;
     * appContext, by contrast, is assigned in every process.
     */
    private static ApplicationEx instance;
    private String processName;
    private static ApplicationEx appContext;
    /**
     * Interstitial ads keyed by placement number; ConcurrentHashMap allows concurrent reads and
     * writes without external locking. It is null before initAppComponents and after onTerminate,
     * and both accessor methods handle that.
     */
    private ConcurrentHashMap<Integer, InterstitialAd> interstitialAds;
    public String defaultCountry;

    public static ApplicationEx getInstance(){
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;

        // Android creates the Application once per process of the app, so the process name is
        // compared to the package name to run startup only in the main process; a null or empty
        // name skips it.
        processName = AppSystemUtils.getProcessName(this, Process.myPid());
        LogUtils.d("app_ex", "processName: " + processName );
        if(!TextUtils.isEmpty(processName) && processName.equals(getPackageName())){
            LogUtils.d("app_ex", "init app data: " );
            instance = this;
            initAppComponents();
        }
    }

    private void initAppComponents(){
        //配置一些只适合当前进程运行的代码

        LogUtils.d("ANALYTICS_CONTENT_URI_STR", AnalyticsUris.ANALYTICS_URI);
        // When the SDK reports that server parameters were requested, they are fetched through
        // ServerParamManager; a false flag does nothing.
        SdkInitializer.init(this, new SdkInitializer.ChannelListener() {
            @Override
            public void onServerParamRequested(boolean requested) {
                if (requested) {
                    ServerParamManager.getInstance().getParamFromServer();
                }
            }

            @Override
            public void onChannelChanged() {

            }
        });
        // Dynamic shortcuts need API 25 (Android 7.1), so both shortcut methods return early below
        // it.
        initFileCut();
        initSavedCut();

        defaultCountry = CountryUtils.getDefaultCountry();
        interstitialAds = new ConcurrentHashMap<>();
        recordFirstStartInfo();
        AdManager.getInstance().init();
        SettingExternalHelper.getInstance().init();
        refreshLanguageSettings();
        startLocalServiceIfNeeded();
        initRemoteConfig();

        new FlurryAgent.Builder()
                .withLogEnabled(false)
                .build(ApplicationEx.getInstance(), "YOUR_FLURRY_API_KEY");

        registerLocaleReceiver();
        EasySwipeManager.getInstance().initEasySwipe(this);
    }

    /**
     * Registered from initAppComponents, so only the main process listens for locale changes.
     */
    private BroadcastReceiver localeChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores intents that are null or carry no action.
            if(intent == null || intent.getAction() == null) {
                return;
            }
            if(intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {
                AppSettings.getInstance(ApplicationEx.this.getApplicationContext()).reloadDefaultLocale();

                //再次更新一下情景名称以响应切换语言的情况
                MagicVoiceNames.refreshMagicVoiceNames();
            }
        }

    };

    //创建相册快捷方式
    public void initSavedCut() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            return;
        }
        //动态创建快捷方式，需要7.1及以上系统
        String shortcutId = "id2";
        // Publishes shortcut id2, an ACTION_VIEW intent to SavedMediaActivity with
        // FROM_SHORTCUT=true. Publishing again under the same ID updates the existing dynamic
        // shortcut instead of adding another, so running this on every start is harmless.
        ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.putExtra("FROM_SHORTCUT", true);
        intent.setClass(this, SavedMediaActivity.class);
        ShortcutInfo shortcut =
                new ShortcutInfo.Builder(this, shortcutId)
                        .setShortLabel(getResources().getString(R.string.save_voice))
                        .setLongLabel(getResources().getString(R.string.save_voice))
                        .setIcon(Icon.createWithResource(this, R.drawable.icon_save_voice))
                .setIntent(intent)
                .build();
        shortcutManager.addDynamicShortcuts(Collections.singletonList(shortcut));

    }


    //创建文件选择快捷方式
    public void initFileCut() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            return;
        }
        //动态创建快捷方式，需要7.1及以上系统
        String shortcutId = "id1";
        // Same pattern as initSavedCut, under the separate ID id1, so the two shortcuts never
        // replace each other; it opens OpenMediaFileActivity.
        ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.putExtra("FROM_SHORTCUT", true);
        intent.setClass(this, OpenMediaFileActivity.class);
        ShortcutInfo shortcut =
                new ShortcutInfo.Builder(this, shortcutId)
                        .setShortLabel(getResources().getString(R.string.open_sound_file))
                        .setLongLabel(getResources().getString(R.string.open_sound_file))
                        .setIcon(Icon.createWithResource(this, R.drawable.icon_open_sound_file))
                        .setIntent(intent)
                        .build();
        shortcutManager.addDynamicShortcuts(Collections.singletonList(shortcut));

    }

    @Override
    protected void attachBaseContext(Context base) {
        // Installing MultiDex in attachBaseContext happens before onCreate, so classes in
        // secondary dex files can be loaded before any startup code uses them.
        super.attachBaseContext(base);
        MultiDex.install(base);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // After this, getInterstitialAdvertisement returns null and setInterstitialAdvertisement
        // recreates the map.
        interstitialAds = null;
    }


    /**
     * Each getter opens its own private preferences file by a fixed name; Android keeps one
     * instance per name in a process, so repeated calls return the same object.
     */
    public SharedPreferences getGlobalSettingPreference() {
        return getSharedPreferences("com_colorphone_pref", Context.MODE_PRIVATE);
    }

    public SharedPreferences getGlobalADPreference() {
        return getSharedPreferences("ad_com_colorphone_pref", Context.MODE_PRIVATE);
    }

    public SharedPreferences getExtPreference() {
        return getSharedPreferences("ext_com_colorphone_pref", Context.MODE_PRIVATE);
    }

    public SharedPreferences getSettingExtPreference() {
        return getSharedPreferences("setting_ext_com_colorphone_pref", Context.MODE_PRIVATE);
    }

    public SharedPreferences getMagPreference() {

        return getSharedPreferences("mag_com_colorphone_pref", Context.MODE_PRIVATE);
    }

    public SharedPreferences getVoicePreference() {

        return getSharedPreferences("voice_com_voicechanger_pref", Context.MODE_PRIVATE);
    }
    public SharedPreferences getGenderPreference() {

        return getSharedPreferences("gender_com_voicechanger_pref", Context.MODE_PRIVATE);
    }

    public SharedPreferences getFilePreference() {

        return getSharedPreferences("file_com_voicechanger_pref", Context.MODE_PRIVATE);
    }

    public  SharedPreferences getDatePreference() {

        return getSharedPreferences("datetime_com_voicechanger_pref", Context.MODE_PRIVATE);
    }
    private void registerLocaleReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        registerReceiver(localeChangeReceiver, intentFilter);
    }

    /**
     * is_first_start defaults to true, so the install time and init_vercode are written only on
     * the first launch, while cur_vercode is overwritten on every launch. Example: installed at
     * version 5 and later updated to 7, init_vercode stays 5 and cur_vercode becomes 7.
     */
    private void recordFirstStartInfo() {
        long now = System.currentTimeMillis();
        int version = AppUtils.pkgVersion(this);

        boolean firstStart = PreferenceStore.getBoolean("is_first_start", true);
        if (firstStart) {
            PreferenceStore.putBoolean("is_first_start", false);
            PreferenceStore.putLong("colorphone_inStall_time", now);
            PreferenceStore.putInt("init_vercode", version);
        }

        PreferenceStore.putInt("cur_vercode", version);
    }


    /**
     * Starts the service at launch only below Android O (API 26), before the background-service
     * start limits that can make startService throw.
     */
    private void startLocalServiceIfNeeded() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            startService(new Intent(ApplicationEx.this, LocalService.class));
        }
    }

    /**
     * 启动 LocalService
     */
    public void startLocalService() {
        startLocalService(false);
    }

    /**
     * Starts LocalService; showOverlay makes it show the floating voice window once it is up.
     */
    public void startLocalService(boolean showOverlay) {
        // Each call sends a new intent; if the service is already running, only its start command
        // runs again, so the show_overlay flag also reaches a running service.
        startService(new Intent(ApplicationEx.this, LocalService.class).putExtra("show_overlay", showOverlay));
    }

    /**
     * 停止LocalService
     */
    public void stopLocalService() {
        stopService(new Intent(ApplicationEx.this, LocalService.class));
    }
    private void refreshLanguageSettings() {
        Context context = getApplicationContext();
        AppSettings appSettings = AppSettings.getInstance(context);
        // The null check skips the language refresh if AppSettings yields no instance.
        if (appSettings != null) {
            appSettings.refreshLanguage(context);
        }
    }

    private void initRemoteConfig() {
        try {
            // Called only to create the singleton; any exception is printed and startup continues.
            AdPriorityManager.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null ad removes the placement's entry, which is how screens release an ad once it has been
     * shown; otherwise the ad replaces any earlier one for that placement. The map is recreated if
     * onTerminate has cleared it.
     */
    public void setInterstitialAdvertisement(InterstitialAd interstitialAdvertisement, int place) {
        if (interstitialAds == null) {
            interstitialAds = new ConcurrentHashMap<>();
        }

        if (interstitialAdvertisement == null) {
            interstitialAds.remove(Integer.valueOf(place));
        } else {
            interstitialAds.put(place, interstitialAdvertisement);
        }

    }

    /**
     * Returns null when no ad is stored for the placement or the map has been cleared.
     */
    public InterstitialAd getInterstitialAdvertisement(int place) {

        if (interstitialAds != null) {
            return interstitialAds.get(place);
        }

        return null;
    }

}
