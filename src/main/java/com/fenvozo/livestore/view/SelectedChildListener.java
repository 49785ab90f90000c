/*
 * Keeps a one-element array supplied by the caller pointed at the item view of the selected grid
 * child, so any code holding the same array can read the current selection.
 */
package com.fenvozo.livestore.view;

import android.view.View;

import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.RecyclerView;

public class SelectedChildListener extends OnChildViewHolderSelectedListener {
    public final View[] selectedView;

    public SelectedChildListener(View[] selectedView) {
        this.selectedView = selectedView;
    }

    @Override
    public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
        // Writes index 0, so the array needs at least one slot; a null holder resets it to null.
        selectedView[0] = child == null ? null : child.itemView;
    }
}
