package j2;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.fenvozo.livestore.activities.LiveChannelActivity;
import com.fenvozo.livestore.models.EPGChannel;

import java.util.Collections;
import java.util.List;

import helper.RealmController;
import l0.b_2;

public final class e0_2 implements ActivityResultCallback<ActivityResult>, Runnable {
    public final LiveChannelActivity a;

    public e0_2(LiveChannelActivity a) {
        this.a = a;
    }

    @Override
    public final void onActivityResult(ActivityResult result) {
        Intent data = result.getData();
        String name = result.getResultCode() == Activity.RESULT_OK && data != null ? data.getStringExtra("channel_name") : null;
        List found = name != null ? RealmController.getInstance().getChannelsByNames(Collections.singletonList(name), "") : Collections.emptyList();
        // A channel picked on the search screen takes the search dialog's path: PIN when locked.
        if (found.size() > 0) {
            new b_2(a, 3).onChannelPicked((EPGChannel) found.get(0));
            return;
        }
        EPGChannel channel = a.currentChannel;
        if (channel == null) return;
        for (int i = 0; i < a.channels.size(); i++) {
            if (((EPGChannel) a.channels.get(i)).getName().equals(channel.getName())) a.channelIndex = i;
        }
        a.playChannel(channel);
        if (!a.settings.isM3uMode()) {
            a.handler.removeCallbacks(a.streamTask);
            a.fetchStream(a.streamId);
        }
        a.nameText.setText(a.channelName);
        a.channelGrid.setSelectedPosition(a.channelIndex);
    }

    @Override
    public final void run() {
        a.channelAdapter.notifyDataSetChanged();
    }
}
