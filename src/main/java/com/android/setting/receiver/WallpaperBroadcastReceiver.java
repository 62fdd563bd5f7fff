/*
 * Reports wallpaper changes through one shared receiver that listens for ACTION_WALLPAPER_CHANGED.
 * For each broadcast it gives a PlainSettingPros holding only the WALLPAPER type to
 * SettingsManager, and posts a matching copy on the default EventBus.
 */
package com.android.setting.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.greenrobot.eventbus.EventBus;
import unnamed.PlainSettingPros;
import unnamed.SettingProsEvent;
import unnamed.SettingsManager;

public class WallpaperBroadcastReceiver extends BroadcastReceiver {

    private static final WallpaperBroadcastReceiver instance = new WallpaperBroadcastReceiver();

    public static void register(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_WALLPAPER_CHANGED);
        context.registerReceiver(instance, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_WALLPAPER_CHANGED.equals(intent.getAction())) {
            // Nothing is read from the intent, since the value carries the type alone. There is no
            // first-event skip here, so every delivery is reported.
            SettingsManager.get().settingChange(new PlainSettingPros(SettingsManager.SettingType.WALLPAPER));
            EventBus.getDefault().post(new SettingProsEvent(new PlainSettingPros(SettingsManager.SettingType.WALLPAPER)));
        }
    }
}
