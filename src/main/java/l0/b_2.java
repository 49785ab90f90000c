package l0;

import android.view.View;

import com.fenvozo.livestore.activities.LiveChannelActivity;
import com.fenvozo.livestore.models.EPGChannel;

import dialogs.SearchDialogFragment;
import j2.h_2;

public final class b_2 implements SearchDialogFragment.SearchListener {
    public final Object a;
    public final int b;

    public b_2(Object a, int b) {
        this.a = a;
        this.b = b;
    }

    @Override
    public final void onChannelPicked(EPGChannel channel) {
        switch (b) {
            case 3:
                LiveChannelActivity l = (LiveChannelActivity) a;
                for (int i = 0; i < l.channels.size(); i++) {
                    if (((EPGChannel) l.channels.get(i)).getName().equals(channel.getName())) l.channelIndex = i;
                }
                l.pendingChannel = channel;
                if (h_2.isLocked(l, channel)) {
                    l.requestChannelPin(channel, l.channelIndex, 2);
                    return;
                }
                l.playChannel(channel);
                l.channelGrid.setSelectedPosition(l.channelIndex);
                if (!l.settings.isM3uMode()) {
                    l.handler.removeCallbacks(l.streamTask);
                    l.fetchStream(l.streamId);
                } else {
                    l.updateGuide(null);
                }
                l.showChannelInfo(l.channelIndex);
                l.nameText.setText(l.channelName);
                if (l.isFullscreen) l.controlLayout.setVisibility(View.VISIBLE);
                l.handler.removeCallbacks(l.hideControlsTask);
                l.scheduleHideControls();
                break;
        }
    }
}
