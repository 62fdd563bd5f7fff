/*
 * Shows a play/stop button and a seek bar for one audio file and plays it with a MediaPlayer.
 * Setting savedVoicePath builds a fresh player, Handler and SeekBarRunnable. Tapping the button
 * then toggles between preparing and stopping, while SeekBarRunnable polls the position every 100
 * ms to move the bar. The host activity's lifecycle drives pause(), resume() and stop(). The
 * prepared flag, shared by the listeners, the poller and the toggle, decides what the next tap
 * does.
 */
package funny.voice.changer.celebrity.alient.lovely.call.recorder.view

import android.content.Context
import android.media.MediaPlayer
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import funny.voice.changer.celebrity.alient.lovely.call.recorder.R

import java.io.File

import unnamed.LogUtils
import unnamed.TaskRunner

class AudioPlayView : LinearLayout, View.OnClickListener {
    /**
     * Set by casting the constructor context, so this view must be inflated with an
     * AppCompatActivity context or construction throws ClassCastException.
     */
    private var activity: AppCompatActivity? = null
    private var player: MediaPlayer? = null

    /**
     * The handler and seekBarRunnable stay null until savedVoicePath gets a non-empty value, and
     * later uses dereference them with !!, so the path has to be set before the button is tapped.
     */
    private var handler: Handler? = null
    private var seekBarRunnable: SeekBarRunnable? = null
    private var deleteListener: OnDeleteListener? = null

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs, defStyleAttr)
    }

    private fun init(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) {
        this.activity = context as AppCompatActivity
        LayoutInflater.from(context).inflate(R.layout.layout_audio_play_view, this)
        bindPlayButton()


        this.activity?.lifecycle?.addObserver(object : LifecycleObserver {

            @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
            fun onResume() {
                resume()
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
            fun onPause() {
                pause()
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onDestroy() {
                stop()
            }

        })
    }

    // true once the player is prepared and playing;
    // reset when playback ends or a new path is set
    private var prepared = false


    private fun bindPlayButton() {
        findViewById<ImageView>(R.id.iv_play).setOnClickListener(this)
    }

    fun setDeleteListener(listener: OnDeleteListener) {
        deleteListener = listener
    }

    fun stop() {
        if (player != null) {
            handler!!.removeCallbacks(seekBarRunnable)
            player!!.stop()
            player!!.release()
            player = null
            handler!!.removeCallbacks(seekBarRunnable)
        }
    }

    private var pausedByUser = false

    fun pause() {
        player?.let {
            if (it.isPlaying) {
                // Records that this method did the pausing, so resume() restarts only playback
                // paused here and never starts a stopped or unstarted player.
                pausedByUser = true
                it.pause()
            }
        }
    }

    fun resume() {
        player?.let {
            if (!it.isPlaying && pausedByUser) {
                pausedByUser = false
                it.start()
            }
        }
    }

    override fun onClick(v: View) {
        if (v.id == R.id.iv_play) {
            play()
        }
    }


    /**
     * Toggles on prepared. When false, it discards any player, builds a new one for savedVoicePath
     * and prepares it asynchronously; the UI changes only in onPrepared. When true, it stops. An
     * exception during setup is printed and leaves the button and bar as they were.
     */
    private fun play() {
        if (!prepared) {
            try {
                player?.release()
                player = MediaPlayer()
                player?.apply {
                    stop()
                    reset()
                    setDataSource(savedVoicePath)
                    prepareAsync()
                    setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
                        override fun onPrepared(mp: MediaPlayer?) {
                            prepared = true
                            findViewById<ImageView>(R.id.iv_play).setImageResource(R.drawable.ico_savesuccessful_stop)
                            findViewById<SeekBar>(R.id.seekbar).visibility = View.VISIBLE
                            // Max and progress are both milliseconds, so a 5000 ms file gives a
                            // bar from 0 to 5000 that the poller moves by currentPosition.
                            findViewById<SeekBar>(R.id.seekbar).max = player!!.duration
                            findViewById<SeekBar>(R.id.seekbar).progress = 0
                            player!!.start()
                            handler!!.removeCallbacks(seekBarRunnable)
                            handler!!.postDelayed(seekBarRunnable, 0.toLong())
                        }
                    })

                    setOnErrorListener(object : MediaPlayer.OnErrorListener {
                        override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
                            LogUtils.debug(TAG, "setOnErrorListene what:$what,extra:$extra")
                            resetPlaybackState()
                            Toast.makeText(activity, activity!!.resources.getString(R.string.audio_play_failed), Toast.LENGTH_SHORT).show()
                            // Returning true marks the error as handled, so MediaPlayer does not
                            // go on to call the completion listener.
                            return true
                        }

                    })

                    // Reset the play state when finished
                    setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
                        override fun onCompletion(mp: MediaPlayer?) {
                            resetPlaybackState()
                        }

                    })

                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            stopPlaying()
        }
    }

    private fun stopPlaying() {
        player?.stop()
        resetPlaybackState()
    }

    /**
     * Shared end state for completion, error, user stop and the poller's end check: polling stops,
     * the next tap prepares again, the bar hides and the play icon returns. The player itself is
     * not released.
     */
    private fun resetPlaybackState() {
        handler!!.removeCallbacks(seekBarRunnable)
        prepared = false
        findViewById<SeekBar>(R.id.seekbar).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_play).setImageResource(R.drawable.ico_savesuccessful_play)
    }

    private fun initPlayer() {
    }

    /**
     * Does its view work through TaskRunner.runOnUiThread, then reposts itself on the handler with
     * a 100 ms delay.
     */
    inner class SeekBarRunnable : Runnable {
        override fun run() {
            TaskRunner.runOnUiThread(object : Runnable {
                override fun run() {
                    val currentPlayer = player ?: return
                    val progress =currentPlayer.currentPosition
                    LogUtils.debug(TAG, "SeekBarRunnable progress:$progress,Duration:" + currentPlayer.duration)
                    findViewById<SeekBar>(R.id.seekbar).progress = progress
                    // Treats playback as finished within 100 ms of the end: duration 5000 and
                    // position 4950 leave 50, so the state resets. A duration of 0 also shows the
                    // failure toast.
                    if (currentPlayer.duration - progress <= 100) {
                        resetPlaybackState()
                        if (player!!.duration == 0) {
                            Toast.makeText(activity, activity!!.resources.getString(R.string.audio_play_failed), Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            })
            handler!!.postDelayed(seekBarRunnable, 100)
        }
    }

    interface OnDeleteListener

    private var savedVoiceFile: File? = null
    /**
     * A non-empty path stops and releases any current player, then creates the player, Handler and
     * poller used by play(). Handler() binds to the calling thread's Looper, so the setter must
     * run on a thread that has one. A null or empty value only clears prepared and keeps the old
     * player.
     */
    var savedVoicePath: String? = null
        set(value) {
            prepared = false
            field = value
            if (!value.isNullOrEmpty()) {
                savedVoiceFile = File(value)
                initPlayer()
                stop()
                player = MediaPlayer()
                handler = Handler()
                seekBarRunnable = SeekBarRunnable()
            }
        }

    companion object {
        private const val TAG = "AudioPlayView"
    }

}
