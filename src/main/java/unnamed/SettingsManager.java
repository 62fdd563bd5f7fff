/*
 * Holds one process-wide manager that registers system-setting watchers and relays their changes
 * to a single listener on the main thread. init saves the context and listener, then registers one
 * receiver or observer for each SettingType bit set in the mask; the two-argument form sets all
 * eight bits. Changes come in through settingChange, which posts the callback to the main looper.
 * init must run before changes can be delivered, since the listener stays null until then.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.setting.receiver.BatteryBroadcastReceiver;
import com.android.setting.receiver.BluetoothBroadcastReceiver;
import com.android.setting.receiver.HeadphoneBroadcastReceiver;
import com.android.setting.receiver.HotspotBroadcastReceiver;
import com.android.setting.receiver.RingerModeBroadcastReceiver;
import com.android.setting.receiver.VolumeBroadcastReceiver;
import com.android.setting.receiver.WallpaperBroadcastReceiver;

/**
 * 设置管理器
 */
public class SettingsManager {

    private Context context;
    /**
     * Bound to the main looper, so anything posted here runs on the UI thread whichever thread
     * posts it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private OnSettingChangeListener listener;

    private SettingsManager() {
    }

    /**
     * Holder idiom: INSTANCE is created when get() first touches this class, and JVM class
     * initialization makes that happen once across threads.
     */
    static class SingletonHolder {
        static final SettingsManager INSTANCE = new SettingsManager();
    }

    public static SettingsManager get() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 初始化
     *
     * @param context  上下文
     * @param listener 设置监听者
     */
    public void init(Context context, int settingsMask, OnSettingChangeListener listener) {
        this.context = context;
        this.listener = listener;

        // Each check tests one bit; e.g. mask 5 (binary 101) registers only the battery receiver
        // and the brightness observer.
        if (SettingType.BATTERY.matches(settingsMask)) {
            BatteryBroadcastReceiver.register(context);
        }
        if (SettingType.BLUETOOTH.matches(settingsMask)) {
            BluetoothBroadcastReceiver.register(context);
        }
        if (SettingType.HEADPHONE.matches(settingsMask)) {
            HeadphoneBroadcastReceiver.register(context);
        }
        if (SettingType.HOTSPOT.matches(settingsMask)) {
            HotspotBroadcastReceiver.register(context);
        }
        if (SettingType.RINGER_MODE.matches(settingsMask)) {
            RingerModeBroadcastReceiver.register(context);
        }
        if (SettingType.VOLUME.matches(settingsMask)) {
            VolumeBroadcastReceiver.register(context);
        }
        if (SettingType.WALLPAPER.matches(settingsMask)) {
            WallpaperBroadcastReceiver.register(context);
        }
        if (SettingType.BRIGHTNESS.matches(settingsMask)) {
            BrightnessObserver.register(context);
        }
    }

    public void init(Context context, OnSettingChangeListener listener) {
        // The OR of all eight values is 255 (binary 11111111), so every watcher is registered.
        init(context, SettingType.BATTERY.getSettingTypeValue()
                | SettingType.BLUETOOTH.getSettingTypeValue()
                | SettingType.BRIGHTNESS.getSettingTypeValue()
                | SettingType.HEADPHONE.getSettingTypeValue()
                | SettingType.HOTSPOT.getSettingTypeValue()
                | SettingType.RINGER_MODE.getSettingTypeValue()
                | SettingType.VOLUME.getSettingTypeValue()
                | SettingType.WALLPAPER.getSettingTypeValue()
                , listener);
    }

    /**
     * 设置改变
     *
     * @param settingPros 设置属性
     */
    public void settingChange(final SettingPros settingPros) {
        // With no listener set, the change is dropped rather than queued.
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSettingChange(settingPros.getType(), settingPros);
                }
            });
        }
    }

    public interface OnSettingChangeListener {
        void onSettingChange(SettingType type, SettingPros settingPros);
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Each constant owns a distinct power of two from 1 to 128, so types can be OR-ed into one int
     * mask without colliding.
     */
    public enum SettingType {
        BATTERY(1),

        BLUETOOTH(1 << 1),

        BRIGHTNESS(1 << 2),

        HEADPHONE(1 << 3),

        HOTSPOT(1 << 4),

        RINGER_MODE(1 << 5),

        VOLUME(1 << 6),

        WALLPAPER(1 << 7);

        private int bitmask;

        SettingType(int bitmask) {
            this.bitmask = bitmask;
        }

        public int getSettingTypeValue() {
            return this.bitmask;
        }

        /**
         * True when the mask contains this type's bit; a mask of 0 matches nothing.
         */
        boolean matches(int settingsMask) {
            return (settingsMask & this.bitmask) != 0;
        }
    }
}
