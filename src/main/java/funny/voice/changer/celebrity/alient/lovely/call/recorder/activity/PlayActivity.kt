/*
 * Plays a video whose path arrives in the "URL" extra and lets the user re-voice it, save it under
 * a chosen name, or share it. A voice effect is picked from a popup grid, opened by the left
 * button or a horizontal fling, and is rendered on a background thread into a temporary copy.
 * videoPath tracks what is playing and originalvideoPath the source; comparing the two drives the
 * title and the reset button. Slow work runs through TaskRunner.run, and its results come back
 * through TaskRunner.runOnUiThread before any view is touched. onDestroy deletes the temporary
 * files.
 */
package funny.voice.changer.celebrity.alient.lovely.call.recorder.activity

import android.content.Context
import android.content.Intent
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import android.net.Uri
import android.os.Bundle
import android.os.PowerManager
import android.text.TextUtils
import android.view.GestureDetector
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.ScaleAnimation
import android.widget.PopupWindow

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import funny.voice.changer.celebrity.alient.lovely.call.recorder.R
import funny.voice.changer.celebrity.alient.lovely.call.recorder.adapter.MagicVideoAdapter

import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

import kotlinx.android.synthetic.main.activity_play.*
import kotlinx.android.synthetic.main.layout_pop_video_magic.view.*

import org.fmod.FMOD

import unnamed.ActivityNavigator
import unnamed.ConfirmDialog
import unnamed.EditFileNameDialog
import unnamed.FmodAudioPlayer
import unnamed.LogUtils
import unnamed.MagicVoiceManager
import unnamed.SavingDialog
import unnamed.TaskRunner
import unnamed.TimeUtils
import unnamed.UriUtils
import unnamed.VideoFileUtils
import unnamed.VoiceEffectItem

class PlayActivity : BaseActivity(), View.OnClickListener {

    companion object {
        /**
         * Log tag used by the fling handler.
         */
        val TAG: String = "PlayActivity"
    }

    /**
     * Path of the video currently loaded into playView: the original, the latest effect copy, or a
     * saved copy after saveMagicVideo succeeds.
     */
    internal lateinit var videoPath: String
    /**
     * Source video from the intent; every effect is rendered from this file, never from an earlier
     * effect copy.
     */
    internal lateinit var originalvideoPath: String
    /**
     * Latest effect output, deleted in onDestroy; it stays null until the first successful change.
     */
    private var tempVideoPath: String? = null
    private lateinit var popupWindow: PopupWindow
    private lateinit var gestureDetector: GestureDetector
    /**
     * Playback position in milliseconds captured in onPause; -1 means the activity has not been
     * paused yet.
     */
    private var pausePosition: Long = -1
    /**
     * Video length in milliseconds from the prepared callback; -1 until the first video is
     * prepared.
     */
    private var duration: Long = -1
    private lateinit var savingDialog: SavingDialog


    override fun getLayoutRootId(): Int {
        return R.layout.activity_play
    }

    /**
     * setupPlayView must run before loadVideo so the prepared and completion listeners exist when
     * the URI starts preparing.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        originalvideoPath = intent.getStringExtra("URL")!!
        videoPath = originalvideoPath
        initData()
        setupPlayView()
        loadVideo()
        setupListeners()
        checkScreenOn()
    }

    /**
     * If the activity starts while the screen is off, the player is paused rather than left
     * running.
     */
    private fun checkScreenOn() {
        val powerManager = this.getSystemService(Context.POWER_SERVICE) as PowerManager
        if (!powerManager.isScreenOn) {
            pausePlayback()
        }
    }

    protected override fun translucentStatusBar() {
    }

    private fun setupListeners() {
        center.setOnClickListener(this)
        right.setOnClickListener(this)
        left.setOnClickListener(this)
        video_edit_cancel.setOnClickListener(this)
        video_edit_save.setOnClickListener(this)
        video_edit_file.setOnClickListener(this)
        video_edit_share.setOnClickListener(this)

        // A fling counts only if its horizontal speed is at least 80 px/s, it is more horizontal
        // than vertical, and it travels more than 100 px. For example, x going from 400 to 250
        // with y changing by 30 calls doNext; a 60 px swipe does nothing.
        gestureDetector = GestureDetector(this, object : GestureDetector.SimpleOnGestureListener() {
            override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
                val x1 = e1?.x
                val x2 = e2?.x
                val y1 = e1?.y
                val y2 = e2?.y

                LogUtils.d(TAG, "velocityX : $velocityX")

                if (Math.abs(velocityX) < 80) {
                    return false
                }
                if (Math.abs(y1!! - y2!!) > Math.abs(x1!! - x2!!)) {
                    return false
                }
                if (x1 - x2 > 100) {//往左
                    doNext()
                } else if (x2 - x1 > 100) {//往右
                    doPre()
                }


                return super.onFling(e1, e2, velocityX, velocityY)
            }

        })
    }

    private fun setupPlayView() {
        // Loops playback: on completion it seeks to 1 ms and starts again, which also refreshes
        // the title state.
        playView.setOnCompletionListener {
            playView.seekTo(1)
            startPlayback()
        }
        // Gives the view the real video size so it can lay itself out, records the duration used
        // by onResume, then starts playing.
        playView.setOnPreparedListener { mp ->
            val width: Int = mp.videoWidth
            val height: Int = mp.videoHeight
            with(playView) {
                setSizeH(height)
                setSizeW(width)
                requestLayout()
            }
            duration = mp.duration.toLong()

            startPlayback()
        }
    }

    private fun hideLeftButton() {
        // Shrinks the left button to nothing around the absolute pixel point (50, 50). fillAfter
        // keeps it hidden after the 350 ms animation ends.
        val animation = ScaleAnimation(
                1f, 0f,
                1f, 0f,
                50f, 50f)
        animation.fillAfter = true
        animation.duration = 350
        left.startAnimation(animation)
    }

    private fun showLeftButton() {
        val animation = ScaleAnimation(
                0f, 1f,
                0f, 1f,
                50f, 50f)
        animation.fillAfter = true
        animation.duration = 350
        left.startAnimation(animation)
    }

    /**
     * Both swipe directions open or close the same effect popup.
     */
    fun doNext() = togglePopup()

    fun doPre() = togglePopup()

    /**
     * Touches are passed to the gesture detector only to detect flings; the detector's result is
     * ignored and the default handling still runs.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        gestureDetector.onTouchEvent(event)
        return super.onTouchEvent(event)
    }

    /**
     * Effect list shared with the popup's adapter, so it must be filled in initData before
     * togglePopup first builds the adapter.
     */
    private val mMagicDataList: ArrayList<VoiceEffectItem> by lazy {
        ArrayList<VoiceEffectItem>()
    }

    private lateinit var mCurrentPlayInfo: VoiceEffectItem

    /**
     * FMOD.init runs on a background thread; mCurrentPlayInfo starts as the normal, unchanged
     * effect. If the effect list is null or empty, the grid has no items.
     */
    private fun initData() {
        TaskRunner.run(Runnable { FMOD.init(this) })
        mCurrentPlayInfo = MagicVoiceManager.getNormalMagicInfo()
        with(mMagicDataList) {
            clear()
            val effectList: List<VoiceEffectItem>? = MagicVoiceManager.getFmodMagicInfo(true)
            if (effectList != null && effectList.isNotEmpty()) {
                addAll(effectList)
            }
        }


    }


    override fun onClick(v: View?) {
        when (v?.id) {
            // Returns to the original video and the normal effect; startPlayback then hides this
            // button again because the two paths match.
            R.id.center -> {
                mCurrentPlayInfo = MagicVoiceManager.getNormalMagicInfo()
                videoPath = originalvideoPath
                playView.stopPlayback()
                loadVideo()
            }
            // Only closes the popup; it never opens it.
            R.id.right -> {
                if (::popupWindow.isInitialized && popupWindow.isShowing) {
                    togglePopup()
                }
            }
            R.id.left -> {
                togglePopup()
            }
            R.id.video_edit_cancel -> {
                finish()
            }
            R.id.video_edit_save -> {
                // The suggested name is the current effect's name plus this activity's fixed time
                // suffix.
                showRenameDialog(buildMagicFileName(mCurrentPlayInfo))
            }
            R.id.video_edit_file -> {
                ActivityNavigator.toSavedMediaActivity(this, true)
            }
            R.id.video_edit_share -> {
                val finalFile = File(videoPath)
                val fileName = finalFile.name
                // A recording ("TEMP") or an effect copy ("Temp_") is saved first, and the saved
                // copy's path is shared instead.
                if (fileName.startsWith("TEMP", ignoreCase = true)) {
                    saveMagicVideo(buildMagicFileName(mCurrentPlayInfo), { shareVideo(it) }, {})
                } else {
                    shareVideo(videoPath)
                }
            }
        }
    }

    /**
     * After a pause the player is kept paused, and it seeks to the saved position only if that
     * position lies between 1 and duration - 1. For example, 5000 with a duration of 10000 seeks
     * to 5000; a position of -1, or a duration still at -1, seeks to 1.
     */
    override fun onResume() {
        super.onResume()
        if (pausePosition > 0) {
            pausePlayback()
        }
        playView.seekTo((if (1 <= pausePosition && duration - 1 >= pausePosition) pausePosition else 1L).toInt())
    }

    override fun onDestroy() {
        playView.stopPlayback()
        // Deletion happens off the main thread. The source file is removed only when its name
        // starts with "TEMP" (case-sensitive here), and the effect copy is removed in either case.
        TaskRunner.run(Runnable {
            try {
                val file = File(originalvideoPath)
                val fileName = file.name
                if (fileName.startsWith("TEMP")) {
                    UriUtils.deleteFile(originalvideoPath)
                }
                UriUtils.deleteFile(tempVideoPath)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        })
        super.onDestroy()
    }

    /**
     * The position is read after pausing so onResume can return to the same frame.
     */
    override fun onPause() {
        super.onPause()
        playView.pause()
        pausePosition = playView.currentPosition.toLong()
        pausePlayback()
    }

    /**
     * A new intent switches the source video. tempVideoPath is kept, so an older effect copy is
     * still deleted in onDestroy.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        originalvideoPath = intent.getStringExtra("URL")!!
        videoPath = originalvideoPath
        loadVideo()
        checkScreenOn()
    }

    override fun onBackPressed() {
        finish()
        overridePendingTransition(R.anim.fab_in,
                R.anim.fab_out)
    }

    private fun pausePlayback() {
        playView.pause()
    }

    /**
     * Shows the "original" title and hides the reset button when the source is playing. Otherwise
     * it shows the played file's name and makes reset available.
     */
    private fun startPlayback() {
        playView.start()
        if (originalvideoPath == videoPath) {
            video_title.setText(R.string.original)
            center.visibility = View.GONE
        } else {
            video_title.text = File(videoPath).name
            video_title.requestFocus()
            center.visibility = View.VISIBLE
        }
    }

    /**
     * Builds the popup once, on first use, and toggles it on every later call. Choosing an item
     * records it as the current effect and starts rendering at once.
     */
    private fun togglePopup() {
        if (!::popupWindow.isInitialized) {
            val contentView = LayoutInflater.from(this).inflate(R.layout.layout_pop_video_magic, null)
            val gridLayoutManager = GridLayoutManager(this, 3, RecyclerView.VERTICAL, false)
            contentView.rvmgvoice.layoutManager = gridLayoutManager
            val magicThemeAdapter = MagicVideoAdapter(this, mMagicDataList)
            magicThemeAdapter.setPlayListener(object : MagicVideoAdapter.OnItemChooseListener {
                override fun onChoose(info: VoiceEffectItem, position: Int) {
                    mCurrentPlayInfo = info
                    val tempFileName = "Temp_$timeSuffix"
                    showChangingDialog(tempFileName, info)
                }

            })
            contentView.rvmgvoice.adapter = magicThemeAdapter
            // The popup covers the whole screen; tapping its root view outside the grid dismisses
            // it.
            popupWindow = PopupWindow(activity_play, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            contentView.poproot.setOnClickListener {
                popupWindow.dismiss()
            }
            popupWindow.contentView = contentView
            popupWindow.animationStyle = R.style.AnimTopLeft
            popupWindow.isFocusable = true

            // Every dismissal, whether from a tap, the back key, or a toggle, restores the left
            // button and the top bar hidden when the popup opened.
            popupWindow.setOnDismissListener { this@PlayActivity.showLeftButton();rltop.visibility = View.VISIBLE }
        }
        if (popupWindow.isShowing) {
            popupWindow.dismiss()
        } else {
            hideLeftButton()
            rltop.visibility = View.GONE
            // The top bar and left button are hidden before the popup appears so they do not show
            // through it.
            popupWindow.showAtLocation(playView, Gravity.LEFT, 0, 0)
        }
    }

    private fun showRenameDialog(fileName: String) {
        val saveDialog = EditFileNameDialog(this@PlayActivity)
        saveDialog.show(fileName)
        // The loop trims characters at or below a space from both ends. For example, "  clip "
        // becomes "clip", and "   " becomes empty, in which case nothing is saved. The trimmed
        // text is used only for this emptiness test; the existence check and the save both use
        // saveFileName as the user typed it.
        saveDialog.setOkClickListener {
            val saveFileName = saveDialog.editTextString
            var et: CharSequence = saveFileName
            var start = 0
            var end = et.length - 1
            var startTrim = false
            while (start <= end) {
                val tempEnd = if (startTrim) end else start
                val tempStart = et[tempEnd] <= ' '
                if (!startTrim) {
                    if (!tempStart) {
                        startTrim = true
                    } else {
                        start++
                    }
                } else {
                    if (!tempStart) {
                        break
                    } else
                        end--
                }
            }
            et = et.subSequence(start, end + 1)
            if (!TextUtils.isEmpty(et.toString())) {
                if (VideoFileUtils.isMagicFileExist(saveFileName)) {
                    showFileExistsDialog(fileName, saveFileName)
                } else
                    saveMagicVideo(saveFileName, {}, {})
            }
        }

    }

    /**
     * OK saves under the name that already exists; Cancel reopens the rename dialog with the
     * original suggestion.
     */
    private fun showFileExistsDialog(oldFileName: String, fileName: String) {
        val confirmDialog = ConfirmDialog(this@PlayActivity)
        confirmDialog.show()
        confirmDialog.setTvTitle(R.string.save_magic_voice_file_is_exist_tip)
        confirmDialog.setOKCancel(R.string.ok_string, R.string.no_string)
        confirmDialog.setOkClickListener { saveMagicVideo(fileName, {}, {}) }
        confirmDialog.setOnCancelClickListener { showRenameDialog(oldFileName) }
    }


    /**
     * Playback is paused while the dialog is shown. On success the effect copy becomes the playing
     * video, and the dialog is dismissed in both outcomes.
     */
    private fun showChangingDialog(tempFileName: String, magicInfo: VoiceEffectItem) {
        if (!::savingDialog.isInitialized)
            savingDialog = SavingDialog(this)
        savingDialog.setText(R.string.call_flash_changing)
        savingDialog.show()
        pausePlayback()
        // The effect is always applied to the original video, into a Temp_ copy that replaces the
        // previous one; a failed change keeps playing the current video.
        TaskRunner.run(Runnable {
            // The directory from getOutputMediaFile is created if missing, and the copy is named
            // from tempFileName with an .mp4 extension.
            val tempPath = File(VideoFileUtils.getOutputMediaFile(2)!!.apply { mkdirs() }, "$tempFileName.mp4").path
            // Any exception during rendering is logged and treated as a failed change.
            val changed = try {
                changeVideoVoice(originalvideoPath, tempPath, magicInfo)
            } catch (e: Exception) {
                LogUtils.error(e)
                false
            }
            TaskRunner.runOnUiThread(Runnable {
                if (changed) {
                    tempVideoPath = tempPath
                    videoPath = tempPath
                    playView.stopPlayback()
                    loadVideo()
                } else {
                    startPlayback()
                }
                savingDialog.dismiss()
            })
        })
    }

    /**
     * Writes to outPath a copy of inPath whose sound went through the voice engine: the audio
     * track is decoded to a 16-bit WAV file, FmodAudioPlayer.savePlay renders the effect into a
     * second WAV file, which is encoded to AAC and muxed with the untouched video track.
     */
    private fun changeVideoVoice(inPath: String, outPath: String, magicInfo: VoiceEffectItem): Boolean {
        // A fresh extractor is made for each use; with -1 no track is selected, which is enough
        // for reading track formats.
        fun extractor(track: Int) = MediaExtractor().apply { setDataSource(inPath); if (track >= 0) selectTrack(track) }
        val formats = extractor(-1).let { ex -> (0 until ex.trackCount).map { ex.getTrackFormat(it) } }
        val audio = formats.indexOfFirst { it.getString(MediaFormat.KEY_MIME)!!.startsWith("audio/") }
        val video = formats.indexOfFirst { it.getString(MediaFormat.KEY_MIME)!!.startsWith("video/") }
        // The first audio track and the first video track are used. A file missing either one is
        // left unchanged and reported as a failure.
        if (audio < 0 || video < 0) return false
        val wav = File(cacheDir, "video_voice.wav")
        val changedWav = File(cacheDir, "video_voice_changed.wav")
        val audioExtractor = extractor(audio)
        val decoder = MediaCodec.createDecoderByType(formats[audio].getString(MediaFormat.KEY_MIME)!!)
        decoder.configure(formats[audio], null, null, 0)
        val pcm = ByteArrayOutputStream()
        // Each input buffer receives the next compressed audio sample and its time; readSampleData
        // returns -1 at the end, which runCodec turns into end-of-stream. All decoded PCM is held
        // in memory.
        val pcmFormat = runCodec(decoder, { buf ->
            val size = audioExtractor.readSampleData(buf, 0)
            val time = audioExtractor.sampleTime
            audioExtractor.advance()
            size to time
        }, { buf, _ -> pcm.write(ByteArray(buf.remaining()).also { buf.get(it) }) })
        // Rate and channel count come from the decoder's output format rather than the track's,
        // since that format describes the PCM actually produced.
        val rate = pcmFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE)
        val channels = pcmFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
        // This is the standard 44-byte WAV header for 16-bit PCM. For 44100 Hz stereo the byte
        // rate is 44100 * 2 * 2 = 176400 and the block align is 4. The RIFF size is 36 plus the
        // data length.
        val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN).put("RIFF".toByteArray())
            .putInt(36 + pcm.size()).put("WAVEfmt ".toByteArray()).putInt(16).putShort(1)
            .putShort(channels.toShort()).putInt(rate).putInt(rate * channels * 2)
            .putShort((channels * 2).toShort()).putShort(16).put("data".toByteArray()).putInt(pcm.size())
        wav.writeBytes(header.array() + pcm.toByteArray())

        val player = FmodAudioPlayer()
        player.initVoice(wav.path)
        player.setMFmodOptions(magicInfo.fmodOptions)
        // savePlay receives the effect's m_param as an int and writes the rendered WAV file; the
        // player is released before the result is checked.
        val saved = player.savePlay(wav.path, magicInfo.m_param.toInt(), changedWav.path)
        player.allrelease()
        if (!saved) return false

        // The engine writes its own WAV header, so the format is read back from it.
        val changedBytes = changedWav.readBytes()
        val data = ByteBuffer.wrap(changedBytes).order(ByteOrder.LITTLE_ENDIAN)
        // In a standard WAV header, the channel count is at byte 22 and the sample rate at byte
        // 24.
        val outRate = data.getInt(24)
        val outChannels = data.getShort(22).toInt()
        // ISO-8859-1 maps each byte to one char, so the string index of "data" equals its byte
        // offset; adding 8 skips the chunk id and its size field.
        data.position(String(changedBytes, Charsets.ISO_8859_1).indexOf("data") + 8)
        val aacFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, outRate, outChannels)
        aacFormat.setInteger(MediaFormat.KEY_BIT_RATE, 128000)
        aacFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC)
        val encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC)
        encoder.configure(aacFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
        val samples = ArrayList<Pair<ByteArray, Long>>()
        var queued = 0L
        // Feeds the rendered PCM into the AAC encoder. When no PCM remains, size is 0, which
        // becomes -1 to signal end of stream.
        val encodedFormat = runCodec(encoder, { buf ->
            val size = minOf(buf.remaining(), data.remaining())
            buf.put(changedBytes, data.position(), size)
            data.position(data.position() + size)
            // The timestamp is the number of PCM bytes already queued divided by the bytes per
            // second. For example, 176400 bytes at 44100 Hz stereo gives 1000000 µs.
            val time = queued * 1000000L / (outRate * outChannels * 2)
            queued += size
            (if (size > 0) size else -1) to time
        }, { buf, info -> samples.add(ByteArray(buf.remaining()).also { buf.get(it) } to info.presentationTimeUs) })
        wav.delete()
        changedWav.delete()

        // Both tracks must be added before start. The encoder's output format is used for audio
        // because it carries the codec-specific data that runCodec skips.
        val muxer = MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
        val videoTrack = muxer.addTrack(formats[video])
        val audioTrack = muxer.addTrack(encodedFormat)
        muxer.start()
        val info = MediaCodec.BufferInfo()
        // All encoded audio is written first, then every video sample is copied unchanged with its
        // original time and flags.
        samples.forEach { (bytes, time) ->
            info.set(0, bytes.size, time, 0)
            muxer.writeSampleData(audioTrack, ByteBuffer.wrap(bytes), info)
        }
        val videoExtractor = extractor(video)
        // Each video sample is read into this 1 MiB buffer.
        val buffer = ByteBuffer.allocate(1 shl 20)
        while (true) {
            val size = videoExtractor.readSampleData(buffer, 0)
            if (size < 0) break
            info.set(0, size, videoExtractor.sampleTime, videoExtractor.sampleFlags)
            muxer.writeSampleData(videoTrack, buffer, info)
            videoExtractor.advance()
        }
        muxer.stop()
        muxer.release()
        return true
    }

    /**
     * Runs codec synchronously: input fills an input buffer and returns its byte count (negative
     * at the end of the stream) and time; output receives every output buffer. Returns the
     * codec's output format.
     */
    private fun runCodec(codec: MediaCodec, input: (ByteBuffer) -> Pair<Int, Long>, output: (ByteBuffer, MediaCodec.BufferInfo) -> Unit): MediaFormat {
        // Input and output are polled with 10 ms timeouts. A negative output index, meaning no
        // buffer yet or a format change, simply loops again.
        codec.start()
        val info = MediaCodec.BufferInfo()
        var inputDone = false
        while (true) {
            if (!inputDone) {
                val index = codec.dequeueInputBuffer(10000)
                if (index >= 0) {
                    val (size, time) = input(codec.getInputBuffer(index)!!)
                    inputDone = size < 0
                    // The end-of-stream buffer is queued with zero bytes, because size is clamped
                    // to 0.
                    codec.queueInputBuffer(index, 0, maxOf(size, 0), time, if (inputDone) MediaCodec.BUFFER_FLAG_END_OF_STREAM else 0)
                }
            }
            val index = codec.dequeueOutputBuffer(info, 10000)
            if (index >= 0) {
                // Empty buffers and codec-config buffers are not passed to output; every buffer is
                // still released.
                if (info.size > 0 && (info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) output(codec.getOutputBuffer(index)!!, info)
                codec.releaseOutputBuffer(index, false)
                // The loop ends only when the codec emits its own end-of-stream flag, so all
                // buffered output is drained first.
                if ((info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) break
            }
        }
        // The output format is read before stop and release, which would invalidate the codec.
        val format = codec.outputFormat
        codec.stop()
        codec.release()
        return format
    }

    /**
     * 保存视频
     */
    private fun saveMagicVideo(fileName: String, onSaved: (String) -> Unit, onFailed: () -> Unit) {
        // The saving dialog reuses the instance created for effect changes, with different text.
        if (!::savingDialog.isInitialized)
            savingDialog = SavingDialog(this)
        savingDialog.setText(R.string.call_flash_saving)
        savingDialog.show()
        pausePlayback()
        TaskRunner.run(Runnable {
            // fileName is turned into a full MP4 path before comparing it with the playing file.
            val fullFileName = VideoFileUtils.getMp4FilePath(fileName)
            // the current video already is the target file, nothing to copy
            if (videoPath == fullFileName) {
                TaskRunner.runOnUiThread(Runnable {
                    onSaved(fullFileName)
                    startPlayback()
                    savingDialog.dismiss()
                })
                return@Runnable
            }
            // Copying runs on the background thread. On success the saved copy becomes the playing
            // video, and onSaved receives its path; on failure only onFailed runs.
            val copied = VideoFileUtils.copyFile(videoPath, fullFileName)
            TaskRunner.runOnUiThread(Runnable {
                if (copied) {
                    videoPath = fullFileName
                    playView.stopPlayback()
                    loadVideo()
                    onSaved(fullFileName)
                } else {
                    onFailed()
                }
                savingDialog.dismiss()
            })
        })
    }

    private fun loadVideo() {
        playView.setVideoURI(Uri.parse(videoPath))
    }

    /**
     * The file is shared only if it exists; otherwise nothing happens.
     */
    private fun shareVideo(shareFilePath: String) {
        File(shareFilePath).also {
            if (it.exists()) VideoFileUtils.shareFile(this, it)
        }
    }

    /**
     * 创建时间格式后缀
     */
    private fun createTimeSuffix(): String {
        // The result is an underscore followed by the 14-digit yyyyMMddHHmmss form of the current
        // time, formatted in the configured locale.
        return TimeUtils.formatDate(System.currentTimeMillis(),
                "yyyyMMddHHmmss", resources.configuration.locale).let { "_$it" }
    }

    private fun buildMagicFileName(magicInfo: VoiceEffectItem) = MagicVoiceManager.getMagicVoiceName(magicInfo) + timeSuffix

    /**
     * Computed once per activity instance. Every save suggestion and every Temp_ name in this
     * activity therefore carries the same suffix.
     */
    private val timeSuffix: String by lazy {
        createTimeSuffix()
    }

}
