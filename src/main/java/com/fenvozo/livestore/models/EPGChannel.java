/*
 * Data for one live channel: text fields behind getters and setters, plus favourite, lock and
 * recent flags. The name is the key the activities match on. is_locked, is_favorite and the
 * category fields feed the lock and favourite logic.
 */
package com.fenvozo.livestore.models;

public class EPGChannel {
    private String num;
    private String name;
    private String stream_id;
    private String stream_icon;
    private String category_id;
    private String category_name;
    private String url;
    /**
     * The flags are public, so callers can write them directly; the is_ getters only read them.
     */
    public boolean is_favorite;
    public boolean is_locked;
    public boolean is_recent;
    /**
     * recent_time has no getter and is reachable only through the field.
     */
    public long recent_time;

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    /**
     * The activities call equals on this value, so a null name in the channel list throws there.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStream_id() {
        return stream_id;
    }

    public void setStream_id(String stream_id) {
        this.stream_id = stream_id;
    }

    public String getStream_icon() {
        return stream_icon;
    }

    public void setStream_icon(String stream_icon) {
        this.stream_icon = stream_icon;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean is_favorite() {
        return is_favorite;
    }

    public boolean is_locked() {
        return is_locked;
    }

    public boolean is_recent() {
        return is_recent;
    }
}
