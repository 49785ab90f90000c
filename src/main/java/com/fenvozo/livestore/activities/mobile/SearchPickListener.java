/*
 * Plays a channel picked from the search dialog or the search screen on LiveChannelMobileActivity,
 * asking for a PIN first when isLocked says so. As a Runnable it redraws the whole channel
 * adapter.
 */
package com.fenvozo.livestore.activities.mobile;

import android.view.View;

import com.fenvozo.livestore.models.EPGChannel;

import dialogs.SearchDialogFragment;

public final class SearchPickListener implements SearchDialogFragment.SearchListener, Runnable {
    public final LiveChannelMobileActivity activity;

    public SearchPickListener(LiveChannelMobileActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChannelPicked(EPGChannel channel) {
        // The last name match wins; without one, channelIndex keeps its old value for scrolling
        // and the info panel.
        for (int i = 0; i < activity.channels.size(); i++) {
            if (((EPGChannel) activity.channels.get(i)).getName().equals(channel.getName())) activity.channelIndex = i;
        }
        if (ChannelClickHandler.isLocked(activity, channel)) {
            activity.showPinDialog(channel, activity.channelIndex, 2);
            return;
        }
        activity.playChannel(channel);
        activity.channelRecycler.scrollToPosition(activity.channelIndex);
        // M3U mode starts no guide refresh, and updateEpgList gets null.
        if (!activity.prefs.isM3uMode()) {
            activity.handler.removeCallbacks(activity.guideRefreshTask);
            activity.startGuideRefresh(activity.currentStreamId);
        } else {
            activity.updateEpgList(null);
        }
        activity.updateChannelInfo(activity.channelIndex);
        activity.nameText.setText(activity.currentChannelName);
        // Controls are made visible only in fullscreen, but the hide timer is restarted in every
        // case.
        if (activity.fullscreen) activity.controlsLayout.setVisibility(View.VISIBLE);
        activity.handler.removeCallbacks(activity.hideControlsTask);
        activity.scheduleHideControls();
    }

    @Override
    public final void run() {
        activity.channelAdapter.notifyDataSetChanged();
    }
}
