package unnamed;

import java.io.Serializable;

/**
 * The "config" extra of SettingExternalActivity.
 */
public class SettingConfig implements Serializable {
    /**
     * Must stay Serializable, with serializable fields, because it travels as an Intent extra.
     */
    private int dct;

    /**
     * @param dct delay before the screen closes after close is tapped, ms (server "mDCT")
     */
    public SettingConfig(int dct) {
        this.dct = dct;
    }

    public int getDCT() {
        return dct;
    }
}
