/*
 * Does its work without showing anything. It shrinks its own window to one pixel in the top-left
 * corner, and on Android O and later it schedules the local and remote jobs through AppSystemUtils
 * using the application context. It then finishes within onCreate. finish is overridden to drop
 * the exit animation, so neither the launch nor the close is seen.
 */
package funny.voice.changer.celebrity.alient.lovely.call.recorder.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import unnamed.AppSystemUtils;
import unnamed.LogUtils;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * TransferActivity  任务调度
 */


public final class TransferActivity extends  Activity {
    private static final String fromSelfExtra;
    private static final String fromOtherExtra;
    private static String logTag = "zzJobService";
    public static final TransferActivity.Companion Companion;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d(logTag, "onCreate: transfer Activity");

        Window window = this.getWindow();
        window.setGravity(Gravity.START | Gravity.TOP);  //设置窗口的位置在左上角
        WindowManager.LayoutParams attributes = window.getAttributes();
        // A 1x1 window at x=0, y=0 keeps the activity from covering the screen during its brief
        // life.
        attributes.height = 1;
        attributes.width = attributes.height;
        attributes.y = 0;
        attributes.x = attributes.y;
        // Below API 26 no job is scheduled, and the activity only opens and closes.
        if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.O) {
            AppSystemUtils.scheduleJob(this.getApplicationContext());
            LogUtils.d("zzJobService",  "TransferActivity jobLocalService startService: ");
            AppSystemUtils.scheduleRemoteJob(this.getApplicationContext());
            LogUtils.d("zzJobService",  "TransferActivity jobRemoteService startService: ");
        }
        this.finish();
        LogUtils.d("zzJobService", "onCreate: transfer Activity finish.");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.d(logTag, "onDestroy: transfer Activity");
    }

    @Override
    public void finish() {
        super.finish();
        // Zero animation resources after super.finish remove the closing transition.
        this.overridePendingTransition(0, 0);
    }



    static {
        fromSelfExtra = "com.TransferActivity.FROM_SELF";
        fromOtherExtra = "com.TransferActivity.FROM_OTHER";
        logTag = "zzJobService";
        Companion = new TransferActivity.Companion((DefaultConstructorMarker)null);
    }

    /**
     * Companion with no members, created once in the static block.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
