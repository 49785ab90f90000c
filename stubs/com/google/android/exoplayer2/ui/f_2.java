// Stand-in for the media player's track selection dialog: it lists the renderer's tracks, and none are decoded here.
package com.google.android.exoplayer2.ui;

import android.app.AlertDialog;
import android.content.Context;

import v2.h1_2;

public final class f_2 {
    private final Context context;
    private final CharSequence title;
    public final h1_2 player;
    public final int rendererIndex;
    /** Whether adaptive selections are allowed. */
    public boolean e;
    /** Whether the dialog offers to disable the renderer. */
    public boolean f = true;

    public f_2(Context context, CharSequence title, h1_2 player, int rendererIndex) {
        this.context = context;
        this.title = title;
        this.player = player;
        this.rendererIndex = rendererIndex;
    }

    public AlertDialog a() {
        return new AlertDialog.Builder(context).setTitle(title).setItems(new CharSequence[0], null).create();
    }
}
