package j2;

import com.fenvozo.livestore.activities.LiveChannelActivity;

public final class g0_2 implements Runnable {
    public final LiveChannelActivity a;
    public final String b;
    public final int c;

    public g0_2(LiveChannelActivity a, String b, int c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }

    @Override
    public final void run() {
        if (a.isFinishing()) return;
        a.fetchCatchUpEpg(b);
        a.handler.postDelayed(this, 60000);
    }
}
