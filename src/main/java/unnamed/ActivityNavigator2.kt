/*
 * Starts the app's screens with the Intent extras each one reads, such as FROM_SHORTCUT,
 * saved_path, FMOD_INFO, URL and CURRENT_AUDIO_RECORD_PATH. toMagicVoiceActivity picks a route by
 * file extension. MP3 and WAV files open at once, and PCM files go through ConvertAndOpenTask,
 * which converts to WAV and then opens the result from a UI-thread callback. Anything else only
 * reports a format error. Several methods cast their Context to Activity, so they expect an
 * Activity caller.
 */
package unnamed

import android.app.Activity
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent

import funny.voice.changer.celebrity.alient.lovely.call.recorder.R
import funny.voice.changer.celebrity.alient.lovely.call.recorder.activity.MagicSelectActivity
import funny.voice.changer.celebrity.alient.lovely.call.recorder.activity.MagicVoiceActivity
import funny.voice.changer.celebrity.alient.lovely.call.recorder.activity.PlayActivity
import funny.voice.changer.celebrity.alient.lovely.call.recorder.activity.RecordAndChangeActivity
import funny.voice.changer.celebrity.alient.lovely.call.recorder.activity.SoundyListActivity

object ActivityNavigator2 {
    fun toMagicSelectActivity(context: Context, fromShortcut: Boolean) {
        val intent = Intent(context, MagicSelectActivity::class.java)
        intent.putExtra("FROM_SHORTCUT", fromShortcut)
        context.startActivity(intent)
    }

    fun toMagicSelectActivity(context: Context, filePath: String, fromShortcut: Boolean) {
        val intent = Intent(context, MagicSelectActivity::class.java)
        intent.putExtra("FROM_SHORTCUT", fromShortcut)
        intent.putExtra("saved_path", filePath)
        context.startActivity(intent)
    }

    fun toMagicSelectActivity(service: Service, fromShortcut: Boolean) {
        val intent = Intent(service, MagicSelectActivity::class.java)
        intent.putExtra("FROM_SHORTCUT", fromShortcut)
        // Starting an activity from a Service needs FLAG_ACTIVITY_NEW_TASK. The launch goes
        // through a PendingIntent with request code 1000, and if that PendingIntent is cancelled,
        // the same intent is started directly instead.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            val pi = PendingIntent.getActivity(service, 1000, intent, 0)
            pi.send()
        } catch (e: PendingIntent.CanceledException) {
            e.printStackTrace()
            service.startActivity(intent)
        }
    }

    fun toMagicVoiceActivity(context: Context, audioPath: String, shortcut: Boolean, finishActivity: Boolean, complete: () -> Unit) {
        // Only all-lowercase or all-uppercase extensions match, so a name ending in .Pcm or .Mp3
        // falls through to the format error; `or` evaluates every check without short-circuiting.
        if(audioPath.endsWith(".pcm") or audioPath.endsWith(".PCM")) {
            // Replaces the text after the last dot, so /rec/a.pcm becomes /rec/a.wav in the same
            // folder.
            val wavFilePath = audioPath.substring(0, audioPath.lastIndexOf(".")) + ".wav"
            TaskRunner.run(ConvertAndOpenTask(audioPath, wavFilePath, context, shortcut, complete, finishActivity))
        } else if(audioPath.endsWith(".mp3") or audioPath.endsWith(".MP3") or audioPath.endsWith(".wav") or audioPath.endsWith(".WAV")) {

            val intent = Intent(context, MagicVoiceActivity::class.java)
            intent.putExtra("CURRENT_AUDIO_RECORD_PATH", audioPath)
            intent.putExtra("FROM_SHORTCUT", shortcut)
            context.startActivity(intent)
            // complete runs on every route, here after the start request. When finishActivity is
            // true, context is cast to Activity to finish it.
            complete()
            if (finishActivity) {
                (context as Activity).finish()
            }
        } else {
            //file format error
            complete()
            ToastUtils.showToast(context, context.resources.getString(R.string.file_format_error))
        }
    }

    fun toPlayActivity(context: Context, videoFilePath: String){
        try {
            val intent = Intent(context, PlayActivity::class.java)
            intent.putExtra("URL", videoFilePath)
            context.startActivity(intent)
            (context as Activity).overridePendingTransition(R.anim.fab_in, R.anim.fab_out)
        } catch (ex: Exception){
            // Any failure is only printed, including a ClassCastException from a non-Activity
            // context, which arises after startActivity has already run.
            ex.printStackTrace()
        }
    }

    /**
     * Needs an Activity context (nothing catches here): its FROM_SHORTCUT flag is passed on.
     */
    fun toRecordChangeActivity(context: Context, fmodInfo: Int, savedPath: String?) {
        val intent = Intent(context, RecordAndChangeActivity::class.java)
        intent.putExtra("FMOD_INFO", fmodInfo)
        intent.putExtra("saved_path", savedPath)
        // Defaults to false when the current activity was not started with that extra.
        intent.putExtra("FROM_SHORTCUT", (context as Activity).intent.getBooleanExtra("FROM_SHORTCUT", false))
        context.startActivity(intent)
        context.overridePendingTransition(R.anim.fab_in, R.anim.fab_out)
    }

    fun toSoundyListActivity(context: Context) {
        context.startActivity(Intent(context, SoundyListActivity::class.java))
    }

    // Converts the PCM file to WAV off the UI thread, then opens it
    private class ConvertAndOpenTask(pcmPath: String?, wavPath: String?, context: Context?, shortcut: Boolean, complete: () -> Unit, finishActivity: Boolean) : Runnable {
        /**
         * The constructor arguments are kept in these fields so run() and its UI-thread callback
         * can use them later.
         */
        private val pcmPath: String?
        private val wavPath: String?
        private val context: Context?
        private val shortcut: Boolean
        private val complete: () -> Unit
        private val finishActivity: Boolean

        init {
            this.pcmPath = pcmPath
            this.wavPath = wavPath
            this.context = context
            this.shortcut = shortcut
            this.complete = complete
            this.finishActivity = finishActivity
        }

        override fun run() {
            // The conversion result is stored in a val before the hop to the UI thread, where it
            // decides between opening the WAV and showing the format-error toast.
            val success: Boolean = AudioFileUtils.makePCMFileToWAVFile(pcmPath, wavPath, false);
            TaskRunner.runOnUiThread(object : Runnable {
                override fun run() {
                    if (success) {
                        val intent = Intent(context, MagicVoiceActivity::class.java)
                        intent.putExtra("CURRENT_AUDIO_RECORD_PATH", wavPath)
                        intent.putExtra("FROM_SHORTCUT", shortcut)
                        context?.startActivity(intent)
                        complete.invoke()
                        if (finishActivity) {
                            (context as Activity).finish()
                        }
                    } else {
                        // On failure the toast comes before complete, the reverse of the success
                        // order, and context must be non-null here or !! throws.
                        ToastUtils.showToast(context, context!!.resources.getString(R.string.file_format_error))
                        complete.invoke()
                    }
                }
            })
        }
    }
}
