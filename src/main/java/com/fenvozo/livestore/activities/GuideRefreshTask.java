/*
 * Fetches the guide for one stream id and reposts itself every 60 seconds; the loop ends once the
 * activity is finishing.
 */
package com.fenvozo.livestore.activities;

public final class GuideRefreshTask implements Runnable {
    public final LiveChannelActivity activity;
    public final String streamId;
    public final int which;

    public GuideRefreshTask(LiveChannelActivity activity, String streamId, int which) {
        this.activity = activity;
        this.streamId = streamId;
        this.which = which;
    }

    @Override
    public final void run() {
        if (activity.isFinishing()) return;
        activity.fetchCatchUpEpg(streamId);
        activity.handler.postDelayed(this, 60000);
    }
}
