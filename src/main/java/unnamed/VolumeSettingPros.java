package unnamed;

import android.media.AudioManager;

public class VolumeSettingPros extends SettingPros {
    private int volume;
    /**
     * Stored as given; nothing checks that volume is at most maxVolume.
     */
    private int maxVolume;
    private VolumeType volumeType;

    public VolumeSettingPros(SettingsManager.SettingType type, int volume, int maxVolume, VolumeType volumeType) {
        super(type);
        this.volume = volume;
        this.maxVolume = maxVolume;
        this.volumeType = volumeType;
    }

    public int getVolume() {
        return volume;
    }

    public int getMaxVolume() {
        return maxVolume;
    }

    /**
     * The audio stream whose volume changed.
     */
    public enum VolumeType {
        VOICE_CALL(AudioManager.STREAM_VOICE_CALL),
        SYSTEM(AudioManager.STREAM_SYSTEM),
        RING(AudioManager.STREAM_RING),
        MUSIC(AudioManager.STREAM_MUSIC),
        ALARM(AudioManager.STREAM_ALARM),
        NOTIFICATION(AudioManager.STREAM_NOTIFICATION),
        /**
         * Last in declaration order, so a real stream constant always matches its own value first.
         */
        OTHER(-1);

        private int streamType;

        VolumeType(int streamType) {
            this.streamType = streamType;
        }

        /**
         * Never returns null: unknown stream types, and -1, map to OTHER.
         */
        public static VolumeType getVolumeType(int streamType) {
            for (VolumeType volumeType : values()) {
                if (volumeType.streamType == streamType) {
                    return volumeType;
                }
            }
            return OTHER;
        }
    }
}
