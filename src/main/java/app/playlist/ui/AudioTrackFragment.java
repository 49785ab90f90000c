/*
 * Shows a dialog that lists the strings in resolutions with one of them preselected. The caller
 * sets context, resolutions, selectedIndex and listener before showing it. Picking a row sends
 * that row's position to listener; this code does not close the dialog.
 */
package app.playlist.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.ResolutionAdapter;
import com.platinumSZ.livestore.R;
import helper.AppUtils;

import java.util.List;

public class AudioTrackFragment extends DialogFragment {

	public Context context;

	// ── Data ──────────────────────────────────────────────────
	public List<String> resolutions;
	/**
	 * Passed to the adapter as the current choice; the list also scrolls to it, so it must be a
	 * valid position.
	 */
	public int          selectedIndex = 0;

	// ── Adapter ───────────────────────────────────────────────
	public ResolutionAdapter adapter;

	// ── Callback ──────────────────────────────────────────────
	public OnTrackSelectedListener listener;

	// ── Views ─────────────────────────────────────────────────
	public TextView     headerLabel;
	public RecyclerView groupList;
	public static final int DEFAULT_VALUE = 0;

	// ── Interface ─────────────────────────────────────────────

	public interface
	OnTrackSelectedListener {
		/**
		 * Called when the user picks a resolution.
		 *
		 * @param trackIndex position of the picked entry
		 */
		void onSelected(int trackIndex);
	}

	// ══════════════════════════════════════════════════════════
	// LIFECYCLE
	// ══════════════════════════════════════════════════════════

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, 0);
	}

	@Override
	public final View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.fragment_audio_track, container, false);
		// The returned word model is discarded, and the header below uses fixed text; the context
		// field must be set by this point.
		AppUtils.getWordModels(context);

		headerLabel = view.findViewById(R.id.txt_header);
		groupList   = view.findViewById(R.id.recyclerGroups);

		headerLabel.setText("Resolution");

		// listener is read at click time, so it can be set or changed after the view is built.
		adapter = new ResolutionAdapter(resolutions, selectedIndex, trackIndex -> {
			if (listener != null)
				listener.onSelected(trackIndex);
		});
		groupList.setLayoutManager(new LinearLayoutManager(requireContext()));
		groupList.setAdapter(adapter);
		groupList.scrollToPosition(selectedIndex);
		groupList.requestFocus();

		return view;
	}
}
