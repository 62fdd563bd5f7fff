/*
 * Loops replay: each time a MediaPlayer completes, it seeks to 1 ms and starts again.
 */
package funny.voice.changer.celebrity.alient.lovely.call.recorder.activity

import android.media.MediaPlayer

internal object ReplayOnCompletionListener : MediaPlayer.OnCompletionListener {
    override fun onCompletion(mp: MediaPlayer) {
        mp.seekTo(1)
        mp.start()
    }
}
