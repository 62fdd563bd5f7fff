/*
 * Reports headset plug changes through one shared receiver that listens for the HEADSET_PLUG
 * action. It maps the intent's state extra to the in-use flag of a HeadPhoneSettingPros. That
 * object goes to SettingsManager, and a matching copy is posted on the default EventBus.
 */
package com.android.setting.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.greenrobot.eventbus.EventBus;
import unnamed.HeadPhoneSettingPros;
import unnamed.SettingProsEvent;
import unnamed.SettingsManager;

public class HeadphoneBroadcastReceiver extends BroadcastReceiver {

    private static final HeadphoneBroadcastReceiver instance = new HeadphoneBroadcastReceiver();

    /**
     * Both register and onReceive compare against this one field, so changing it changes both the
     * filter and the check.
     */
    private static String headsetAction = "android.intent.action.HEADSET_PLUG";

    public static void register(Context context) {
        IntentFilter filter = new IntentFilter(headsetAction);
        context.registerReceiver(instance, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The state replayed at registration is the last one held, not a change.
        if (headsetAction.equals(intent.getAction()) && !isInitialStickyBroadcast()) {
            // State 0 is reported as not in use and state 1 as in use. A missing extra reads as
            // -1, and any value other than 0 or 1 falls through the switch unreported.
            int state = intent.getIntExtra("state", -1);
            switch (state) {
                case 0:
                    SettingsManager.get().settingChange(new HeadPhoneSettingPros(SettingsManager.SettingType.HEADPHONE, false));
                    EventBus.getDefault().post(new SettingProsEvent(new HeadPhoneSettingPros(SettingsManager.SettingType.HEADPHONE, false)));
                    break;
                case 1:
                    SettingsManager.get().settingChange(new HeadPhoneSettingPros(SettingsManager.SettingType.HEADPHONE, true));
                    EventBus.getDefault().post(new SettingProsEvent(new HeadPhoneSettingPros(SettingsManager.SettingType.HEADPHONE, true)));
                    break;
            }


        }
    }
}
