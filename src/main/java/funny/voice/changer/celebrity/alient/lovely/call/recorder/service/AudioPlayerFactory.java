/*
 * A stateless zero-argument function whose singleton INSTANCE builds a new FmodAudioPlayer on each
 * invoke. FmodService hands it to a lazy delegate.
 */
package funny.voice.changer.celebrity.alient.lovely.call.recorder.service;

import unnamed.FmodAudioPlayer;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class AudioPlayerFactory extends Lambda<FmodAudioPlayer> implements Function0<FmodAudioPlayer> {
    public static final AudioPlayerFactory INSTANCE = new AudioPlayerFactory();

    @Override
    public final FmodAudioPlayer invoke() {
        return new FmodAudioPlayer();
    }

    AudioPlayerFactory() {
        // Arity 0 matches Function0.
        super(0);
    }
}
