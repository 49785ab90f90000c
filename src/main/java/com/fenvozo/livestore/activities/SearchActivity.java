/*
 * Lets the user filter every live channel by typed text and returns the tapped channel to the
 * caller. Each text change re-queries RealmController and swaps in a fresh adapter. A tap ends the
 * activity with RESULT_OK.
 */
package com.fenvozo.livestore.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvozo.livestore.models.CategoryModel;
import com.platinumSZ.livestore.R;

import adapters.LiveChannelAdapter;
import helper.PreferenceHelper;
import helper.RealmController;
import utils.Utils;

/**
 * Searches all live channels by name; the picked channel's name goes back as "channel_name".
 */
public class SearchActivity extends FragmentActivity {

    /**
     * Read on each query for M3U mode and the live sort order, so onCreate must set it before the
     * first showChannels.
     */
    public PreferenceHelper settings;
    public RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        Utils.setupWindow(this);
        settings = new PreferenceHelper(this);
        EditText searchEdit = findViewById(R.id.et_search_all);
        recyclerView = findViewById(R.id.recycler_search);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Called once with empty text so the full list shows before anything is typed.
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
                showChannels(s.toString());
            }
        });
        searchEdit.requestFocus();
    }

    public final void showChannels(String text) {
        // all_id is the same id that ChannelClickHandler.isLocked compares against. Here it is
        // paired with an empty name so the query covers the all-channels category.
        CategoryModel all = new CategoryModel("all_id", "");
        recyclerView.setAdapter(new LiveChannelAdapter(this, RealmController.getInstance().getCategoryChannels(all, text, settings.isM3uMode(), settings.getLiveSort()), -1, (channel, position) -> {
            // The result handlers read channel_name and look the channel up again by this exact
            // name.
            setResult(RESULT_OK, new Intent().putExtra("channel_name", channel.getName()));
            finish();
        }));
    }
}
