/*
 * Untitled dialog that shows a message and a retry button. The button closes the dialog and then
 * calls the optional retry listener, such as FragmentCallback with code 12.
 */
package app.playlist.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.platinumSZ.livestore.R;

/**
 * Tells that the backend can't be reached; its button closes it and tries again.
 */
public class NoConnectionDialog extends DialogFragment {

	public OnRetryListener listener;
	/**
	 * Shown as it is in onCreateView; empty until newInstance sets it.
	 */
	public String message = "";

	public static NoConnectionDialog newInstance(Context context, String message) {
		NoConnectionDialog dialog = new NoConnectionDialog();
		dialog.message = message;
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_no_connection, container, false);
		((TextView) view.findViewById(R.id.txt_message)).setText(message);
		view.findViewById(R.id.btn_retry).setOnClickListener(v -> {
			// Dismissing first means the dialog is already closing when the retry starts; with a
			// null listener the button only closes it.
			dismiss();
			if (listener != null) listener.onRetry();
		});
		return view;
	}

	public interface OnRetryListener {
		void onRetry();
	}
}
