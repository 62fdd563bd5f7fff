package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.format.Formatter;

import funny.voice.changer.celebrity.alient.lovely.call.recorder.ApplicationEx;

import java.util.List;

/**
 * Screen and device facts; the methods without a Context use the application.
 */
public class ScreenUtils {

    public static int getScreenWidth() {
        return ScreenUtils2.getScreenWidth(ApplicationEx.getInstance());
    }

    public static int getScreenHeight() {
        return ScreenUtils2.getScreenHeight(ApplicationEx.getInstance());
    }

    public static int getStatusBarHeight() {
        Resources res = ApplicationEx.getInstance().getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static boolean checkDeviceHasNavigationBar(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && res.getBoolean(id);
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Total RAM, e.g. "3.72 GB".
     */
    public static String getTotalMem() {
        Context context = ApplicationEx.getInstance();
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return Formatter.formatFileSize(context, info.totalMem);
    }

    /**
     * True when the activity of this class is at the top of the app's front task.
     */
    public static boolean isForeground(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        return tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null
                && className.equals(tasks.get(0).topActivity.getClassName());
    }
}
