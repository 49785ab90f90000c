package j2;

import com.fenvozo.livestore.activities.LiveChannelActivity;
import com.fenvozo.livestore.activities.mobile.LiveChannelMobileActivity;
import com.fenvozo.livestore.models.EPGChannel;

public final class h0_2 implements Runnable {
    public final Object a;
    public final int b;
    public final int c;

    public h0_2(Object a, int b, int c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }

    @Override
    public final void run() {
        switch (c) {
            case 0:
                LiveChannelActivity l = (LiveChannelActivity) a;
                l.channelAdapter.notifyItemChanged(b);
                if (b >= 0 && b < l.channels.size()) l.setFavoriteLabel(((EPGChannel) l.channels.get(b)).is_favorite());
                break;
            case 4:
                LiveChannelMobileActivity m = (LiveChannelMobileActivity) a;
                m.channelAdapter.notifyItemChanged(b);
                if (m.currentChannel != null) m.updateLockIcon(m.currentChannel.is_locked());
                break;
        }
    }
}
