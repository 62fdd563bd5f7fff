package unnamed;

import android.text.TextUtils;

public class RomUtils {

    /**
     * MIUI sets the system property ro.miui.ui.version.name; other ROMs leave it empty.
     */
    public static boolean isMiui() {
        // SystemProperties is not public API, so it is reached by reflection; any failure there,
        // such as a missing class or method, counts as not MIUI.
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            String version = (String) systemProperties.getMethod("get", String.class).invoke(null, "ro.miui.ui.version.name");
            return !TextUtils.isEmpty(version);
        } catch (Exception e) {
            return false;
        }
    }
}
