/*
 * Handles taps on the mobile channel list and the search screen's result for
 * LiveChannelMobileActivity. Both paths decide on PIN prompts through isLocked, which reads the
 * selected category, the restriction check and the lock preference. An unlocked tap plays the
 * channel and updates the guide, name, selection and info.
 */
package com.fenvozo.livestore.activities.mobile;

import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.fenvozo.livestore.models.CategoryModel;
import com.fenvozo.livestore.models.EPGChannel;

import java.util.Collections;
import java.util.List;

import adapters.LiveChannelAdapter;
import helper.RealmController;

public final class ChannelClickHandler implements LiveChannelAdapter.OnChannelClickListener, ActivityResultCallback<ActivityResult> {
    public final LiveChannelMobileActivity activity;

    public ChannelClickHandler(LiveChannelMobileActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns true only with locking enabled, and then in one of two cases. The first is browsing
     * all_id with the channel's category restricted. The second is an unrestricted, individually
     * locked channel while the open category is not lock_id. Example: with locking on, category
     * lock_id and an unrestricted is_locked channel, the result is false, so the lock list opens
     * without a PIN; the same channel under all_id gives true.
     */
    public static boolean isLocked(LiveChannelMobileActivity activity, EPGChannel channel) {
        // categoryIndex must be a valid index into categories, or get throws.
        String categoryId = ((CategoryModel) activity.categories.get(activity.categoryIndex)).getId();
        boolean restricted = activity.isRestrictedChannel(channel.getCategory_id(), channel.getCategory_name());
        return activity.prefs.isLockEnabled() && (categoryId.equalsIgnoreCase("all_id") && restricted
                || !restricted && !categoryId.equalsIgnoreCase("lock_id") && channel.is_locked());
    }

    @Override
    public final void onChannelClick(EPGChannel channel, int position) {
        // Tapping the channel already playing, matched by name, toggles fullscreen instead of
        // replaying it.
        if (activity.currentChannel != null && channel.getName().equals(activity.currentChannel.getName())) {
            activity.fullscreen = !activity.fullscreen;
            activity.applyFullscreenLayout();
        } else if (isLocked(activity, channel)) {
            activity.showPinDialog(channel, position, 0);
        } else {
            activity.channelIndex = position;
            activity.playChannel(channel);
            if (!activity.prefs.isM3uMode()) {
                activity.handler.removeCallbacks(activity.guideRefreshTask);
                activity.startGuideRefresh(activity.currentStreamId);
            } else {
                activity.updateEpgList(null);
            }
            activity.nameText.setText(activity.currentChannelName);
            activity.channelAdapter.setSelectedItem(position);
            activity.updateChannelInfo(position);
        }
    }

    @Override
    public final void onActivityResult(ActivityResult result) {
        Intent data = result.getData();
        // The name is read whenever data is present, without checking the result code.
        String name = data != null ? data.getStringExtra("channel_name") : null;
        List found = name != null ? RealmController.getInstance().getChannelsByNames(Collections.singletonList(name), "") : Collections.emptyList();
        // A channel picked on the search screen takes the search dialog's path: PIN when locked.
        if (found.size() > 0) {
            new SearchPickListener(activity).onChannelPicked((EPGChannel) found.get(0));
            return;
        }
        // With no match, the current channel is replayed without recomputing channelIndex.
        EPGChannel channel = activity.currentChannel;
        if (channel == null) return;
        activity.playChannel(channel);
        if (!activity.prefs.isM3uMode()) {
            activity.handler.removeCallbacks(activity.guideRefreshTask);
            activity.startGuideRefresh(activity.currentStreamId);
        }
        activity.nameText.setText(activity.currentChannelName);
    }
}
