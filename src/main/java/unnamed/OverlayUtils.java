package unnamed;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Permission to draw over other apps: granted at install time before API 23.
 */
public class OverlayUtils {

    public static boolean canDrawOverlays(Context context) {
        // Settings.canDrawOverlays exists only from API 23, which is why the version test comes
        // first.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public static boolean checkFloatWindowPermission(Context context) {
        // Same check as canDrawOverlays under another name.
        return canDrawOverlays(context);
    }
}
