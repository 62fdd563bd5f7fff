package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import funny.voice.changer.celebrity.alient.lovely.call.recorder.ApplicationEx;

import java.util.List;

/**
 * Screen and device facts; the methods without a Context use the application.
 */
public class ScreenUtils {

    public static int getScreenWidth() {
        return getScreenWidth(ApplicationEx.getInstance());
    }

    public static int getScreenHeight() {
        return getScreenHeight(ApplicationEx.getInstance());
    }

    /**
     * Size comes from getMetrics, which may exclude system decoration and so be smaller than the
     * physical panel.
     */
    public static int getScreenWidth(Context context){
        // Takes the WindowManager from the given context; the no-argument overloads pass the
        // application.
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    public static int getScreenHeight(Context context){
        //获取WindowManager
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

        //获取屏幕的宽和高
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    /**
     * A missing platform dimen gives 0 instead of throwing, so callers must accept 0 as a height.
     */
    public static int getStatusBarHeight() {
        Resources res = ApplicationEx.getInstance().getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /**
     * This reads only the framework's configured default; a missing resource counts as no
     * navigation bar.
     */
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
        // Formatter picks the unit and rounds for display, so the string is not meant to be parsed
        // back.
        return Formatter.formatFileSize(context, info.totalMem);
    }

    /**
     * True when the activity of this class is at the top of the app's front task.
     */
    public static boolean isForeground(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the front task is asked for; newer Android versions report only the caller's own
        // tasks here.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        // An empty or null list, or a null topActivity, gives false. The name must be fully
        // qualified to match getClassName.
        return tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null
                && className.equals(tasks.get(0).topActivity.getClassName());
    }
}
