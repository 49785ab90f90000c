/*
 * Extends the leanback vertical grid so that, with looping on, DPAD UP on the first row and DOWN
 * on the last row move the selection to the other end instead of leaving the grid; every other
 * event goes to the parent unchanged.
 */
package com.fenvozo.livestore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.leanback.widget.VerticalGridView;

/**
 * A VerticalGridView that, with loop on, wraps DPAD UP/DOWN past its first and last rows.
 */
public class LiveVerticalGridView extends VerticalGridView {

    /**
     * While false, dispatchKeyEvent hands every event straight to the parent; setLoop sets it,
     * though the field is also public.
     */
    public boolean loop;

    public LiveVerticalGridView(Context context) {
        super(context);
    }

    public LiveVerticalGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveVerticalGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A missing adapter counts as zero items, so an unbound or empty grid never wraps.
        int count = getAdapter() == null ? 0 : getAdapter().getItemCount();
        // Only ACTION_DOWN is intercepted; the matching ACTION_UP still reaches the parent.
        if (loop && count > 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN && getSelectedPosition() == count - 1) {
                setSelectedPosition(0);
                // Returning true consumes the press so the parent does not also move focus; for
                // example, with 10 items and row 9 selected, DOWN selects row 0.
                return true;
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP && getSelectedPosition() == 0) {
                setSelectedPosition(count - 1);
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
