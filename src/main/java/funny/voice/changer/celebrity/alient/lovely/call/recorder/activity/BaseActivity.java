package funny.voice.changer.celebrity.alient.lovely.call.recorder.activity;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.util.HashMap;

/**
 * Base of the app's screens: content view from getLayoutRootId(), status bar set up by
 * translucentStatusBar(), and runtime and special permissions reported through
 * onPermissionGranted / onPermissionNotGranted with the request code.
 */
public abstract class BaseActivity extends AppCompatActivity {
    private HashMap<Integer, View> _$_findViewCache;

    protected abstract int getLayoutRootId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutRootId());
        translucentStatusBar();
    }

    protected void translucentStatusBar() {
    }

    public void requestPermission(String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    /**
     * "permission_overlay" asks for drawing over other apps (1712), "permission_notification_policy_acCess"
     * for Do Not Disturb access (1713); the system settings screen answers in onActivityResult.
     */
    public void requestSpecialPermission(String key) {
        if ("permission_overlay".equals(key)) {
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName())), 1712);
        } else if ("permission_notification_policy_acCess".equals(key)) {
            startActivityForResult(new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS), 1713);
        }
    }

    public void onPermissionGranted(int requestCode) {
    }

    public void onPermissionNotGranted(int requestCode) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            onPermissionGranted(requestCode);
        } else {
            onPermissionNotGranted(requestCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean granted;
        if (requestCode == 1712) {
            granted = Settings.canDrawOverlays(this);
        } else if (requestCode == 1713) {
            granted = ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).isNotificationPolicyAccessGranted();
        } else {
            return;
        }
        if (granted) {
            onPermissionGranted(requestCode);
        } else {
            onPermissionNotGranted(requestCode);
        }
    }

    public View _$_findCachedViewById(int id) {
        if (_$_findViewCache == null) {
            _$_findViewCache = new HashMap<>();
        }
        View view = _$_findViewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            _$_findViewCache.put(id, view);
        }
        return view;
    }
}
