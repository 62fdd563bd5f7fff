package unnamed;

public class BluetoothSettingPros extends SettingPros {
    private String bluetoothName;
    private boolean openBluetooth;

    /**
     * Fields are set only here and have no setters, so each instance is a fixed snapshot.
     */
    public BluetoothSettingPros(SettingsManager.SettingType type, String bluetoothName, boolean openBluetooth) {
        super(type);
        this.bluetoothName = bluetoothName;
        this.openBluetooth = openBluetooth;
    }

    public String getBluetoothName() {
        return bluetoothName;
    }

    public boolean isOpenBluetooth() {
        return openBluetooth;
    }
}
