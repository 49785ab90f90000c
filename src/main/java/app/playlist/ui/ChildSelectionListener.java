/*
 * Passes an array of views straight to SelectedChildListener and adds no behaviour of its own.
 */
package app.playlist.ui;

import android.view.View;

import com.fenvozo.livestore.view.SelectedChildListener;

public final class ChildSelectionListener extends SelectedChildListener {

	public ChildSelectionListener(View[] selectedView) {
		super(selectedView);
	}
}
