package unnamed;

import android.app.Application;
import android.content.Context;

import funny.voice.changer.celebrity.alient.lovely.call.recorder.ApplicationEx;

/**
 * The app's entry to the easy swipe: instance calls over EasySwipeController.
 */
public class EasySwipeManager {
    /**
     * Created eagerly when the class loads; it has no fields of its own.
     */
    private static final EasySwipeManager instance = new EasySwipeManager();

    public static EasySwipeManager getInstance() {
        return instance;
    }

    public void initEasySwipe(Application application) {
        EasySwipeController.getInstance().init(application);
    }

    public boolean isEasySwipeOn() {
        return EasySwipeController.isEasySwipeOn();
    }

    public void enableEasySwipe() {
        // context() stays null until initEasySwipe has run, so initEasySwipe must come first.
        EasySwipeController.enableEasySwipe(context());
    }

    public void disableEasySwipe() {
        EasySwipeController.disableEasySwipe(context());
    }

    public void restartEasySwipe() {
        EasySwipeController.restartEasySwipe(context());
    }

    /**
     * Same rule as HomeFragment: a user disable wins, otherwise a user enable or the server
     * toggle (1) turns the swipe on.
     */
    public void checkSwipeService() {
        boolean disabledByUser = ApplicationEx.getInstance().getGlobalSettingPreference().getBoolean("swipe_disable_by_user", false);
        boolean enabledByUser = ApplicationEx.getInstance().getGlobalSettingPreference().getBoolean("swipe_enable_by_user", false);
        // Only the value 1 turns the swipe on; 0, the default, or any other value leaves the
        // choice to the user flags.
        int toggleByServer = ApplicationEx.getInstance().getGlobalADPreference().getInt("pref_swipe_toogle_by_server", 0);
        // This only ever enables. When the condition fails, a running swipe is left as it is.
        if (!disabledByUser && (enabledByUser || toggleByServer == 1)) {
            enableEasySwipe();
        }
    }

    private Context context() {
        return EasySwipeController.getInstance().getContext();
    }
}
