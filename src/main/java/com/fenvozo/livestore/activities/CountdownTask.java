/*
 * Countdowns that tick once a second on the activity's handler. Code 0 waits out the
 * channel-number delay and then jumps to the channel whose number was typed. Code 1 waits out the
 * control delay and then hides the controls.
 */
package com.fenvozo.livestore.activities;

import android.view.View;

import com.fenvozo.livestore.models.EPGChannel;

public final class CountdownTask implements Runnable {
    public final LiveChannelActivity activity;
    public final int which;

    public CountdownTask(LiveChannelActivity activity, int which) {
        this.activity = activity;
        this.which = which;
    }

    @Override
    public final void run() {
        switch (which) {
            case 0:
                // Each run takes one off and reposts itself a second later, so a delay of 3 makes
                // the jump happen three seconds after the first run.
                if (activity.channelNumDelay > 0) {
                    activity.channelNumDelay--;
                    activity.handler.postDelayed(this, 1000);
                    return;
                }
                String num = String.valueOf(activity.numberInput);
                for (int i = 0; i < activity.channels.size(); i++) {
                    if (num.equals(((EPGChannel) activity.channels.get(i)).getNum())) {
                        // nextChannel moves to i, with its lock rules, guide and channel info.
                        activity.channelIndex = i - 1;
                        activity.nextChannel();
                        break;
                    }
                }
                // The typed number is cleared whether or not a channel matched.
                activity.numText.setText("");
                activity.numText.setVisibility(View.GONE);
                activity.numberBuffer = "";
                activity.numberInput = 0;
                break;
            case 1:
                // Same one-second ticking as above, counted on controlHideDelay.
                if (activity.controlHideDelay > 0) {
                    activity.controlHideDelay--;
                    activity.handler.postDelayed(this, 1000);
                    return;
                }
                activity.controlLayout.setVisibility(View.GONE);
                break;
        }
    }
}
