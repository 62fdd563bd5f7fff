package unnamed;

/**
 * The channel and sub-channel the server decided for this install.
 */
public class ChannelInfo {
    /**
     * Both fields stay null until the setters run; this is a plain holder.
     */
    private String channel;
    private String subCh;

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getSubCh() {
        return subCh;
    }

    public void setSubCh(String subCh) {
        this.subCh = subCh;
    }
}
