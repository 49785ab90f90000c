package app.playlist.ui;

import android.view.View;

public final class ChildSelectionListener extends j2.i0_2 {

	public ChildSelectionListener(View[] selectedView) {
		super(selectedView);
	}
}
