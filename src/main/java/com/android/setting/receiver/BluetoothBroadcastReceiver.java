/*
 * Reports Bluetooth link changes through one shared receiver that listens for ACL disconnects and
 * bond state changes. It builds a BluetoothSettingPros carrying the device name and a connected
 * flag. That object goes to SettingsManager, and a matching copy is posted on the default
 * EventBus.
 */
package com.android.setting.receiver;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import unnamed.BluetoothSettingPros;
import org.greenrobot.eventbus.EventBus;
import unnamed.SettingProsEvent;
import unnamed.SettingsManager;

public class BluetoothBroadcastReceiver extends BroadcastReceiver {

    private static final BluetoothBroadcastReceiver instance = new BluetoothBroadcastReceiver();

    public static void register(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        context.registerReceiver(instance, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        // Stays null when the intent carries no device, and that null name is passed on as it is.
        String deviceName = null;
        if (device != null) {
            deviceName = device.getName();
        }
        // A disconnect is reported as false with no further checks on bond state or device.
        if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction())) {
            SettingsManager.get().settingChange(new BluetoothSettingPros(SettingsManager.SettingType.BLUETOOTH, deviceName, false));
            EventBus.getDefault().post(new SettingProsEvent( new BluetoothSettingPros(SettingsManager.SettingType.BLUETOOTH, deviceName, false)));
        } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction())) {
            // Only a move to BOND_BONDED is reported, as true. Bonding in progress, unbonded, and
            // a missing extra (read as -1) are all ignored.
            final int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
            if (state == BluetoothDevice.BOND_BONDED) {
                SettingsManager.get().settingChange(new BluetoothSettingPros(SettingsManager.SettingType.BLUETOOTH, deviceName, true));
                EventBus.getDefault().post(new SettingProsEvent(new BluetoothSettingPros(SettingsManager.SettingType.BLUETOOTH, deviceName, true)));
            }
        }
    }
}
