/*
 * Plain holder for one analytics event row: name, start time, timing, send time, a parameter
 * string and the row state. EventDatabase fills it from the "event_data" table and writes it back.
 * id and type are set only when rows are read, have no getters here, and are not written by
 * insertEvent.
 */
package unnamed;

public class EventModel {
    private int id;
    private String name;
    private long timingTime;
    private long starTime;
    private String data;
    private long sendTime;
    /**
     * This is the row state as stored: "0" new, "2" in the batch being sent, "1" sent.
     */
    private String type;

    public void setId(int id) {
        this.id = id;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTimingTime() {
        return timingTime;
    }

    public void setTimingTime(long timingTime) {
        this.timingTime = timingTime;
    }

    public long getStarTime() {
        return starTime;
    }

    public void setStarTime(long starTime) {
        this.starTime = starTime;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setType(String type) {
        this.type = type;
    }
}
