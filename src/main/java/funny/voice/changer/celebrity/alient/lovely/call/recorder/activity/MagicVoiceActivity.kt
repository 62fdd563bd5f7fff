/*
 * Lets the user pick a voice effect from a four-column grid, plays the audio file at
 * realmAudioPath through the FMOD-based base class with that effect, and saves the processed
 * result under a name the user types. onCreate and onNewIntent first check for a stored gender
 * choice; they may show an interstitial or full-screen ad or the gender dialog first, and then run
 * loadAds, setupListeners, setupRecordButton, loadMagicData and handleIntent in that order.
 * Playback state is shared through mCurrentPlayInfo, currentPosition, the isPlay flag on each list
 * item, playPosition and fullDuration. fmodListener writes these values and the UI reads them.
 * Saving keeps pendingFileName and pendingSaveInfo so the flow can resume after storage permission
 * is granted under request code 206.
 */
package funny.voice.changer.celebrity.alient.lovely.call.recorder.activity

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.flurry.android.FlurryAgent

import funny.voice.changer.celebrity.alient.lovely.call.recorder.ApplicationEx
import funny.voice.changer.celebrity.alient.lovely.call.recorder.R
import funny.voice.changer.celebrity.alient.lovely.call.recorder.adapter.MagicVoiceAdapter
import funny.voice.changer.celebrity.alient.lovely.call.recorder.view.ActionBar

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_choose_magic_voice.*

import unnamed.ActivityNavigator
import unnamed.AdConfig
import unnamed.AdIdSet
import unnamed.EditFileNameDialog
import unnamed.FmodAudioPlayer
import unnamed.FullScreenAdManager
import unnamed.GenderChoiceDialog
import unnamed.InterstitialAd
import unnamed.InterstitialAdHelper
import unnamed.VoiceEffectItem as MagicVoiceInfo
import unnamed.MultiAdHelper
import unnamed.MultiAdLoader
import unnamed.MagicVoiceManager
import unnamed.NativeAdLayout
import unnamed.ConfirmDialog
import unnamed.SavingDialog
import unnamed.PreferenceStore
import unnamed.AudioFileUtils
import unnamed.AppSystemUtils
import unnamed.TimeUtils
import unnamed.ScreenUtils
import unnamed.LogUtils
import unnamed.PermissionUtils
import unnamed.CommonUtils
import unnamed.ToastUtils
import unnamed.BaseDialog

class MagicVoiceActivity : BaseFmodActivity(), MagicVoiceAdapter.PlayListener {

    companion object {
        private var TAG = "MagicVoiceActivity"
    }

    /**
     * Backing list for the grid; the same instance is handed to the adapter, so it is filled in
     * place and followed by notifyDataSetChanged rather than replaced.
     */
    private val mMagicDataList: ArrayList<MagicVoiceInfo> by lazy { ArrayList<MagicVoiceInfo>() }
    private val mMagicVoiceAdapter: MagicVoiceAdapter by lazy { MagicVoiceAdapter(this, mMagicDataList) }
    /**
     * The effect selected for the record button and the save button; assigned in loadMagicData and
     * onPlay.
     */
    private lateinit var mCurrentPlayInfo: MagicVoiceInfo
    private var currentPosition: Int = 0
    private var startTime: Long = 0
    /**
     * Shared timestamp for click throttling: iv_record rejects clicks within 800 ms of it and
     * onPlay within 1800 ms.
     */
    private var lastClickTime: Long = 0
    private var lastPlayInfo: MagicVoiceInfo? = null
    /**
     * Current playback position, in the units getAudioDuration and seekto use; the seekbar maps it
     * onto 0..1000.
     */
    private var playPosition: Long = 0
    private var adHelper: AdHelper? = null
    private var adLoader: MultiAdLoader? = null
    private var adLoaded: Boolean = false
    private var lastBackPressTime: Long = 0
    /**
     * Set by a record-button click and cleared at the end of every onBackPressed, which uses it to
     * suppress the quit hint once.
     */
    private var recordClicked: Boolean = false
    private lateinit var realmAudioPath: String
    private var fromShortcut: Boolean = false
    /**
     * True while the user drags the seekbar; onPlaying ignores player updates meanwhile so they do
     * not fight the thumb.
     */
    private var seeking: Boolean = false
    /**
     * Mirrors whether playback UI is in the playing state; the seekbar only accepts touches while
     * it is true.
     */
    private var playbackActive: Boolean = false
    /**
     * Duration captured in fmodListener.onStart when the item at position 0 plays; used as the
     * seekbar scale and for the remaining-time label.
     */
    private var fullDuration: Long = 0

    /**
     * Makes the status bar see-through and keeps the top action area clear of it.
     */
    override fun translucentStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KitKat and later, a spacer view the height of the status bar is inserted as the
            // first child of ll_top_action, so the action bar content starts below the bar.
            val statusBarView = View(this)
            val statusBarHeight = ScreenUtils.getStatusBarHeight()
            statusBarView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight)
            statusBarView.setBackgroundColor(resources.getColor(R.color.color_thrid_transparent))
            (findViewById<LinearLayout>(R.id.ll_top_action)).addView(statusBarView, 0)

        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AppSystemUtils.translucentStatusBar(this, true)
        }
    }

    /**
     * A reused instance receiving a new file stops current playback first, and only after
     * stopPlay's callback reruns the full setup with the new intent.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        stopPlay {
            if (ScreenUtils.checkDeviceHasNavigationBar(this)) {
                val layout_hasnavigationbar = findViewById<LinearLayout>(R.id.layout_hasnavigationbar)
                layout_hasnavigationbar.visibility = View.VISIBLE
            }
            val instance = ApplicationEx.getInstance()
            // A stored value below 0, including the -1 default when nothing was saved, means no
            // gender has been chosen yet, so the dialog is shown and setup waits for its
            // dismissal.
            if (instance.getGenderPreference().getInt("com.voicechanger.gender", -1) < 0) {
                val genderDialog = GenderChoiceDialog(this)
                genderDialog.setOnDismissListener {
                    loadAds()
                    setupListeners()
                    setupRecordButton()
                    loadMagicData()
                    handleIntent(intent)
                }
                genderDialog.show()
            } else {
                loadAds()
                setupListeners()
                setupRecordButton()
                loadMagicData()
                handleIntent(intent)
            }
            FlurryAgent.logEvent("MagicVoiceActivity--onNewIntent")
        }
    }

    /**
     * When no gender is stored, setup is deferred: an ad may run first, and its close or error
     * callback reaches showGenderDialog via handlePlayResult with fromCreate true.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (ScreenUtils.checkDeviceHasNavigationBar(this)) {
            val layout_hasnavigationbar = findViewById<LinearLayout>(R.id.layout_hasnavigationbar)
            layout_hasnavigationbar.visibility = View.VISIBLE
        }
        val instance = ApplicationEx.getInstance()
        if (instance.getGenderPreference().getInt("com.voicechanger.gender", -1) < 0) {
            // The blank MagicVoiceInfo is only a placeholder; with fromCreate true,
            // handlePlayResult opens the gender dialog and never plays it.
            val showAds = showInterstitialOrFullScreen(MagicVoiceInfo(), true)
            if (!showAds) {
                showGenderDialog()
            }

        } else {
            loadAds()
            setupListeners()
            setupRecordButton()
            loadMagicData()
            handleIntent(intent)
        }
        FlurryAgent.logEvent("MagicVoiceActivity--onCreate")
    }

    /**
     * Every setup step runs only when the dialog is dismissed, whichever way the user closes it.
     */
    private fun showGenderDialog() {
        val genderDialog = GenderChoiceDialog(this)
        genderDialog.setOnDismissListener {
            loadAds()
            setupListeners()
            setupRecordButton()
            loadMagicData()
            handleIntent(intent)
        }
        genderDialog.show()
    }

    /**
     * Playback pauses when the screen leaves the foreground, and the grid is redrawn so item
     * states match.
     */
    override fun onPause() {
        super.onPause()
        pausePlay()
        mMagicVoiceAdapter.notifyDataSetChanged()
    }

    override fun onResume() {
        super.onResume()
        // Resumes only playback that was paused, not audio that was stopped.
        if (isPlaying() && isPause()) {
            startPlay()
        }
    }

    /**
     * Resolves the audio file path from the intent, then starts the player, or closes the screen
     * when no usable path exists.
     */
    private fun handleIntent(intent: Intent) {
        val action = intent.action

        if (Intent.ACTION_VIEW == action || Intent.ACTION_SEND == action) {
            // A VIEW intent usually carries only data; a SEND one carries a clip.
            val clipData = intent.clipData
            // Example: a SEND intent with one clip item uses that item's uri; a VIEW intent with
            // no clip falls back to intent.data.
            val uri: Uri? = if (clipData != null && clipData.itemCount > 0) clipData.getItemAt(0).uri else intent.data
            if (uri?.path != null) {
                realmAudioPath = uri.path!!
            } else {
                finish()
                ToastUtils.showToast(this, R.string.file_format_error)
                return
            }
        } else {
            // Internal launches must supply this extra; a missing extra throws here.
            realmAudioPath = intent.getStringExtra("CURRENT_AUDIO_RECORD_PATH")!!
        }
        // Forwarded to the save result screen when a save succeeds.
        fromShortcut = intent.getBooleanExtra("FROM_SHORTCUT", false)
        // An empty path closes the screen instead of initialising the player.
        if (TextUtils.isEmpty(realmAudioPath)) {
            finish()
        } else {
            // Session start time; buildMagicFileName stamps every default save name from this
            // session with it.
            startTime = System.currentTimeMillis()
            initFmodPlayer()
        }
    }


    /**
     * Sets up FMOD on realmAudioPath and immediately plays the selected effect, or closes the
     * screen with a toast if the engine did not initialise.
     */
    private fun initFmodPlayer() {
        initFmod(realmAudioPath, fmodListener)
        if (isFmodInit()) {
            // Resetting the throttle timestamp here means a record-button press within 800 ms of
            // opening is rejected.
            lastClickTime = System.currentTimeMillis()
            mMagicVoiceAdapter.notifyItemChanged(currentPosition)
            startMagicPlay(mCurrentPlayInfo)
            mMagicVoiceAdapter.notifyItemChanged(currentPosition)
            // The remaining-time label starts at fullDuration minus playPosition; before the first
            // onStart both may still be 0.
            lasttime.text = "-" + TimeUtils.stringForTime(fullDuration - playPosition)
        } else {
            finish()
            ToastUtils.showToast(this, "Fmod error")
        }
    }

    private fun setupRecordButton() {
        iv_record.setOnClickListener {
            // Example: a press 500 ms after the last accepted click shows the too-fast toast and
            // changes nothing.
            if (System.currentTimeMillis() - lastClickTime < 800) {
                ToastUtils.showToast(this, R.string.click_too_fast)
                return@setOnClickListener
            }
            recordClicked = true
            // Toggles playback: a playing effect is stopped and its flag and UI reset in the stop
            // callback; otherwise the current effect is replayed through onPlay, which applies its
            // own 1800 ms throttle.
            if (isPlaying()) {
                stopPlay {
                    LogUtils.e("VoiceChangeFmod", "onComplete")
                    mCurrentPlayInfo.isPlay = false
                    updatePlayUi(false)
                    lastClickTime = System.currentTimeMillis()
                }
            } else {
                onPlay(mCurrentPlayInfo, currentPosition)
            }
        }
    }

    private val doubleBackInterval: Long = 2000

    /**
     * Requires two back presses within doubleBackInterval to leave, and refuses to leave while the
     * FMOD engine reports busy.
     */
    override fun onBackPressed() {
        val now = System.currentTimeMillis()
        if (now - lastBackPressTime < doubleBackInterval && !isFmodBusy()) {
            if (!isFinishing) {
                // Playback is stopped before the activity finishes; the empty callback means
                // nothing else waits on it.
                stopPlay {  }
                super.onBackPressed()

            }
        } else {
            // 第一次点击，提示
            lastBackPressTime = now
            // The quit hint is skipped when the previous action was a record-button click.
            if (!isFinishing && !recordClicked) {
                Toast.makeText(
                    this,
                    resources.getString(R.string.quithint),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
        recordClicked = false
    }

    /**
     * Wires the back button, save button, effect grid and seekbar; called once per setup pass.
     */
    private fun setupListeners() {
        action_bar.setOnBackClickListener(View.OnClickListener {
            onBackPressed()
        })
        btn_ok.setOnClickListener(View.OnClickListener {
            // Save stops playback, remembers the name and effect for a later permission grant,
            // then saves now or asks for storage permission with request code 206.
            if (mCurrentPlayInfo == null) return@OnClickListener
            stopPlay {
                pendingFileName = buildMagicFileName(mCurrentPlayInfo)
                pendingSaveInfo = mCurrentPlayInfo

                if (PermissionUtils.hasPermissions(this, PermissionUtils.PERMISSION_GROUP_STORAGE)) {
                    saveMagicVoice(mCurrentPlayInfo, pendingFileName)
                } else {
                    requestPermission(PermissionUtils.PERMISSION_GROUP_STORAGE, 206)
                }
            }

        })

        // Four effect tiles per row, scrolling vertically.
        val gridLayoutManager = GridLayoutManager(this, 4, RecyclerView.VERTICAL, false)
        rv_magic_voice.layoutManager = gridLayoutManager

        mMagicVoiceAdapter.setPlayListener(this)
        rv_magic_voice.adapter = mMagicVoiceAdapter

        // Touches are swallowed unless audio is playing
        seekbar.setOnTouchListener { _, _ ->
            !playbackActive
        }
        // Seekbar progress is per mille of fullDuration, in the range 0..1000.
        seekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                var mDuration = fullDuration
                // Reaching 1000, by playback or by a drag, counts as the end: the effect is
                // unflagged and playback stops.
                if (progress == 1000) {
                    mCurrentPlayInfo.isPlay = false
                    stopPlay()

                }
                if (fromUser && progress != 1000) {
                    // Example: progress 250 with fullDuration 80000 gives playPosition 20000.
                    playPosition = progress * fullDuration / 1000
                    // The remaining time uses the engine's current duration and falls back to
                    // fullDuration when that reports 0 or less.
                    mDuration = getAudioDuration().toLong()
                    if (mDuration <= 0) {
                        mDuration = fullDuration
                    }
                    fristtime.text = TimeUtils.stringForTime(playPosition)
                    lasttime.text = "-" + TimeUtils.stringForTime(mDuration - playPosition)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                LogUtils.d(TAG, "onStartTrackingTouch")
                // Dragging pauses playback and sets seeking so onPlaying stops overwriting the
                // position.
                seeking = true
                pausePlay()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                LogUtils.d(TAG, "onStopTrackingTouch")
                // Converts the released thumb position back to a playback position with the same
                // per-mille formula, seeks there and resumes.
                playPosition = seekBar.progress * fullDuration / 1000
                seekto(playPosition.toInt())
                startPlay()
                LogUtils.d(TAG, "mCurrentPostion:$playPosition")
                seeking = false
            }
        })
    }

    /**
     * Refills the grid from MagicVoiceManager, selects the first effect at position 0, then
     * requests playback of it.
     */
    private fun loadMagicData() {
        mMagicDataList.clear()
        val fmodMagicInfo: List<MagicVoiceInfo> = MagicVoiceManager.getFmodMagicInfo(true)
        if (fmodMagicInfo.isNotEmpty()) {
            mCurrentPlayInfo = fmodMagicInfo[0]
            currentPosition = 0
            mMagicDataList.addAll(fmodMagicInfo)
        }
        mMagicVoiceAdapter.notifyDataSetChanged()
        // This uses the first effect and position 0; on initial setup the 1800 ms check passes
        // because lastClickTime is still 0.
        onPlay(mCurrentPlayInfo, currentPosition)
    }

    /**
     * Adapter and record-button entry point for choosing an effect; throttled to one accepted call
     * per 1800 ms.
     */
    override fun onPlay(magicVoiceInfo: MagicVoiceInfo, positon: Int) {
        if (magicVoiceInfo == null) return
        if (System.currentTimeMillis() - lastClickTime < 1800) {
            ToastUtils.showToast(this, R.string.click_too_fast)
            return
        }
        lastClickTime = System.currentTimeMillis()
        // The previously selected tile is redrawn before the selection moves, so both old and new
        // tiles update.
        mMagicVoiceAdapter.notifyItemChanged(currentPosition)
        mCurrentPlayInfo = magicVoiceInfo
        currentPosition = positon

        // If an ad is shown, playback is left to the ad's close or error callback through
        // handlePlayResult with fromCreate false.
        val showAds = showInterstitialOrFullScreen(magicVoiceInfo, false)
        // An effect already flagged as playing is not restarted here; only its tile is refreshed.
        if (!showAds && !magicVoiceInfo.isPlay) {
            startMagicPlay(magicVoiceInfo)
        }
        mMagicVoiceAdapter.notifyItemChanged(positon)
    }

    /**
     * Flags exactly one list item as playing by clearing every flag first, updates the title icon
     * and hands the effect's parameters to the FMOD engine.
     */
    private fun startMagicPlay(magicVoiceInfo: MagicVoiceInfo) {
        for (magicVoice in mMagicDataList) {
            if (magicVoice.isPlay) {
                magicVoice.isPlay = false
            }
        }
        magicVoiceInfo.isPlay = true
        lastPlayInfo = mCurrentPlayInfo
        action_bar.setTitleImg(magicVoiceInfo.item_icon_res_id)
        // m_param is converted to an Integer before being passed with the effect's fmodOptions to
        // playMagicVoice.
        val m_param = Integer.valueOf(magicVoiceInfo.m_param)
        playMagicVoice(
            m_param,
            magicVoiceInfo.fmodOptions
        )
        FlurryAgent.logEvent("MagicVoiceActivity--play_" + magicVoiceInfo.id)
    }

    /**
     * Kept across the storage-permission request so onPermissionGranted can reopen the save
     * dialog; an empty name or null info means nothing is pending.
     */
    private var pendingFileName = ""
    private var pendingSaveInfo: MagicVoiceInfo? = null

    /**
     * Default save name: the effect's display name, an underscore, and startTime as 14 digits in
     * yyyyMMddHHmmss under the current locale.
     */
    private fun buildMagicFileName(magicVoiceInfo: MagicVoiceInfo): String {
        val magicVoiceName = MagicVoiceManager.getMagicVoiceName(magicVoiceInfo)
        return magicVoiceName + "_" + TimeUtils.formatDate(
            startTime,
            "yyyyMMddHHmmss",
            resources.configuration.locale
        )
    }

    /**
     * Player callbacks that move the play/stop UI, the time labels and the seekbar as FMOD reports
     * progress.
     */
    private val fmodListener: FmodAudioPlayer.PlayerListener = object : FmodAudioPlayer.PlayerListener {
        // Duration of the effect currently playing; it stays 0 until onStart sees a positive
        // value, and onPlaying does nothing until then.
        private var duration: Long = 0

        override fun onStart() {
            updatePlayUi(true)
            val playbackDuration = getAudioDuration().toLong()

            // Only the item at position 0 sets fullDuration, so the seekbar scale comes from the
            // first effect.
            if (playbackDuration > 0) {
                duration = playbackDuration
                if (currentPosition == 0) {
                    fullDuration = playbackDuration
                }
            } else {
                ToastUtils.showToast(this@MagicVoiceActivity, R.string.click_too_fast)
                FlurryAgent.logEvent("initAudio_mAudioDuration_0")
                stopPlay {
                    LogUtils.e("VoiceChangeFmod", "initAudio_mAudioDuration_0")
                    mCurrentPlayInfo.isPlay = false
                    updatePlayUi(false)
                }
            }
        }

        override fun onStop() {
            // Stop can arrive before loadMagicData has assigned an effect, hence the isInitialized
            // check.
            if (this@MagicVoiceActivity::mCurrentPlayInfo.isInitialized) {
                mCurrentPlayInfo.isPlay = false
                updatePlayUi(false)
            }
        }

        override fun onPause() {

        }

        override fun onPlaying(currentPos: Int, totalDuration: Int) {
            // Updates are ignored while dragging or before onStart set a duration, which also
            // keeps the progress division below from dividing by 0.
            if (seeking || duration <= 0) return
            if (totalDuration > 0) {
                duration = totalDuration.toLong()
            }
            playPosition = currentPos.toLong()
            // Clamps the position so the remaining time never goes negative.
            if (playPosition >= duration) {
                playPosition = duration
            }
            val playTime = TimeUtils.stringForTime(playPosition)
            findViewById<TextView>(R.id.fristtime).text = playTime
            findViewById<TextView>(R.id.playtime).text = playTime
            findViewById<TextView>(R.id.lasttime).text = "-" + TimeUtils.stringForTime(duration - playPosition)
            // Example: position 30000 of duration 60000 gives progress 500; reaching the duration
            // gives 1000, which the seekbar listener treats as the end.
            val progress = ((playPosition * 1000 / duration).toInt())
            seekbar.progress = progress
        }

        override fun onComplete() {
            LogUtils.e("VoiceChangeFmod", "onComplete")
            mCurrentPlayInfo.isPlay = false
            updatePlayUi(false)
        }

    }

    /**
     * Switches between playing and idle UI; both branches reset the seekbar to 0, and playing also
     * resets playPosition for the new run.
     */
    private fun updatePlayUi(isPlaying: Boolean) {
        if (isPlaying) {
            playbackActive = true
            findViewById<SeekBar>(R.id.seekbar).progress = 0
            playPosition = 0
            findViewById<AppCompatButton>(R.id.iv_record).text = resources.getString(R.string.stop)
        } else {
            findViewById<SeekBar>(R.id.seekbar).progress = 0
            playbackActive = false
            findViewById<TextView>(R.id.fristtime).text = "00:00:0"
            findViewById<TextView>(R.id.playtime).text = "00:00:0"
            // When idle, the remaining label shows the full length from fullDuration.
            findViewById<TextView>(R.id.lasttime).text = "-" + TimeUtils.stringForTime(fullDuration)
            findViewById<AppCompatButton>(R.id.iv_record).text = resources.getString(R.string.play)
        }
    }

    /**
     * Adapter entry point for saving a specific effect, which need not be the selected one.
     */
    override fun onSave(magicVoiceInfo: MagicVoiceInfo) {
        if (magicVoiceInfo == null) return
        stopPlay {
            val fileName = buildMagicFileName(magicVoiceInfo)
            // Kept, like the save button's, for onPermissionGranted.
            pendingFileName = fileName
            pendingSaveInfo = magicVoiceInfo
            // Every item is unflagged so no tile shows as playing while the save dialogs are open.
            for (magicVoice in mMagicDataList) {
                if (magicVoice.isPlay) {
                    magicVoice.isPlay = false
                }
            }
            mMagicVoiceAdapter.notifyDataSetChanged()

            if (PermissionUtils.hasPermissions(this, PermissionUtils.PERMISSION_GROUP_STORAGE)) {
                saveMagicVoice(magicVoiceInfo, fileName)
            } else {
                requestPermission(PermissionUtils.PERMISSION_GROUP_STORAGE, 206)
            }
        }

    }

    /**
     * Opens a non-cancelable name dialog prefilled with fileName; OK either asks about overwriting
     * an existing file or goes straight to saving.
     */
    private fun saveMagicVoice(magicVoiceInfo: MagicVoiceInfo, fileName: String) {
        val editFileNameDialog = EditFileNameDialog(this)
        editFileNameDialog.setCancelable(false)
        editFileNameDialog.show(fileName)
        editFileNameDialog.setOkClickListener(object : BaseDialog.OkClickListener {
            override fun Ok() {
                val newName = editFileNameDialog.editTextString
                // A name made only of whitespace or control characters is ignored by this
                // listener.
                if (TextUtils.isEmpty(newName.trim { it <= ' ' })) return
                if (AudioFileUtils.isMagicFileExist(newName)) {
                    // Both outcomes continue with the typed newName; fileName is kept so declining
                    // the overwrite can reopen the name dialog with the original default.
                    showOverwriteDialog(fileName, magicVoiceInfo, newName)
                } else {
                    showSaveNameDialog(newName, magicVoiceInfo)
                }
            }
        })
    }

    /**
     * Asks whether to replace an existing file with the typed name.
     */
    private fun showOverwriteDialog(
        fileName: String,
        magicVoiceInfo: MagicVoiceInfo,
        newName: String
    ) {
        val confirmDialog = ConfirmDialog(this)
        confirmDialog.show()
        confirmDialog.setTvTitle(R.string.save_magic_voice_file_is_exist_tip)
        confirmDialog.setOKCancel(R.string.ok_string, R.string.no_string)
        confirmDialog.setOkClickListener(object : ConfirmDialog.OkClickListener { // ok按钮
            override fun Ok() {
                showSaveNameDialog(newName, magicVoiceInfo)
            }
        })
        confirmDialog.setOnCancelClickListener(object : ConfirmDialog.CancelClickListener { // no按钮
            override fun cancel() {
                // Declining returns to the name dialog prefilled with the default name rather than
                // the rejected one.
                saveMagicVoice(magicVoiceInfo, fileName)
            }
        })
    }

    /**
     * Renders the effect to a file with a progress dialog; on success it opens the result screen,
     * records the effect id under the saved name in file preferences, and finishes.
     */
    private fun showSaveNameDialog(newName: String, magicVoiceInfo: MagicVoiceInfo) {
        stopPlay {
            val savingDialog = SavingDialog(this)
            savingDialog.show()
            // The success callback receives a value that is passed on to the result screen; the
            // failure callback only closes the dialog and shows a toast.
            saveFmodVoice(realmAudioPath, newName, magicVoiceInfo.m_param, magicVoiceInfo.fmodOptions, {
                savingDialog.dismiss()
                ActivityNavigator.toSaveResultActivity(
                    this,
                    it,
                    magicVoiceInfo.id,
                    fromShortcut
                )
                val instance = ApplicationEx.getInstance()
                val editor = instance.getFilePreference().edit()
                // The preference key is the saved file name, which maps that name back to the
                // effect id that produced it.
                editor.putInt(newName, magicVoiceInfo.id)
                editor.apply()
                finish()
                FlurryAgent.logEvent("MagicVoiceActivity--save_" + magicVoiceInfo.id)
            }, {
                savingDialog.dismiss()
                ToastUtils.showToast(this, getString(R.string.audio_save_failed))
            })
        }

    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Resumes a save interrupted by the storage permission request; 206 is the request code used
     * by both the save button and onSave.
     */
    override fun onPermissionGranted(requestCode: Int) {
        super.onPermissionGranted(requestCode)
        if (requestCode == 206) {
            val info = pendingSaveInfo
            if (!TextUtils.isEmpty(pendingFileName) && info != null) {
                saveMagicVoice(info, pendingFileName)

            }
        }
    }

    /**
     * Fetches the facebook, admob banner and admob native id sets under slot 4 and starts loading
     * one native/banner ad into the window's decor view.
     */
    private fun loadAds() {

        val facebook =
            MultiAdHelper.getMultiAdIds(4, "facebook")
        val admobBanner = MultiAdHelper.getMultiAdIds(
            4,
            "admob_banner"
        )
        val admobNative =
            MultiAdHelper.getMultiAdIds(4, "admob_native")
        adHelper = AdHelper(
            window.decorView, facebook, admobBanner, admobNative,
            true, "MULTI_MAGIC_VOICE"
        )
        adLoader = MultiAdLoader(adHelper!!)
        // Refresh is not triggered by clicking the ad; refreshAd(true) starts the first load
        // immediately.
        adLoader!!.setRefreshWhenClicked(false)
        adLoader!!.refreshAd(true)
    }

    /**
     * Sizes and lays out the ad for this screen and reveals the ad card once an ad has loaded.
     */
    internal inner class AdHelper(
        view: View,
        facebook: AdIdSet,
        admobBanner: AdIdSet,
        admobNative: AdIdSet,
        isFacebookBanner: Boolean,
        provider: String
    ) : NativeAdLayout(view, facebook, admobBanner, admobNative, isFacebookBanner, provider) {

        override fun onAdLoaded() {
            super.onAdLoaded()
            adLoaded = true
            val layout_ad_view = findViewById<CardView>(R.id.layout_ad_view)
            layout_ad_view.visibility = View.VISIBLE
        }

        /**
         * AdMob view is 56 dp high and 20 dp narrower than the screen.
         */
        override fun getAdmobHeight() = CommonUtils.dpToPx(56)

        override fun getAdmobWidth() = ScreenUtils.getScreenWidth() - CommonUtils.dpToPx(20)

        override fun getFbViewRes() = if (isBanner) R.layout.layout_facebook_ad_banner else R.layout.layout_facebook_ad_big_result

        override fun getAdmobViewRes() = R.layout.layout_admob_unified_ad_banner
    }

    /**
     * Returns true only when an ad was actually shown; callers then leave their follow-up step to
     * the ad's close or error callback.
     */
    private fun showInterstitialOrFullScreen(magicVoiceInfo: MagicVoiceInfo, fromCreate: Boolean): Boolean {
        val lastShowTime = InterstitialAdHelper.getLastFullScreenShowTime(3)
        val elapsed = System.currentTimeMillis() - lastShowTime
        // Example: when the interval from AdConfig has not yet passed since the last full-screen
        // show for slot 3, no ad is tried.
        if (elapsed <= AdConfig.getShowFullScreenAdIntervalTime()) {
            LogUtils.e(TAG, "showInterstitialAds 离上一次显示插屏的间隔时间未到")
            return false
        }
        val isShowInterstitial = InterstitialAdHelper.isShowInterstitial(3)
        val isShowFullScreenAd = InterstitialAdHelper.isShowFullScreenAd(3)
        // A full-screen ad takes priority; the interstitial is only tried when full-screen is not
        // enabled.
        if (isShowFullScreenAd) {
            return showFullScreenAd(magicVoiceInfo, fromCreate)
        } else if (isShowInterstitial) {
            return showInterstitialAd(magicVoiceInfo, fromCreate)
        }
        return false
    }

    /**
     * Shows the cached interstitial for slot 3 if one exists and has finished loading; returns
     * false when delayed, absent, still loading or when showing throws.
     */
    private fun showInterstitialAd(magicVoiceInfo: MagicVoiceInfo, fromCreate: Boolean): Boolean {
        var adShown = false
        val isDelay = InterstitialAdHelper.isDelayShow(3)
        if (isDelay) {
            LogUtils.e(TAG, "adver showInterstitialAds 延迟显示")
            return false
        }
        /**==========插屏======================================================*/
        try {
            val interstitialAdvertisement = ApplicationEx.getInstance().getInterstitialAdvertisement(3)
            if (interstitialAdvertisement == null || interstitialAdvertisement!!.isLoading) {
            } else {
                ApplicationEx.getInstance().getInterstitialAdvertisement(3).show(object : InterstitialAd.InterstitialAdListener {
                    override fun onAdClosed() {
                        LogUtils.d(TAG, "InterstitialAdvertisement showInterstitialAd onAdClosed")
                        // The cached slot is emptied on close or error so the same ad is not
                        // reused, and the deferred step then runs.
                        ApplicationEx.getInstance().setInterstitialAdvertisement(null, 3)
                        handlePlayResult(fromCreate, magicVoiceInfo)
                    }

                    override fun onAdShow() {
                        LogUtils.d(TAG, "InterstitialAdvertisement showInterstitialAd onAdShow")
                    }

                    override fun onAdError() {
                        LogUtils.d(TAG, "InterstitialAdvertisement showInterstitialAd onAdError")
                        ApplicationEx.getInstance().setInterstitialAdvertisement(null, 3)
                        handlePlayResult(fromCreate, magicVoiceInfo)
                    }
                })
                adShown = true
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, "showInterstitialAd e:" + e.message)
        }
        return adShown
    }

    /**
     * Shows the loaded full-screen ad for slot 3; returns false without showing when none has
     * loaded.
     */
    private fun showFullScreenAd(magicVoiceInfo: MagicVoiceInfo, fromCreate: Boolean): Boolean {
        var adLoadSuccess = false
        if (FullScreenAdManager.getInstance().isAdLoadSuccess(3)) {
            FullScreenAdManager.getInstance().showAd(
                this, 3,
                object : FullScreenAdManager.FullScreenAdListener {
                override fun onAdError() {
                    LogUtils.d(TAG, "showFullScreenAd  onAdShow")
                    handlePlayResult(fromCreate, magicVoiceInfo)
                }

                override fun onAdShow() {
                    LogUtils.d(TAG, "showFullScreenAd  onAdShow")
                    // The show time is stored under this preference key.
                    PreferenceStore.putLong("caller_pref_key_last_show_FULL_SCREEN_AD_TIEM_IN_AUDIO_RECORD", System.currentTimeMillis())
                }

                override fun onAdClose() {
                    LogUtils.d(TAG, "showFullScreenAd  onAdClosed")
                    FullScreenAdManager.getInstance().clear(3)
                    handlePlayResult(fromCreate, magicVoiceInfo)
                }

                override fun onAdClick() {
                    // A click is handled like a close: the slot is cleared and the deferred step
                    // runs.
                    onAdClose()
                }
            })
            adLoadSuccess = true
        }
        return adLoadSuccess
    }

    /**
     * fromCreate true comes from the onCreate path and opens the gender dialog; false starts the
     * chosen effect unless it is already flagged.
     */
    private fun handlePlayResult(fromCreate: Boolean, magicVoiceInfo: MagicVoiceInfo) {
        // Continues whatever an ad deferred: the gender dialog for the onCreate path, or playing
        // the chosen effect.
        if (fromCreate) {
            showGenderDialog()
        } else {
            if (!magicVoiceInfo.isPlay) {
                startMagicPlay(magicVoiceInfo)
            }
            mMagicVoiceAdapter.notifyItemChanged(currentPosition)
        }
    }

    /**
     * Supplies the content layout to the base activity.
     */
    override fun getLayoutRootId(): Int {
        return R.layout.activity_choose_magic_voice
    }
}
