package k2;

import android.view.View;

import com.fenvozo.livestore.activities.mobile.LiveChannelMobileActivity;
import com.fenvozo.livestore.models.EPGChannel;

import dialogs.SearchDialogFragment;

public final class b_2 implements SearchDialogFragment.SearchListener, Runnable {
    public final LiveChannelMobileActivity a;

    public b_2(LiveChannelMobileActivity a) {
        this.a = a;
    }

    @Override
    public final void onChannelPicked(EPGChannel channel) {
        for (int i = 0; i < a.channels.size(); i++) {
            if (((EPGChannel) a.channels.get(i)).getName().equals(channel.getName())) a.channelIndex = i;
        }
        if (a_2.isLocked(a, channel)) {
            a.showPinDialog(channel, a.channelIndex, 2);
            return;
        }
        a.playChannel(channel);
        a.channelRecycler.scrollToPosition(a.channelIndex);
        if (!a.prefs.isM3uMode()) {
            a.handler.removeCallbacks(a.playTask);
            a.playStream(a.currentStreamId);
        } else {
            a.updateEpgList(null);
        }
        a.updateChannelInfo(a.channelIndex);
        a.nameText.setText(a.currentChannelName);
        if (a.fullscreen) a.controlsLayout.setVisibility(View.VISIBLE);
        a.handler.removeCallbacks(a.hideControlsTask);
        a.scheduleHideControls();
    }

    @Override
    public final void run() {
        a.channelAdapter.notifyDataSetChanged();
    }
}
