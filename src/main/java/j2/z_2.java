package j2;

import com.fenvozo.livestore.activities.mobile.LiveChannelMobileActivity;

public final class z_2 implements Runnable {
    public final Object a;
    public final int b;
    public final int c;

    public z_2(Object a, int b, int c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }

    @Override
    public final void run() {
        switch (c) {
            case 4:
                LiveChannelMobileActivity m = (LiveChannelMobileActivity) a;
                m.channelAdapter.notifyItemChanged(b);
                if (m.currentChannel != null) m.updateFavoriteButton(m.currentChannel.is_favorite());
                break;
        }
    }
}
