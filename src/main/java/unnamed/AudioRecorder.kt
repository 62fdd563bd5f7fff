/*
 * Captures microphone audio as PCM into a temporary file on a background thread. Meanwhile a 100
 * ms timer reports elapsed time and a volume level to a listener on the UI thread. startRecorder
 * creates the file, switches the audio mode, builds the AudioRecord, then starts the
 * RecordingRunnable thread and the timer, and stopRecorder undoes these steps. The thread, the
 * timer and the caller's thread share mStopped, mBuffer and mLastVolumn: the thread fills the
 * buffer and derives the volume, and the timer reads it. When initialization fails, startRecorder
 * still returns true, the timer keeps counting, and the thread only idles in 20 ms sleeps.
 */
package unnamed

import android.content.Context
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Build
import com.flurry.android.FlurryAgent
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.Semaphore
import java.util.concurrent.locks.ReentrantLock

class AudioRecorder(private val context: Context?, private val listener: AudioRecorderListener?) {

    companion object {
        private val TAG = "AudioRecorder"
    }

    /**
     * Both callbacks are posted to the UI thread by the timer every 100 ms: recordProgress gets
     * elapsed milliseconds, and volumn gets the latest level computed by updateVolume.
     */
    interface AudioRecorderListener {
        fun volumn(volume: Int)
        fun recordProgress(progress: Long)
    }

    private val mAudioSource: Int = MediaRecorder.AudioSource.MIC
    private val mSampleRate: Int = 44100
    private val mChannelCount: Int = 1
    private val mEncodingFormat: Int = 2
    private var readCount:Int = 1
    private val mChannelMode: Int = 1
    private val mConcurrencyPermits = Semaphore(2)
    private lateinit var mAudioRecord: AudioRecord
    private var mMinBufferSize: Int = 0
    private var mErrorCode: Int = 100
    private var mRecordThread: Thread? = null
    private var mErrorMessage: String? = null

    private var mIsRecorderStarted: Boolean = false

    private var mStopped: Boolean = false

    private var mRecordingState: Int = 0

    private var mRecordAudioTempFile:File? = null

    private var mBuffer: ByteArray? = null
    private val mIsDecodeEnable: Boolean = true
    private var mIsInitSuccess: Boolean = false
    private var mLastVolumn: Int = 0

    private var mRecordCount: Int = 0
    private var mBufferSize: Int = 0
    private var mTimer: Timer? = null;
    private var mTimerTask: TimerTask? = null

    private val lock = ReentrantLock()

    val isRecorderStarted: Boolean
        get() = mIsRecorderStarted

    /**
     * Elapsed milliseconds come from timer ticks, not from audio read. The first tick fires with
     * no delay, so right after start this already reads 100, and 25 ticks give 2500.
     */
    val recordTime: Int
        get() = mRecordCount * 100

    val recordAudioPath: String
    get() {
        // Returns an empty string before any start, or when the temp file was not created or no
        // longer exists.
        return if(mRecordAudioTempFile != null && mRecordAudioTempFile!!.exists()){
            mRecordAudioTempFile!!.absolutePath
        }else{
            ""
        }
    }



    private val audioManager by lazy {
        context?.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    }

    /**
     * Leaves mIsInitSuccess false when the buffer size query, construction or the
     * initialized-state check fails. The rest of the class uses that flag to choose between real
     * reads and idle sleeps.
     */
    private fun initRecorder() {
        if (mIsRecorderStarted) {
            LogUtils.e(TAG, "initRecorder mIsRecorderStarted:" + mIsRecorderStarted)
            return
        }

        val channelConfig = MagicVoiceManager.getChannelConfig(mChannelCount)
        val encodingFormat = MagicVoiceManager.getPcmType(mEncodingFormat)

        readCount = 1
        mIsInitSuccess = true

        mMinBufferSize =
            AudioRecord.getMinBufferSize(mSampleRate, channelConfig, encodingFormat)


        mBufferSize = mMinBufferSize

        // maxOf turns a negative error code from getMinBufferSize into an empty buffer instead of
        // an exception from ByteArray.
        mBuffer = ByteArray(maxOf(mBufferSize, 0))

        if (mMinBufferSize == AudioRecord.ERROR_BAD_VALUE) {
            LogUtils.e(TAG, "Invalid parameter !")
            mErrorCode = AudioRecord.ERROR_BAD_VALUE
            mIsInitSuccess = false
        }
        LogUtils.d(TAG, "getMinBufferSize = " + mMinBufferSize + " bytes")

        try {
            // The builder needs API 23. Older devices use the five-argument constructor with the
            // same source, rate, channel mask, encoding and buffer size.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                mAudioRecord = AudioRecord.Builder()
                    .setAudioSource(mAudioSource)
                    .setAudioFormat(AudioFormat.Builder()
                        .setEncoding(MagicVoiceManager.getPcmType(mEncodingFormat))
                        .setSampleRate(mSampleRate)
                        .setChannelMask(channelConfig)
                        .build())
                    .setBufferSizeInBytes(mMinBufferSize)
                    .build()
            }else{
                mAudioRecord = AudioRecord(mAudioSource, mSampleRate, channelConfig, encodingFormat, mMinBufferSize)
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, "AudioRecord initialize fail :" + e.message)
            mErrorCode = 0
            mIsInitSuccess = false
            FlurryAgent.logEvent("initRecorder_failed")
            return
        }

        // Construction can succeed yet leave the record uninitialized. In that case it is released
        // here, and the cleared flag keeps startRecorder from calling startRecording on it.
        if (mAudioRecord.state == AudioRecord.STATE_UNINITIALIZED) {
            LogUtils.e(TAG, "AudioRecord initialize fail !")
            mErrorCode = 0
            mAudioRecord.release()
            mIsInitSuccess = false
        }

        if (mIsInitSuccess && mBufferSize > mMinBufferSize) {
            LogUtils.e(TAG, "Error record buffer overflow!")
        }
    }

    private fun configureAudioMode(){
        LogUtils.e("AudioMgr","mAudioManager.setMode")
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
        }else{
            audioManager.mode = AudioManager.MODE_IN_CALL
        }
    }

    fun startRecorder(): Boolean{
        if(mIsRecorderStarted){
            LogUtils.e(TAG,"Recorder already started !")
            return false
        }

        // Each start uses a new temp file named after the current time in milliseconds.
        mRecordAudioTempFile = AudioFileUtils.getRecordTempFile( System.currentTimeMillis().toString())
        configureAudioMode()
        initRecorder()

        mRecordCount = 0
        mLastVolumn = 0

        if(mIsInitSuccess){
            mAudioRecord.startRecording()
        }

        audioManager.isSpeakerphoneOn = true

        // mStopped must be cleared before the thread starts, or its loop would exit on the first
        // check.
        mStopped = false
        mRecordThread = Thread(RecordingRunnable())
        mRecordThread?.start()


        mIsRecorderStarted = true

        startTimer()
        LogUtils.d(TAG,"Start audio recorder success !")
        return true
    }

    /**
     * Reuses an existing Timer but replaces the task. The task runs at once and then every 100 ms
     * on the Timer's own thread.
     */
    private fun startTimer() {
        if (mTimer == null) {
            mTimer = Timer()
        }

        mTimerTask?.cancel()

        mTimerTask = object : TimerTask() {
            override fun run() {
                // The count rises on every tick before the listener check, so recordTime advances
                // even with no listener.
                mRecordCount++
                listener?.let {
                    if(isRecorderStarted){
                        TaskRunner.runOnUiThread {
                            // Checked again on the UI thread because stopRecorder may run between
                            // posting this block and its execution.
                            if(!mStopped) {
                                it.recordProgress((mRecordCount * 100).toLong())
                                it.volumn(mLastVolumn)
                            }
                        }
                    }
                }

            }

        }

        mTimer!!.schedule(mTimerTask, 0, 100)


    }

    /**
     * A cancelled Timer cannot schedule again, so it is dropped here and startTimer creates a new
     * one.
     */
    private fun stopTimer() {
        if (mTimer != null) {
            mTimer!!.cancel()
            mTimer = null
        }
        mTimerTask?.cancel()
        mTimerTask = null
    }

    fun stopRecorder(){
        LogUtils.e("AudioMgr","mAudioManager is null")
        // The audio mode is reset even when no recording is running.
        audioManager.mode = AudioManager.MODE_NORMAL

        if(!mIsRecorderStarted){
            return
        }
        // Both the flag and the interrupt end the loop. The flag is seen at the next check, and
        // the interrupt also breaks a pending Thread.sleep through InterruptedException.
        mStopped = true
        val recordThread = mRecordThread!!
        recordThread.interrupt()
        mRecordThread = null

        if(mIsInitSuccess){
            // Stop and release happen only while actually recording. Stopping ends a blocked read,
            // and the record thread is waited for so it never reads a released record.
            if(mAudioRecord.recordingState == AudioRecord.RECORDSTATE_RECORDING){
                mAudioRecord.stop()
                recordThread.join()
                mAudioRecord.release()
            }
        }
        stopTimer()

        mIsRecorderStarted = false

        // mBuffer is kept: the record thread may still be finishing its last read, and the next
        // start allocates a new one.
        mIsInitSuccess = false
        LogUtils.d(TAG,"Stop audio recorder success !")
    }

    /**
     * Volume is the mean absolute value of the signed bytes read, minus 10 and floored at 0. Bytes
     * averaging 35 give 25, and bytes averaging 8 give 0.
     */
    private fun updateVolume(len: Int){
        var dbCount = 0

        for(i in 0 until len){
            dbCount += Math.abs(mBuffer!![i].toInt())
        }

        if (len > 0) {
            val volumn = dbCount / len
            if (volumn > 10) {
                mLastVolumn = volumn - 10
            } else
                mLastVolumn = 0
            LogUtils.d(TAG, "writeDataTOFile: volumn -- "+volumn+" / lastvolumn -- "+mLastVolumn)
        }

    }

    private inner class RecordingRunnable : Runnable{
        override fun run() {
            // Runs at urgent audio priority so reads keep pace with capture.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO)
            var fos: FileOutputStream? = null
            try {
                // If the file cannot be opened, fos stays null and reads still run; the safe call
                // on write then skips writing.
                fos = FileOutputStream(mRecordAudioTempFile)
            } catch (e: FileNotFoundException) {
                LogUtils.e(TAG, "AudioRecorderRunnable FileNotFoundException e:" + e.message)
                e.printStackTrace()
            }

            LogUtils.d(TAG, "AudioRecorderRunnable mRecordAudioTempFile:" + mRecordAudioTempFile + ",exists:" + (mRecordAudioTempFile?.exists() ?: false))
            try {
                while (true) {
                    if (mStopped || Thread.interrupted()) {
                        break
                    }

                    // 如果录音器在初始化的时候没有问题,并且看buffer size是否大体上是否快溢出
                    if (mIsInitSuccess && mBufferSize > mMinBufferSize)
                        LogUtils.e(TAG, "Error record buffer overflow!")
                    if (mIsInitSuccess) {
                        // Blocks until the buffer fills or stop() ends the read. ret is the number
                        // of bytes read or a negative AudioRecord error code.
                        val ret = mAudioRecord.read(mBuffer!!, 0, mBufferSize)

                        if (ret > 0) {
                            val l = mBuffer!!
                            LogUtils.d(TAG, ("OK, Recorder " + ret + " bytes: " + "[" + l[0] + "]"
                                    + "[" + l[1] + "]"
                                    + "[" + l[2] + "]"
                                    + "[" + l[3] + "]"))
                            try {
                                fos?.write(mBuffer!!)
                                updateVolume(ret)
                            } catch (e: IOException) {
                                LogUtils.e(TAG, "AudioRecorderRunnable IOException e:" + e.message)
                                e.printStackTrace()
                            }

                            // readCount starts at 1 and rises once per read, so only the first
                            // four reads are logged.
                            if (readCount >= 0 && readCount <= 4)
                                LogUtils.e(TAG, "Record success: ret=$ret")
                            mRecordingState = mAudioRecord.recordingState
                        } else {
                            // 设置需要显示的错误信息
                            when (ret) {
                                AudioRecord.ERROR_INVALID_OPERATION -> mErrorMessage = "Error ERROR_INVALID_OPERATION"
                                AudioRecord.ERROR_BAD_VALUE -> mErrorMessage = "Error ERROR_BAD_VALUE"
                                AudioRecord.ERROR -> mErrorMessage = "Error Other ERRORs"
                                0 -> mErrorMessage = "Error Record Size=0, maybe record right NOT be enabled in some special android phone!!"
                            }

                            // After a failed read, mRecordingState holds the error code instead of
                            // a record state.
                            mRecordingState = ret
                            mBuffer!!.fill(0)
                            LogUtils.d(TAG, "Dummy getMinBufferSize = " + mBuffer!!.size + " bytes")
                            // The 20 ms pause stops a failing read from looping at full speed. An
                            // interrupt during the sleep throws and leaves the loop.
                            Thread.sleep(20)
                            if (readCount < 5 && readCount >= 0) {
                                LogUtils.e(TAG, mErrorMessage)
                            }
                        }
                        readCount++
                    } else {
                        // Dummy the timer when it's failed
                        mBuffer!!.fill(0)
                        LogUtils.d(TAG, "Dummy getMinBufferSize = " + mBuffer!!.size + " bytes")
                        Thread.sleep(20)
                    }

                }
            } catch (e: InterruptedException) {
                LogUtils.e(TAG, "Recorder thread exit!")
            }

            // The stream is closed after the loop ends, whether through the stop flag, a cleared
            // interrupt or InterruptedException.
            if (null != fos) {
                try {
                    fos.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }
        }
    }

}
