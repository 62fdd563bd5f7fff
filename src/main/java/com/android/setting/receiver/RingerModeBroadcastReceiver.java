/*
 * Reports ringer mode changes through a shared receiver that listens for
 * RINGER_MODE_CHANGED_ACTION. It ignores the first delivery. For each later one it reads the
 * current mode from AudioManager and wraps it in a ModelSettingPros for SettingsManager, and a
 * matching copy is posted on the default EventBus.
 */
package com.android.setting.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import org.greenrobot.eventbus.EventBus;
import unnamed.ModelSettingPros;
import unnamed.SettingProsEvent;
import unnamed.SettingsManager;

public class RingerModeBroadcastReceiver extends BroadcastReceiver {

    private static final RingerModeBroadcastReceiver instance = new RingerModeBroadcastReceiver();
    /**
     * Starts true and is cleared by the first intent, so the state delivered at registration is
     * not reported as a change.
     */
    private boolean skipFirst = true;

    public static void register(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
        context.registerReceiver(instance, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AudioManager.RINGER_MODE_CHANGED_ACTION.equals(intent.getAction())) {
            if (skipFirst) {
                skipFirst = false;
                return;
            }
            // The mode is read from AudioManager through SettingsManager's context, not from the
            // intent. It is read twice, so the two objects could differ if the mode changes
            // between the calls.
            SettingsManager.get().settingChange(new ModelSettingPros(SettingsManager.SettingType.RINGER_MODE, getRingerMode(SettingsManager.get().getContext())));
            EventBus.getDefault().post(new SettingProsEvent(new ModelSettingPros(SettingsManager.SettingType.RINGER_MODE, getRingerMode(SettingsManager.get().getContext()))));
        }
    }


    /**
     * Falls back to RINGER_MODE_NORMAL when no AudioManager is returned, so callers always get one
     * of the mode constants.
     */
    public static int getRingerMode(Context context) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        if (audio != null) {
            return audio.getRingerMode();
        }
        return AudioManager.RINGER_MODE_NORMAL;
    }
}
