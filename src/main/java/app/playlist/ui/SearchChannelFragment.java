/*
 * Opens with an empty channel list and a zero-length notSelected array, and fills them through the
 * search. Each text change cancels any pending task on handler and runs a new ChannelSearchTask at
 * once, passing it this fragment. notSelected is indexed together with channels: Select all and
 * Clear all write notSelected[i] for each i below channels.size(), so whatever replaces channels
 * must also replace notSelected with at least that length. Back and Confirm both write
 * selectedNames into the ChannelFilterFragment reached through callback; the system Back key only
 * closes the dialog.
 */
package app.playlist.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import adapters.SearchChannelAdapter;
import callbacks.FragmentCallback;
import com.fenvozo.livestore.models.CategoryModel;
import com.fenvozo.livestore.models.EPGChannel;
import com.fenvozo.livestore.models.WordModels;
import com.fenvozo.livestore.view.LiveVerticalGridView;
import com.platinumSZ.livestore.R;
import helper.AppUtils;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * Picker for the channel names inside a category. Selected names collect in selectedNames and are
 * written back to the owning fragment when the picker closes.
 */
public class SearchChannelFragment extends DialogFragment
		implements View.OnClickListener {

	public int gridColumns = 2;

	// ── Data ──────────────────────────────────────────────────
	public List<CategoryModel> categories;

	// ── Language ──────────────────────────────────────────────
	public WordModels words;

	// ── State ─────────────────────────────────────────────────
	public AbstractList<EPGChannel> channels   = new ArrayList<>();
	/**
	 * Select all adds a name only if it is missing, so the list holds no duplicates and Clear
	 * all's single remove is enough.
	 */
	public List<String>             selectedNames = new ArrayList<>();
	public int                      dnsIndex   = 0;
	/**
	 * Uses an inverted meaning: true marks a channel that is not selected.
	 */
	public boolean[]                notSelected;
	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the fragment.
	 */
	public Handler                  handler    = new Handler();
	public ChannelSearchTask        runnable;
	public boolean                  isM3u      = false;

	// ── Adapters ──────────────────────────────────────────────
	public SearchChannelAdapter adapter;

	// ── Callback ──────────────────────────────────────────────
	public ChannelSelectionCallback callback;

	// ── Views ─────────────────────────────────────────────────
	public LinearLayout       allButton;
	public LinearLayout       clearButton;
	public LinearLayout       completeButton;
	public ImageButton        backButton;
	public EditText           searchEdit;
	public LiveVerticalGridView recyclerView;
	public TextView           titleLabel;
	public TextView           categoryLabel;
	public TextView           clearLabel;
	public TextView           completeLabel;
	public static final int DEFAULT_VALUE = 0;

	// ── Interface ─────────────────────────────────────────────

	public interface
	ChannelSelectionCallback {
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

		final View view = inflater.inflate(
				R.layout.fragment_search_channel, container, false);

		words   = AppUtils.getWordModels(requireContext());

		// Falls back to false if the stored value can't be read
		final Context context = requireContext();
		SharedPreferences sharedPreferences =
				context.getSharedPreferences("PREF", Context.MODE_PRIVATE);
		// getBoolean throws ClassCastException if another type is stored under "is_m3u"; the catch
		// covers that case.
		try {
			isM3u = sharedPreferences.getBoolean("is_m3u", false);
		} catch (Exception e) {
			isM3u = false;
		}

		// ── Bind views ────────────────────────────────────────
		allButton       = view.findViewById(R.id.ly_all);
		clearButton     = view.findViewById(R.id.ly_clear);
		completeButton  = view.findViewById(R.id.ly_complete);
		backButton      = view.findViewById(R.id.btn_back);

		allButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		completeButton.setOnClickListener(this);
		backButton.setOnClickListener(this);

		searchEdit     = view.findViewById(R.id.et_search);
		recyclerView   = view.findViewById(R.id.channel_list);
		titleLabel     = view.findViewById(R.id.txt_add);
		categoryLabel  = view.findViewById(R.id.txt_category);
		clearLabel     = view.findViewById(R.id.str_clear);
		completeLabel  = view.findViewById(R.id.str_complete);

		titleLabel.setText(words.getSearch());
		categoryLabel.setText(words.getSelect_all());
		clearLabel.setText(words.getClear_all());
		completeLabel.setText(words.getStr_confirm());

		// The adapter starts with an empty list and selection array
		notSelected = new boolean[0];

		// The adapter gets the same array instance; Select all and Clear all later pass
		// notSelected again through setItems.
		adapter = new SearchChannelAdapter(
				requireContext(),
				new ArrayList<EPGChannel>(),
				notSelected,
				new FragmentCallback(this, 14));
		recyclerView.setAdapter(adapter);

		// ── Layout manager ────────────────────────────────────
		if (AppUtils.isTvDevice(requireContext())) {
			// TV D-pad — single column with preserved focus
			recyclerView.setSelectedPosition(0);
			recyclerView.setNumColumns(1);
			recyclerView.setPreserveFocusAfterLayout(true);
			View[] previouslySelectedView = {null}; // Store a reference to the previously selected view.
			// The one-element array gives the listener a reference it can reassign to track the
			// selected view.
			recyclerView.setOnChildViewHolderSelectedListener(new ChildSelectionListener(previouslySelectedView));
		} else {
			// Touch
			recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
		}

		// ── Search ────────────────────────────────────────────
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override public void afterTextChanged(Editable s) {
				// The new task runs at once through run() rather than being posted to handler.
				handler.removeCallbacks(runnable);
				runnable = new ChannelSearchTask(SearchChannelFragment.this, 5);
				runnable.run();
			}
		});
		searchEdit.requestFocus();

		// ── Back key ──────────────────────────────────────────
		requireDialog().setOnKeyListener((dialog, keyCode, event) -> {
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				dismiss();
				return true;
			}
			return false;
		});

		return view;
	}

	// ══════════════════════════════════════════════════════════
	// CLICKS
	// ══════════════════════════════════════════════════════════

	@Override
	public final void onClick(View view) {
		switch (view.getId()) {

			// Back and Confirm share this branch, so leaving with the on-screen back button also
			// saves the selection.
			case R.id.btn_back:
			case R.id.ly_complete: {
				// Hand the selected names back to the owning fragment and refresh it
				ChannelFilterFragment fragment = ((ChannelSelectionHandler) callback).fragment;
				fragment.selectedChannels = selectedNames;
				// The count is shown against a fixed total of 300.
				fragment.countLabel.setText(fragment.selectedChannels.size() + "/300");
				fragment.selectedAdapter.setItems(fragment.selectedChannels);
				fragment.preferenceHelper.saveChannels(fragment.categoryName, fragment.selectedChannels);
				// Example: owner channels [A, B, C] with selected [B] give checkedStates [true,
				// false, true].
				fragment.checkedStates = new boolean[fragment.channels.size()];
				for (int i = 0; i < fragment.channels.size(); i++) {
					// Same inverted convention as notSelected: true means the channel is not in the
					// selection.
					fragment.checkedStates[i] =
							!fragment.selectedChannels.contains(fragment.channels.get(i).getName());
				}
				fragment.channelAdapter.setItems(fragment.channels, fragment.checkedStates);
				dismiss();
				break;
			}

			case R.id.ly_all:
				// Requires notSelected to be at least as long as channels, or the index write
				// throws.
				if (channels.size() > 0) {
					for (int i = 0; i < channels.size(); i++) {
						notSelected[i] = false;
						if (!selectedNames.contains(channels.get(i).getName()))
							selectedNames.add(channels.get(i).getName());
					}
					adapter.setItems(channels, notSelected);
				}
				break;

			case R.id.ly_clear:
				if (channels.size() > 0) {
					for (int i = 0; i < channels.size(); i++) {
						// Marks each shown channel as not selected.
						notSelected[i] = true;
						// remove drops the first matching name. selectedNames never holds duplicates, so
						// that clears the name fully.
						selectedNames.remove(channels.get(i).getName());
					}
					adapter.setItems(channels, notSelected);
				}
				break;

			default:
				break;
		}
	}
}
