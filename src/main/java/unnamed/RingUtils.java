/*
 * Silences and restores the phone's ring stream, and stores which SoundyInfo entries are chosen
 * for three ring slots. setRingMode always calls RingVolumeHelper first. On Android M and later,
 * silencing records whether the ring stream was already muted and mutes it; off MIUI it also saves
 * the ringer mode and switches NORMAL to SILENT. The restore call reads those two static fields
 * back, so each silence should precede its matching restore. Below M it only sets or clears the
 * ring-stream mute. Choices are kept as integer ids in PreferenceStore under three fixed keys,
 * with -1 meaning none, and are resolved through MagicVoiceManager.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import funny.voice.changer.celebrity.alient.lovely.call.recorder.ApplicationEx;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.bean.SoundyInfo;

public class RingUtils {

    /**
     * The ringer mode from before silencing; -1 while none is saved.
     */
    private static int savedRingerMode = -1;
    /**
     * Whether the ring stream was already muted before silencing; when true, the restore path
     * leaves both mute and ringer mode alone.
     */
    private static boolean ringMuteBackup;

    public static void setRingMode(boolean silent) {
        // Same as the two-argument form with flag set to true.
        setRingMode(silent, true);
    }

    public static void setRingMode(boolean silent, boolean flag) {
        AudioManager mAudioManager = (AudioManager) ApplicationEx.getInstance().getSystemService(Context.AUDIO_SERVICE);
        RingVolumeHelper.setVideoRingVolume(silent, flag);

        if (silent) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Read before muting, so it reflects the stream's state from before this call.
                ringMuteBackup = mAudioManager.isStreamMute(AudioManager.STREAM_RING);
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_RING,
                        AudioManager.ADJUST_MUTE,
                        AudioManager.FLAG_ALLOW_RINGER_MODES);

                // The ringer mode is left untouched on MIUI
                if (!RomUtils.isMiui()){
                    try {
                        // Saved whatever the mode is, though only NORMAL is switched to SILENT; a
                        // saved VIBRATE is simply written back on restore.
                        savedRingerMode = mAudioManager.getRingerMode();
                        if (savedRingerMode == AudioManager.RINGER_MODE_NORMAL){
                            mAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                        }
                        LogUtils.d("blockCall", "setRingerMode RINGER_MODE_SILENT");
                    } catch (Exception e) {
                        LogUtils.e("blockCall", "keepSilence e:"+e.getMessage());
                    }
                }
            } else {
                mAudioManager.setStreamMute(AudioManager.STREAM_RING, true);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!ringMuteBackup) {
                    mAudioManager.adjustStreamVolume(AudioManager.STREAM_RING,
                            AudioManager.ADJUST_UNMUTE,
                            AudioManager.FLAG_ALLOW_RINGER_MODES);

                    if (!RomUtils.isMiui()) {
                        try {
                            // -1 means this call never silenced the ringer, so there is nothing to restore.
                            if (savedRingerMode != -1){
                                mAudioManager.setRingerMode(savedRingerMode);
                                savedRingerMode = -1;
                            }
                        } catch (Exception e) {
                            LogUtils.e("blockCall", "keepSilence e:" + e.getMessage());
                        }
                    }
                }
            } else {
                mAudioManager.setStreamMute(AudioManager.STREAM_RING, false);
            }

            LogUtils.d("RingUtils","setVideoRingVolume restore ring currentRingVoluem :"+mAudioManager.getStreamVolume(AudioManager.STREAM_RING));
        }
    }

    public static boolean isSoundyRing() {
        // True if any of the three slots resolves to an entry.
        return getSoundyRing("android_ring_soundy") != null
                || getSoundyRing("android_ring_notification_soundy") != null
                || getSoundyRing("android_ring_sms_soundy") != null;
    }

    public static SoundyInfo getSoundyRing(String keyWord) {
        try {
            int id = PreferenceStore.getInt(keyWord, -1);
            // Negative ids, including the -1 written when clearing, mean no sound; any exception
            // during lookup also yields null.
            if (id >= 0) {
                return MagicVoiceManager.INSTANCE.getSoundyInfos().get(id);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error(e);
        }
        return null;
    }

    public static void clearSoundyRing() {
        setSoundyRing(null, "android_ring_soundy");
        setSoundyRing(null, "android_ring_notification_soundy");
        setSoundyRing(null, "android_ring_sms_soundy");
    }

    public static boolean setSoundyRing(SoundyInfo soundyInfo, String key) {
        try {
            if (soundyInfo != null) {
                PreferenceStore.putInt(key, soundyInfo.getId());
            } else {
                // -1 is the cleared marker that getSoundyRing skips through its id >= 0 test.
                PreferenceStore.putInt(key, -1);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error(e);
            return false;
        }
    }

}
