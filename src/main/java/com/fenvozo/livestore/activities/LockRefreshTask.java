/*
 * Deferred UI refresh: with which set to 1 it redraws one row of LiveChannelActivity's channel
 * list and resyncs the lock icon from the current channel.
 */
package com.fenvozo.livestore.activities;

public final class LockRefreshTask implements Runnable {
    public final Object owner;
    public final int position;
    public final int which;

    public LockRefreshTask(Object owner, int position, int which) {
        this.owner = owner;
        this.position = position;
        this.which = which;
    }

    @Override
    public final void run() {
        // Any which value other than 1 makes run do nothing.
        switch (which) {
            case 1:
                LiveChannelActivity l = (LiveChannelActivity) owner;
                l.channelAdapter.notifyItemChanged(position);
                if (l.currentChannel != null) l.setLockIcon(l.currentChannel.is_locked());
                break;
        }
    }
}
