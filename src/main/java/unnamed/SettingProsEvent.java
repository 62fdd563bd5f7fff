package unnamed;

/**
 * Carries one SettingPros as given; it is neither copied nor checked for null.
 */
public class SettingProsEvent {
    private SettingPros settingPros;

    public SettingProsEvent(SettingPros settingPros) {
        this.settingPros = settingPros;
    }

    public SettingPros getSettingPros() {
        return settingPros;
    }
}
