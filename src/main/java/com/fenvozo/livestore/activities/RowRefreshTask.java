/*
 * Deferred row refresh shared by two screens and chosen by which. With 0 it redraws a row of
 * LiveChannelActivity and updates the favourite label from that row's channel. With 4 it redraws a
 * row of LiveChannelMobileActivity and updates the lock icon from the current channel. Other
 * values do nothing.
 */
package com.fenvozo.livestore.activities;

import com.fenvozo.livestore.activities.mobile.LiveChannelMobileActivity;
import com.fenvozo.livestore.models.EPGChannel;

public final class RowRefreshTask implements Runnable {
    public final Object owner;
    public final int position;
    public final int which;

    public RowRefreshTask(Object owner, int position, int which) {
        this.owner = owner;
        this.position = position;
        this.which = which;
    }

    @Override
    public final void run() {
        switch (which) {
            case 0:
                LiveChannelActivity l = (LiveChannelActivity) owner;
                l.channelAdapter.notifyItemChanged(position);
                // The bounds check skips the label when position falls outside channels, for
                // example -1.
                if (position >= 0 && position < l.channels.size()) l.setFavoriteLabel(((EPGChannel) l.channels.get(position)).is_favorite());
                break;
            case 4:
                LiveChannelMobileActivity m = (LiveChannelMobileActivity) owner;
                m.channelAdapter.notifyItemChanged(position);
                if (m.currentChannel != null) m.updateLockIcon(m.currentChannel.is_locked());
                break;
        }
    }
}
