/*
 * Click handler that, with which 1, puts LiveChannelMobileActivity into fullscreen. It only sets
 * the flag to true; leaving fullscreen happens by tapping the playing channel.
 */
package com.fenvozo.livestore.activities.mobile;

import android.view.View;


public final class VideoTapListener implements View.OnClickListener {
    public final Object owner;
    public final int which;

    public VideoTapListener(Object owner, int which) {
        this.owner = owner;
        this.which = which;
    }

    @Override
    public final void onClick(View v) {
        switch (which) {
            case 1:
                LiveChannelMobileActivity m = (LiveChannelMobileActivity) owner;
                m.fullscreen = true;
                m.applyFullscreenLayout();
                break;
        }
    }
}
