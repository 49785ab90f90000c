/*
 * Click and focus listener for the live channel list; it acts on a LiveChannelActivity's fields. A
 * click on the playing channel toggles fullscreen, and a click on a locked one asks for a PIN. Any
 * other click plays the channel, restarts or clears the guide, and updates the name, selection and
 * info.
 */
package com.fenvozo.livestore.activities;

import com.fenvozo.livestore.models.CategoryModel;
import com.fenvozo.livestore.models.EPGChannel;

import adapters.LiveChannelAdapter;

public final class ChannelClickHandler implements LiveChannelAdapter.OnChannelClickListener {
    public final LiveChannelActivity activity;
    public final int which;

    public ChannelClickHandler(LiveChannelActivity activity, int which) {
        this.activity = activity;
        this.which = which;
    }

    /**
     * Locks apply only when enabled. In the all list, a channel of a locked category is locked.
     * Outside the locked list, a channel flagged locked whose category is not locked is locked
     * too. In the locked list itself no channel asks for a PIN.
     */
    public static boolean isLocked(LiveChannelActivity activity, EPGChannel channel) {
        String categoryId = ((CategoryModel) activity.categories.get(activity.categoryIndex)).getId();
        boolean lockedCategory = activity.isLockedCategory(channel.getCategory_id(), channel.getCategory_name());
        return activity.settings.isLockEnabled() && (categoryId.equalsIgnoreCase("all_id") && lockedCategory
                || !lockedCategory && !categoryId.equalsIgnoreCase("lock_id") && channel.is_locked());
    }

    @Override
    public final void onChannelClick(EPGChannel channel, int position) {
        if (activity.currentChannel != null && channel.getName().equals(activity.currentChannel.getName())) {
            activity.isFullscreen = !activity.isFullscreen;
            activity.toggleFullscreen();
        } else if (isLocked(activity, channel)) {
            activity.requestChannelPin(channel, position, 0);
        } else {
            activity.channelIndex = position;
            activity.playChannel(channel);
            if (!activity.settings.isM3uMode()) {
                // The old refresh is removed first, so only one guide refresh loop runs.
                activity.handler.removeCallbacks(activity.guideRefreshTask);
                activity.startGuideRefresh(activity.streamId);
            } else {
                activity.updateGuide(null);
            }
            activity.nameText.setText(activity.channelName);
            activity.channelAdapter.setSelectedItem(position);
            activity.showChannelInfo(position);
        }
    }

    @Override
    public final void onChannelFocus(int position) {
        activity.focusIndex = position;
    }
}
