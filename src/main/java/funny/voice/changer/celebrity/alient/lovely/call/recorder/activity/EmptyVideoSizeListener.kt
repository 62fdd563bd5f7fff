/*
 * Ignores video size changes reported by a MediaPlayer; RecordActivity registers it on its replay
 * player.
 */
package funny.voice.changer.celebrity.alient.lovely.call.recorder.activity

import android.media.MediaPlayer

internal object EmptyVideoSizeListener : MediaPlayer.OnVideoSizeChangedListener {
    override fun onVideoSizeChanged(mp: MediaPlayer, width: Int, height: Int) {}
}
