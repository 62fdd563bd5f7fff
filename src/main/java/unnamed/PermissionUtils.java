package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import funny.voice.changer.celebrity.alient.lovely.call.recorder.ApplicationEx;

/**
 * Permission groups the screens request, and the server settings (pref_is_need_request_*) that
 * say whether the phone and overlay permissions are asked for at all.
 */
public class PermissionUtils {
    public static final String[] PERMISSION_GROUP_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * This is the same array object as PERMISSION_GROUP_STORAGE, so writing an element through
     * either name changes both.
     */
    public static final String[] STORAGE_PERMISSIONS = PERMISSION_GROUP_STORAGE;
    /**
     * The camera group also asks for RECORD_AUDIO.
     */
    public static final String[] PERMISSION_GROUP_CAMERA = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    public static final String[] PERMISSION_GROUP_RECORD_AUDIO_AND_CALL_PHONE = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CALL_PHONE};
    /**
     * This is the same array object as PERMISSION_GROUP_RECORD_AUDIO_AND_CALL_PHONE.
     */
    public static final String[] PERMISSION_RECORD_AUDIO_AND_CALL_PHONE = PERMISSION_GROUP_RECORD_AUDIO_AND_CALL_PHONE;
    public static final String[] PERMISSION_GROUP_PHONE = {Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE};

    /**
     * "permission_overlay" stands for drawing over other apps; any other value is a runtime permission.
     */
    public static boolean hasPermission(Context context, String permission) {
        // The overlay check goes through OverlayUtils because it is not a runtime permission.
        if ("permission_overlay".equals(permission)) {
            return OverlayUtils.canDrawOverlays(context);
        }
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasPermissions(Context context, String[] permissions) {
        // An empty array returns true.
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNeedRequestPhonePermission() {
        // Only 1 means yes; a missing key or any other number means the permission is not asked
        // for.
        return serverPrefs().getInt("pref_is_need_request_phone_permission", 0) == 1;
    }

    public static boolean isNeedRequestOverlayPermission() {
        return serverPrefs().getInt("pref_is_need_request_overlay_permission", 0) == 1;
    }

    /**
     * The server gives the interval in days (default 1); returned in ms.
     */
    public static long getRequestPhoneAndOverlayPermissionIntervalTime() {
        // days * 86,400 is int arithmetic, and the final 1000L makes the product long; e.g. 3 days
        // gives 259,200,000 ms.
        return serverPrefs().getInt("pref_request_phone_and_overlay_permission_interval_day", 1) * 24 * 60 * 60 * 1000L;
    }

    /**
     * True when the phone permission is to be asked for now: the server wants it and the last
     * request (saved by the callers as last_phone_permission_request_time) is older than the interval.
     */
    public static boolean isRequestPhonePermission(Context context) {
        // 0 when the permission was never asked for, so the first check passes as soon as the
        // server enables it.
        long last = ApplicationEx.getInstance().getDatePreference().getLong("last_phone_permission_request_time", 0);
        return isNeedRequestPhonePermission() && System.currentTimeMillis() - last > getRequestPhoneAndOverlayPermissionIntervalTime();
    }

    /**
     * Ringtones need WRITE_SETTINGS; when it is missing the system page to grant it is opened and
     * false returned.
     */
    public static boolean canWriteAndSet(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(activity)) {
            return true;
        }
        // The "package:" uri opens this app's own page of the write-settings screen.
        activity.startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + activity.getPackageName())));
        return false;
    }

    private static SharedPreferences serverPrefs() {
        return ApplicationEx.getInstance().getGlobalADPreference();
    }
}
