/*
 * Starts another app from a package name and reports whether the start succeeded. Both launch
 * overloads end in the string version. It sends the calendar package to openCalendar and every
 * other package to its launch intent, and any exception becomes false.
 */
package unnamed;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

public class AppLauncher {
    public static boolean launch(Context context, AppInfo appInfo) {
        return launch(context, appInfo.getPackageName());
    }

    public static boolean launch(Context context, String pkgName) {
        // A null context returns false before anything is tried.
        if (context == null) {
            return false;
        }

        boolean result = true;
        try {
            if (TextUtils.equals(pkgName, "com.android.calendar")) {
                result = openCalendar(context);
            } else {
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            // ignore
            result = false;
        }

        return result;
    }

    /**
     * Builds CalendarContract.CONTENT_URI plus /time/<current millis> and views it, so the
     * calendar opens at the present moment; NEW_TASK is added because the context may not be an
     * Activity.
     */
    private static boolean openCalendar(Context context) {
        boolean result = true;
        try {
            Uri.Builder builder = CalendarContract.CONTENT_URI.buildUpon();
            builder.appendPath("time");
            ContentUris.appendId(builder, System.currentTimeMillis());

            Intent intent = new Intent(Intent.ACTION_VIEW)
                    .setData(builder.build()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            result = false;
        }
        return result;
    }
}
