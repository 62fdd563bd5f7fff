package unnamed;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * Checks the app's Do Not Disturb access.
 */
public class NotificationPolicyUtils {

    /**
     * True when the app may change the ringer mode (Do Not Disturb access), which silencing the
     * ring for a call needs. Before Android 6.0 no such access exists, so it is always true.
     */
    public static boolean isHaveNotificationPolicyAccessForAnswerCall(Context context) {
        // isNotificationPolicyAccessGranted exists only from API 23, hence the version check
        // before it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return notificationManager.isNotificationPolicyAccessGranted();
    }
}
