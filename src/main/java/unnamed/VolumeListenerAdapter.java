/*
 * No-op VolumeManager.VolumeListener, so subclasses can override just the callbacks they need.
 */
package unnamed;

public class VolumeListenerAdapter implements VolumeManager.VolumeListener{

    @Override
    public void onRingVolumeChanged(int volume) {

    }

    @Override
    public void onMusicVolumeChanged(int volume) {

    }
}
