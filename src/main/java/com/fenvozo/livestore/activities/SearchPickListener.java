/*
 * Handles a channel chosen from the search dialog for LiveChannelActivity when which is 3; other
 * values do nothing. A locked channel goes to the PIN request. Otherwise it plays, and the grid,
 * guide, info panel and controls follow it.
 */
package com.fenvozo.livestore.activities;

import android.view.View;

import com.fenvozo.livestore.models.EPGChannel;

import dialogs.SearchDialogFragment;

public final class SearchPickListener implements SearchDialogFragment.SearchListener {
    public final Object owner;
    public final int which;

    public SearchPickListener(Object owner, int which) {
        this.owner = owner;
        this.which = which;
    }

    @Override
    public final void onChannelPicked(EPGChannel channel) {
        switch (which) {
            case 3:
                LiveChannelActivity l = (LiveChannelActivity) owner;
                // The last name match sets channelIndex; with no match the old index is kept and
                // reused below.
                for (int i = 0; i < l.channels.size(); i++) {
                    if (((EPGChannel) l.channels.get(i)).getName().equals(channel.getName())) l.channelIndex = i;
                }
                // pendingChannel is set before the lock check, so it is already in place when the
                // PIN branch returns early.
                l.pendingChannel = channel;
                if (ChannelClickHandler.isLocked(l, channel)) {
                    l.requestChannelPin(channel, l.channelIndex, 2);
                    return;
                }
                l.playChannel(channel);
                l.channelGrid.setSelectedPosition(l.channelIndex);
                if (!l.settings.isM3uMode()) {
                    l.handler.removeCallbacks(l.guideRefreshTask);
                    l.startGuideRefresh(l.streamId);
                } else {
                    // In M3U mode no guide refresh is started, and updateGuide gets null instead.
                    l.updateGuide(null);
                }
                l.showChannelInfo(l.channelIndex);
                l.nameText.setText(l.channelName);
                if (l.isFullscreen) l.controlLayout.setVisibility(View.VISIBLE);
                // Clears any pending hideControlsTask before scheduleHideControls posts again,
                // restarting the hide timer.
                l.handler.removeCallbacks(l.hideControlsTask);
                l.scheduleHideControls();
                break;
        }
    }
}
