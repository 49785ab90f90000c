/*
 * Receives the search screen's result for LiveChannelActivity. A returned channel name is looked
 * up and handed to SearchPickListener; otherwise the current channel is replayed and its grid
 * position restored. As a Runnable it only redraws the whole channel adapter.
 */
package com.fenvozo.livestore.activities;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.fenvozo.livestore.models.EPGChannel;

import java.util.Collections;
import java.util.List;

import helper.RealmController;

public final class ResultCallback implements ActivityResultCallback<ActivityResult>, Runnable {
    public final LiveChannelActivity activity;

    public ResultCallback(LiveChannelActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(ActivityResult result) {
        Intent data = result.getData();
        // The name is read only on RESULT_OK with data, so a cancelled search falls through to
        // replaying the current channel.
        String name = result.getResultCode() == Activity.RESULT_OK && data != null ? data.getStringExtra("channel_name") : null;
        List found = name != null ? RealmController.getInstance().getChannelsByNames(Collections.singletonList(name), "") : Collections.emptyList();
        // A channel picked on the search screen takes the search dialog's path: PIN when locked.
        if (found.size() > 0) {
            new SearchPickListener(activity, 3).onChannelPicked((EPGChannel) found.get(0));
            return;
        }
        EPGChannel channel = activity.currentChannel;
        if (channel == null) return;
        // The loop has no break, so the last channel whose name matches sets channelIndex; with no
        // match the previous index stays.
        for (int i = 0; i < activity.channels.size(); i++) {
            if (((EPGChannel) activity.channels.get(i)).getName().equals(channel.getName())) activity.channelIndex = i;
        }
        activity.playChannel(channel);
        if (!activity.settings.isM3uMode()) {
            // Removing the pending guideRefreshTask before startGuideRefresh leaves a single
            // refresh chain; in M3U mode this path makes no guide call at all.
            activity.handler.removeCallbacks(activity.guideRefreshTask);
            activity.startGuideRefresh(activity.streamId);
        }
        activity.nameText.setText(activity.channelName);
        activity.channelGrid.setSelectedPosition(activity.channelIndex);
    }

    @Override
    public final void run() {
        activity.channelAdapter.notifyDataSetChanged();
    }
}
