package funny.voice.changer.celebrity.alient.lovely.call.recorder.bean;

import java.io.File;

/**
 * One saved voice file in the saved list. id is the effect id stored under fileName in the file
 * preference; duration and progress are in ms.
 */
public class SavedVoiceInfo {
    public File file;
    public String path;
    public String fileName;
    public String title;
    public boolean isPlay;
    public int duration;
    public int id;
    public int item_icon_res_id;
    /**
     * No defaults beyond Java's: duration, id and progress read 0 until set.
     */
    public int progress;
}
