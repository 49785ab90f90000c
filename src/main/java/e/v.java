package e;

import com.fenvozo.livestore.activities.mobile.LiveChannelMobileActivity;

public final class v implements Runnable {
    public final Object a;
    public final String b;
    public final int c;

    public v(Object a, String b, int c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }

    @Override
    public final void run() {
        switch (c) {
            case 1:
                LiveChannelMobileActivity m = (LiveChannelMobileActivity) a;
                m.loadCatchUpEpg(b);
                m.handler.postDelayed(this, 60000);
                break;
        }
    }
}
