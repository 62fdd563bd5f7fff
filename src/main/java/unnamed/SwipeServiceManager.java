package unnamed;

import android.content.Context;
import android.content.Intent;

import com.android.easyswipe.service.SwipeService;

/**
 * Starts and stops SwipeService after the "swipe_toogle" flag EasySwipeController writes.
 */
public class SwipeServiceManager {
    private static final SwipeServiceManager instance = new SwipeServiceManager();

    public static SwipeServiceManager getInstance() {
        return instance;
    }

    public boolean easySwipeEnabled() {
        // The key must match what EasySwipeController writes, spelling included; off by default.
        return PreferenceStore.getBoolean("swipe_toogle", false);
    }

    /**
     * The handle is an overlay, so the service starts only with the overlay permission.
     */
    public void startServiceIfNeed() {
        Context context = EasySwipeController.getInstance().getContext();
        if (easySwipeEnabled() && OverlayUtils.canDrawOverlays(context)) {
            // startService on an already running service does not start a second one.
            context.startService(new Intent(context, SwipeService.class));
        }
    }

    public void restartServiceIfNeed() {
        // Stops first, so the service comes back fresh, and only if the flag and overlay
        // permission still allow it.
        stopService(true);
    }

    public void stopService(boolean restart) {
        Context context = EasySwipeController.getInstance().getContext();
        // Stopping a service that is not running is harmless.
        context.stopService(new Intent(context, SwipeService.class));
        if (restart) {
            startServiceIfNeed();
        }
    }
}
