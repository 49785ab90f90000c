/*
 * Self-reposting countdown for the mobile controls when which is 6. Each run lowers
 * controlsTimeout by one and reposts after a second; at zero it hides controlsLayout. A timeout of
 * 3 hides them on the fourth run.
 */
package com.fenvozo.livestore.activities.mobile;

import android.view.View;


public final class CountdownTask implements Runnable {
    public final Object owner;
    public final int which;

    public CountdownTask(Object owner, int which) {
        this.owner = owner;
        this.which = which;
    }

    @Override
    public final void run() {
        switch (which) {
            case 6:
                LiveChannelMobileActivity m = (LiveChannelMobileActivity) owner;
                if (m.controlsTimeout > 0) {
                    m.controlsTimeout--;
                    m.handler.postDelayed(this, 1000);
                } else {
                    m.controlsLayout.setVisibility(View.GONE);
                }
                break;
        }
    }
}
