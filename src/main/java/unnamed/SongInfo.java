/*
 * Holds metadata for one song in fields filled through setters, with no validation; a field never
 * set keeps its default, null for strings and zero for numbers.
 */
package unnamed;

public class SongInfo {

    private String url,title,name,singer,album_path;
    private long size, time;
    private int album_id;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setName(String name) {
        this.name = name;
    }



    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }



    public int getAlbum_id() {
        return album_id;
    }

    public void setAlbum_id(int album_id) {
        this.album_id = album_id;
    }
    /**
     * url is stored as given; nothing checks that it is a valid path or address.
     */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Returns time unchanged; no conversion happens between setTime and getTime.
     */
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getAlbum_path() {
        return album_path;
    }

    public void setAlbum_path(String album_path) {
        this.album_path = album_path;
    }
}
