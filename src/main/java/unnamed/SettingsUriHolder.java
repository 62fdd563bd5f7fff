package unnamed;

import android.net.Uri;

import com.android.easyswipe.SwipefreeProvider;

/**
 * The settings row SwipefreeProvider answers and EasySwipeController observes.
 */
public class SettingsUriHolder {
    /**
     * Built from the provider's own AUTHORITY, so the URI and the provider stay in step.
     */
    public static final Uri URI = Uri.parse("content://" + SwipefreeProvider.AUTHORITY + "/settings");
}
