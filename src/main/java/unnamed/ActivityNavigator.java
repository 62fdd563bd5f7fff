/*
 * Static helpers that each build an explicit Intent for one screen, attach extras under fixed
 * string keys, and start it from the given Context, so these keys must match what the target
 * activities read. Some launches are wrapped in try/catch and only print the stack trace, so a
 * failed launch returns quietly instead of throwing. toPlayActivity and toVideoRecordActivity cast
 * the context to Activity to set the fab_in/fab_out transition, so they need an Activity context.
 * toSystemMediaFile starts a picker for a result, and the calling Activity's onActivityResult must
 * check the request codes 1001 and 1002.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import kotlin.Unit;

import funny.voice.changer.celebrity.alient.lovely.call.recorder.R;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.activity.MagicVoiceActivity;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.activity.MainActivity;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.activity.OpenMediaFileActivity;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.activity.PlayActivity;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.activity.Record2Activity;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.activity.SaveResultActivity;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.activity.SavedMediaActivity;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.activity.SelectMediaFileActivity;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.activity.SettingActivity;

/**
 * Activity跳转,从一个Activity跳转到另外一个Activity
 *
 *
 */
public class ActivityNavigator {
    
    /**
     * @param context source activity
     */
    public static void toMagicVoiceActivity(Context context, String path) {
        // Same as the three-argument overload with fromShortcut set to false.
        toMagicVoiceActivity(context, path, false);
    }

    public static void toMagicVoiceActivity(Context context, String path, boolean fromShortcut) {
        Intent intent = new Intent(context, MagicVoiceActivity.class);
        intent.putExtra("CURRENT_AUDIO_RECORD_PATH", path);
        intent.putExtra("FROM_SHORTCUT", fromShortcut);
        context.startActivity(intent);
    }

    /**
     * Goes through ActivityNavigator2 with both flags false and a no-op callback that returns
     * Unit.INSTANCE, as a Kotlin function type requires.
     */
    public static void toMagicVoiceActivity(Context context, String path, View view) {
        // The recorder's .pcm is converted to .wav on the way.
        ActivityNavigator2.INSTANCE.toMagicVoiceActivity(context, path, false, false, () -> Unit.INSTANCE);
    }
    
    /**
     * Any exception from building or starting the Intent, such as an unregistered activity, is
     * printed and swallowed, so the caller carries on.
     */
    public static void toSaveResultActivity(Context context, String savePath, int effectId, boolean fromShortcut) {
        try {
            Intent intent = new Intent(context, SaveResultActivity.class);
            intent.putExtra("saved_path", savePath);
            intent.putExtra("magic_id", effectId);
            intent.putExtra("FROM_SHORTCUT", fromShortcut);
            context.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Same as the overload above, but also passes the icon resource id under "res_id".
     */
    public static void toSaveResultActivity(Context context, String savePath, int effectId, int iconId, boolean fromShortcut) {
        try {
            Intent intent = new Intent(context, SaveResultActivity.class);
            intent.putExtra("saved_path", savePath);
            intent.putExtra("magic_id", effectId);
            intent.putExtra("res_id", iconId);
            intent.putExtra("FROM_SHORTCUT", fromShortcut);
            context.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public static void toPlayActivity(Context context, String path) {
        try {
            Intent intent = new Intent(context, PlayActivity.class);
            intent.putExtra("URL", path);
            // The Activity cast runs after the screen has already started, so a non-Activity
            // context throws ClassCastException inside the try, which is printed.
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.fab_in,R.anim.fab_out);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public static void toMain(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }
    
    public static void toSavedMediaActivity(Context context) {
        Intent intent = new Intent(context, SavedMediaActivity.class);
        context.startActivity(intent);
    }
    
    /**
     * Passes the caller's flag as "isFromRecord" so the saved-media screen can tell how it was
     * reached.
     */
    public static void toSavedMediaActivity(Context context, boolean isfromrecord) {
        Intent intent = new Intent(context, SavedMediaActivity.class);
        intent.putExtra("isFromRecord", isfromrecord);
        context.startActivity(intent);
    }
    
    /**
     * This no-argument overload opens SelectMediaFileActivity, while the overload that takes a
     * filetype opens OpenMediaFileActivity.
     */
    public static void toOpenMediaFileActivity(Context context) {
        Intent intent = new Intent(context, SelectMediaFileActivity.class);
        context.startActivity(intent);
    }
    
    /**
     * Forwards unchanged to the filetype overload, which launches OpenMediaFileActivity.
     */
    public static void toSelectMediaActivity(Context context, String filetype) {
        toOpenMediaFileActivity(context, filetype);
    }
    
    public static void toOpenMediaFileActivity(Context context, String filetype) {
        Intent intent = new Intent(context, OpenMediaFileActivity.class);
        intent.putExtra("filetype", filetype);
        context.startActivity(intent);
    }
    
    // 调用文件选择软件来选择文件
    public static void toSystemMediaFile(Activity appCompatActivity, String type) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(type);
        // CATEGORY_OPENABLE limits the picker to content that can be opened as a stream.
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        // video requests use code 1002, everything else 1001
        int r = !"audio/*".equals(type) && "video/*".equals(type) ? 1002 : 1001;
        appCompatActivity.startActivityForResult(intent, r);
    }
    
    /**
     * Not wrapped in try/catch, so a non-Activity context throws ClassCastException to the caller
     * after Record2Activity has started.
     */
    public static void toVideoRecordActivity(Context context) {
        Intent intent = new Intent(context, Record2Activity.class);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.fab_in,R.anim.fab_out);
    }
    
    public static void toSettingActivity(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        // NEW_TASK lets this start from a non-Activity context, such as the application, which
        // Android otherwise rejects with an exception.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    
}
