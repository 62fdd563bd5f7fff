/*
 * Starts a Flurry analytics session on every broadcast it receives. For
 * ACTION_CLOSE_SYSTEM_DIALOGS it then tells a home-key press from a recent-apps press by the
 * "reason" extra.
 */
package funny.voice.changer.celebrity.alient.lovely.call.recorder.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.flurry.android.FlurryAgent;

import funny.voice.changer.celebrity.alient.lovely.call.recorder.ApplicationEx;

public class HomeKeyEventReceiver extends BroadcastReceiver {

    String SYSTEM_REASON = "reason";
    String SYSTEM_TAG = "homekey";
    String SYSTEM_RECENT = "recentapps";

    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();

        // The session starts before the action check, so it runs for any action delivered here.
        FlurryAgent.onStartSession(ApplicationEx.getInstance());
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
            String reason = intent.getStringExtra(SYSTEM_REASON);
            // TextUtils.equals accepts a null reason, which then matches neither tag.
            if (TextUtils.equals(reason, SYSTEM_TAG)) {
                //Home键
            } else if (TextUtils.equals(reason, SYSTEM_RECENT)) {
                //长按Home键 or 多任务键 recent apps
            }
        }
    }
}
