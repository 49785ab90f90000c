package j2;

import android.view.View;

import com.fenvozo.livestore.activities.mobile.LiveChannelMobileActivity;

public final class a_2 implements View.OnClickListener {
    public final Object a;
    public final int b;

    public a_2(Object a, int b) {
        this.a = a;
        this.b = b;
    }

    @Override
    public final void onClick(View v) {
        switch (b) {
            case 1:
                LiveChannelMobileActivity m = (LiveChannelMobileActivity) a;
                m.fullscreen = true;
                m.applyFullscreenLayout();
                break;
        }
    }
}
