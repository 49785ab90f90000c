// Stand-in for the media player's subtitle view: it keeps its style and text size and draws nothing.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.view.View;

import s4.b_2;

public class SubtitleView extends View {
    public boolean applyEmbeddedStyles = true;
    public float textSizeFraction;
    public b_2 style;

    public SubtitleView(Context context) {
        super(context);
    }

    public void setApplyEmbeddedStyles(boolean applyEmbeddedStyles) {
        this.applyEmbeddedStyles = applyEmbeddedStyles;
    }

    /** Sets the text size as a fraction of the view's height. */
    public void a(float fraction) {
        textSizeFraction = fraction;
    }

    public void setStyle(b_2 style) {
        this.style = style;
    }
}
