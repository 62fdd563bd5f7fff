package funny.voice.changer.celebrity.alient.lovely.call.recorder.activity

import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

/**
 * Base of the app's screens: content view from getLayoutRootId(), status bar set up by
 * translucentStatusBar(), and runtime and special permissions reported through
 * onPermissionGranted / onPermissionNotGranted with the request code. Written in Kotlin so that
 * the synthetic-view cache (_$_findCachedViewById) is generated here for the Java subclasses too.
 */
abstract class BaseActivity : AppCompatActivity() {

    protected abstract fun getLayoutRootId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content view is set before translucentStatusBar, so overrides can find and change
        // views of the layout.
        setContentView(getLayoutRootId())
        translucentStatusBar()
    }

    /**
     * Does nothing by default; subclasses adjust the status bar here.
     */
    protected open fun translucentStatusBar() {
    }

    fun requestPermission(permissions: Array<String>, requestCode: Int) {
        ActivityCompat.requestPermissions(this, permissions, requestCode)
    }

    /**
     * "permission_overlay" asks for drawing over other apps (1712), "permission_notification_policy_acCess"
     * for Do Not Disturb access (1713); the system settings screen answers in onActivityResult.
     */
    fun requestSpecialPermission(key: String) {
        if ("permission_overlay" == key) {
            // The "package:" URI opens the overlay page for this app instead of the list of all
            // apps.
            startActivityForResult(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:$packageName")), 1712)
        } else if ("permission_notification_policy_acCess" == key) {
            startActivityForResult(Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS), 1713)
        }
    }

    open fun onPermissionGranted(requestCode: Int) {
    }

    open fun onPermissionNotGranted(requestCode: Int) {
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty result means the request was interrupted; it counts as not granted, as does any
        // single denial.
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            onPermissionGranted(requestCode)
        } else {
            onPermissionNotGranted(requestCode)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The settings screens' result code is not used; the current permission state is read
        // instead. Other request codes return without a callback.
        val granted = when (requestCode) {
            1712 -> Settings.canDrawOverlays(this)
            1713 -> (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).isNotificationPolicyAccessGranted
            else -> return
        }
        if (granted) onPermissionGranted(requestCode) else onPermissionNotGranted(requestCode)
    }
}
