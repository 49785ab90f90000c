/*
 * Deferred refresh for LiveChannelMobileActivity when which is 4. It redraws the row at position,
 * then sets the favourite button from the current channel, not from that row's channel. Other
 * which values do nothing.
 */
package com.fenvozo.livestore.activities.mobile;

public final class FavoriteRefreshTask implements Runnable {
    public final Object owner;
    public final int position;
    public final int which;

    public FavoriteRefreshTask(Object owner, int position, int which) {
        this.owner = owner;
        this.position = position;
        this.which = which;
    }

    @Override
    public final void run() {
        switch (which) {
            case 4:
                LiveChannelMobileActivity m = (LiveChannelMobileActivity) owner;
                m.channelAdapter.notifyItemChanged(position);
                if (m.currentChannel != null) m.updateFavoriteButton(m.currentChannel.is_favorite());
                break;
        }
    }
}
