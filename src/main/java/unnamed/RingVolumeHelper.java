package unnamed;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import funny.voice.changer.celebrity.alient.lovely.call.recorder.ApplicationEx;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.receiver.PhoneStateReceiver;

/**
 * Plays the chosen soundy ("<res>.mp3" in the assets) in place of the system ring, SMS or
 * notification sound. One player at a time; a new sound replaces the one playing. The sound goes
 * to the music stream, because the ring stream is muted while it plays.
 */
public class RingVolumeHelper {

    private static final String TAG = "RingVolumeHelper";
    /**
     * Only one player at a time is held here; play releases any previous one first.
     */
    private static MediaPlayer mediaPlayer;
    /**
     * The music volume from before setVideoRingVolume(true, …); -1 when none is kept.
     */
    private static int savedMusicVolume = -1;

    /**
     * Loops until releasePlayer, as a ring does.
     */
    public static void playMusicInAsset(Context context, String res) {
        play(context, res, true);
    }

    /**
     * Plays once and releases the player at the end.
     */
    public static void playMusicInAssetOnce(Context context, String res) {
        play(context, res, false);
    }

    private static void play(Context context, String res, boolean looping) {
        // Releasing first stops the sound that is playing, so a new sound replaces it.
        releasePlayer();
        try {
            // openFd throws for an asset stored compressed in the APK; that lands in the catch
            // below.
            AssetFileDescriptor afd = context.getAssets().openFd(res + ".mp3");
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mediaPlayer.setLooping(looping);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // prepareAsync returns at once; playback starts only here, once the player is
                    // prepared.
                    mp.start();
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Only the current player's completion counts, so an older player cannot
                    // release a newer one. A looping player never completes.
                    if (mp == mediaPlayer) {
                        releasePlayer();
                        restoreRing(looping);
                    }
                }
            });
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // On failure the player is dropped and the ring restored as if the sound had
            // completed, so a one-shot sound that cannot play does not leave the phone silenced.
            LogUtils.e(TAG, "play " + res + " e:" + e.getMessage());
            releasePlayer();
            restoreRing(looping);
        }
    }

    /**
     * After a one-shot sound (an SMS) undoes the silence set for it; a kept music volume tells
     * that the ring is silenced. A ringing call owns the ringer and restores it at its end.
     */
    private static void restoreRing(boolean looping) {
        // All three must hold: a one-shot sound, a kept music volume, and no call ringing.
        if (!looping && savedMusicVolume != -1 && !PhoneStateReceiver.isRinging) {
            RingUtils.setRingMode(false);
        }
    }

    public static void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * silent true (called before the ring is muted): keeps the music volume and, when flag is
     * true, sets it to the ring's level, so the soundy is as loud as the ring it replaces and a
     * phone on silent or vibrate stays quiet. silent false puts the kept music volume back.
     */
    public static void setVideoRingVolume(boolean silent, boolean flag) {
        AudioManager audioManager = (AudioManager) ApplicationEx.getInstance().getSystemService(Context.AUDIO_SERVICE);
        if (silent) {
            if (!flag) {
                return;
            }
            // The first saved volume is kept through repeated calls, so a second call does not
            // save the already changed level.
            if (savedMusicVolume == -1) {
                savedMusicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            }
            // Scales the ring level to the music range, e.g. ring 5 of 7 with music max 15 gives 5
            // * 15 / 7 = 10. Integer division rounds down, and ring 0 gives 0.
            int volume = audioManager.getStreamVolume(AudioManager.STREAM_RING)
                    * audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                    / audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
            // Flags 0: no volume panel and no feedback sound.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        } else if (savedMusicVolume != -1) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedMusicVolume, 0);
            // -1 marks that nothing is kept, so restoreRing stops treating the ring as silenced.
            savedMusicVolume = -1;
        }
    }
}
