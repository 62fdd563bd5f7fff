package unnamed;

import java.io.Serializable;

/**
 * A changed system setting; SettingExternalActivity gets it as the "setting_pros" extra.
 */
public abstract class SettingPros implements Serializable {
    /**
     * Fixed at construction. It shows in toString, which the gate log prints.
     */
    private SettingsManager.SettingType type;

    public SettingPros(SettingsManager.SettingType type) {
        this.type = type;
    }

    public SettingsManager.SettingType getType() {
        return type;
    }

    @Override
    public String toString() {
        // The runtime class name tells the subclass apart in logs, e.g.
        // "VolumeSettingPros{type=...}".
        return getClass().getSimpleName() + "{type=" + type + "}";
    }
}
