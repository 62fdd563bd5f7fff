package unnamed;

import android.content.Context;
import android.database.ContentObserver;
import android.provider.Settings;

import org.greenrobot.eventbus.EventBus;

/**
 * Reports screen brightness changes the way the setting receivers report theirs.
 */
public class BrightnessObserver extends ContentObserver {
    private Context context;

    private BrightnessObserver(Context context) {
        // Uses SettingsManager's main handler, so onChange runs on that handler's thread.
        super(SettingsManager.get().getMainHandler());
        this.context = context;
    }

    public static void register(Context context) {
        // false means changes to descendant URIs are not reported. Each call adds another
        // observer.
        context.getContentResolver().registerContentObserver(
                Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS), false, new BrightnessObserver(context));
    }

    @Override
    public void onChange(boolean selfChange) {
        // 0 when the setting can't be read.
        int brightness = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
        // The manager's state is updated before subscribers are told; each gets its own instance.
        SettingsManager.get().settingChange(new BrightnessSettingPros(SettingsManager.SettingType.BRIGHTNESS, brightness));
        EventBus.getDefault().post(new SettingProsEvent(new BrightnessSettingPros(SettingsManager.SettingType.BRIGHTNESS, brightness)));
    }
}
