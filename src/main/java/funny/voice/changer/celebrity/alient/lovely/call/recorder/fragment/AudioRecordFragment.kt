/*
 * Records a voice clip with an AudioRecorder and offers buttons that open other activities, each
 * gated by a permission check. Tapping record starts the recorder and swaps the record button for
 * a Chronometer and a countdown ring. Progress callbacks update both and end the take once
 * recordTime reaches 120000 ms. finishRecording stops the recorder, restores the idle views and,
 * for a long enough take with a path, opens the voice activity with that file. The isRecording
 * flag gates starting and stopping, and the clickable flags of layout_record and
 * layout_record_contaioner are flipped so that only one of them responds at a time.
 */
package funny.voice.changer.celebrity.alient.lovely.call.recorder.fragment

import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Chronometer
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import funny.voice.changer.celebrity.alient.lovely.call.recorder.R
import funny.voice.changer.celebrity.alient.lovely.call.recorder.activity.MainActivity
import funny.voice.changer.celebrity.alient.lovely.call.recorder.view.RoundProgressBar
import unnamed.ActivityNavigator
import unnamed.AudioRecorder
import unnamed.LogUtils
import unnamed.PermissionUtils
import unnamed.ToastUtils

class AudioRecordFragment : Fragment(), View.OnClickListener {

    /**
     * Created in onViewCreated; stays null if the fragment's view is never created.
     */
    private var audioRecorder: AudioRecorder? = null
    /**
     * Set from startRecorder's result and cleared only in onRecordStop.
     */
    private var isRecording: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_audio_record, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initViews(view)

        initListeners(view)

        // Audio Record
        initAudioRecord()
    }

    private fun initAudioRecord() {
        audioRecorder = AudioRecorder(
                activity,
                object : AudioRecorder.AudioRecorderListener {

                    override fun volumn(volumn: Int) {}
                    // recordTime is used as milliseconds against elapsedRealtime. For example, at
                    // 30000 the chronometer base sits 30 s in the past, so it shows 00:30, and the
                    // ring gets 90000 of 120000, the time left. At 120000 the ring reaches 0 and
                    // the take is finished.
                    override fun recordProgress(recordTime: Long) {
                        LogUtils.d(TAG, "initAudioRecord recordProgress recordTime:$recordTime")
                        requireView().findViewById<Chronometer>(R.id.record_timer).base = SystemClock.elapsedRealtime() - recordTime
                        requireView().findViewById<RoundProgressBar>(R.id.count_down_progress).setProgress((120000 - recordTime).toInt())
                        if (recordTime >= 120000) {
                            finishRecording()
                        }
                    }
                }
        )
    }

    private fun initListeners(view: View) {
        requireView().findViewById<RelativeLayout>(R.id.layout_record).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.layout_open_sound_file).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.layout_save_voice).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.layout_test_voice).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.layout_record_contaioner).setOnClickListener(this)
    }

    /**
     * The max of 120000 matches the recording cap used in recordProgress. The container starts
     * unclickable, so until recording begins only the record button reacts.
     */
    private fun initViews(view: View) {
        requireView().findViewById<RelativeLayout>(R.id.layout_record_contaioner).setClickable(false)
        requireView().findViewById<RoundProgressBar>(R.id.count_down_progress).setMax(120000)
        requireView().findViewById<RoundProgressBar>(R.id.count_down_progress).setStartAngle(270)
        requireView().findViewById<RoundProgressBar>(R.id.count_down_progress).setProgressOrientation(-1)
    }

    /**
     * Each gated action runs at once when its permission group is already held. Otherwise
     * MainActivity is asked to request it with a distinct request code.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.layout_open_sound_file -> {
                if (PermissionUtils.hasPermissions(activity, PermissionUtils.PERMISSION_GROUP_STORAGE)) {
                    onStoragePermissionGranted()
                } else {
                    (activity as MainActivity).requestPermission(PermissionUtils.PERMISSION_GROUP_STORAGE, 206)
                }
            }

            R.id.layout_record -> {
                if (PermissionUtils.hasPermissions(activity, PermissionUtils.PERMISSION_GROUP_RECORD_AUDIO_AND_CALL_PHONE)) {
                    onRecordPermissionGranted()
                } else {
                    (activity as MainActivity).requestPermission(PermissionUtils.PERMISSION_GROUP_RECORD_AUDIO_AND_CALL_PHONE, 212)
                }
            }

            // The container becomes clickable only while recording, so this tap stops a take in
            // progress.
            R.id.layout_record_contaioner -> {
                finishRecording()
            }

            R.id.layout_save_voice -> {
                ActivityNavigator.toSavedMediaActivity(activity)
            }

            R.id.layout_test_voice -> {
                if (PermissionUtils.hasPermissions(activity, PermissionUtils.PERMISSION_GROUP_CAMERA)) {
                    onCameraPermissionGranted()
                } else {
                    (activity as MainActivity).requestPermission(PermissionUtils.PERMISSION_GROUP_CAMERA, 213)
                }
            }

            else -> {}
        }
    }

    /**
     * The ring is reset to full before it is shown, so a new take starts from the whole 120000.
     */
    private fun updateRecordViews() {
        if (isRecording) {
            requireView().findViewById<Chronometer>(R.id.record_timer).setVisibility(View.VISIBLE)
            requireView().findViewById<RelativeLayout>(R.id.layout_record).setVisibility(View.GONE)
            requireView().findViewById<RoundProgressBar>(R.id.count_down_progress).setProgress(120000)
            requireView().findViewById<RoundProgressBar>(R.id.count_down_progress).setVisibility(View.VISIBLE)
        } else {
            requireView().findViewById<Chronometer>(R.id.record_timer).setVisibility(View.GONE)
            requireView().findViewById<RelativeLayout>(R.id.layout_record).setVisibility(View.VISIBLE)
            requireView().findViewById<RoundProgressBar>(R.id.count_down_progress).setVisibility(View.GONE)
        }
    }

    /**
     * Reached from a container tap or from the 120000 cap. Stopping comes before updateRecordViews
     * so that isRecording is already false and the idle layout is shown. A take whose recordTime
     * is below 1200, or that has an empty path, stays on this screen without navigating.
     */
    private fun finishRecording() {
        requireView().findViewById<RelativeLayout>(R.id.layout_record).setClickable(true)
        requireView().findViewById<RelativeLayout>(R.id.layout_record_contaioner).setClickable(false)

        onRecordStop()
        updateRecordViews()
        if (audioRecorder != null) {
            if (audioRecorder!!.recordTime >= 1200) {
                if (!TextUtils.isEmpty(audioRecorder!!.recordAudioPath)) {
                    ActivityNavigator.toMagicVoiceActivity(activity, audioRecorder!!.recordAudioPath, requireView().findViewById<ImageView>(R.id.img_record))
                }
            }
        }
    }

    /**
     * Does nothing when not recording, so a later call from finishRecording or onDestroyView does
     * not stop the recorder twice.
     */
    fun onRecordStop() {
        if (isRecording && audioRecorder != null) {
            audioRecorder!!.stopRecorder()
            requireView().findViewById<TextView>(R.id.tv_record_des).setText(R.string.start_audio_record_des)
            isRecording = false
        }
    }

    /**
     * isRecording takes startRecorder's result. On failure a toast appears and the clickable flags
     * and label stay as they were.
     */
    fun onRecordStart() {
        if (!isRecording && audioRecorder != null) {
            isRecording = audioRecorder!!.startRecorder()
            if (!isRecording) {
                ToastUtils.showToast(activity, getString(R.string.record_audio_failed))
                return
            }
            requireView().findViewById<RelativeLayout>(R.id.layout_record_contaioner).setClickable(true)
            requireView().findViewById<RelativeLayout>(R.id.layout_record).setClickable(false)
            requireView().findViewById<TextView>(R.id.tv_record_des).setText(R.string.stop_audio_recording_des)
        }
    }

    /**
     * After a failed start, updateRecordViews still runs but, with isRecording false, it keeps the
     * idle layout.
     */
    fun onRecordPermissionGranted() {
        onRecordStart()
        updateRecordViews()
    }

    fun onCameraPermissionGranted() {
        ActivityNavigator.toVideoRecordActivity(activity)
    }

    fun onStoragePermissionGranted() {
        ActivityNavigator.toOpenMediaFileActivity(activity)
    }


    override fun onDestroyView() {
        // The recorder's progress callback needs the view, and leaving ends the take.
        onRecordStop()
        super.onDestroyView()
    }

    /**
     * TAG labels this fragment's log lines.
     */
    companion object {
        private val TAG: String = "AudioRecordFragment"

    }
}
