package funny.voice.changer.celebrity.alient.lovely.call.recorder.fragment

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.media.MediaRecorder
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Size
import android.view.LayoutInflater
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import funny.voice.changer.celebrity.alient.lovely.call.recorder.R
import funny.voice.changer.celebrity.alient.lovely.call.recorder.video.AutoFitTextureView
import unnamed.ActivityNavigator
import unnamed.VideoFileUtils
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Camera2 video recorder: previews the first camera on the AutoFitTextureView, the button starts and
 * stops a MediaRecorder session, and the recorded file goes to PlayActivity as RecordActivity does.
 */
class Camera2VideoFragment : Fragment(), View.OnClickListener {

    companion object {
        fun newInstance(): Camera2VideoFragment = Camera2VideoFragment()
    }

    private lateinit var textureView: AutoFitTextureView
    private lateinit var videoButton: Button
    private var cameraDevice: CameraDevice? = null
    private var session: CameraCaptureSession? = null
    private var mediaRecorder: MediaRecorder? = null
    private var videoSize: Size? = null
    /**
     * Stays 90 if the camera reports no orientation; it becomes the recording's orientation hint.
     */
    private var sensorOrientation = 90
    private var videoFile: File? = null
    private var isRecording = false
    /** Camera callbacks come on the main thread. */
    private val handler = Handler(Looper.getMainLooper())

    private val surfaceTextureListener = object : TextureView.SurfaceTextureListener {
        // The camera opens only once a surface exists; later size changes do not reopen it.
        override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) = openCamera(width, height)
        override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) {}
        // Returning true lets the TextureView release the SurfaceTexture itself.
        override fun onSurfaceTextureDestroyed(texture: SurfaceTexture) = true
        override fun onSurfaceTextureUpdated(texture: SurfaceTexture) {}
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_camera2_video, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        textureView = view.findViewById(R.id.texture)
        videoButton = view.findViewById(R.id.video)
        videoButton.setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        // Back from a pause the surface may already exist, and the listener would then never fire,
        // so the camera is opened directly.
        if (textureView.isAvailable) openCamera(textureView.width, textureView.height)
        else textureView.surfaceTextureListener = surfaceTextureListener
    }

    override fun onPause() {
        // Closed before super.onPause, so the camera is free for other apps as soon as this screen
        // leaves.
        closeCamera()
        super.onPause()
    }

    override fun onClick(view: View) {
        if (isRecording) stopRecordingVideo() else startRecordingVideo()
    }

    private fun openCamera(width: Int, height: Int) {
        val activity = activity ?: return
        // Without the camera permission nothing opens and the preview stays blank.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) return
        val manager = activity.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        try {
            // The first listed camera; on a device with none this throws and the catch below
            // swallows it.
            val cameraId = manager.cameraIdList[0]
            val characteristics = manager.getCameraCharacteristics(cameraId)
            val map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)!!
            sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION) ?: 90
            videoSize = VideoFileUtils.getOptimal2VideoSize(
                map.getOutputSizes(MediaRecorder::class.java).toList(),
                map.getOutputSizes(SurfaceTexture::class.java).toList(), width, height)
            // Portrait screen: the camera's landscape size is shown turned by 90 degrees.
            textureView.setAspectRatio(videoSize!!.height, videoSize!!.width)
            // Opening is asynchronous; the preview session starts in onOpened on the main thread.
            manager.openCamera(cameraId, object : CameraDevice.StateCallback() {
                override fun onOpened(camera: CameraDevice) {
                    cameraDevice = camera
                    startSession(false)
                }

                override fun onDisconnected(camera: CameraDevice) {
                    camera.close()
                    cameraDevice = null
                }

                override fun onError(camera: CameraDevice, error: Int) {
                    // An error is handled like a disconnect: the device is closed and nothing
                    // reopens it before the next onResume.
                    onDisconnected(camera)
                }
            }, handler)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Leaving the screen drops an unfinished recording; the button returns to "Record".
     */
    private fun closeCamera() {
        isRecording = false
        videoButton.setText(R.string.record)
        session?.close()
        session = null
        cameraDevice?.close()
        cameraDevice = null
        mediaRecorder?.release()
        mediaRecorder = null
    }

    /**
     * A preview session, or with record a session that also feeds the MediaRecorder, which starts
     * once the session is configured.
     */
    private fun startSession(record: Boolean) {
        val camera = cameraDevice ?: return
        // A device runs one capture session at a time, so the old one is closed before the new one
        // is built.
        session?.close()
        // Without a surface (view torn down) no session is started.
        val texture = textureView.surfaceTexture ?: return
        // The buffer matches the video size, so the preview has the aspect ratio set on the view.
        texture.setDefaultBufferSize(videoSize!!.width, videoSize!!.height)
        val surfaces = arrayListOf(Surface(texture))
        // The recorder's surface is only valid after prepare(), which startRecordingVideo runs
        // before calling this.
        if (record) surfaces.add(mediaRecorder!!.surface)
        val builder = camera.createCaptureRequest(if (record) CameraDevice.TEMPLATE_RECORD else CameraDevice.TEMPLATE_PREVIEW)
        surfaces.forEach { builder.addTarget(it) }
        camera.createCaptureSession(surfaces, object : CameraCaptureSession.StateCallback() {
            override fun onConfigured(captureSession: CameraCaptureSession) {
                session = captureSession
                try {
                    captureSession.setRepeatingRequest(builder.build(), null, handler)
                    if (record) {
                        // The recorder starts only once its surface is part of a configured,
                        // running session.
                        mediaRecorder!!.start()
                        isRecording = true
                        videoButton.setText(R.string.stop)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // On failure nothing starts and the button keeps reading "Record".
            override fun onConfigureFailed(captureSession: CameraCaptureSession) {}
        }, handler)
    }

    private fun startRecordingVideo() {
        if (cameraDevice == null) return
        try {
            val dir = VideoFileUtils.getOutputMediaFile(2)!!
            dir.mkdirs()
            // createTempFile adds a random number after the prefix, so two recordings in the same
            // second still get separate files.
            videoFile = File.createTempFile("TEMP_" + SimpleDateFormat("yyyyMMdd_HHmmss").format(Date()), ".mp4", dir)
            // The recorder left by reset() in stopRecordingVideo is reused. Setter order matters:
            // sources, then output format, then file, encoders and size, with prepare() last.
            mediaRecorder = (mediaRecorder ?: MediaRecorder()).apply {
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setVideoSource(MediaRecorder.VideoSource.SURFACE)
                setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                setOutputFile(videoFile!!.absolutePath)
                // 3 * 1024 * 1024 = 3,145,728 bit/s, about 3 Mbit/s.
                setVideoEncodingBitRate(3 * 1024 * 1024)
                setVideoFrameRate(30)
                setVideoSize(videoSize!!.width, videoSize!!.height)
                setVideoEncoder(MediaRecorder.VideoEncoder.H264)
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                setOrientationHint(sensorOrientation)
                prepare()
            }
            // The session is rebuilt so the camera also feeds the recorder's surface.
            startSession(true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun stopRecordingVideo() {
        // The state and button are reset first, so they change even if stop() throws.
        isRecording = false
        videoButton.setText(R.string.record)
        try {
            // stop() throws when no data was recorded yet, e.g. right after starting; the catch
            // lets the screen move on anyway.
            mediaRecorder?.stop()
            // reset() leaves the recorder reusable for the next startRecordingVideo.
            mediaRecorder?.reset()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val activity = activity ?: return
        // finish() leads to onPause, which closes the camera and releases the recorder.
        ActivityNavigator.toPlayActivity(activity, videoFile?.absolutePath)
        activity.finish()
    }
}
