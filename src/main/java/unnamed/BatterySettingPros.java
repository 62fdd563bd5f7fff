package unnamed;

public class BatterySettingPros extends SettingPros {
    private int status;
    private int batteryLevel;
    private int batteryScale;

    public BatterySettingPros(SettingsManager.SettingType type, int status, int batteryLevel, int batteryScale) {
        super(type);
        this.status = status;
        this.batteryLevel = batteryLevel;
        this.batteryScale = batteryScale;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    /**
     * Kept with the level so a percentage can be derived: 90 * 100 / 200 = 45.
     */
    public int getBatteryScale() {
        return batteryScale;
    }
}
