/*
 * Takes one audio file, either named by a VIEW or SEND intent or chosen in the system media
 * picker, checks it and hands it on. onCreate reads the extras and tries the intent's path through
 * openFile. If that does not settle things, it opens the picker when storage access is already
 * granted, or requests that access under code 206 so that onPermissionGranted opens the picker. A
 * picked file comes back through onActivityResult, which repeats the path, extension and size
 * checks. Paths from both routes pass through resolveSharedPath. fromShortcut makes back presses
 * and cancelled picks return to the main screen.
 */
package funny.voice.changer.celebrity.alient.lovely.call.recorder.activity

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import funny.voice.changer.celebrity.alient.lovely.call.recorder.R
import funny.voice.changer.celebrity.alient.lovely.call.recorder.view.ActionBar
import java.io.File
import java.io.IOException
import unnamed.ActivityNavigator
import unnamed.ActivityNavigator2
import unnamed.AppSystemUtils
import unnamed.LogUtils
import unnamed.PermissionUtils
import unnamed.ScreenUtils
import unnamed.ToastUtils
import unnamed.UriUtils

class OpenMediaFileActivity : BaseActivity() {

    /**
     * Read from the FROM_SHORTCUT extra. When true, the back button, the action bar back arrow and
     * a cancelled pick all start the main screen before this activity closes.
     */
    private var fromShortcut = false
    /**
     * MIME filter passed to the system picker, replaced by the "filetype" extra when that extra is
     * present.
     */
    private var fileType = "audio/*"

    /**
     * On KitKat and later, inserts a view as tall as the status bar at index 0 of layout_root so
     * the content starts below the translucent bar. The cast fails if layout_root is not a
     * LinearLayout.
     */
    override fun translucentStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val statusBarView = View(this)
            val lp = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ScreenUtils.getStatusBarHeight()
            )
            statusBarView.layoutParams = lp
            statusBarView.setBackgroundColor(resources.getColor(R.color.color_thrid_transparent))
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            val mContainerView = findViewById<View>(R.id.layout_root) as LinearLayout
            mContainerView.addView(statusBarView, 0)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AppSystemUtils.translucentStatusBar(this, true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        fromShortcut = intent.getBooleanExtra("FROM_SHORTCUT", false)
        if (intent.getStringExtra("filetype") != null)
            fileType = intent.getStringExtra("filetype")!!

        val action = intent.action
        // The picker opens (once storage is granted) unless a VIEW or SEND intent names the file.
        var openPicker = false
        if (action != null) {
            when (action) {
                Intent.ACTION_VIEW -> {
                    if (intent.data != null) {
                        // A content:// address is resolved like the picker's; file:// gives its
                        // decoded path.
                        val path = UriUtils.getPathForUri(this, intent.data!!)
                        // When openFile returns false, openPicker stays false, so the code below
                        // sets the back listener or requests storage access but does not open the
                        // picker directly.
                        if (openFile(path))
                            return
                    } else openPicker = true
                }
                Intent.ACTION_SEND -> {
                    val data = intent.clipData
                    if (data.itemCount > 0) {
                        val item = intent.clipData.getItemAt(0)
                        val path = UriUtils.getPathForUri(this, item.uri)
                        if (openFile(path))
                            return
                    } else {
                        finish()
                        ToastUtils.showToast(this, R.string.file_format_error)
                    }
                }
                else -> {
                    openPicker = true
                }
            }
        } else {
            openPicker = true
        }

        // The permission check runs after the intent branch. The back listener is only attached
        // when access is already held.
        if (PermissionUtils.hasPermissions(this, PermissionUtils.PERMISSION_GROUP_STORAGE)) {
            setupBackListener()
            if (openPicker) ActivityNavigator.toSystemMediaFile(this, fileType)
        } else
            requestPermission(PermissionUtils.PERMISSION_GROUP_STORAGE, 206)
    }

    /**
     * @return true-停止往下进行，false--不再需要执行该方法，继续执行下去
     */
    private fun openFile(path: String?): Boolean {
        // Any rejection here toasts and finishes, and the true return stops onCreate.
        if (path == null || path.isEmpty()) {
            ToastUtils.showToast(this, getString(R.string.file_format_error))
            finish()
            return true
        }

        // A null result means the path lies inside the app's own data directory or could not be
        // canonicalised.
        val filePath = resolveSharedPath(path)
        if (filePath == null) {
            ToastUtils.showToast(this, getString(R.string.file_format_error))
            finish()
            return true
        }

        // The extension test only accepts all-lowercase or all-uppercase endings, so "a.mp3" and
        // "a.WAV" pass while "a.Mp3" is rejected.
        if (filePath.isNotEmpty() && (!filePath.endsWith(".mp3") && !filePath.endsWith(".MP3") && !filePath.endsWith(
                ".wav"
            ) && !filePath.endsWith(".WAV"))
        ) {
            ToastUtils.showToast(this, getString(R.string.file_format_error))
            finish()
            return true
        }
        val file = File(filePath)
        if (file.exists()) {
            LogUtils.d(TAG, "onActivityResult fileSize:" + file.length())
            // 文件最大 8MB
            if (file.exists() && file.length() <= 8388608L) {
                // The limit is 8 × 1024 × 1024 = 8388608 bytes, so an 8388608-byte file is
                // accepted and 8388609 bytes is refused.
                ActivityNavigator2.toMagicSelectActivity(this, filePath, fromShortcut)
                finish()
            } else {
                finish()
                ToastUtils.showToast(this, getString(R.string.select_sound_file_error_tip2))
            }
            // true is returned both when the file was forwarded and when it was too large;
            // finish() has already run in both cases.
            return true
        }
        // A missing file shows a toast but does not finish. The false return lets onCreate go on
        // to the permission step.
        ToastUtils.showToast(this, getString(R.string.file_format_error))
        return false
    }

    /**
     * Canonicalises the path, which resolves "..", and returns null for the data directory itself,
     * for anything under it, or on IOException. With dataDir "/d/app": "/sdcard/x/../a.mp3" gives
     * "/sdcard/a.mp3", "/d/app/files/a.mp3" gives null, and "/d/app2/a.mp3" passes because the
     * prefix test includes the separator.
     */
    private fun resolveSharedPath(path: String): String? {
        return try {
            val canonical = File(path).canonicalPath
            val dataDir = File(applicationInfo.dataDir).canonicalPath
            if (canonical == dataDir || canonical.startsWith(dataDir + File.separator)) null else canonical
        } catch (e: IOException) {
            null
        }
    }

    override fun onPermissionGranted(requestCode: Int) {
        super.onPermissionGranted(requestCode)
        // Only code 206, the storage request made in onCreate, opens the picker. This call does
        // not look at whether onCreate wanted a picker.
        if (requestCode == 206)
            ActivityNavigator.toSystemMediaFile(this, fileType)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            var uri = data?.data
            if (uri == null) {
                ToastUtils.showToast(this, getString(R.string.file_format_error))
                finish()
                return
            } else {
                // A null value covers both a URI that maps to no path and a path that
                // resolveSharedPath rejects.
                val path = UriUtils.getPathForUri(this, uri)?.let { resolveSharedPath(it) }

                // Only an audio pick (1001) must be .mp3/.wav; a video (1002) goes to playback.
                if (path == null || path.isEmpty()) {
                    ToastUtils.showToast(this, getString(R.string.file_format_error))
                    finish()
                    return
                } else if (requestCode == 1001 && path.isNotEmpty() && (!path.endsWith(".mp3") && !path.endsWith(".MP3") &&
                            !path.endsWith(".wav") && !path.endsWith(".WAV"))
                ) {
                    ToastUtils.showToast(this, getString(R.string.file_format_error))
                    finish()
                    return
                } else {
                    if (!TextUtils.isEmpty(path)) {
                        val file = File(path!!)
                        if (file.exists()) {
                            LogUtils.d(TAG, "onActivityResult fileSize:" + file.length())
                        }
                        // 文件最大 8MB
                        if (file.exists() && file.length() <= 8388608L) {
                            // An audio pick finishes this activity. A video pick starts playback
                            // without finishing, so this screen stays under the player.
                            if (requestCode == 1001) {
                                ActivityNavigator2.toMagicSelectActivity(
                                    this@OpenMediaFileActivity,
                                    path,
                                    fromShortcut
                                )
                                finish()
                            } else if (requestCode == 1002) {
                                ActivityNavigator2.toPlayActivity(this@OpenMediaFileActivity, path)
                            }
                        } else {
                            // Unlike openFile, an oversized or missing file reopens the picker so
                            // the user can choose again, instead of closing.
                            ActivityNavigator.toSystemMediaFile(this, fileType)
                            ToastUtils.showToast(
                                this,
                                getString(R.string.select_sound_file_error_tip2)
                            )
                        }
                    } else {
                        ActivityNavigator.toSystemMediaFile(this, fileType)
                        ToastUtils.showToast(this, getString(R.string.select_sound_file_error_tip))
                    }
                }
            }
        } else {
            // Any result other than RESULT_OK, such as a cancelled picker, closes this activity.
            if (fromShortcut)
                ActivityNavigator.toMain(this)
            finish()
        }
    }

    private fun setupBackListener() {
        // The safe call skips attaching the listener when the layout has no actionbar view.
        val actionBar = findViewById<ActionBar>(R.id.actionbar)
        actionBar?.setOnBackClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // toMain is started before finish closes this activity, so the shortcut flow
                // lands on the main screen.
                if (fromShortcut)
                    ActivityNavigator.toMain(this@OpenMediaFileActivity)
                finish()
            }
        })
    }

    override fun onBackPressed() {
        // The main screen is started before super.onBackPressed finishes this activity.
        if (fromShortcut)
            ActivityNavigator.toMain(this)
        super.onBackPressed()
    }

    override fun getLayoutRootId(): Int {
        return R.layout.activity_open_sound
    }

    companion object {
        private const val TAG = "OpenMediaFileActivity"
    }
}
