package e;

import android.view.View;

import com.fenvozo.livestore.activities.mobile.LiveChannelMobileActivity;

public final class j_2 implements Runnable {
    public final Object a;
    public final int b;

    public j_2(Object a, int b) {
        this.a = a;
        this.b = b;
    }

    @Override
    public final void run() {
        switch (b) {
            case 6:
                LiveChannelMobileActivity m = (LiveChannelMobileActivity) a;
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
