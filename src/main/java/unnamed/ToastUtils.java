package unnamed;

import android.content.Context;
import android.widget.Toast;

/**
 * One Toast is shared by all calls, so a new message replaces the visible one instead of queuing
 * behind it.
 */
public class ToastUtils {
    private static Toast toast;
    /**
     * Method for displaying Toast messages
     * @param context
     *    - the context of the activity which calls this method
     * @param id
     *    - the Resource ID of the message which should appeare on the Toast message
     */
    public static void showToast(final Context context, final int id) {
        // Posted to the UI thread, so this can be called from any thread.
        TaskRunner.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The toast is built with the first caller's context. Contexts passed later are
                // ignored.
                if (toast ==null){
                    toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
                }
                toast.setText(id);
                toast.show();
            }
        });
    }

    /**
     *  @param context
     *    - the context of the activity which calls this method
     * @param msg
     *    - the message which should appeare on the Toast message
     */
    public static void showToast(final Context context, final String msg) {
        try {
            TaskRunner.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (toast == null) {
                        toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
                    }
                    toast.setText(msg);
                    toast.show();
                }
            });
        } catch (Exception e) {
            LogUtils.e("ccooler","makeSnackbar exception: "+e.getMessage());
        }

    }

    public static void showToast(final Context context, final String msg, final int duration) {
        TaskRunner.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The duration applies only if this call creates the shared toast. Otherwise the
                // existing toast's duration is kept.
                if (toast ==null){
                    toast = Toast.makeText(context, "", duration);
                }
                toast.setText(msg);
                toast.show();
            }
        });
    }
}
