/*
 * Reports hotspot on and off changes through one shared receiver that listens for the access point
 * state action. Two of its state values map to a HotspotSettingPros flag. That object goes to
 * SettingsManager, and a matching copy is posted on the default EventBus.
 */
package com.android.setting.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.greenrobot.eventbus.EventBus;
import unnamed.HotspotSettingPros;
import unnamed.SettingProsEvent;
import unnamed.SettingsManager;

public class HotspotBroadcastReceiver extends BroadcastReceiver {

    private static final HotspotBroadcastReceiver instance = new HotspotBroadcastReceiver();

    private static String wifiApAction = "android.net.wifi.WIFI_AP_STATE_CHANGED";

    /**
     * Drops the first intent received after registration so it is not reported as a change. The
     * flag lives on the shared instance and is never reset.
     */
    private boolean skipFirst = true;

    public static final void register(Context context) {
        IntentFilter filter = new IntentFilter(wifiApAction);
        context.registerReceiver(instance, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (wifiApAction.equals(intent.getAction())) {
            if (skipFirst) {
                skipFirst = false;
                return;
            }
            // A missing extra reads as 0, which matches neither branch. Every state other than 11
            // and 13 is likewise dropped without a report.
            int state = intent.getIntExtra("wifi_state", 0);
            // 11: access point disabled
            if (state == 11) {
                SettingsManager.get().settingChange(new HotspotSettingPros(SettingsManager.SettingType.HOTSPOT, false));
                EventBus.getDefault().post(new SettingProsEvent(new HotspotSettingPros(SettingsManager.SettingType.HOTSPOT, false)));
            // 13: access point enabled
            } else if (state == 13) {
                SettingsManager.get().settingChange(new HotspotSettingPros(SettingsManager.SettingType.HOTSPOT, true));
                EventBus.getDefault().post(new SettingProsEvent(new HotspotSettingPros(SettingsManager.SettingType.HOTSPOT, true)));
            }
        }
    }
}
