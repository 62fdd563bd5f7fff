/*
 * Holds the source, destination and ids of one file transfer and turns them into a JSONObject
 * under fixed capitalized keys.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class FileTransferInfo {

    private String sourcePath;
    private String destinationPath;
    private String peerId;
    private String containerId;
    private long accessoryId;

    /**
     * Leaves every string null and accessoryId at 0, so toJson then produces only "AccessoryId":
     * 0.
     */
    public FileTransferInfo() {
    }

    public FileTransferInfo(String sourcePath, String destinationPath, String peerId, String containerId, long accessoryId) {
        this.sourcePath = sourcePath;
        this.destinationPath = destinationPath;
        this.peerId = peerId;
        this.containerId = containerId;
        this.accessoryId = accessoryId;
    }

    /**
     * org.json's put with a null value removes the key, so null string fields are left out of the
     * result instead of being written as null.
     */
    public final JSONObject toJson() throws JSONException {
        JSONObject result = new JSONObject();
        result.put("SourcePath", sourcePath);
        result.put("DestinationPath", destinationPath);
        result.put("PeerId", peerId);
        result.put("ContainerId", containerId);
        result.put("AccessoryId", accessoryId);

        return result;
    }

}
