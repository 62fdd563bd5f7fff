/*
 * Runs a camera screen that previews, records a clip to an MP4 file, then replays it on the same
 * surface before passing it on. Surface callbacks open and release the camera; openCamera or
 * restartCamera set up the preview, unlock the camera and call prepareMediaRecorder, so a start
 * can begin at once. startMediaRecorder and stopRecording switch flagRecord, which freezes the
 * orientation listener whose rotationRecord feeds the orientation hint. When the countdown ends
 * the camera is released and preparePlayer loops the file; confirming opens the play screen,
 * discarding reopens the camera. surfaceCreated must set surfaceHolder before any camera, recorder
 * or player setup.
 */
package funny.voice.changer.celebrity.alient.lovely.call.recorder.activity

import android.Manifest
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.PixelFormat
import android.hardware.Camera
import android.media.AudioManager
import android.media.CamcorderProfile
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.OrientationEventListener
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.Chronometer
import android.widget.ImageView
import android.widget.Toast

import androidx.core.app.ActivityCompat

import funny.voice.changer.celebrity.alient.lovely.call.recorder.R
import funny.voice.changer.celebrity.alient.lovely.call.recorder.view.VideoRecordButton

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

import unnamed.ActivityNavigator
import unnamed.TaskRunner
import unnamed.ToastUtils
import unnamed.ScreenUtils
import unnamed.VideoFileUtils

class RecordActivity : BaseActivity(), SurfaceHolder.Callback, View.OnClickListener {
    /**
     * Prepared ahead of each recording and released by stopRecording, so null means the next start
     * must prepare a fresh one.
     */
    private var recorder: MediaRecorder? = null
    /**
     * Set by surfaceCreated and surfaceChanged; preview, recorder and player all draw to it, so it
     * must be set before any of them is configured.
     */
    private lateinit var surfaceHolder: SurfaceHolder
    private var camera: Camera? = null
    private var videoFile: File? = null
    /**
     * 0 means flash off and 1 means torch; clickFlash flips between them and updateFlash stores
     * the value.
     */
    private var flashMode: Int = 0
    /**
     * Computed by calculateDisplayOrientation for the front camera; the back camera preview uses
     * 90 instead.
     */
    private var displayOrientation: Int = 0
    /**
     * Sensor mounting angle copied from the camera info, read by the front camera orientation
     * hint.
     */
    private var cameraOrientation: Int = 0
    /**
     * 0 while the front camera is in use and 1 for the back one, as restartCamera sets it; 0 also
     * hides the flash button.
     */
    private var cameraFacing: Int = 0
    /**
     * True only between a successful recorder start and the next stopRecording; it freezes the
     * orientation listener and gates onPause, onBackPressed and stopRecording.
     */
    internal var flagRecord: Boolean = false
    private var screenWidth: Int = 0
    private var screenHeight: Int = 0
    /**
     * QUALITY_HIGH profile whose frame size was replaced with the chosen optimal size;
     * prepareMediaRecorder copies that size to the recorder.
     */
    private var camcorderProfile: CamcorderProfile? = null
    /**
     * Set once the replay player reports prepared, so onPause and onResume only pause or start a
     * player that can play.
     */
    private var playerPrepared: Boolean = false
    lateinit var orientationEventListener: OrientationEventListener
    /**
     * Value fed to the orientation hint: 90 upright, 0 for the 230 to 310 band, 180 for the 31 to
     * 94 band.
     */
    internal var rotationRecord: Int = 90
    /**
     * Degrees the flash, timer and switch icons are turned to; kept in step with rotationRecord by
     * the orientation listener.
     */
    internal var rotationFlag: Int = 90
    /** The rotationRecord that the prepared recorder's orientation hint was taken from. */
    private var preparedRotation: Int = -1
    /**
     * Holds a camera id; it starts at the CAMERA_FACING_FRONT constant and restartCamera replaces
     * it with the id it opened.
     */
    private var cameraId: Int = Camera.CameraInfo.CAMERA_FACING_FRONT
    /**
     * The starting instance is never given a data source; preparePlayer swaps in a new player for
     * each replay.
     */
    private var mediaPlayer: MediaPlayer = MediaPlayer()

    companion object {
        private var TAG = "RecordActivity"
        private val MAX_DURATION_MS = 120000
        private val COUNTDOWN_MS = 3000
    }

    override fun getLayoutRootId(): Int = R.layout.activity_record

    override fun translucentStatusBar() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupViews()
    }

    /**
     * Ends a running recording so the file is finalized, then turns the back camera's torch off;
     * the camera stays unlocked for the recorder, so it is locked around the parameter change and
     * unlocked again. Errors are printed, not rethrown, so the replay pause below still runs.
     */
    override fun onPause() {
        super.onPause()

        try {
            if (flagRecord) {
                stopRecording()
                if (camera != null && cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    camera?.lock()
                    val parameters = camera!!.parameters
                    updateFlash(parameters, 0, true)
                    camera?.unlock()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (playerPrepared) {
            mediaPlayer.pause()
        }

    }

    /**
     * While recording, back runs the onPause steps to stop the recording and keeps the screen
     * open; a press when idle leaves as usual.
     */
    override fun onBackPressed() {
        if (flagRecord) {
            onPause()
            return
        }
        super.onBackPressed()
    }


    override fun onResume() {
        super.onResume()
        if (playerPrepared) {
            mediaPlayer.start()
        }
    }

    /**
     * Any failure in stop or release is printed, so super.onDestroy still runs.
     */
    override fun onDestroy() {
        try {
            mediaPlayer.stop()
            mediaPlayer.release()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        super.onDestroy()
    }

    /**
     * record_button toggles recording directly; the countdown button drives its own start and stop
     * through the listener set in setupViews.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.record_button -> toggleRecording()
            R.id.swicth_camera -> switchCamera()
            R.id.video_flash_light -> clickFlash()
        }
    }

    /**
     * A preview needs an existing surface, so opening the camera waits for this callback.
     */
    override fun surfaceCreated(holder: SurfaceHolder) {
        surfaceHolder = holder
        openCamera(cameraId, false)
    }

    override fun surfaceChanged(
        holder: SurfaceHolder, format: Int, width: Int,
        height: Int
    ) {
        surfaceHolder = holder
    }

    /**
     * Finalizes any running recording and frees the camera when the surface goes away, since both
     * draw on it.
     */
    override fun surfaceDestroyed(holder: SurfaceHolder) {
        stopRecording()
        releaseCamera()
    }

    private fun setupViews() {
        findViewById<View>(R.id.camera_show_view).setOnClickListener(this)
        findViewById<View>(R.id.video_flash_light).setOnClickListener(this)
        findViewById<View>(R.id.video_time).setOnClickListener(this)
        findViewById<View>(R.id.swicth_camera).setOnClickListener(this)
        findViewById<View>(R.id.record_button).setOnClickListener(this)

        screenWidth = ScreenUtils.getScreenWidth(this)
        screenHeight = ScreenUtils.getScreenHeight(this)

        val cameraShowView = findViewById<View>(R.id.camera_show_view) as SurfaceView
        val holder = cameraShowView.holder
        holder.addCallback(this)
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)
        holder.setFormat(PixelFormat.TRANSPARENT)
        // Keeps the display awake while this surface is shown, which covers long recordings and
        // replay.
        holder.setKeepScreenOn(true)

        setupOrientationListener()

        (findViewById<View>(R.id.mVideoRecordButton) as VideoRecordButton)
            .setOnCountDownOverListener(object : VideoRecordButton.OnCountDownOverListener {
                // flagRecord is still false when the countdown starts, so toggleRecording takes
                // its start branch.
                override fun onCountDownStart() {
                    toggleRecording()
                }

                // Finalizes the file, then releases the camera and replays the clip on the same
                // surface.
                override fun onCountDownOver() {
                    stopRecording()
                    preparePlayer()
                }

                // Cancel codes: 3 leaves the screen, 1 reports a clip that is too short, and 2
                // discards the replay, frees its player and returns to a live preview.
                override fun onCountDownCancel(type: Int) {
                    when (type) {
                        3 -> finish()
                        1 -> ToastUtils.showToast(
                            this@RecordActivity,
                            "video duration is too short"
                        )
                        2 -> {
                            mediaPlayer.stop()
                            mediaPlayer.release()
                            playerPrepared = false
                            // Reopening also prepares a recorder into a newly created file, so the
                            // next recording does not write over the discarded clip.
                            openCamera(cameraId, false)
                            showIdleState()
                        }
                    }
                }

                // Hands the recorded file's path to the play screen; the path is null if no file
                // was ever created.
                override fun onVideoConfirm() {
                    ActivityNavigator.toPlayActivity(this@RecordActivity, videoFile?.absolutePath)
                    finish()
                }
            })
    }

    /**
     * Hides the controls that must not change mid-recording and swaps in the stop icon.
     */
    private fun showRecordingState() {
        findViewById<View>(R.id.video_time).visibility = View.VISIBLE
        findViewById<View>(R.id.swicth_camera).visibility = View.GONE
        findViewById<View>(R.id.video_flash_light).visibility = View.GONE
        (findViewById<View>(R.id.record_button) as ImageView).setImageResource(R.drawable.stop_record)
    }

    /**
     * Start and stop run inside TaskRunner.run, and view updates are posted back with
     * TaskRunner.runOnUiThread. The recording state appears only after the recorder has actually
     * started; a failed start leaves the idle views, and showError resets the button.
     */
    private fun toggleRecording() {
        TaskRunner.run {
            if (!flagRecord) {
                if (startMediaRecorder()) {
                    TaskRunner.runOnUiThread {
                        showRecordingState()
                        (findViewById<View>(R.id.video_time) as Chronometer).base =
                            SystemClock.elapsedRealtime()
                        (findViewById<View>(R.id.video_time) as Chronometer).start()
                    }
                }
            } else {
                stopRecording()
            }
        }
    }

    /**
     * The flash button reappears only for the back camera.
     */
    private fun showIdleState() {
        findViewById<View>(R.id.video_time).visibility = View.GONE
        findViewById<View>(R.id.swicth_camera).visibility = View.VISIBLE
        if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
            findViewById<View>(R.id.video_flash_light).visibility = View.VISIBLE
        }
        (findViewById<View>(R.id.record_button) as ImageView).setImageResource(R.drawable.record)
    }


    /**
     * Maps the device angle into bands that set icon rotation and hint value; while recording the
     * values stay frozen.
     */
    private fun setupOrientationListener() {
        orientationEventListener = object : OrientationEventListener(this@RecordActivity) {
            override fun onOrientationChanged(orientation: Int) {
                if (flagRecord) {
                    return
                }
                // 0 to 30 or 330 and up counts as upright: icons at 0 and hint value 90. Example:
                // 345 lands here.
                if (orientation >= 0 && 30 >= orientation || orientation >= 330) {
                    // Animating and storing only on a band change means small movements inside a
                    // band do nothing.
                    if (rotationFlag != 0) {
                        animateRotation(rotationFlag, 0)
                        rotationRecord = 90
                        rotationFlag = 0
                    }
                } else if (230 > orientation || 310 < orientation) {
                    if (orientation > 30 && orientation < 95) {
                        if (rotationFlag != 270) {
                            animateRotation(rotationFlag, 270)
                            rotationRecord = 180
                            rotationFlag = 270
                        }
                    }
                } else {
                    // Reached for 230 to 310, such as 270: icons at 90 and hint value 0.
                    if (rotationFlag != 90) {
                        animateRotation(rotationFlag, 90)
                        rotationRecord = 0
                        rotationFlag = 90
                    }
                }
            }
        }
        // Enabled once here; startMediaRecorder disables it and stopRecording enables it again.
        orientationEventListener.enable()
    }

    /**
     * Animates the icons from `from` to `to` degrees over 300 ms. The values are interpolated
     * numerically, so 0→270 passes through 135 rather than turning −90.
     */
    private fun animateRotation(from: Int, to: Int) {
        val rotationAnimator = ValueAnimator.ofInt(from, to)
        rotationAnimator.duration = 300
        rotationAnimator.addUpdateListener { animation ->
            val value = animation.animatedValue as Int
            findViewById<View>(R.id.video_flash_light).rotation = value.toFloat()
            findViewById<View>(R.id.video_time).rotation = value.toFloat()
            findViewById<View>(R.id.swicth_camera).rotation = value.toFloat()

        }
        rotationAnimator.start()
    }

    /**
     * Reopens the camera from scratch, sizes preview and recording alike, starts the preview and
     * prepares a recorder. isRecordingFinished goes to updateFlash and decides whether the stored
     * flash mode is written to the camera. Any exception releases the camera, which leaves no
     * preview.
     */
    private fun openCamera(cameraId: Int, isRecordingFinished: Boolean) {
        if (camera != null) {
            releaseCamera()
        }

        try {
            camera = Camera.open(cameraId)
            // setup preview
            if (camera == null) {
                showError(Exception("camera == null"))
                return
            }


            // lock takes the camera back from MediaRecorder so its parameters can be changed here.
            camera?.lock()
            var parameters: Camera.Parameters? = null

            if (camera != null) {
                parameters = camera!!.parameters
            }
            if (parameters == null) return

            val previewSizes = parameters.supportedPreviewSizes
            val videoSizes = parameters.supportedVideoSizes
            // Picks a size from the supported video and preview sizes for the surface's current
            // pixel size; preview and recording both use it, so they share one aspect ratio.
            val optimalVideoSize = VideoFileUtils.getOptimalVideoSize(
                videoSizes,
                previewSizes, (findViewById<View>(R.id.camera_show_view) as SurfaceView).width,
                (findViewById<View>(R.id.camera_show_view) as SurfaceView).height
            )
            // Only the frame size of the high quality profile is changed; prepareMediaRecorder
            // reads it back.
            var profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH)

            profile.videoFrameWidth = optimalVideoSize.width
            profile.videoFrameHeight = optimalVideoSize.height

            camcorderProfile = profile
            parameters.setPreviewSize(profile.videoFrameWidth, profile.videoFrameHeight)
            if (parameters.supportedFocusModes.contains(
                    Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO
                )
            ) {
                parameters.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO
                // cancelAutoFocus stops any focus pass in progress so continuous video focus takes
                // over.
                camera?.cancelAutoFocus()
            }
            // Set preview size to match the aspect ratio of the video
            camera?.parameters = parameters

            // Reads the parameters back after applying them, so updateFlash edits what the camera
            // now holds.
            parameters = camera!!.parameters
            updateFlash(parameters, flashMode, isRecordingFinished)
            // The field is compared while Camera.open used the argument; both callers pass the
            // field, so the two agree.
            if (this.cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                calculateDisplayOrientation()
                camera?.setDisplayOrientation(displayOrientation)
            } else {
                camera?.setDisplayOrientation(90)
            }
            camera?.setPreviewDisplay(surfaceHolder)
            // Important: Call startPreview() to start updating the preview surface.
            camera?.startPreview()
            // unlock hands the camera to MediaRecorder, which cannot use a locked camera;
            // clickFlash, onPause and releaseCamera lock it again before touching it.
            camera?.unlock()

            // Preparing now lets the next start go straight to recorder.start.
            prepareMediaRecorder()
        } catch (e: Exception) {
            e.printStackTrace()
            releaseCamera()
        }

    }

    /**
     * Listener disabling and flagRecord are set only after start() succeeds. On failure the
     * recorder is dropped, and showError resets the record button. The recorder is prepared again
     * when a stop released it or the device turned since, so the hint fits the new recording.
     */
    private fun startMediaRecorder(): Boolean {
        // Example: prepared at 90, the device then turns into the 230 to 310 band, rotationRecord
        // becomes 0, and the recorder is prepared again with a new hint.
        if ((recorder == null || preparedRotation != rotationRecord) && !prepareMediaRecorder()) {
            return false
        }
        try {
            recorder?.start()
            // Disabling the listener keeps rotationRecord fixed for the running recording.
            orientationEventListener.disable()
            flagRecord = true
            return true
        } catch (e: Exception) {
            Log.d(TAG, "Exception preparing MediaRecorder: " + e.message)
            releaseMediaRecorder()
            showError(e)
            return false
        }

    }

    /**
     * Returns true with a recorder prepared to write to a newly created file, or false after
     * reporting an error. It needs the CAMERA permission and an open camera; without them it drops
     * both references and reports camera == null.
     */
    private fun prepareMediaRecorder(): Boolean {
        if (recorder == null) {
            recorder = MediaRecorder()
        }
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
            && camera != null
        ) {
            try {
                // reset returns a reused recorder to its initial state so it can be configured
                // again.
                recorder?.reset()
                recorder?.setCamera(camera)
                // MediaRecorder needs the sources before the output format, and the format before
                // size, rate and encoders, so these calls keep that order.
                recorder?.setAudioSource(MediaRecorder.AudioSource.DEFAULT)
                recorder?.setVideoSource(MediaRecorder.VideoSource.CAMERA)
                recorder?.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                recorder?.setVideoFrameRate(30)
                // Without a profile the size is passed as 0 by 0.
                if (camcorderProfile == null) {
                    recorder?.setVideoSize(
                        0, 0
                    )
                } else {
                    recorder?.setVideoSize(
                        camcorderProfile!!.videoFrameWidth,
                        camcorderProfile!!.videoFrameHeight
                    )
                }
                recorder?.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                recorder?.setVideoEncoder(MediaRecorder.VideoEncoder.H264)

                // 3 × 1024 × 1024 = 3,145,728 bits per second.
                recorder?.setVideoEncodingBitRate(3 * 1024 * 1024)
                // Back camera: the hint is rotationRecord itself. Front camera: 180 stays 180, 0
                // becomes 270 minus the sensor angle, and any other value becomes the sensor
                // angle. Example with sensor angle 270: upright 90 gives 270, and 0 gives 0.
                recorder?.setOrientationHint(
                    if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT)
                        if (rotationRecord != 180) {
                            if (rotationRecord == 0) 270 - cameraOrientation else cameraOrientation
                        } else 180
                    else
                        rotationRecord
                )
                // Stored so startMediaRecorder can tell when the hint is out of date.
                preparedRotation = rotationRecord
                // Step 5: Set the preview output
                recorder?.setPreviewDisplay(surfaceHolder.surface)

                // Step 6: Prepare configured MediaRecorder
                createOutputFile()
                // createOutputFile fills videoFile as a side effect and its return value is not
                // used; when it succeeds, each prepare writes to a new file.
                if (videoFile != null) {
                    recorder?.setOutputFile(videoFile?.path)
                } else {
                    showError(Exception("videoFile === null"))
                    return false
                }
                // A failure here or above releases the recorder, so the next start prepares a new
                // one.
                recorder?.prepare()
            } catch (e: Exception) {
                Log.d(TAG, "Exception preparing MediaRecorder: " + e.message)
                releaseMediaRecorder()
                showError(e)
                return false
            }

            return true
        } else {
            camera = null
            recorder = null
            showError(Exception("camera == null"))
            return false
        }
    }

    /**
     * Does nothing to a null recorder; clearing the field makes the next start prepare a new one.
     */
    private fun releaseMediaRecorder() {
        recorder?.reset()
        recorder?.release()
        recorder = null
    }

    /**
     * Returns at once when not recording, so onPause, surfaceDestroyed and the countdown callbacks
     * may all call it. The flag is cleared before stop(), so a failing stop() still leaves the
     * not-recording state, with the recorder released.
     */
    private fun stopRecording() {
        if (!flagRecord) {
            return
        }
        flagRecord = false
        try {
            if (recorder != null) {
                recorder?.stop()
                recorder?.reset()
                recorder?.release()
                // Listening resumes so the next recording picks up the current device angle.
                orientationEventListener.enable()
                recorder = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // After a failed stop the recorder is still released and the listener enabled again,
            // as on the success path.
            releaseMediaRecorder()
            orientationEventListener.enable()
        }
        // Posted to the UI thread because stopRecording can run from inside TaskRunner.run.
        TaskRunner.runOnUiThread {
            findViewById<View>(R.id.video_time).visibility = View.INVISIBLE
            (findViewById<View>(R.id.video_time) as Chronometer).stop()
            (findViewById<View>(R.id.video_time) as Chronometer).base =
                SystemClock.elapsedRealtime()
        }

    }

    /**
     * Releases the camera so the surface is free, then plays the recorded file on the same holder
     * and loops it with ReplayOnCompletionListener. prepare runs synchronously; its failures are
     * printed, and playerPrepared then stays false.
     */
    private fun preparePlayer() {
        releaseCamera()
        mediaPlayer = MediaPlayer()
        mediaPlayer.setDataSource(videoFile?.absolutePath)
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC)
        mediaPlayer.setDisplay(surfaceHolder)
        mediaPlayer.setOnCompletionListener(ReplayOnCompletionListener)
        mediaPlayer.setOnVideoSizeChangedListener(EmptyVideoSizeListener)
        // Starts through the field rather than the lambda argument, and sets playerPrepared so
        // onPause and onResume can pause and resume the loop.
        mediaPlayer.setOnPreparedListener { mediaPlayer ->
            this@RecordActivity.mediaPlayer.start()
            playerPrepared = true
        }
        try {
            mediaPlayer.prepare()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    // check the flash MODE
    fun clickFlash() {
        // Toggles between off (0) and torch (1) and applies the change at once; the camera is
        // locked for the change because it stays unlocked for the recorder. Does nothing without a
        // camera.
        if (camera == null) {
            return
        }
        camera!!.lock()
        val parameters = camera!!.parameters
        if (flashMode == 0) {
            updateFlash(parameters, 1, true)
        } else {
            updateFlash(parameters, 0, true)
        }
        camera!!.unlock()
    }

    /**
     * Clears the preview callback and stops the preview before release; lock takes the camera back
     * from MediaRecorder first. Errors are printed, not rethrown.
     */
    private fun releaseCamera() {
        try {
            if (camera != null) {
                camera?.setPreviewCallback(null)
                camera?.stopPreview()
                camera?.lock()
                camera?.release()
                camera = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    // update OnView when flashMode Changed
    private fun updateFlash(
        parameters: Camera.Parameters, flashMode: Int,
        isRecordFinished: Boolean
    ) {
        // The mode is always stored, but it reaches the camera only when isRecordFinished is true;
        // otherwise only the icon changes. Example: restartCamera passes 0 and false, so the
        // stored mode and icon become off while the camera's parameters stay untouched.
        this.flashMode = flashMode

        if (this.flashMode == 0) {
            if (isRecordFinished) {
                parameters.flashMode = Camera.Parameters.FLASH_MODE_OFF
                camera!!.parameters = parameters
            }
            (findViewById<View>(R.id.video_flash_light) as ImageView).setImageResource(R.drawable.flash_off)
        } else {
            if (isRecordFinished) {
                parameters.flashMode = Camera.Parameters.FLASH_MODE_TORCH
                camera!!.parameters = parameters
            }
            (findViewById<View>(R.id.video_flash_light) as ImageView).setImageResource(R.drawable.flash)
        }

        // cameraFacing 0, the front camera, hides the flash button; 1 shows it.
        if (cameraFacing == 0) {
            findViewById<View>(R.id.video_flash_light).visibility = View.GONE
        } else {
            findViewById<View>(R.id.video_flash_light).visibility = View.VISIBLE
        }
    }

    // switch Camera
    private fun switchCamera() {
        // Walks camera ids in order and restarts on the first camera facing the other way:
        // cameraFacing 1 searches for a front camera, 0 for a back one. Any exception ends the
        // search.
        val cameraInfo = Camera.CameraInfo()
        val numCameras = Camera.getNumberOfCameras()

        for (i in 0 until numCameras) {
            try {
                Camera.getCameraInfo(i, cameraInfo)

                if (cameraFacing == 1) {
                    if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        calculateDisplayOrientation()

                        restartCamera(i, 0)
                        break
                    }
                } else {
                    if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        restartCamera(i, 1)
                        break
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                break
            }

        }
    }

    /**
     * Rebuilds the camera for newCameraId with the same sizing as openCamera, then applies the new
     * facing, resets the flash to off, starts the preview and unlocks the camera for a newly
     * prepared recorder. Only IOException is caught inside, and cameraId changes only after the
     * preview has started.
     */
    private fun restartCamera(newCameraId: Int, newCameraFacing: Int) {

        var parameters: Camera.Parameters? = null
        // lock takes the camera back before releaseCamera.
        camera?.lock()

        this.showIdleState()
        releaseCamera()
        camera = Camera.open(newCameraId)

        try {
            if (camera == null) {
                showError(java.lang.Exception("camera == null"))
                return
            }

            if (camera != null) {
                parameters = camera!!.parameters
            }
            if (parameters == null) return

            val previewSizes = parameters.supportedPreviewSizes
            val videoSizes = parameters.supportedVideoSizes
            val optimalVideoSize = VideoFileUtils.getOptimalVideoSize(
                videoSizes,
                previewSizes, (findViewById<View>(R.id.camera_show_view) as SurfaceView).width,
                (findViewById<View>(R.id.camera_show_view) as SurfaceView).height
            )
            var profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH)

            profile.videoFrameWidth = optimalVideoSize.width
            profile.videoFrameHeight = optimalVideoSize.height

            camcorderProfile = profile
            parameters.setPreviewSize(profile.videoFrameWidth, profile.videoFrameHeight)
            if (parameters.supportedFocusModes.contains(
                    Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO
                )
            ) {
                parameters.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO
                camera?.cancelAutoFocus()
            }
            // Set preview size to match the aspect ratio of the video
            camera?.parameters = parameters
            // Compares the new id with the CAMERA_FACING_FRONT constant to choose the preview
            // turn.
            if (newCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                calculateDisplayOrientation()
                camera?.setDisplayOrientation(displayOrientation)
            } else {
                camera?.setDisplayOrientation(90)
            }
            camera?.setPreviewDisplay(surfaceHolder)

        } catch (e: IOException) {
            e.printStackTrace()
        }

        // cameraFacing is set first so updateFlash shows or hides the flash button for the new
        // camera.
        cameraFacing = newCameraFacing
        updateFlash(camera!!.parameters, 0, false)
        camera?.startPreview()
        this.cameraId = newCameraId
        camera?.unlock()

        prepareMediaRecorder()
    }

    /**
     * Sets displayOrientation and cameraOrientation from the camera whose id equals the
     * CAMERA_FACING_FRONT constant. A front camera preview is mirrored, so its angle is negated:
     * sensor 270 with display rotation 0 gives (360 − 270) % 360 = 90. Other cameras use (sensor −
     * rotation + 360) % 360, so 90 and 0 give 90.
     */
    private fun calculateDisplayOrientation() {
        var rotation: Int

        val info = Camera.CameraInfo()
        Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, info)
        rotation = getDisplayRotation(this)

        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            displayOrientation = (360 - (info.orientation + rotation) % 360) % 360
        } else {
            displayOrientation = (info.orientation - rotation + 360) % 360
        }
        cameraOrientation = info.orientation
    }

    /**
     * Converts the display's Surface rotation constant to degrees; any other value counts as 0.
     */
    private fun getDisplayRotation(activity: Activity): Int {
        val rotation = activity.windowManager.defaultDisplay.rotation
        return when (rotation) {
            Surface.ROTATION_0 -> 0
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }

    }

    /**
     * recover() returns the record button to its idle state. The toast text may be null. Runs on
     * the UI thread, because start and prepare failures arrive through TaskRunner.
     */
    private fun showError(e: Exception?) {
        runOnUiThread {
            (findViewById<View>(R.id.mVideoRecordButton) as VideoRecordButton).recover()
            Toast.makeText(this, e?.message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Creates a temporary MP4 named TEMP_ plus a yyyyMMdd_HHmmss time stamp in the directory
     * returned by VideoFileUtils.getOutputMediaFile(2), and makes that directory if it is missing.
     * createTempFile adds its own characters between prefix and suffix, so two files in the same
     * second still differ. The file goes into videoFile and the return value is always null. A
     * failed createTempFile is only printed, and videoFile keeps its previous value.
     */
    @SuppressLint("SimpleDateFormat")
    private fun createOutputFile(): String? {
        val mediaStorageDir = VideoFileUtils.getOutputMediaFile(2)
        if (!mediaStorageDir!!.exists()) {
            // Create the storage directory if it does not exist
            mediaStorageDir.mkdirs()
        }
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        try {
            videoFile = File.createTempFile(
                "TEMP_" + timeStamp, ".mp4", mediaStorageDir
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }
}
