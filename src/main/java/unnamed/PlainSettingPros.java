package unnamed;

/**
 * A setting that carries only its type, with no value.
 */
public class PlainSettingPros extends SettingPros {

    public PlainSettingPros(SettingsManager.SettingType type) {
        super(type);
    }
}
