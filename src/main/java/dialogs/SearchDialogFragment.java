/*
 * Shows a titleless dialog with a text field and a channel list, and rebuilds the list on every
 * text change. showChannels chooses the source: an index from 5 up that falls inside the saved
 * custom groups lists the channels stored under that group's names, and any other index queries
 * the given category with the saved sort order. Picking a row reports the channel to
 * searchListener and then closes the dialog.
 */
package dialogs;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvozo.livestore.models.CategoryModel;
import com.fenvozo.livestore.models.EPGChannel;
import com.platinumSZ.livestore.R;

import java.util.List;

import adapters.LiveChannelAdapter;
import helper.PreferenceHelper;
import helper.RealmController;

/**
 * Searches the channels of one category (or custom group) by name; a pick goes to the listener.
 */
public class SearchDialogFragment extends DialogFragment {

    /**
     * Called on a pick without a null check, so it must be set before the user can choose a row.
     */
    public SearchListener searchListener;
    public CategoryModel category;
    public int categoryIndex;
    public boolean isM3u;
    public RecyclerView recyclerView;

    public interface SearchListener {
        void onChannelPicked(EPGChannel channel);
    }

    /**
     * The values are set on plain fields rather than in an arguments bundle.
     */
    public static SearchDialogFragment newInstance(Context context, CategoryModel category, int categoryIndex, boolean isM3u) {
        SearchDialogFragment fragment = new SearchDialogFragment();
        fragment.category = category;
        fragment.categoryIndex = categoryIndex;
        fragment.isM3u = isM3u;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_search, container, false);
        EditText searchEdit = view.findViewById(R.id.et_search_channel);
        recyclerView = view.findViewById(R.id.recycler_search);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        // Starting with empty text shows the full list before anything is typed, because an empty
        // search matches every channel.
        showChannels("");
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit reruns the query and installs a new adapter instead of filtering the
                // existing one.
                showChannels(s.toString());
            }
        });
        searchEdit.requestFocus();
        return view;
    }

    public final void showChannels(String text) {
        PreferenceHelper settings = new PreferenceHelper(requireContext());
        List<String> groups = settings.getCustomGroups();
        List channels;
        // Indexes below 5 stay with the category query, and index 5 maps to custom group 0; for
        // example, with 3 groups, indexes 5, 6 and 7 map to groups 0, 1 and 2, and index 8 falls
        // back to the category query.
        if (categoryIndex > 4 && categoryIndex < groups.size() + 5) {
            channels = RealmController.getInstance().getChannelsByNames(settings.getCustomGroupChannels(groups.get(categoryIndex - 5)), text);
        } else {
            channels = RealmController.getInstance().getCategoryChannels(category, text, isM3u, settings.getLiveSort());
        }
        recyclerView.setAdapter(new LiveChannelAdapter(requireContext(), channels, -1, (channel, position) -> {
            searchListener.onChannelPicked(channel);
            // Dismiss follows the callback, so the listener sees the pick before the dialog
            // closes.
            dismiss();
        }));
    }
}
