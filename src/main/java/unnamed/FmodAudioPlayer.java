/*
 * Wraps a native voice-changer handle from FmodChangeUtils so a recording can be played with an
 * effect applied, or the effect rendered into a file. initVoice must succeed first: it stores the
 * path and obtains the handle in bean, and playAudio, playWithChange and the save methods all pass
 * that handle on. Playback state lives in the isPlaying, isPause and isStoping flags, which
 * masterFmodPlayerListener updates before it forwards each event to the caller's listener on the
 * UI thread. While playing, onPlayingHandler polls the native position every 10 ms on the main
 * looper, reports progress, and fires completion once the position reaches the length. Stopping,
 * switching effects and saving are handed to TaskRunner.run, and their results come back through
 * TaskRunner.runOnUiThread.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import funny.voice.changer.celebrity.alient.lovely.call.recorder.ApplicationEx;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.fmod.FmodChangeUtils;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class FmodAudioPlayer {
    /**
     * Shared accessor object for the four gender ids below, built with a null marker because only
     * the marker constructor is public.
     */
    public static final GenderOption genderOptions = new GenderOption(null);
    final static private String logTag = "FmodAudioPlayer";
    /**
     * Native handle returned by initVoiceChange; it stays -1 until initVoice runs, and only a
     * value above 0 counts as initialised.
     */
    private long bean = -1;
    /**
     * The player's own playing flag, set by the listener events; it is distinct from the
     * isPlaying() method, which asks the native side.
     */
    private boolean isPlaying;
    private boolean isPause;
    /**
     * True from the start of stop() until its background work finishes, whether or not stopPlay
     * threw; isFmodBusy exposes it.
     */
    private boolean isStoping;
    /**
     * Message id used only for the self-reposting poll in onPlayingHandler.
     */
    private final int ONPLAYINGMSG = 0x4b;
    /**
     * Poll interval in milliseconds, the unit Handler.sendEmptyMessageDelayed takes.
     */
    private final long ONPLAYINGMSG_DM = 10;
    /**
     * External listener; it may be null, and each forwarded event reads it at delivery time.
     */
    private PlayerListener mFmodPlayListener;

    public interface PlayerListener {
        void onStart();

        void onPause();

        void onStop();

        void onPlaying(int currentPos, int duration);

        void onComplete();
    }

    /**
     * Volatile so options written on the caller's thread are seen by the TaskRunner work that
     * reads them in playWithChange and savePlay.
     */
    private volatile MagicVoiceParam mMagicVoiceOptions = null;

    /**
     * Effect id for playWithChange's default branch; it is -1 until playMagicVoice stores one.
     */
    private int mMagicParam = -1;

    private int currentPosition = 0;
    /**
     * Starts at 1 so that position 0 is below it until the first poll overwrites both values.
     */
    private int duration = 1;

    private boolean isInit = false;

    private String voicePath = "";

    /**
     * Replaced by the stored preference in initVoice; it selects the pitch offset in
     * getpitchextra.
     */
    private int genderPreference = genderGentmen;
    /**
     * Gender ids 1 to 4; getpitchextra maps any other value to 0.
     */
    private static int genderGentmen = 1, genderBoy = 2;
    private static int genderGirl = 3, genderLady = 4;

    public final static class GenderOption {
        private GenderOption() {
        }

        public GenderOption(DefaultConstructorMarker marker) {
            this();
        }

        public final int getGENDER_OPTION_GENTMEN() {
            return genderGentmen;
        }

        public final int getGENDER_OPTION_BOY() {
            return genderBoy;
        }

        public final int getGENDER_OPTION_GIRL() {
            return genderGirl;
        }

        public final int getGENDER_OPTION_LADY() {
            return genderLady;
        }
    }

    public final boolean isFmodAudioPlaying() {
        return isPlaying;
    }

    public final void setFmodAudioPlaying(boolean fmodAudioPlaying) {
        this.isPlaying = fmodAudioPlaying;
    }

    public final boolean isFmodAudioPause() {
        return isPause;
    }

    public final void setFmodAudioPause(boolean fmodAudioPause) {
        this.isPause = fmodAudioPause;
    }

    public final boolean isFmodBusy() {
        return isStoping;
    }

    public final void setFmodStoping(boolean fmodStoping) {
        this.isStoping = fmodStoping;
    }

    public final PlayerListener getMasterFmodPlayerListener() {
        return masterFmodPlayerListener;
    }

    public final void setFmodPlayerListener(PlayerListener listener) {
        this.mFmodPlayListener = listener;
    }

    /**
     * Every player event passes through this listener: it updates the state flags on the calling
     * thread, then posts the same event to mFmodPlayListener on the UI thread. Because each posted
     * Runnable reads the external listener only when it runs, a listener cleared or replaced in
     * between gets nothing, or the event goes to the new one.
     */
    private final PlayerListener masterFmodPlayerListener = new PlayerListener() {
        public void onStart() {
            // Both flags are set before posting, so the polling handler's first check already sees
            // playing as true.
            FmodAudioPlayer.this.setFmodAudioPlaying(true);
            FmodAudioPlayer.this.setFmodAudioPause(false);
            TaskRunner.runOnUiThread(new Runnable() {
                public final void run() {
                    PlayerListener listener = FmodAudioPlayer.this.getFmodPlayerListener();
                    if (listener != null) {
                        listener.onStart();
                    }
                }
            });
        }

        public void onPause() {
            FmodAudioPlayer.this.setFmodAudioPause(true);
            TaskRunner.runOnUiThread(new Runnable() {
                public final void run() {
                    PlayerListener listener = FmodAudioPlayer.this.getFmodPlayerListener();
                    if (listener != null) {
                        listener.onPause();
                    }
                }
            });
        }

        public void onStop() {
            FmodAudioPlayer.this.setFmodAudioPlaying(false);
            TaskRunner.runOnUiThread(new Runnable() {
                public final void run() {
                    PlayerListener listener = FmodAudioPlayer.this.getFmodPlayerListener();
                    if (listener != null) {
                        listener.onStop();
                    }
                }
            });
        }

        // Progress changes no flags; it is only forwarded.
        public void onPlaying(final int currentPos, final int duration) {
            TaskRunner.runOnUiThread(new Runnable() {
                public final void run() {
                    PlayerListener listener = FmodAudioPlayer.this.getFmodPlayerListener();
                    if (listener != null) {
                        listener.onPlaying(currentPos, duration);
                    }
                }
            });
        }

        public void onComplete() {
            // The pause flag is left as it was; only the playing flag is cleared.
            FmodAudioPlayer.this.setFmodAudioPlaying(false);
            TaskRunner.runOnUiThread(new Runnable() {
                public final void run() {
                    PlayerListener listener = FmodAudioPlayer.this.getFmodPlayerListener();
                    if (listener != null) {
                        listener.onComplete();
                    }
                }
            });
        }
    };


    public final PlayerListener getFmodPlayerListener() {
        return mFmodPlayListener;
    }

    // Polls the playback position while playing and reports completion once the end is reached
    private final Handler onPlayingHandler = new Handler(Looper.getMainLooper()) {
        // Runs on the main thread. Each poll refreshes position and length from the native side,
        // reports progress unless paused, and reposts itself while the position is below the
        // length. Once native playback has ended, getPostion and getAudioDuration both return 0,
        // so the check 0 < 0 fails: position 0 and length 0 lead to onComplete and no further
        // message.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Integer what;
            if (msg != null) {
                what = msg.what;
            } else {
                what = null;
            }

            int playingMsg = getONPLAYINGMSG();
            if (what != null && (what.intValue() == playingMsg)) {
                if (isFmodAudioPlaying()) {
                    setAudiopostion(getPostion());
                    setAudioduration(getAudioDuration());
                    // While paused, the chain keeps running every 10 ms but reports nothing.
                    if (!isFmodAudioPause()) {
                        getMasterFmodPlayerListener().onPlaying(getAudiopostion(), getAudioduration());
                    }

                    if (getAudiopostion() < getAudioduration()) {
                        sendEmptyMessageDelayed(getONPLAYINGMSG(), getONPLAYINGMSG_DM());
                    } else {
                        getMasterFmodPlayerListener().onComplete();
                        // Clears any other queued poll message with the same id.
                        removeMessages(getONPLAYINGMSG());
                    }
                } else {
                    // A playing flag cleared by stop or completion ends the chain here.
                    removeMessages(getONPLAYINGMSG());
                }
            }

        }
    };


    public final int getONPLAYINGMSG() {
        return ONPLAYINGMSG;
    }

    public final long getONPLAYINGMSG_DM() {
        return ONPLAYINGMSG_DM;
    }

    public final int getAudiopostion() {
        return currentPosition;
    }

    public final void setAudiopostion(int audiopostion) {
        this.currentPosition = audiopostion;
    }

    public final int getAudioduration() {
        return duration;
    }

    public final void setAudioduration(int audioduration) {
        this.duration = audioduration;
    }

    public final int getMFmodVoiceParam() {
        return mMagicParam;
    }

    public final void setMFmodOptions(MagicVoiceParam mFmodOptions) {
        this.mMagicVoiceOptions = mFmodOptions;
    }

    public final long getFmodbean() {
        return bean;
    }

    /**
     * Reads the gender preference (default genderGentmen) and opens the native handle with the
     * matching pitch offset; for example, a stored 3 gives -0.4. It must run before playback or
     * saving, and a handle of 0 or below leaves the player uninitialised and returns false.
     */
    public final boolean initVoice(String path) {
        voicePath = path;
        ApplicationEx application = ApplicationEx.getInstance();
        genderPreference = application.getGenderPreference().getInt("com.voicechanger.gender", genderGentmen);

        bean = FmodChangeUtils.initVoiceChange(path, "", getpitchextra(genderPreference), 10);
        isInit = bean > 0;
        return isInit;
    }

    /**
     * Does nothing until initVoice succeeds, or while the playing flag is set. onStart runs first
     * so the flag is true before the first poll, which arrives 10 ms later on the main looper.
     */
    public final void playAudio() {
        if (isInit && !isPlaying) {
            masterFmodPlayerListener.onStart();
            onPlayingHandler.sendEmptyMessageDelayed(ONPLAYINGMSG, ONPLAYINGMSG_DM);
            FmodChangeUtils.playSound(bean);
        }

    }

    /**
     * Asks the native handle rather than the flag; an exception counts as not playing.
     */
    public final boolean isPlaying() {
        boolean playing;
        try {
            playing = FmodChangeUtils.isPlaying(bean);
        } catch (Exception e) {
            e.printStackTrace();
            playing = false;

        }
        return playing;
    }


    /**
     * Marks the player paused and fires onPause whenever pausePlay returns without throwing, even
     * when it returns false.
     */
    public final boolean pause() {
        boolean result = false;

        try {
            result = FmodChangeUtils.pausePlay(true, bean);
            isPause = true;
            masterFmodPlayerListener.onPause();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;

    }

    /**
     * Resumes through pausePlay(false) and clears the pause flag, but sends no listener event.
     */
    public final boolean start() {
        boolean result = false;

        try {
            result = FmodChangeUtils.pausePlay(false, bean);
            isPause = false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * A successful seek clears the pause flag and a seek that returns false sets it; if seekto
     * throws, the flag keeps its old value.
     */
    public final boolean seekto(int current) {
        boolean pause = true;
        boolean seeked = false;

        try {
            seeked = FmodChangeUtils.seekto(current, bean);
            if (seeked) {
                pause = false;
            }

            isPause = pause;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return seeked;
    }


    /**
     * Returns 0 when the native side is not playing or the call throws.
     */
    public final int getPostion() {
        int position = 0;
        if (isPlaying()) {
            try {
                position = FmodChangeUtils.getPostion(bean);
            } catch (Exception e) {
                e.printStackTrace();
                position = 0;
            }
        }

        return position;
    }

    /**
     * Releases the native handle; any exception is printed and swallowed.
     */
    public final void allrelease() {
        try {
            FmodChangeUtils.release(bean);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Marks the player busy, then stops on TaskRunner. The finally block clears the busy flag and
     * posts onComplete to the UI thread even when stopPlay throws, so the callback always runs;
     * onStop is sent only when stopping succeeded.
     */
    public final void stop(final Function0<Unit> onComplete) {
        isStoping = true;
        LogUtils.d(logTag, "stop");

        TaskRunner.run(new Runnable() {
            public final void run() {
                try {
                    FmodChangeUtils.stopPlay(getFmodbean());
                    FmodAudioPlayer.this.setFmodAudioPlaying(false);
                    FmodAudioPlayer.this.getMasterFmodPlayerListener().onStop();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    FmodAudioPlayer.this.setFmodStoping(false);
                    TaskRunner.runOnUiThread(new Runnable() {
                        public final void run() {
                            onComplete.invoke();
                        }
                    });
                }

            }
        });
    }

    /**
     * Track length from the native handle, or 0 when not playing or when the call throws; the poll
     * relies on this 0 to detect the end.
     */
    public final int getAudioDuration() {
        int length = 0;
        if (isPlaying()) {
            try {
                length = FmodChangeUtils.getLength(bean);
            } catch (Exception e) {
                e.printStackTrace();
                length = 0;
            }
        }

        return length;
    }

    /**
     * Stores the effect and options, then restarts playback on TaskRunner. The playing flag is
     * cleared first because playAudio ignores calls while it is set, and playback starts before
     * playWithChange applies the stored effect.
     */
    public final void playMagicVoice(final int magicParam, final MagicVoiceParam options) {
        mMagicParam = magicParam;
        mMagicVoiceOptions = options;

        TaskRunner.run(new Runnable() {
            public final void run() {
                FmodChangeUtils.stopPlay(getFmodbean());
                FmodAudioPlayer.this.setFmodAudioPlaying(false);
                FmodAudioPlayer.this.playAudio();
                FmodAudioPlayer.this.playWithChange(FmodAudioPlayer.this.getMFmodVoiceParam());
            }
        });
    }

    /**
     * Passes two custom values to the native handle; failures are printed and ignored.
     */
    public final void setCustom(float param1, float param2) {
        try {
            FmodChangeUtils.setCustom(param1, param2, bean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * -1 applies the custom keys and values, and -2 plays the background track at its volume (1.0
     * without options). Any other value applies the field mMagicParam, not the argument.
     * Returns false when no path was set or a native call throws.
     */
    public final boolean playWithChange(int param) {
        // Only initVoice sets voicePath, so this returns false until initVoice has been called.
        if (TextUtils.isEmpty(voicePath)) {
            return false;
        }

        try {
            float[] values = null;
            String bgm = null;
            if (param == -1) {
                MagicVoiceParam options = mMagicVoiceOptions;
                int keys[] = (options != null) ? options.getKeys() : null;
                options = mMagicVoiceOptions;
                if (options != null) {
                    values = options.getValues();
                }
                FmodChangeUtils.changeCustormChange(keys, values, bean);
            } else if (param == -2) {
                MagicVoiceParam options = mMagicVoiceOptions;
                bgm = options != null ? options.getBgm() : null;
                options = mMagicVoiceOptions;
                FmodChangeUtils.playWithBgm(bgm, options != null ? options.getBgmvolume() : 1.0F, bean);
            } else {
                FmodChangeUtils.changeVoice(mMagicParam, bean);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Renders the effect into a temporary file on TaskRunner, copies it to the file for saveName,
     * deletes the temporary file and reports on the UI thread. magicVoiceParam must parse as an
     * int: "-1" picks the custom keys and values and "-2" the background track. The result of
     * savePlay alone decides between success, which receives the named file's path, and failure.
     */
    public final void saveFmodVoice(final String recordFilePath, final String saveName, final String magicVoiceParam, final MagicVoiceParam voiceParam, final Function1<? super String, Unit> onSaveSuccess, final Function0<Unit> onSaveFailed) {
        TaskRunner.run(new Runnable() {
            public final void run() {
                setMFmodOptions(voiceParam);
                File s = new File(recordFilePath);
                String temppath = AudioFileUtils.getFmodTempPath("temp");
                // A missing recording goes straight to onSaveFailed and nothing is written.
                if (s.exists()) {
                    final boolean savePlay = FmodAudioPlayer.this.savePlay(recordFilePath, Integer.parseInt(magicVoiceParam), temppath);
                    File tempfile = new File(temppath);
                    // The copy happens only when rendering left a temporary file behind.
                    if (tempfile.exists()) {
                        File newfile = AudioFileUtils.getMagicVoiceFile(saveName);
                        UriUtils.copyFile(tempfile, newfile);
                    }

                    try {
                        AudioFileUtils.deleteFile(tempfile);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    TaskRunner.runOnUiThread(new Runnable() {
                        public final void run() {
                            if (savePlay) {
                                onSaveSuccess.invoke(AudioFileUtils.getMagicVoiceFilePath(saveName));
                            } else {
                                onSaveFailed.invoke();
                            }

                        }
                    });
                } else {
                    onSaveFailed.invoke();
                }

            }
        });
    }

    /**
     * Works like saveFmodVoice but renders straight to effectmFilePath with no temporary copy, and
     * hands that same path to onSaveSuccess.
     */
    public final void saveFmodEffectVoice(final String recordFilePath, final String effectmFilePath, final String magicVoiceParam, final MagicVoiceParam voiceParam, final Function1<? super String, Unit> onSaveSuccess, final Function0<Unit> onSaveFailed) {
        TaskRunner.run(new Runnable() {
            public final void run() {
                setMFmodOptions(voiceParam);
                File s = new File(recordFilePath);
                if (s.exists()) {
                    final boolean savePlay = FmodAudioPlayer.this.savePlay(recordFilePath, Integer.parseInt(magicVoiceParam), effectmFilePath);
                    TaskRunner.runOnUiThread(new Runnable() {
                        public final void run() {
                            if (savePlay) {
                                onSaveSuccess.invoke(effectmFilePath);
                            } else {
                                onSaveFailed.invoke();
                            }

                        }
                    });
                } else {
                    onSaveFailed.invoke();
                }

            }
        });
    }


    /**
     * File-writing counterpart of playWithChange: -1 saves with the custom keys and values, -2
     * mixes in the background track at its volume (1.0 without options), and any other value is
     * passed on as the effect id itself. Returns false for an empty source path or when a native
     * call throws.
     */
    public final boolean savePlay(String path, int param, String newpath) {
        boolean saved;
        if (TextUtils.isEmpty(path)) {
            saved = false;
        } else {
            boolean fallback;
            try {
                float[] values = null;
                String bgm = null;
                if (param == -1) {
                    MagicVoiceParam temp = mMagicVoiceOptions;
                    int keys[] = (temp != null) ? temp.getKeys() : null;
                    temp = mMagicVoiceOptions;
                    if (temp != null) {
                        values = temp.getValues();
                    }
                    return FmodChangeUtils.saveCustormChange(path, newpath, keys, values, bean);
                }

                if (param == -2) {
                    MagicVoiceParam options = mMagicVoiceOptions;
                    bgm = (options != null) ? options.getBgm() : null;
                    options = mMagicVoiceOptions;
                    return FmodChangeUtils.saveBgmPlay(path, bgm, options != null ? options.getBgmvolume() : 1.0F, newpath, bean);
                } else {
                    return FmodChangeUtils.savePlay(path, param, newpath, bean);
                }
            } catch (Exception e) {
                e.printStackTrace();
                fallback = false;
            }
            saved = fallback;
        }

        return saved;
    }


    /**
     * Pitch offset for initVoice per gender id: genderGentmen gives 0.2, genderBoy -0.1,
     * genderGirl and genderLady both -0.4, and anything else 0.
     */
    public final float getpitchextra(int option) {
        float pitch;
        if (option == genderGentmen) {
            pitch = 0.2F;
        } else if (option == genderBoy) {
            pitch = -0.1F;
        } else if (option == genderGirl) {
            pitch = -0.4F;
        } else if (option == genderLady) {
            pitch = -0.4F;
        } else {
            pitch = 0.0F;
        }

        return pitch;
    }
}
