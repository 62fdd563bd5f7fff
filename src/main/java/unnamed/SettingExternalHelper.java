package unnamed;

import funny.voice.changer.celebrity.alient.lovely.call.recorder.ApplicationEx;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.android.setting.external.ui.SettingExternalActivity;

import java.util.Locale;

/**
 * Watches the system settings through SettingsManager and, when AdConfig's setting-external gates
 * allow, opens SettingExternalActivity for the change; as its ExternalCallback it fills the ad
 * slot of that screen.
 */
public class SettingExternalHelper implements SettingsManager.OnSettingChangeListener, ExternalCallback {
    /**
     * Created eagerly, so init, the listener and the ExternalCallback are one shared object.
     */
    private static final SettingExternalHelper instance = new SettingExternalHelper();
    private NativeAdManager adManager;

    public static SettingExternalHelper getInstance() {
        return instance;
    }

    public void init() {
        SettingsManager.get().init(ApplicationEx.getInstance(), this);
    }

    public ExternalCallback getExternalCallBack() {
        return this;
    }

    /**
     * The server's cp_setting_external_param holds one entry per type, keyed by the lower-case
     * type name ("battery", "volume"...).
     */
    private static AdExternalParam getParam(SettingsManager.SettingType type) {
        return AdConfig.getSettingExternalParam(type.name().toLowerCase(Locale.US));
    }

    /**
     * Gates, all times in minutes: the server switch and the type's mEnable; mDelayTime since
     * install; the shared interval since the last screen of any type; mSelfInterval since this
     * type's last screen; at most mPopupNumber screens of this type a day.
     */
    @Override
    public void onSettingChange(SettingsManager.SettingType type, SettingPros settingPros) {
        AdExternalParam param = getParam(type);
        long now = System.currentTimeMillis();
        // Every threshold in AdExternalParam and the shared interval is in minutes, so each is
        // scaled by this value.
        long minute = 60 * 1000L;
        // With no install time stored, the default is now, so the delay gate blocks unless
        // delayFirstTime is 0. No last show (0) passes. Example: delayFirstTime 60 and install 30
        // minutes ago gives 1,800,000 < 3,600,000, so the screen is gated.
        if (!AdConfig.isSettingExternalOn() || !param.enable
                || now - PreferenceStore.getLong("colorphone_inStall_time", now) < param.delayFirstTime * minute
                || now - PreferenceStore.getLong("last_show_setting_external_time", 0) < AdConfig.getSettingExternalInterval() * minute
                || now - ShowHistory.getLastShowTimeForType(type) < param.intervalTime * minute
                || ShowHistory.getTodayShowCount(type) >= param.maxShowTimes) {
            LogUtils.debug("SettingExternalHelper", "gated " + settingPros);
            return;
        }
        Context context = ApplicationEx.getInstance();
        Intent intent = new Intent(context, SettingExternalActivity.class);
        // Needed because the activity is started from the application context, not from an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("setting_pros", settingPros);
        // delayClose reaches the screen as the SettingConfig dct, in ms.
        intent.putExtra("config", new SettingConfig(param.delayClose));
        intent.putExtra("is_block_back", false);
        intent.putExtra("is_block_home", false);
        context.startActivity(intent);
    }

    @Override
    public void onShow(SettingsManager.SettingType type, View root, Activity activity, FrameLayout adRoot) {
        AdExternalParam param = getParam(type);
        // adManager holds the ads of the last screen shown; onHide closes and clears it.
        adManager = new NativeAdManager(new SettingAdSlot(adRoot, param.fbId, param.admobId, param.admobType));
        adManager.refreshAD(true);
    }

    @Override
    public void beforeHide(int dct, SettingsManager.SettingType type, int source) {
    }

    @Override
    public void onHide(SettingsManager.SettingType type, int source) {
        // The null check makes a repeated onHide, or one without a prior onShow, do nothing.
        if (adManager != null) {
            adManager.close();
            adManager = null;
        }
    }

    private static class SettingAdSlot extends NativeAdSlot {

        SettingAdSlot(View adRoot, String fbId, String admobId, int admobType) {
            super(adRoot, fbId, admobId, admobType, "", 1, "", "SETTING_EXTERNAL", true);
        }

        @Override
        public int getAdmobHeight() {
            // Given in dp and converted, so the ad height scales with screen density.
            return CommonUtils.dpToPx(80);
        }

        @Override
        public int getFbViewRes() {
            return R.layout.layout_facebook_ad_banner;
        }

        @Override
        public int getAdmobViewRes(int admobType) {
            return R.layout.layout_admob_unified_ad_banner;
        }
    }
}
