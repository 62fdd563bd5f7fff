package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Told when SettingExternalActivity shows and hides; onShow hands it the ad slot to fill.
 */
public interface ExternalCallback {
    void beforeHide(int dct, SettingsManager.SettingType type, int source);

    void onHide(SettingsManager.SettingType type, int source);

    void onShow(SettingsManager.SettingType type, View root, Activity activity, FrameLayout adRoot);
}
