/*
 * Records a voice clip, or takes an existing audio file, and plays it back through a chosen
 * Fmod-based voice effect with adjustable pitch and speed, then saves the result under a name the
 * user picks. The effect is picked by an intent index into MagicVoiceManager's list. Either the
 * passed saved_path or a finished recording goes through checkformat, which sets realmAudioPath;
 * startPlaybackUi then swaps the record panel for the playback panel. Saving runs stopPlay, the
 * name dialog, an optional overwrite confirmation and saveFmodVoice. Both a successful save and
 * the back button lead through showAdThenFinish to openSaveResult, which always finishes the
 * activity. The flags isRecording and recordPending gate the record button, and realmAudioPath
 * must be set by checkformat before playback or saving.
 */
package funny.voice.changer.celebrity.alient.lovely.call.recorder.activity

import android.Manifest
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import com.flurry.android.FlurryAgent
import funny.voice.changer.celebrity.alient.lovely.call.recorder.ApplicationEx
import funny.voice.changer.celebrity.alient.lovely.call.recorder.R
import funny.voice.changer.celebrity.alient.lovely.call.recorder.R.id.*
import funny.voice.changer.celebrity.alient.lovely.call.recorder.glide.GlideView
import funny.voice.changer.celebrity.alient.lovely.call.recorder.view.ActionBar
import funny.voice.changer.celebrity.alient.lovely.call.recorder.view.RoundProgressBar
import funny.voice.changer.celebrity.alient.lovely.call.recorder.view.WaveView
import unnamed.AdIdSet
import unnamed.AudioRecorder
import unnamed.ActivityNavigator
import unnamed.AdConfig
import unnamed.InterstitialAdHelper
import unnamed.InterstitialAd
import unnamed.NativeAdLayout
import unnamed.MultiAdLoader
import unnamed.MultiAdHelper
import unnamed.TaskRunner
import unnamed.MagicVoiceManager
import unnamed.FmodAudioPlayer
import unnamed.VoiceEffectItem as MagicVoiceInfo
import unnamed.DecodingDialog
import unnamed.EditFileNameDialog
import unnamed.ConfirmDialog
import unnamed.SavingDialog
import unnamed.GlideImageLoader
import unnamed.PreferenceStore
import unnamed.FullScreenAdManager
import unnamed.AudioFileUtils
import unnamed.AppSystemUtils
import unnamed.TimeUtils
import unnamed.ScreenUtils
import unnamed.LogUtils
import unnamed.PermissionUtils
import unnamed.CommonUtils
import unnamed.ToastUtils
import java.util.ArrayList
import java.util.Random

class RecordAndChangeActivity : BaseFmodActivity(), View.OnClickListener {
    /**
     * Set once in onCreate and used only to timestamp the default file name, so repeated save
     * attempts in one visit suggest the same name.
     */
    private var startTime: Long = 0
    private var adLoader: MultiAdLoader? = null
    private var loadingDialog: DecodingDialog? = null
    /**
     * The recorder is built on first access; onPause reads isRecorderStarted, so even a visit that
     * never records creates it on the first pause.
     */
    private val mAudioRecorder: AudioRecorder by lazy { createAudioRecorder() }
    private var recordPending = false // set while a finished recording is processed; blocks further record clicks
    /**
     * Starts at 1 and is overwritten from audioPlayer in the listener's onStart; resetPlaybackUi
     * shows it as the full remaining time once playback ends.
     */
    private var duration = 1
    private var isRecording = false
    private var playEventLogged = false
    private var isPlaying = false
    /**
     * Assigned in onCreate before any view binding; every play, save and file-name call reads its
     * m_param, fmodOptions, id and resource ids.
     */
    private lateinit var currentPlayInfo: MagicVoiceInfo
    /**
     * Path of the file that is actually played and saved; only checkformat sets it, to the
     * converted .wav for PCM input or to the rendered temp output for mp3/wav input, and reading
     * it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var realmAudioPath: String
    private var fromShortcut = false  // 是否是从小部件进入的
    /**
     * Taken from the intent; when it is non-empty, onCreate skips recording and sends this file
     * straight to checkformat.
     */
    private var savedPath: String? = ""
    /**
     * 1f means 100%; both ratios are pushed through setCustom before each preview triggered by the
     * sliders and again right before saving.
     */
    private var pitchRatio = 1f
    private var speedRatio = 1f
    /**
     * Stays empty until prepareSave fills it; onPermissionGranted uses a non-empty value to tell
     * that the storage grant came from a save rather than from opening a file.
     */
    private var outputFileName = ""
    /**
     * Given to initFmod in startPlaybackUi; it keeps the position seekbar, the elapsed and
     * remaining labels and the play/stop icon in step with the player.
     */
    private val playerListener: FmodAudioPlayer.PlayerListener = object : FmodAudioPlayer.PlayerListener {
        override fun onStart() { // 开始播放
            findViewById<ImageView>(btn_play).setImageResource(R.drawable.btn_bg_stop)
            // On start the seekbar range is the whole clip, and the remaining label shows the full
            // duration and not duration minus position.
            duration = audioPlayer.audioDuration
            val currentPosition = audioPlayer.postion.toLong()
            findViewById<SeekBar>(seekbar).max = duration
            val strTime = TimeUtils.stringForTime(currentPosition)
            findViewById<TextView>(fristtime).text = strTime
            val remainingTime = TimeUtils.stringForTime(duration.toLong())
            findViewById<TextView>(lasttime).text = "-$remainingTime"
            LogUtils.d(TAG, "SeekBarRunnable progress:" + currentPosition + ",Duration:" + duration)
            findViewById<SeekBar>(seekbar).progress = currentPosition.toInt()
        }

        override fun onStop() {
            resetPlaybackUi()
        }

        override fun onPlaying(sec: Int, secTotal: Int) {
            findViewById<SeekBar>(seekbar).max = secTotal
            val strTime = TimeUtils.stringForTime(sec.toLong())
            findViewById<TextView>(fristtime).text = strTime
            // Remaining time is total minus elapsed, e.g. sec 3000 and secTotal 10000 show "-"
            // followed by stringForTime(7000).
            val remainingTime = TimeUtils.stringForTime((secTotal - sec).toLong())
            findViewById<TextView>(lasttime).text = "-$remainingTime"
            LogUtils.d(TAG, "SeekBarRunnable progress:$sec,Duration:$secTotal")
            findViewById<SeekBar>(seekbar).progress = sec
        }

        override fun onPause() {}
        // Completion and an explicit stop both end in the same reset, so the UI looks the same
        // whichever way playback ended.
        override fun onComplete() { // 播放结束
            resetPlaybackUi()
        }
    }

    protected override fun getLayoutRootId(): Int {
        return R.layout.activity_record_change
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val hasNavigationBar = ScreenUtils.checkDeviceHasNavigationBar(this)
        if (hasNavigationBar) {
            // An extra spacer is shown only on devices that report a navigation bar, so the bottom
            // controls are not covered by it.
            findViewById<LinearLayout>(layout_hasnavigationbar2).visibility = View.VISIBLE
        }

        fromShortcut = intent.getBooleanExtra("FROM_SHORTCUT", false)
        // The index defaults to 0 and selects from the list returned by getFmodMagicInfo(true); an
        // index outside that list throws when indexed below.
        val pos = intent.getIntExtra("FMOD_INFO", 0)
        val recordMagicInfos = MagicVoiceManager.getFmodMagicInfo(true)
        currentPlayInfo = recordMagicInfos[pos]
        savedPath = intent.getStringExtra("saved_path")
        startTime = System.currentTimeMillis()

        val decorView = window.decorView
        // The order matters: bindPlayInfoViews reads currentPlayInfo, which is assigned above, and
        // the interstitial is preloaded here so it may be ready by the time the user leaves.
        initAds(decorView)
        bindPlayInfoViews()
        bindClickListeners()
        loadInterstitial()

        // A passed file is processed at once; loadingDialog is still null on this path, so the
        // dismiss calls inside checkformat do nothing.
        savedPath?.takeIf { it.isNotEmpty() }?.let { checkformat(it) }
        FlurryAgent.logEvent("RecordAndChangeActivity--Main--onCreate")
    }

    private fun loadInterstitial() {
        // Preloads the interstitial under id 3, the same id the exit-ad code in showAdThenFinish
        // and showInterstitialThenFinish queries later.
        InterstitialAdHelper.loadInterstitialAd(this, 3, false)
    }

    override fun onDestroy() {
        // Playback is stopped before the base teardown, and the ad loader is closed after it.
        stopPlay()
        super.onDestroy()
        adLoader?.close()
    }

    override fun onPause() {
        // Leaving mid-recording only stops the recorder: stopRecord calls onRecordStop and
        // updateRecordViews but not startProcessing, so that clip is never converted or played.
        if (mAudioRecorder.isRecorderStarted) stopRecord()
        stopPlay()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Clears the flag that stopAndProcessRecording sets, so the record button answers again
        // after the user comes back to this screen.
        recordPending = false
    }

    private fun bindPlayInfoViews() {
        // The ring's maximum of 120000 matches the recording cap checked in recordProgress, so a
        // full ring means no time used yet.
        findViewById<RoundProgressBar>(count_down_progress).max = 120000
        findViewById<RoundProgressBar>(count_down_progress).startAngle = 270
        findViewById<RoundProgressBar>(count_down_progress)
            .setCricleProgressColor(resources.getColor(R.color.color_transparent))
        findViewById<RoundProgressBar>(count_down_progress).progressOrientation = -1
        findViewById<GlideView>(gv_icon).showImage(currentPlayInfo.item_icon_res_id)
        findViewById<GlideView>(bg_icon).showImage(currentPlayInfo.item_bg_res_id)
        findViewById<TextView>(tv_name).text = currentPlayInfo.getLocalVoiceName()
        if (MagicVoiceManager.isLanguageShow()) {
            // A content resource id of -1 marks an effect without text, which leaves the label
            // blank instead of calling setText with an invalid resource.
            if (currentPlayInfo.item_content_res_id != -1) {
                findViewById<TextView>(content_text).setText(currentPlayInfo.item_content_res_id)
            } else {
                findViewById<TextView>(content_text).text = ""
            }
        } else {
            findViewById<TextView>(content_text).visibility = View.INVISIBLE
        }
        // The background is a blurred copy of the effect icon.
        GlideImageLoader.with(this)
            .loadForBlur(currentPlayInfo.item_icon_res_id)
            .into(findViewById(bg))

        findViewById<SeekBar>(seekbar).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                // Dragging the position slider pauses playback so the clip does not run on while
                // the thumb moves.
                if (isPlaying()) pausePlay()
            }

            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // On release it seeks and restarts only when isPlaying() reports true; a null
                // seekBar seeks to 0.
                if (isPlaying()) {
                    seekto(seekBar?.progress ?: 0)
                    startPlay()
                }
            }
        })
    }

    /**
     * Called from startPlaybackUi once the clip is ready; it resets both sliders to neutral and
     * attaches their listeners each time it runs.
     */
    private fun showPitchAndSpeedControls() {
        findViewById<RelativeLayout>(rlPitch).visibility = View.VISIBLE
        findViewById<RelativeLayout>(rlSpeed).visibility = View.VISIBLE
        findViewById<TextView>(tvpitch).setText("Pitch:100%")
        findViewById<TextView>(tvspeed).setText("Speed:100%")
        // Pitch uses range 0..300 with 100 as neutral, giving ratios 0.5 to 2.0; speed uses 0..275
        // with 75 as neutral, giving 0.25 to 3.0.
        findViewById<SeekBar>(sbPitch).max = 300
        findViewById<SeekBar>(sbSpeed).max = 275
        findViewById<SeekBar>(sbPitch).progress = 100
        findViewById<SeekBar>(sbSpeed).progress = 75
        findViewById<SeekBar>(sbPitch).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // The ratios change only the UI while dragging; they are applied on release, and
                // playback is started if it was idle so the change can be heard.
                setCustom(pitchRatio, speedRatio)
                if (!isPlaying()) playMagicVoice(
                    currentPlayInfo.m_param.toInt(),
                    currentPlayInfo.fmodOptions
                )
            }

            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    // Example: progress 160 gives 1 + 60/200 = 1.3, shown as "Pitch:130%";
                    // progress 0 gives 0.5.
                    pitchRatio = 1 + (progress - 100) / 200f
                    findViewById<TextView>(tvpitch).text = "Pitch:" + String.format(
                        "%.0f",
                        pitchRatio * 100
                    ) + "%"
                }
            }
        })
        findViewById<SeekBar>(sbSpeed).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                setCustom(pitchRatio, speedRatio)
                if (!isPlaying()) playMagicVoice(
                    currentPlayInfo.m_param.toInt(),
                    currentPlayInfo.fmodOptions
                )
            }

            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    // Example: progress 175 gives 1 + 100/100 = 2.0, shown as "Speed:200%";
                    // progress 25 gives 0.5.
                    speedRatio = 1 + (progress - 75) / 100f
                    findViewById<TextView>(tvspeed).text = "Speed:" + String.format(
                        "%.0f",
                        speedRatio * 100
                    ) + "%"
                }
            }
        })
        // A reset stops playback and restores ratio and slider to neutral without restarting.
        // Setting progress from code reaches onProgressChanged with fromUser false, so the ratio
        // has to be assigned here directly.
        findViewById<ImageView>(rework_pitch).setOnClickListener {
            stopPlay()
            findViewById<TextView>(tvpitch).setText("Pitch:100%")
            pitchRatio = 1f
            findViewById<SeekBar>(sbPitch).progress = 100
            setCustom(pitchRatio, speedRatio)
        }
        findViewById<ImageView>(rework_speed).setOnClickListener {
            stopPlay()
            findViewById<TextView>(tvspeed).setText("Speed:100%")
            speedRatio = 1f
            findViewById<SeekBar>(sbSpeed).progress = 75
            setCustom(pitchRatio, speedRatio)
        }
    }

    /**
     * Only these three views send clicks to onClick; the back arrow goes through onBackPressed,
     * which stops everything before leaving.
     */
    private fun bindClickListeners() {
        findViewById<ActionBar>(action_bar).setOnBackClickListener { onBackPressed() }
        findViewById<RelativeLayout>(layout_record).setOnClickListener(this)
        findViewById<ImageView>(btn_play).setOnClickListener(this)
        findViewById<AppCompatButton>(btn_ok).setOnClickListener(this)
    }

    private fun createAudioRecorder() = AudioRecorder(this, object :
        AudioRecorder.AudioRecorderListener {
        override fun recordProgress(recordTime: Long) {
            LogUtils.d(TAG, "initAudioRecord recordProgress recordTime:$recordTime")
            findViewById<TextView>(record_timer).text = TimeUtils.stringForTime(recordTime)
            // The ring drains as recording goes on, e.g. recordTime 30000 sets progress 90000 of
            // 120000.
            findViewById<RoundProgressBar>(count_down_progress).progress =
                (120000L - recordTime).toInt()
            // When the cap is reached, recording is stopped and processed exactly as if the user
            // had tapped stop.
            if (recordTime >= 120000L) {
                TimeUtils.statistic(recordTime)
                stopAndProcessRecording()
            }
        }

        override fun volumn(value: Int) {
            // Volume is mapped to the wave amplitude by (value - 5) / 9, e.g. 5 gives 0, 14 gives
            // 1.0 and 0 gives about -0.56.
            findViewById<WaveView>(wave_view).setDy((value.toFloat() - 5) / 9)
        }
    })

    override fun translucentStatusBar() {
        if (Build.VERSION.SDK_INT >= 19) {
            val view = View(this)
            val height = ScreenUtils.getStatusBarHeight()
            // -1 is MATCH_PARENT; the spacer is as tall as the status bar and goes in at index 0
            // of the root, so content starts below the now-translucent bar.
            val params = ViewGroup.LayoutParams(-1, height)
            view.layoutParams = params
            view.setBackgroundColor(resources.getColor(R.color.color_thrid_transparent))
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            val viewGroup = findViewById<LinearLayout>(layout_root)
            viewGroup.addView(view, 0)
        }
        if (Build.VERSION.SDK_INT >= 21) {
            AppSystemUtils.translucentStatusBar(this, true)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.layout_test_voice -> if (PermissionUtils.hasPermissions(
                    this,
                    PermissionUtils.PERMISSION_GROUP_CAMERA
                )
            ) onCameraPermissionGranted() else requestPermission(
                PermissionUtils.PERMISSION_GROUP_CAMERA, 213
            )

            R.id.layout_record_contaioner -> stopAndProcessRecording() // stop  record

            R.id.layout_record -> {
                // A clip still being processed blocks new taps, and while recording a stop tap is
                // ignored until recordTime reaches 1200, so very short clips cannot be ended.
                if (recordPending) return
                if (isRecording && mAudioRecorder.recordTime < 1200) return
                // With the full audio-and-phone group granted, recording starts; with only
                // RECORD_AUDIO granted it also starts when isRequestPhonePermission is false;
                // otherwise the group is requested.
                if (PermissionUtils.hasPermissions(
                        this,
                        PermissionUtils.PERMISSION_GROUP_RECORD_AUDIO_AND_CALL_PHONE
                    )
                ) onRecordPermissionGranted() // 录声
                else if (PermissionUtils.hasPermission(
                        this,
                        Manifest.permission.RECORD_AUDIO
                    ) && !PermissionUtils.isRequestPhonePermission(this)
                ) {
                    onRecordPermissionGranted()
                } else {
                    // Request code 212 comes back through onPermissionGranted, which continues
                    // into onRecordPermissionGranted.
                    requestPermission(PermissionUtils.PERMISSION_GROUP_RECORD_AUDIO_AND_CALL_PHONE, 212)
                    if (PermissionUtils.isNeedRequestPhonePermission()) {
                        val sharedPreferences: SharedPreferences = ApplicationEx.getInstance().datePreference
                        // Stores the time of this phone-permission request in datePreference under
                        // last_phone_permission_request_time.
                        sharedPreferences.edit().putLong("last_phone_permission_request_time",System.currentTimeMillis()).apply()
                    }
                }
            }

            R.id.layout_save_voice -> ActivityNavigator.toSavedMediaActivity(this)

            // prepareSave is passed as the callback of stopPlay, so the name dialog is opened only
            // after stopPlay runs it.
            R.id.btn_ok -> stopPlay { prepareSave() }

            R.id.layout_open_sound_file -> {
                if (PermissionUtils.hasPermissions(this, PermissionUtils.PERMISSION_GROUP_STORAGE))
                    onStoragePermissionGranted()
                else
                    requestPermission(PermissionUtils.PERMISSION_GROUP_STORAGE, 206)
            }

            R.id.btn_play -> {
                // Taps on play closer than 800 ms apart are dropped, e.g. taps at t and t+500 act
                // only once.
                if (System.currentTimeMillis() - lastPlayClickTime < 800) return
                lastPlayClickTime = System.currentTimeMillis()
                if (isPlaying()) {
                    stopPlay()
                } else {
                    val fmodType =
                        currentPlayInfo.m_param.toInt()
                    playMagicVoice(fmodType, currentPlayInfo.fmodOptions)
                }
            }
        }
    }

    private fun stopAndProcessRecording() {
        // The flag is set before anything else and stays set until onResume, so further record
        // taps are ignored during processing.
        recordPending = true
        // With no recorded file path, the recorder is still stopped and the views reset, but
        // nothing is processed and the user only sees a toast.
        if (TextUtils.isEmpty(mAudioRecorder.recordAudioPath)) {
            ToastUtils.showToast(this@RecordAndChangeActivity, R.string.record_file_null)
            onRecordStop()
            updateRecordViews()
            return
        }

        onRecordStop()
        updateRecordViews()
        startProcessing()
    }


    private fun startProcessing() {
        // This dialog is dismissed by startPlaybackUi on success or by the failure branches of
        // checkformat.
        loadingDialog = DecodingDialog(this)
        loadingDialog?.show()
        checkformat(mAudioRecorder.recordAudioPath)
    }

    /**
     * Time of the last accepted play tap; resetPlaybackUi also sets it, so a tap within 800 ms
     * after playback stops is dropped.
     */
    private var lastPlayClickTime = 0L

    private fun prepareSave() {
        // The default name is built before the permission check so that a storage grant under code
        // 206 can reopen the dialog with it.
        outputFileName = buildOutputFileName(currentPlayInfo)
        if (PermissionUtils.hasPermissions(this, PermissionUtils.PERMISSION_GROUP_STORAGE)) {
            showFileNameDialog(currentPlayInfo, outputFileName)
        } else {
            requestPermission(PermissionUtils.PERMISSION_GROUP_STORAGE, 206)
        }
    }

    private fun showFileNameDialog(currentClickInfo: MagicVoiceInfo, finalFileName: String) {
        val editFileNameDialog = EditFileNameDialog(this)
        // The dialog cannot be dismissed by back or outside touch; it closes only through its own
        // buttons.
        editFileNameDialog.setCancelable(false)
        editFileNameDialog.show(finalFileName)
        editFileNameDialog.setOkClickListener {
            val textString = editFileNameDialog.editTextString
            // A blank or whitespace-only name makes the OK handler return without saving.
            if (TextUtils.isEmpty(textString.trim())) return@setOkClickListener
            if (AudioFileUtils.isMagicFileExist(textString)) {
                // An existing file name needs confirmation first; a new name is saved right away.
                confirmOverwrite(finalFileName, currentClickInfo, textString)
            } else {
                saveVoiceFile(textString, currentClickInfo)
            }
        }
    }

    private fun confirmOverwrite(
        finalFileName: String,
        currentClickInfo: MagicVoiceInfo,
        textString: String
    ) {
        val confirmDialog = ConfirmDialog(this)
        confirmDialog.show()
        confirmDialog.setTvTitle(R.string.save_magic_voice_file_is_exist_tip)
        confirmDialog.setOKCancel(
            R.string.ok_string,
            R.string.no_string
        )
        confirmDialog.setOkClickListener {
            saveVoiceFile(
                textString,
                currentClickInfo
            )
        }
        // Cancelling the overwrite reopens the name dialog with the suggested default name, not
        // the text the user had typed.
        confirmDialog.setOnCancelClickListener {
            showFileNameDialog(
                currentClickInfo,
                finalFileName
            )
        }
    }

    private fun saveVoiceFile(textString: String, currentClickInfo: MagicVoiceInfo) {
        stopPlay {
            val dialog = SavingDialog(this)
            dialog.show()
            // The current pitch and speed are applied again just before rendering, so the saved
            // file matches the slider settings.
            setCustom(pitchRatio, speedRatio)
            // Renders realmAudioPath with the current effect into a file named by the user;
            // success gives the output path, failure only shows a toast and leaves the user on
            // this screen.
            saveFmodVoice(
                realmAudioPath,
                textString,
                currentPlayInfo.m_param,
                currentPlayInfo.fmodOptions,
                { path: String ->
                    dialog.dismiss()
                    val editor: SharedPreferences.Editor =
                        ApplicationEx.getInstance().filePreference.edit()
                    // Remembers which effect id produced each saved name in filePreference, keyed
                    // by the name the user typed.
                    editor.putInt(textString, currentClickInfo.id)
                    editor.apply()
                    FlurryAgent.logEvent("RecordAndChangeActivity--save_" + currentClickInfo.id)
                    showAdThenFinish(path, currentClickInfo)
                },
                {
                    dialog.dismiss()
                    ToastUtils.showToast(
                        this@RecordAndChangeActivity,
                        getString(R.string.audio_save_failed)
                    )
                }
            )
        }
    }

    private fun openSaveResult(path: String?, currentClickInfo: MagicVoiceInfo?) {
        // The result screen opens only with a non-empty path and an effect; back passes nulls, so
        // the activity just closes.
        if (!TextUtils.isEmpty(path) && null != currentClickInfo) {
            ActivityNavigator.toSaveResultActivity(
                this, path,
                currentClickInfo.id,
                currentClickInfo.item_icon_res_id, fromShortcut
            )
        }
        finish()
    }

    private fun buildOutputFileName(currentClickInfo: MagicVoiceInfo): String {
        // Gives the effect's name, an underscore and startTime as 14 digits of yyyyMMddHHmmss in
        // the current locale.
        return MagicVoiceManager.getMagicVoiceName(currentClickInfo) +
                "_" + TimeUtils.formatDate(
            startTime, "yyyyMMddHHmmss",
            resources.configuration.locale
        )
    }

    override fun onBackPressed() {
        // Back stops recording and playback and then runs the exit-ad flow with no saved file,
        // which ends in finish.
        stopRecord()
        stopPlay()
        showAdThenFinish(null, null)
    }


    fun onCameraPermissionGranted() {
        ActivityNavigator.toVideoRecordActivity(this)
    }

    fun onStoragePermissionGranted() {
        ActivityNavigator.toOpenMediaFileActivity(this)
    }

    /**
     * Acts as a toggle: when recording it stops and processes, otherwise it starts; the views are
     * refreshed from isRecording afterwards.
     */
    fun onRecordPermissionGranted() {
        if (isRecording) {
            stopAndProcessRecording()
        } else {
            onRecordStart()
        }
        updateRecordViews()
    }

    override fun onPermissionGranted(requestCode: Int) {
        super.onPermissionGranted(requestCode)
        when (requestCode) {
            212 -> {
                onRecordPermissionGranted()
            }

            // Code 206 is used both for opening a file and for saving; only a save fills
            // outputFileName, so only then is the name dialog reopened.
            206 -> {
                if (outputFileName.isNotEmpty()) {
                    showFileNameDialog(currentPlayInfo, outputFileName)
                }
            }
        }
    }

    private fun updateRecordViews() {
        if (isRecording) {
            //显示录音控件
            findViewById<TextView>(record_timer).visibility = View.VISIBLE
            findViewById<ImageView>(img_record).setImageResource(R.drawable.btn_bg_recording)
            // The ring is shown full at the start of a recording, matching 120000 minus a
            // recordTime of 0.
            findViewById<RoundProgressBar>(count_down_progress).progress = 120000
            findViewById<RoundProgressBar>(count_down_progress).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(record_timer).text =
                "00:00:0"
            findViewById<TextView>(record_timer).visibility = View.GONE
            findViewById<ImageView>(img_record).setImageResource(R.drawable.btn_bg_record)
            findViewById<RoundProgressBar>(count_down_progress).visibility = View.GONE
            // The idle branch also hides the help text; resetting the timer label to "00:00:0"
            // matches what onRecordStop writes.
            findViewById<TextView>(tv_help).visibility = View.GONE
        }
    }

    fun onRecordStart() {
        if (isRecording) return
        // The shared random values from the companion object seed the wave view while recording.
        findViewById<WaveView>(wave_view).visibility = View.VISIBLE
        findViewById<WaveView>(wave_view).putValues(nums)
        val started = mAudioRecorder.startRecorder()
        if (!started) ToastUtils.showToast(this, getString(R.string.record_audio_failed))
        findViewById<ImageView>(img_record).setImageResource(R.drawable.btn_bg_recording)
        // The recording icon is set even if startRecorder fails; isRecording then stays false, so
        // the following updateRecordViews in onRecordPermissionGranted puts the idle icon back.
        isRecording = started
        FlurryAgent.logEvent("RecordAndChangeActivity--record--start")
    }

    fun stopRecord() {
        onRecordStop()
        updateRecordViews()
    }

    fun onRecordStop() {
        // This is a no-op when nothing is recording, so stopRecord from onPause or onBackPressed
        // when idle only refreshes the idle views.
        if (!isRecording) return
        findViewById<WaveView>(wave_view).visibility = View.GONE
        findViewById<TextView>(record_timer).visibility = View.GONE
        findViewById<WaveView>(wave_view).putValues(emptyList())
        mAudioRecorder.stopRecorder()
        findViewById<TextView>(record_timer)
            .setText("00:00:0")
        findViewById<ImageView>(img_record).setImageResource(R.drawable.btn_bg_record)
        isRecording = false
        FlurryAgent.logEvent("RecordAndChangeActivity--record--stop")
    }

    fun checkformat(mAudioPath: String) {
        // The format is chosen by file extension, matched in all-lowercase or all-uppercase only,
        // so ".Mp3" falls into the format-error branch.
        if (mAudioPath.endsWith(".pcm") || mAudioPath.endsWith(".PCM")) {
            val wavPath =
                mAudioPath.substring(0, mAudioPath.lastIndexOf(".")) + ".wav"
            realmAudioPath = wavPath
            // The PCM to WAV conversion runs on the calling thread; only the follow-up playback or
            // error handling is passed to TaskRunner.run.
            val success = AudioFileUtils.makePCMFileToWAVFile(mAudioPath, realmAudioPath, false)
            TaskRunner.run {
                if (success) {
                    startPlaybackUi()
                } else { // 格式错误
                    ToastUtils.showToast(
                        this@RecordAndChangeActivity,
                        resources.getString(R.string.file_format_error)
                    )
                    finish()
                }
            }
        } else if (mAudioPath.endsWith(".mp3") || mAudioPath.endsWith(".MP3") ||
            mAudioPath.endsWith(".wav") || mAudioPath.endsWith(".WAV")
        ) {
            // mp3 and wav input is first rendered with effect parameter "0" and no options into a
            // temp file, and that rendered file becomes realmAudioPath.
            initFmod(mAudioPath)
            val outputPath = AudioFileUtils.getFmodTempPath("Before_temp_effect")
            saveFmodEffectVoice(
                mAudioPath,
                outputPath,
                0.toString(),
                null,
                { path: String ->
                    realmAudioPath = path
                    startPlaybackUi()
                },
                {
                    // If rendering fails, the loading dialog is closed and the activity finishes
                    // without a message.
                    loadingDialog?.dismiss()
                    finish()
                }
            )
        } else { // 格式错误
            loadingDialog?.dismiss()
            ToastUtils.showToast(
                this@RecordAndChangeActivity,
                resources.getString(R.string.file_format_error)
            )
            finish()
        }
    }

    private fun startPlaybackUi() {
        // The player is set up with playerListener and starts the chosen effect right away; only
        // the view changes below go through TaskRunner.runOnUiThread.
        initFmod(realmAudioPath, playerListener)
        playMagicVoice(
            currentPlayInfo.m_param.toInt(),
            currentPlayInfo.fmodOptions
        )
        if (!playEventLogged) {
            FlurryAgent.logEvent("RecordAndChangeActivity--play_" + currentPlayInfo.id)
        }
        // This swaps the record panel for the seek panel and OK button, closes the loading dialog
        // and resets the pitch and speed controls.
        TaskRunner.runOnUiThread {
            findViewById<AppCompatButton>(btn_ok).visibility = View.VISIBLE
            findViewById<TextView>(content_text).visibility = View.GONE
            findViewById<RelativeLayout>(rlseek).visibility = View.VISIBLE
            findViewById<RelativeLayout>(rlrecord).visibility = View.GONE
            findViewById<TextView>(tv_help).visibility = View.GONE
            loadingDialog?.dismiss()
            showPitchAndSpeedControls()
        }
    }

    private fun resetPlaybackUi() {
        findViewById<SeekBar>(seekbar).progress = 0
        // Clears the isPlaying field and shows elapsed 00:00:0 and the full duration as remaining
        // time.
        isPlaying = false
        findViewById<TextView>(fristtime).setText("00:00:0")
        val remainingTime = TimeUtils.stringForTime(duration.toLong())
        findViewById<TextView>(lasttime).text = "-$remainingTime"
        findViewById<ImageView>(btn_play).setImageResource(R.drawable.ico_savesuccessful_play)
        lastPlayClickTime = System.currentTimeMillis()
    }

    private fun initAds(rootView: View) {
        // Three id sets for the two ad networks are passed to one banner layout that MultiAdLoader
        // fills and refreshes.
        val facebookIds = MultiAdHelper.getMultiAdIds(2, "facebook")
        val admobBannerIds = MultiAdHelper.getMultiAdIds(
            2,
            "admob_banner"
        )
        val admobNativeIds = MultiAdHelper.getMultiAdIds(
            2,
            "admob_native"
        )
        val unifiedAdBanner = RecordAdBanner(
            rootView, facebookIds, admobBannerIds, admobNativeIds,
            true, "MULTI_AUDIO_RECORD"
        )
        adLoader = MultiAdLoader(unifiedAdBanner)
        // Clicking the ad does not trigger a refresh; the first load is asked for at once, and
        // onDestroy closes the loader.
        adLoader!!.setRefreshWhenClicked(false)
        adLoader!!.refreshAd(true)
    }

    /**
     * Binds the shared native/banner ad layout to this screen: it shows the llad container once an
     * ad arrives and supplies layout ids and size.
     */
    private inner class RecordAdBanner(
        rootView: View, facebookIds: AdIdSet, admobBannerIds: AdIdSet, admobNativeIds: AdIdSet,
        banner: Boolean, tag: String,
    ) : NativeAdLayout(
        rootView, facebookIds, admobBannerIds, admobNativeIds,
        banner, tag
    ) {
        override fun onAdLoaded() {
            this@RecordAndChangeActivity.findViewById<LinearLayout>(R.id.llad).setVisibility(View.VISIBLE)
        }

        override fun getFbViewRes(): Int {
            // The Facebook layout is picked by isBanner, the 50-high banner layout or the large
            // result layout.
            return if (isBanner) R.layout.layout_facebook_native_ads_banner_50 else R.layout.layout_facebook_ad_big_result
        }

        override fun getAdmobViewRes(): Int {
            return R.layout.layout_admob_unified_ad_banner
        }

        override fun getAdmobWidth(): Int {
            return ScreenUtils.getScreenWidth()
        }

        override fun getAdmobHeight(): Int {
            // AdMob ads get the full screen width and a height of 56 dp.
            return CommonUtils.dpToPx(56)
        }

        override fun onAdClicked(adType: String?, id: String?) {
            super.onAdClicked(adType, id)
        }
    }



    //---------------------------------  Ads  ---------------------------


    private fun showAdThenFinish(path: String?, magicVoiceInfo: MagicVoiceInfo?) {
        // A full-screen ad wins over an interstitial; when neither is enabled for id 3, the result
        // screen opens or the activity closes at once.
        val isShowInterstitialAd = InterstitialAdHelper.isShowInterstitial(3)

        val isShowFullScreenAd = InterstitialAdHelper.isShowFullScreenAd(3)

        if (isShowFullScreenAd) {
            showFullScreenThenFinish(path,magicVoiceInfo)
        } else if (isShowInterstitialAd) {
            showInterstitialThenFinish(path, magicVoiceInfo)
        } else {
            openSaveResult(path,magicVoiceInfo)
        }
    }

    private fun showInterstitialThenFinish(path: String?, magicVoiceInfo: MagicVoiceInfo?) {
        try {
            // With delayed showing on, no ad is shown on this exit.
            val isDelayShow = InterstitialAdHelper.isDelayShow(3)
            if (isDelayShow) {
                LogUtils.e(
                    TAG,
                    "adver showInterstitialAds 延迟显示"
                )
                openSaveResult(path, magicVoiceInfo)
                return
            }
            // The interstitial is also skipped while the last full-screen show time is within
            // AdConfig's interval, e.g. when a full-screen ad was shown moments ago.
            val lastShowTime = InterstitialAdHelper.getLastFullScreenShowTime(3)
            if (System.currentTimeMillis() -lastShowTime
                <=AdConfig.getShowFullScreenAdIntervalTime()){
                LogUtils.e(
                    TAG,
                    "showInterstitialAds 离上一次显示自定义插屏的间隔时间未到"
                )
                openSaveResult(path, magicVoiceInfo)
                return
            }
            val interstitialAd =
                (ApplicationEx.getInstance().getInterstitialAdvertisement(3))
            // The cached interstitial is shown only if it exists and is not still loading; in
            // every other case the flow goes straight on.
            if (interstitialAd != null && !interstitialAd.isLoading) {
                val interstitialAdvertisement =
                    ApplicationEx.getInstance().getInterstitialAdvertisement(3)
                interstitialAdvertisement.show(object : InterstitialAd.InterstitialAdListener{
                    override fun onAdClosed() {
                        LogUtils.d(TAG, "InterstitialAdvertisement showInterstitialAd onAdClosed")
                        // Closing or a show error drops the cached interstitial for id 3 before
                        // moving on, so the next exit does not reuse it.
                        ApplicationEx.getInstance().setInterstitialAdvertisement(null,3)
                        openSaveResult(path,magicVoiceInfo)
                    }

                    override fun onAdShow() {
                        LogUtils.d(TAG, "InterstitialAdvertisement showInterstitialAd onAdShow")
                        // The show time is saved under its own preference key when the ad appears.
                        PreferenceStore.putLong("caller_pref_key_last_show_INTERSITIAL_AD_TIEM_IN_AUDIO_RECORD",System.currentTimeMillis())
                    }

                    override fun onAdError() {
                        LogUtils.d(TAG, "InterstitialAdvertisement showInterstitialAd onAdError")
                        ApplicationEx.getInstance().setInterstitialAdvertisement(null,3)
                        openSaveResult(path,magicVoiceInfo)
                    }
                }
                )
            } else {
                openSaveResult(path,magicVoiceInfo)
            }
        } catch (exception: Exception) {
            // Any exception in this flow still leads to openSaveResult, so leaving the screen
            // never depends on the ad.
            LogUtils.e(TAG, "showInterstitialAd e:" + exception.message)
            openSaveResult(path,magicVoiceInfo)
        }
    }
    private fun showFullScreenThenFinish(path: String?, magicVoiceInfo: MagicVoiceInfo?) {
        val lastShowTime = InterstitialAdHelper.getLastFullScreenShowTime(3)
        // The full-screen ad follows the same interval rule as the interstitial before it checks
        // whether an ad is loaded.
        if (System.currentTimeMillis() -lastShowTime
            <= AdConfig.getShowFullScreenAdIntervalTime()){
            LogUtils.e(
                TAG,
                "showInterstitialAds 离上一次显示自定义插屏的间隔时间未到"
            )
            openSaveResult(path,magicVoiceInfo)
            return
        }
        val fullScreenAdManager = FullScreenAdManager.getInstance()
        val isLoadSuccess = fullScreenAdManager.isAdLoadSuccess(3)
        if (isLoadSuccess) {
            fullScreenAdManager.showAd(this,3,object : FullScreenAdManager.FullScreenAdListener{
                // A show error moves on without clearing the manager's ad, unlike close.
                override fun onAdError() {
                    LogUtils.d(TAG,"showFullScreenAd  onAdShow")
                    openSaveResult(path, magicVoiceInfo)
                }

                override fun onAdShow() {
                    LogUtils.d(TAG,"showFullScreenAd  onAdShow")
                    PreferenceStore.putLong("caller_pref_key_last_show_FULL_SCREEN_AD_TIEM_IN_AUDIO_RECORD",System.currentTimeMillis())
                }

                override fun onAdClose() {
                    LogUtils.d(TAG,"showFullScreenAd  onAdClosed")
                    fullScreenAdManager.clear(3)
                    openSaveResult(path, magicVoiceInfo)
                }

                 override fun onAdClick() {
                    // A click on the ad is handled as a close: the ad is cleared and the result
                    // screen opens.
                    onAdClose()
                }
            })
        } else {
            openSaveResult(path, magicVoiceInfo)
        }
    }

    companion object {
        private var TAG = "RecordAndChangeActivity"

        private val rand = Random()
        /**
         * Computed once when the companion object is first used; it reads the screen width through
         * the ApplicationEx instance, which must exist by then.
         */
        private val nums = getNums()

        fun getRand(): Random {
            return rand
        }

        fun getNums(): List<Int> {
            val randomList = ArrayList<Int>()
            // The range is inclusive, e.g. width 1080 gives (1050)/4 = 262, so 263 random values
            // from 0 to 9.
            for (i in 0..(ScreenUtils.getScreenWidth(ApplicationEx.getInstance()) - 30) / 4) {
                randomList.add(rand.nextInt(10))
            }
            return randomList
        }
    }
}
