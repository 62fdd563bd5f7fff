package unnamed;

public class VolumeManager {

    /**
     * Passes the new ring or music level; no range is enforced here.
     */
    public interface VolumeListener {
        void onRingVolumeChanged(int volume);

        void onMusicVolumeChanged(int volume);
    }
}
