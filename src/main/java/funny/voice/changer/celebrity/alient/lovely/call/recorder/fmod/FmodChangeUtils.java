/*
 * Declares static native entry points into the fmod and sound libraries, which the static block
 * loads when the class is first initialized. initVoiceChange returns a long, and each of the other
 * methods takes a long as its last parameter, so that returned long matches what the rest of the
 * methods expect.
 */
package funny.voice.changer.celebrity.alient.lovely.call.recorder.fmod;

public class FmodChangeUtils {

    static {
        // Loading runs once, during class initialization; if either library cannot be found,
        // UnsatisfiedLinkError is thrown and none of the native methods here can be reached.
        System.loadLibrary("fmod");
        System.loadLibrary("sound");
    }

    public FmodChangeUtils() {
    }

    public static native long initVoiceChange(String path, String unused, float pitch, int format);

    public static native void playWithBgm(String bgmPath, float level, long handle);

    public static native int getPostion(long handle);

    public static native void playSound(long handle);

    public static native void stopPlay(long handle);

    public static native boolean isPlaying(long handle);

    public static native void release(long handle);

    public static native boolean saveBgmPlay(String inputPath, String bgmPath, float bgmVolume, String outputPath, long handle);

    public static native boolean savePlay(String inputPath, int mode, String outputPath, long handle);

    public static native int getLength(long handle);

    public static native void changeVoice(int effect, long handle);

    public static native void setCustom(float pitch, float speed, long handle);

    public static native void changeCustormChange(int[] keys, float[] values, long handle);

    public static native boolean saveCustormChange(String inputPath, String outputPath, int[] keys, float[] values, long handle);

    public static native boolean seekto(int position, long handle);

    public static native boolean pausePlay(boolean pause, long handle);
}
