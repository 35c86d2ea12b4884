/*
 * Media is a serializable record of one song's tags, counters, paths and IDs, with defaults of "0"
 * for counters and IDs, "Unknown" for the text tags and empty paths. Both toCV and jtoCV turn a
 * song into ContentValues with the same twelve columns: hits, sid, server_url, date_added,
 * thumbnail_spath, artist, album, genre, app_path, name, thumbnail_apath and fav. toCV copies the
 * fields of another Media object, while jtoCV reads a server JSON record and fills in defaults for
 * the columns the JSON lacks. Neither writes id, type, source or format.
 */
package in.melradex.djbuva.items;

import android.content.ContentValues;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Media implements Serializable{
    /**
     * Play count and favourite flag are kept as strings and written unchanged to the "hits" and
     * "fav" columns.
     */
    String hits = "0";
    String fav = "0";

    public String getHits() {
        return hits;
    }

    public void setHits(String hits) {
        this.hits = hits;
    }

    public String getFav() {
        return fav;
    }

    public void setFav(String fav) {
        this.fav = fav;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    /**
     * sid is a string here, so toCV stores it as text, while jtoCV stores the JSON "sid" as an
     * integer.
     */
    String sid = "0";
    int id = 0;
    String type = "";

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getApp_path() {
        return app_path;
    }

    public void setApp_path(String app_path) {
        this.app_path = app_path;
    }

    String source = "";
    String artist = "Unknown";

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    /**
     * The default tag is "Unknown" with a capital U, but both column writers replace blank tags
     * with lowercase "unknown".
     */
    String genre = "Unknown";
    String album = "Unknown";
    String dateadded = "Unknown";
    String name = "Unknown";
    String server_url = "";
    String app_path = "";
    String thumbnail_apath = "";
    String thumbnail_spath = "";
    /**
     * format has no default, so getFormat returns null until setFormat is called.
     */
    String format;


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getServer_url() {
        return server_url;
    }

    public void setServer_url(String server_url) {
        this.server_url = server_url;
    }

    public String getThumbnail_apath() {
        return thumbnail_apath;
    }

    public void setThumbnail_apath(String thumbnail_apath) {
        this.thumbnail_apath = thumbnail_apath;
    }

    public String getThumbnail_spath() {
        return thumbnail_spath;
    }

    public void setThumbnail_spath(String thumbnail_spath) {
        this.thumbnail_spath = thumbnail_spath;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getDateadded() {
        return dateadded;
    }

    public void setDateadded(String dateadded) {
        this.dateadded = dateadded;
    }

    /**
     * Reads every value from the argument m, not from this object, so any Media instance can
     * convert any other.
     */
    public ContentValues toCV(Media m) {
        ContentValues c = new ContentValues();

        c.put("hits", m.getHits());
        c.put("sid", m.getSid());
        c.put("server_url", m.getServer_url());
        c.put("date_added", m.getDateadded());
        c.put("thumbnail_spath", m.getThumbnail_spath());
        // Artist and album become "unknown" when, after trimming, they are empty or the text
        // "null". For example " null " is stored as "unknown" and " Foo " as "Foo". A null field
        // throws on trim.
        c.put("artist", !m.getArtist().trim().equalsIgnoreCase("null") && !m.getArtist().trim().isEmpty() ? m.getArtist().trim() : "unknown");
        c.put("album", !m.getAlbum().trim().equalsIgnoreCase("null") && !m.getAlbum().trim().isEmpty() ? m.getAlbum().trim() : "unknown");
        c.put("genre", m.getGenre());
        c.put("app_path", m.getApp_path());
        c.put("name", m.getName());
        c.put("thumbnail_apath", m.getThumbnail_apath());
        c.put("fav", m.getFav());
        return c;
    }

    /**
     * Every getString or getInt here throws JSONException when its key is missing, and getInt also
     * throws when "sid" is not a number; only "date" is optional.
     */
    public ContentValues jtoCV(JSONObject j) throws JSONException {
        ContentValues c = new ContentValues();
        String date = "";
        String name = j.getString("name");
        // The values of "nameext", "thumbname" and "imgext" are not kept, but these keys must
        // still exist or the method throws.
        j.getString("nameext").trim();
        String spath = j.getString("filepath");
        String thumbspath = j.getString("imagepath");
        j.getString("thumbname").trim();
        j.getString("imgext").trim();
        String artist = j.getString("artist").trim();
        String album = j.getString("album").trim();
        Integer rsid = j.getInt("sid");
        String hits = j.getString("hits").trim();
        // Any failure reading "date" is caught, and date_added is stored as "".
        try {
            date = j.getString("date").trim();
        } catch (Exception e) {
        }

        c.put("hits", hits);
        c.put("sid", rsid);
        c.put("server_url", spath);
        c.put("date_added", date);
        c.put("thumbnail_spath", thumbspath);
        // Artist and album were trimmed when read, so this check matches toCV's rule. For example,
        // "NULL" or "" is stored as "unknown".
        c.put("artist", artist.equalsIgnoreCase("null") || artist.isEmpty() ? "unknown" : artist);
        c.put("album",  album.equalsIgnoreCase("null") || album.isEmpty() ? "unknown" : album);
        // The JSON carries no genre, local paths or favourite flag, so new rows get empty strings
        // and fav "0".
        c.put("genre", "");
        c.put("app_path", "");
        c.put("name", name);
        c.put("thumbnail_apath", "");
        c.put("fav", "0");
        return c;
    }


}
