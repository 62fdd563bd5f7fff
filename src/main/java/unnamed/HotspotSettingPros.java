package unnamed;

/**
 * Carries a setting type together with its hotspot on or off flag.
 */
public class HotspotSettingPros extends SettingPros {
    private boolean openHotspot;

    public HotspotSettingPros(SettingsManager.SettingType type, boolean openHotspot) {
        super(type);
        this.openHotspot = openHotspot;
    }

    public boolean isOpenHotspot() {
        return openHotspot;
    }
}
