/*
 * With which 1, loads the catch-up guide for streamId and reposts itself every 60000 ms. It keeps
 * running until removed from handler, which callers do before startGuideRefresh.
 */
package com.fenvozo.livestore.activities.mobile;

public final class GuideRefreshTask implements Runnable {
    public final Object owner;
    public final String streamId;
    public final int which;

    public GuideRefreshTask(Object owner, String streamId, int which) {
        this.owner = owner;
        this.streamId = streamId;
        this.which = which;
    }

    @Override
    public final void run() {
        switch (which) {
            case 1:
                LiveChannelMobileActivity m = (LiveChannelMobileActivity) owner;
                m.loadCatchUpEpg(streamId);
                m.handler.postDelayed(this, 60000);
                break;
        }
    }
}
