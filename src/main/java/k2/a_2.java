package k2;

import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.fenvozo.livestore.activities.mobile.LiveChannelMobileActivity;
import com.fenvozo.livestore.models.CategoryModel;
import com.fenvozo.livestore.models.EPGChannel;

import java.util.Collections;
import java.util.List;

import adapters.LiveChannelAdapter;
import helper.RealmController;

public final class a_2 implements LiveChannelAdapter.OnChannelClickListener, ActivityResultCallback<ActivityResult> {
    public final LiveChannelMobileActivity a;

    public a_2(LiveChannelMobileActivity a) {
        this.a = a;
    }

    public static boolean isLocked(LiveChannelMobileActivity a, EPGChannel channel) {
        String categoryId = ((CategoryModel) a.categories.get(a.categoryIndex)).getId();
        boolean restricted = a.isRestrictedChannel(channel.getCategory_id(), channel.getCategory_name());
        return a.prefs.isLockEnabled() && (categoryId.equalsIgnoreCase("all_id") && restricted
                || !restricted && !categoryId.equalsIgnoreCase("lock_id") && channel.is_locked());
    }

    @Override
    public final void onChannelClick(EPGChannel channel, int position) {
        if (a.currentChannel != null && channel.getName().equals(a.currentChannel.getName())) {
            a.fullscreen = !a.fullscreen;
            a.applyFullscreenLayout();
        } else if (isLocked(a, channel)) {
            a.showPinDialog(channel, position, 0);
        } else {
            a.channelIndex = position;
            a.playChannel(channel);
            if (!a.prefs.isM3uMode()) {
                a.handler.removeCallbacks(a.playTask);
                a.playStream(a.currentStreamId);
            } else {
                a.updateEpgList(null);
            }
            a.nameText.setText(a.currentChannelName);
            a.channelAdapter.setSelectedItem(position);
            a.updateChannelInfo(position);
        }
    }

    @Override
    public final void onActivityResult(ActivityResult result) {
        Intent data = result.getData();
        String name = data != null ? data.getStringExtra("channel_name") : null;
        List found = name != null ? RealmController.getInstance().getChannelsByNames(Collections.singletonList(name), "") : Collections.emptyList();
        // A channel picked on the search screen takes the search dialog's path: PIN when locked.
        if (found.size() > 0) {
            new b_2(a).onChannelPicked((EPGChannel) found.get(0));
            return;
        }
        EPGChannel channel = a.currentChannel;
        if (channel == null) return;
        a.playChannel(channel);
        if (!a.prefs.isM3uMode()) {
            a.handler.removeCallbacks(a.playTask);
            a.playStream(a.currentStreamId);
        }
        a.nameText.setText(a.currentChannelName);
    }
}
