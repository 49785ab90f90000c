package j2;

import com.fenvozo.livestore.activities.LiveChannelActivity;
import com.fenvozo.livestore.models.CategoryModel;
import com.fenvozo.livestore.models.EPGChannel;

import adapters.LiveChannelAdapter;

public final class h_2 implements LiveChannelAdapter.OnChannelClickListener {
    public final LiveChannelActivity a;
    public final int b;

    public h_2(LiveChannelActivity a, int b) {
        this.a = a;
        this.b = b;
    }

    public static boolean isLocked(LiveChannelActivity a, EPGChannel channel) {
        String categoryId = ((CategoryModel) a.categories.get(a.categoryIndex)).getId();
        boolean lockedCategory = a.isLockedCategory(channel.getCategory_id(), channel.getCategory_name());
        return a.settings.isLockEnabled() && (categoryId.equalsIgnoreCase("all_id") && lockedCategory
                || !lockedCategory && !categoryId.equalsIgnoreCase("lock_id") && channel.is_locked());
    }

    @Override
    public final void onChannelClick(EPGChannel channel, int position) {
        if (a.currentChannel != null && channel.getName().equals(a.currentChannel.getName())) {
            a.isFullscreen = !a.isFullscreen;
            a.toggleFullscreen();
        } else if (isLocked(a, channel)) {
            a.requestChannelPin(channel, position, 0);
        } else {
            a.channelIndex = position;
            a.playChannel(channel);
            if (!a.settings.isM3uMode()) {
                a.handler.removeCallbacks(a.streamTask);
                a.fetchStream(a.streamId);
            } else {
                a.updateGuide(null);
            }
            a.nameText.setText(a.channelName);
            a.channelAdapter.setSelectedItem(position);
            a.showChannelInfo(position);
        }
    }

    @Override
    public final void onChannelFocus(int position) {
        a.focusIndex = position;
    }
}
