package funny.voice.changer.celebrity.alient.lovely.call.recorder.bean;

/**
 * One prank sound of the soundboard: icon and name are resource ids, res is the asset name
 * without ".mp3".
 */
public class SoundyInfo {
    private final int id;
    private final int icon;
    private final int name;
    private final String res;
    /**
     * isSelect is the only mutable field; id, icon, name and res are fixed at construction.
     */
    public boolean isSelect;

    public SoundyInfo(int id, int icon, int name, String res) {
        this.id = id;
        this.icon = icon;
        this.name = name;
        this.res = res;
    }

    public int getId() {
        return id;
    }

    public int getIcon() {
        return icon;
    }

    public int getName() {
        return name;
    }

    public String getRes() {
        return res;
    }
}
