package unnamed;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log used across the app.
 */
public class LogUtils {

    /**
     * d and debug both log at debug level; log uses info; error writes the full stack trace under
     * the tag LogUtils.
     */
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(Throwable e) {
        Log.e("LogUtils", Log.getStackTraceString(e));
    }
}
