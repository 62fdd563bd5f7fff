package unnamed;

import android.content.Context;
import android.os.Process;

public class ProcessUtils {

    /**
     * The main process is the one named after the package.
     */
    public static boolean isMainProcess(Context context) {
        // A process declared with its own android:process name differs from the package name, so
        // it returns false.
        return context.getPackageName().equals(AppSystemUtils.getProcessName(context, Process.myPid()));
    }
}
