package j2;

import com.fenvozo.livestore.activities.LiveChannelActivity;

public final class a0_2 implements Runnable {
    public final Object a;
    public final int b;
    public final int c;

    public a0_2(Object a, int b, int c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }

    @Override
    public final void run() {
        switch (c) {
            case 1:
                LiveChannelActivity l = (LiveChannelActivity) a;
                l.channelAdapter.notifyItemChanged(b);
                if (l.currentChannel != null) l.setLockIcon(l.currentChannel.is_locked());
                break;
        }
    }
}
