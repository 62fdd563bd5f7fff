package funny.voice.changer.celebrity.alient.lovely.call.recorder.bean;

import java.io.File;

/**
 * One saved video file in the saved video list.
 */
public class SavedVideoInfo {
    /**
     * Nothing here keeps file, path and fileName in step with each other.
     */
    public File file;
    public String path;
    public String fileName;
    public String title;
    public boolean isPlay;
}
