package j2;

import android.view.View;

import com.fenvozo.livestore.activities.LiveChannelActivity;
import com.fenvozo.livestore.models.EPGChannel;

public final class f0_2 implements Runnable {
    public final LiveChannelActivity a;
    public final int b;

    public f0_2(LiveChannelActivity a, int b) {
        this.a = a;
        this.b = b;
    }

    @Override
    public final void run() {
        switch (b) {
            case 0:
                if (a.channelNumDelay > 0) {
                    a.channelNumDelay--;
                    a.handler.postDelayed(this, 1000);
                    return;
                }
                String num = String.valueOf(a.numberInput);
                for (int i = 0; i < a.channels.size(); i++) {
                    if (num.equals(((EPGChannel) a.channels.get(i)).getNum())) {
                        // nextChannel moves to i, with its lock rules, guide and channel info.
                        a.channelIndex = i - 1;
                        a.nextChannel();
                        break;
                    }
                }
                a.numText.setText("");
                a.numText.setVisibility(View.GONE);
                a.numberBuffer = "";
                a.numberInput = 0;
                break;
            case 1:
                if (a.controlHideDelay > 0) {
                    a.controlHideDelay--;
                    a.handler.postDelayed(this, 1000);
                    return;
                }
                a.controlLayout.setVisibility(View.GONE);
                break;
        }
    }
}
