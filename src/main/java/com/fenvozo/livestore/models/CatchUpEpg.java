/*
 * One catch-up guide entry; getProgress turns its start and stop timestamps into the percentage of
 * the programme elapsed now.
 */
package com.fenvozo.livestore.models;

public class CatchUpEpg {
    private String id;
    private String title;
    private String description;
    private String start;
    private String end;
    private String channel_id;
    private long start_timestamp;
    private long stop_timestamp;
    private int now_playing;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getStart() {
        return start;
    }

    public long getStart_timestamp() {
        return start_timestamp;
    }

    public long getStop_timestamp() {
        return stop_timestamp;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public int getNow_playing() {
        return now_playing;
    }

    public int getProgress() {
        // The current time is in seconds, so the timestamps must be in seconds too.
        long now = System.currentTimeMillis() / 1000;
        // Zero-length or reversed spans return 0, which also avoids dividing by zero.
        if (stop_timestamp <= start_timestamp || now <= start_timestamp) return 0;
        if (now >= stop_timestamp) return 100;
        // Example: start 1000, stop 2000 and now 1250 give 250 * 100 / 1000 = 25.
        return (int) ((now - start_timestamp) * 100 / (stop_timestamp - start_timestamp));
    }
}
