package unnamed;

/**
 * Carries a setting type together with the ringer mode to apply.
 */
public class ModelSettingPros extends SettingPros {
    private int model;

    /**
     * @param model AudioManager ringer mode: 0 silent, 1 vibrate, 2 normal
     */
    public ModelSettingPros(SettingsManager.SettingType type, int model) {
        super(type);
        this.model = model;
    }

    public int getModel() {
        return model;
    }
}
