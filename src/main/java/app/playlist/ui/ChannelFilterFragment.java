/*
 * Dialog for editing one custom channel group. It reads the group's channel names from preferences
 * and all stored channels from Realm. One list shows the names; the other shows every channel,
 * checked when it is in the group. The add button opens a SearchChannelFragment picker, handed a
 * copy of the names and a ChannelSelectionHandler that points back here. On dismissal it asks a
 * hosting HomeActivity to rebuild its category list.
 */
package app.playlist.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.GroupChannelAdapter;
import adapters.SearchChannelAdapter;
import com.fenvozo.livestore.activities.HomeActivity;
import com.fenvozo.livestore.models.EPGChannel;
import com.platinumSZ.livestore.R;
import helper.PreferenceHelper;
import helper.RealmController;

import java.util.ArrayList;
import java.util.List;

/**
 * One custom group: its channel names and all stored channels. The picker (SearchChannelFragment)
 * changes the names and writes them back here through ChannelSelectionHandler.
 */
public class ChannelFilterFragment extends DialogFragment implements View.OnClickListener {

	// ── Data ──────────────────────────────────────────────────
	public String           categoryName;
	/**
	 * Names of the channels in the group; replaced with the stored list in onCreateView.
	 */
	public List<String>     selectedChannels = new ArrayList<>();
	public List<EPGChannel> channels         = new ArrayList<>();
	/** Inverted flags, as in SearchChannelFragment: true means not in the group. */
	public boolean[]        checkedStates    = new boolean[0];
	public PreferenceHelper preferenceHelper;

	// ── Adapters ──────────────────────────────────────────────
	public GroupChannelAdapter  selectedAdapter;
	public SearchChannelAdapter channelAdapter;

	// ── Views ─────────────────────────────────────────────────
	public TextView countLabel;

	/**
	 * onCreateView loads the group by this name, so it is set on the instance before the dialog is
	 * shown.
	 */
	public static ChannelFilterFragment newInstance(String categoryName) {
		ChannelFilterFragment fragment = new ChannelFilterFragment();
		fragment.categoryName = categoryName;
		return fragment;
	}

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

		View view = inflater.inflate(R.layout.fragment_channel_filter, container, false);

		preferenceHelper = new PreferenceHelper(requireContext());
		selectedChannels = preferenceHelper.getCustomGroupChannels(categoryName);
		channels         = RealmController.getInstance().realm.where(EPGChannel.class).findAll();
		// Flags are inverted: with group [A] and channels [A, B] the array is [false, true], so
		// only A shows checked.
		checkedStates    = new boolean[channels.size()];
		for (int i = 0; i < channels.size(); i++)
			checkedStates[i] = !selectedChannels.contains(channels.get(i).getName());

		((TextView) view.findViewById(R.id.txt_group)).setText(categoryName);
		countLabel = view.findViewById(R.id.txt_count);
		countLabel.setText(selectedChannels.size() + "/300");

		selectedAdapter = new GroupChannelAdapter(requireContext(), selectedChannels);
		RecyclerView selectedList = view.findViewById(R.id.selected_list);
		selectedList.setLayoutManager(new LinearLayoutManager(requireContext()));
		selectedList.setAdapter(selectedAdapter);

		// A null listener makes this list display-only; membership changes go through the picker
		// instead.
		channelAdapter = new SearchChannelAdapter(requireContext(), channels, checkedStates, null);
		RecyclerView channelList = view.findViewById(R.id.all_channel_list);
		channelList.setLayoutManager(new LinearLayoutManager(requireContext()));
		channelList.setAdapter(channelAdapter);

		Button addButton = view.findViewById(R.id.btn_add_channels);
		addButton.setOnClickListener(this);
		// Focus starts on the add button, so directional-key navigation begins there.
		addButton.requestFocus();
		return view;
	}

	@Override
	public final void onClick(View view) {
		SearchChannelFragment picker = new SearchChannelFragment();
		picker.categories = preferenceHelper.getCategories();
		// The picker gets a copy, so its edits do not touch selectedChannels directly.
		picker.selectedNames = new ArrayList<>(selectedChannels);
		picker.callback   = new ChannelSelectionHandler(this);
		picker.show(getParentFragmentManager(), "search_channel");
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (getActivity() instanceof HomeActivity)
			((HomeActivity) getActivity()).refreshCategories();
	}
}
