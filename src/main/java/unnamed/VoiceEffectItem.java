/*
 * Describes one voice effect entry: names, icon, content and background resources, online and play
 * flags, assorted strings, and a MagicVoiceParam in fmodOptions. It is built either through the
 * full constructor or through the no-argument one, which delegates with defaults; afterwards most
 * fields change only through setters, while fmodOptions is final. Implementing Serializable lets
 * it be written with Java serialization.
 */
package unnamed;

import funny.voice.changer.celebrity.alient.lovely.call.recorder.R;

import java.io.Serializable;
import java.util.Map;

/**
 * Java serialization of this object also writes the map and fmodOptions, so both must be
 * serializable at runtime or writing throws NotSerializableException.
 */
public final class VoiceEffectItem implements Serializable {

    private int id;
    /**
     * Stored as given, not copied; later changes the caller makes to the map show through
     * getOnlineVoiceNameForCountry.
     */
    private Map<String, String> onlineVoiceNameForCountry;
    private String iconUrl;
    private String localVoiceName;
    private int item_icon_res_id;
    private int item_content_res_id;
    private boolean online;
    private String desc;
    private String m_param;
    private String flurry;
    private boolean play;
    private String imgUrl;
    private String type;
    private int item_bg_res_id;
    /**
     * Final, so no setter can replace it; getFmodOptions returns this same reference.
     */
    private final MagicVoiceParam fmodOptions;

    /**
     * Assigns all fifteen arguments unchanged, with no null or range checks.
     */
    public VoiceEffectItem(int id, Map<String, String> onlineVoiceNameForCountry, String iconUrl, String localVoiceName,
                           int item_icon_res_id, int item_content_res_id, boolean online, String desc,
                           String m_param, String flurry, boolean play, String imgUrl, String type, int item_bg_res_id, MagicVoiceParam fmodOptions) {
        this.id = id;
        this.onlineVoiceNameForCountry = onlineVoiceNameForCountry;
        this.iconUrl = iconUrl;
        this.localVoiceName = localVoiceName;
        this.item_icon_res_id = item_icon_res_id;
        this.item_content_res_id = item_content_res_id;
        this.online = online;
        this.desc = desc;
        this.m_param = m_param;
        this.flurry = flurry;
        this.play = play;
        this.imgUrl = imgUrl;
        this.type = type;
        this.item_bg_res_id = item_bg_res_id;
        this.fmodOptions = fmodOptions;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Defaults: id 0, null name map and iconUrl, empty strings for the text fields, icon res 0,
     * content res -1, online and play false, background circle_ff5c5c, and a fresh
     * MagicVoiceParam.
     */
    public VoiceEffectItem() {
        this(0, null, null, "", 0, -1, false, "", "", "", false, "", "", R.drawable.circle_ff5c5c, new MagicVoiceParam());
    }

    public Map<String, String> getOnlineVoiceNameForCountry() {
        return onlineVoiceNameForCountry;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getLocalVoiceName() {
        return localVoiceName;
    }

    public void setLocalVoiceName(String localVoiceName) {
        this.localVoiceName = localVoiceName;
    }

    public int getItem_icon_res_id() {
        return item_icon_res_id;
    }

    public void setItem_icon_res_id(int item_icon_res_id) {
        this.item_icon_res_id = item_icon_res_id;
    }

    public int getItem_content_res_id() {
        return item_content_res_id;
    }

    public void setItem_content_res_id(int item_content_res_id) {
        this.item_content_res_id = item_content_res_id;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public String getM_param() {
        return m_param;
    }

    public void setM_param(String m_param) {
        this.m_param = m_param;
    }

    public boolean isPlay() {
        return play;
    }

    public void setPlay(boolean play) {
        this.play = play;
    }

    public int getItem_bg_res_id() {
        return item_bg_res_id;
    }

    public void setItem_bg_res_id(int item_bg_res_id) {
        this.item_bg_res_id = item_bg_res_id;
    }

    public MagicVoiceParam getFmodOptions() {
        return fmodOptions;
    }
}
