/*
 * Reports volume changes once they settle. Each VOLUME_CHANGED_ACTION broadcast records its stream
 * type and restarts a short timer. Only when the timer runs out are the current and maximum volume
 * of that stream read. They are sent as a VolumeSettingPros to SettingsManager, and a matching
 * copy is posted on the default EventBus.
 */
package com.android.setting.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.CountDownTimer;

import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import unnamed.SettingProsEvent;
import unnamed.SettingsManager;
import unnamed.VolumeSettingPros;

public class VolumeBroadcastReceiver extends BroadcastReceiver {

    private static final VolumeBroadcastReceiver instance = new VolumeBroadcastReceiver();

    /**
     * Written by onReceive and read when the timer finishes, so it holds the stream of the most
     * recent broadcast. It is -1 when the extra is missing.
     */
    private int streamType;

    private AtomicBoolean busy = new AtomicBoolean(false);

    /**
     * Runs for 200 ms with a 500 ms tick interval, so onTick has nothing to do and only onFinish
     * matters.
     */
    private CountDownTimer volumeTimer = new CountDownTimer(200, 500) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // The volume is read when the timer finishes, not taken from the intent, so it shows
            // the level after the last change in a burst.
            Context context = SettingsManager.get().getContext();
            int streamType = VolumeBroadcastReceiver.this.streamType;
            int maxVolume = getMaxVolume(context, streamType);
            int volume = getVolume(context, streamType);
            SettingsManager.get().settingChange(new VolumeSettingPros(SettingsManager.SettingType.VOLUME, volume, maxVolume, VolumeSettingPros.VolumeType.getVolumeType(streamType)));
            EventBus.getDefault().post(new SettingProsEvent(new VolumeSettingPros(SettingsManager.SettingType.VOLUME, volume, maxVolume, VolumeSettingPros.VolumeType.getVolumeType(streamType))));

            busy.set(false);
        }

    };

    public static void register(Context context) {
        IntentFilter filter = new IntentFilter("android.media.VOLUME_CHANGED_ACTION");
        context.registerReceiver(instance, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("android.media.VOLUME_CHANGED_ACTION".equals(intent.getAction())) {
            streamType = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1);
            // Cancelling and then starting restarts the countdown. For example, three changes 100
            // ms apart give one report 200 ms after the third.
            volumeTimer.cancel();
            volumeTimer.start();
        }
    }

    /**
     * Returns -1 when no AudioManager is available, and getVolume below uses the same fallback.
     */
    public static int getMaxVolume(Context context, int type) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        if (audio != null) {
            return audio.getStreamMaxVolume(type);
        }
        return -1;
    }

    public static int getVolume(Context context, int type) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        if (audio != null) {
            return audio.getStreamVolume(type);
        }
        return -1;
    }
}
