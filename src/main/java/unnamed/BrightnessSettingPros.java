package unnamed;

public class BrightnessSettingPros extends SettingPros {
    private int currentBrightness;

    /**
     * @param currentBrightness Settings.System.SCREEN_BRIGHTNESS, 0-255
     */
    public BrightnessSettingPros(SettingsManager.SettingType type, int currentBrightness) {
        super(type);
        // Stored as given; nothing here clamps it to 0-255.
        this.currentBrightness = currentBrightness;
    }

    public int getCurrentBrightness() {
        return currentBrightness;
    }
}
