package unnamed;

/**
 * Carries a setting type together with its headphone flag.
 */
public class HeadPhoneSettingPros extends SettingPros {
    private boolean useHeadPhone;

    public HeadPhoneSettingPros(SettingsManager.SettingType type, boolean useHeadPhone) {
        super(type);
        this.useHeadPhone = useHeadPhone;
    }

    public boolean isUseHeadPhone() {
        return useHeadPhone;
    }
}
