/*
 * Reports battery changes through one shared receiver registered for ACTION_BATTERY_CHANGED. Each
 * later broadcast becomes a BatterySettingPros with status, level and scale. That object goes to
 * SettingsManager, and a second one with the same values is posted on the default EventBus.
 */
package com.android.setting.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import unnamed.BatterySettingPros;
import org.greenrobot.eventbus.EventBus;
import unnamed.SettingProsEvent;
import unnamed.SettingsManager;

public class BatteryBroadcastReceiver extends BroadcastReceiver {

    private static final BatteryBroadcastReceiver instance = new BatteryBroadcastReceiver();
    /**
     * The battery broadcast is sticky, so registration delivers the current state at once. This
     * flag drops that first delivery so only later changes are reported. It lives on the single
     * shared instance and is never reset.
     */
    private boolean firstEvent = true;

    public static void register(Context context) {
        context.registerReceiver(instance, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
            if (firstEvent) {
                firstEvent = false;
                return;
            }
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS,
                    BatteryManager.BATTERY_STATUS_UNKNOWN);
            // Missing extras fall back to level 0 and scale 100.
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            // Two objects with the same values are built: one for SettingsManager and one for the
            // event.
            SettingsManager.get().settingChange(new BatterySettingPros(SettingsManager.SettingType.BATTERY, status, level, scale));
            EventBus.getDefault().post(new SettingProsEvent(new BatterySettingPros(SettingsManager.SettingType.BATTERY, status, level, scale)));
        }
    }
}
