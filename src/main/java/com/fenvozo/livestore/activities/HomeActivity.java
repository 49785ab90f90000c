/*
 * Start screen that loads the active playlist and lists its categories. The playlist comes either
 * as M3U text, parsed here into channels and groups, or from a server API as categories and then
 * live streams. Both paths end in onLoaded, which hands channels to Realm, saves categories and
 * rebuilds the list. The list starts with five fixed entries, then custom groups, then playlist
 * categories; a pick opens the TV or mobile live screen at that index.
 */
package com.fenvozo.livestore.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentActivity;

import com.fenvozo.livestore.activities.mobile.LiveChannelMobileActivity;
import com.fenvozo.livestore.apps.LTVApp;
import com.fenvozo.livestore.models.CategoryModel;
import com.fenvozo.livestore.models.EPGChannel;
import com.platinumSZ.livestore.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.playlist.ui.ChannelFilterFragment;
import helper.AppUtils;
import helper.PreferenceHelper;
import helper.RealmController;
import okhttp3.ResponseBody;
import remote.ApiClient;
import remote.ApiService;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeActivity extends FragmentActivity {
    /**
     * Matches key="value" pairs whose keys are word characters or hyphens: tvg-logo="x.png" gives
     * tvg-logo and x.png. Values cannot contain quotes.
     */
    private static final Pattern ATTRIBUTE = Pattern.compile("([\\w-]+)=\"([^\"]*)\"");

    public PreferenceHelper settings;
    public TextView statusText;
    public Button playlistsButton;
    public ListView categoryList;

    /**
     * A returned is_changed of home rebuilds the categories; any other non-null value shows a
     * toast, and missing data or a missing extra does nothing.
     */
    public final ActivityResultLauncher<Intent> liveLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        Intent data = result.getData();
        String changed = data == null ? null : data.getStringExtra("is_changed");
        if ("home".equals(changed)) {
            refreshCategories();
        } else if (changed != null) {
            Toast.makeText(this, R.string.home_no_screen, Toast.LENGTH_SHORT).show();
        }
    });

    /**
     * ChangePlaylistActivity returns RESULT_OK after a playlist is picked, which triggers a fresh
     * load; backing out does nothing.
     */
    public final ActivityResultLauncher<Intent> playlistLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == RESULT_OK) loadPlaylist();
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        settings = new PreferenceHelper(this);
        statusText = findViewById(R.id.home_status);
        playlistsButton = findViewById(R.id.home_playlists);
        categoryList = findViewById(R.id.home_list);
        categoryList.setOnItemClickListener((parent, view, position, id) -> openCategory(position, false));
        // Index 1 is the all entry that refreshCategories adds second, opened with the guide flag.
        findViewById(R.id.home_guide).setOnClickListener(v -> openCategory(1, true));
        findViewById(R.id.home_multi).setOnClickListener(v -> startActivity(new Intent(this, MultiPlayerActivity.class)));
        playlistsButton.setOnClickListener(v -> playlistLauncher.launch(new Intent(this, ChangePlaylistActivity.class)));
        findViewById(R.id.home_groups).setOnClickListener(v -> showGroups());
        // Categories from saved data are shown first; loadPlaylist refreshes them when it
        // completes.
        refreshCategories();
        loadPlaylist();
    }

    public void loadPlaylist() {
        String url = settings.isM3uMode() ? settings.getM3uUrl() : settings.getServerUrl();
        // Which setting is checked depends on the mode; with none set, focus moves to the
        // playlists button.
        if (url.isEmpty()) {
            showStatus(getString(R.string.home_no_playlist));
            playlistsButton.requestFocus();
            return;
        }
        showStatus(getString(R.string.home_loading));
        try {
            if (settings.isM3uMode()) {
                Uri uri = Uri.parse(url);
                ApiClient.getApi(uri.getScheme() + "://" + uri.getEncodedAuthority()).getM3u(url).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            if (response.isSuccessful() && response.body() != null) {
                                // Reading the body can throw IOException, which is reported the
                                // same way as a network failure.
                                onM3u(response.body().string());
                            } else {
                                onError(response.code());
                            }
                        } catch (IOException e) {
                            onError(0);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        onError(0);
                    }
                });
            } else {
                loadXtream();
            }
        } catch (Exception e) {
            onError(0);
        }
    }

    /**
     * Categories are fetched before streams so the second callback can map each stream's category
     * id to a name.
     */
    private void loadXtream() {
        ApiService api = ApiClient.getApi(settings.getServerUrl());
        String user = settings.getUsername();
        String pass = settings.getPassword();
        api.getLiveCategories(user, pass).enqueue(new Callback<List<CategoryModel>>() {
            @Override
            public void onResponse(Call<List<CategoryModel>> call, Response<List<CategoryModel>> response) {
                List<CategoryModel> categories = response.body();
                if (!response.isSuccessful() || categories == null) {
                    onError(response.code());
                    return;
                }
                api.getLiveStreams(user, pass).enqueue(new Callback<List<EPGChannel>>() {
                    @Override
                    public void onResponse(Call<List<EPGChannel>> call, Response<List<EPGChannel>> response) {
                        if (!response.isSuccessful() || response.body() == null) {
                            onError(response.code());
                            return;
                        }
                        Map<String, String> names = new HashMap<>();
                        for (CategoryModel c : categories) names.put(c.getId(), c.getName());
                        // A stream whose category id is not among the categories gets a null
                        // category name.
                        for (EPGChannel channel : response.body()) channel.setCategory_name(names.get(channel.getCategory_id()));
                        onLoaded(response.body(), categories);
                    }

                    @Override
                    public void onFailure(Call<List<EPGChannel>> call, Throwable t) {
                        onError(0);
                    }
                });
            }

            @Override
            public void onFailure(Call<List<CategoryModel>> call, Throwable t) {
                onError(0);
            }
        });
    }

    /**
     * Parses M3U text line by line. Each #EXTINF line starts a pending channel, and the next
     * non-empty line not starting with # is its URL, which completes the channel and adds it. A
     * pending channel with no URL line is replaced by the next #EXTINF and dropped. Other # lines,
     * such as a header, are skipped.
     */
    private void onM3u(String text) {
        List<EPGChannel> channels = new ArrayList<>();
        List<CategoryModel> categories = new ArrayList<>();
        List<String> groups = new ArrayList<>();
        EPGChannel channel = null;
        for (String line : text.split("\\r?\\n")) {
            line = line.trim();
            if (line.startsWith("#EXTINF")) {
                Map<String, String> attributes = new HashMap<>();
                Matcher m = ATTRIBUTE.matcher(line);
                while (m.find()) attributes.put(m.group(1), m.group(2));
                // The title follows the first comma after the last quote: in #EXTINF:-1
                // group-title="News",Headlines that is Headlines. With no quote the search starts
                // at 0, and with no comma indexOf gives -1, so the whole line becomes the title.
                String title = line.substring(line.indexOf(',', Math.max(0, line.lastIndexOf('"'))) + 1).trim();
                String group = attributes.containsKey("group-title") ? attributes.get("group-title") : "";
                // Numbers count only channels already added, so the first complete entry gets 1;
                // the same number doubles as the stream id when tvg-id is missing or empty.
                String position = String.valueOf(channels.size() + 1);
                channel = new EPGChannel();
                channel.setNum(position);
                channel.setStream_id(attributes.containsKey("tvg-id") && !attributes.get("tvg-id").isEmpty() ? attributes.get("tvg-id") : position);
                // An empty title falls back to tvg-name, which is null if that attribute is
                // absent.
                channel.setName(title.isEmpty() ? attributes.get("tvg-name") : title);
                channel.setStream_icon(attributes.containsKey("tvg-logo") ? attributes.get("tvg-logo") : "");
                channel.setCategory_id(group);
                channel.setCategory_name(group);
                // Each non-empty group becomes one category the first time it appears, with the
                // group text as both id and name; channels without a group get no category.
                if (!group.isEmpty() && !groups.contains(group)) {
                    groups.add(group);
                    categories.add(new CategoryModel(group, group));
                }
            } else if (channel != null && !line.isEmpty() && !line.startsWith("#")) {
                channel.setUrl(line);
                channels.add(channel);
                channel = null;
            }
        }
        onLoaded(channels, categories);
    }

    /**
     * Shared end of both load paths: channels go to Realm and categories to preferences before the
     * list is rebuilt from them.
     */
    private void onLoaded(List<EPGChannel> channels, List<CategoryModel> categories) {
        RealmController.getInstance().setChannels(channels);
        settings.setCategories(categories);
        statusText.setVisibility(View.GONE);
        refreshCategories();
    }

    private void onError(int code) {
        // Only HTTP 401 shows the refused message; every other code, including 0 for failures
        // without a response, shows unreachable.
        showStatus(getString(code == HttpURLConnection.HTTP_UNAUTHORIZED ? R.string.home_refused : R.string.home_unreachable));
    }

    private void showStatus(String text) {
        statusText.setText(text);
        statusText.setVisibility(View.VISIBLE);
    }

    public void refreshCategories() {
        // The shared LTVApp.liveCategories list is cleared and refilled in place, so other holders
        // of the same list see the new order.
        ArrayList<CategoryModel> categories = LTVApp.liveCategories;
        categories.clear();
        // The five fixed entries take indexes 0 to 4. ChannelFilterWatcher relies on this order,
        // and ChannelClickHandler relies on the all_id and lock_id ids.
        categories.add(new CategoryModel("fav_id", getString(R.string.cat_favourites)));
        categories.add(new CategoryModel("all_id", getString(R.string.cat_all)));
        categories.add(new CategoryModel("resume_id", getString(R.string.cat_recent)));
        categories.add(new CategoryModel("lock_id", getString(R.string.cat_locked)));
        categories.add(new CategoryModel("adult_id", getString(R.string.cat_locked_categories)));
        // Custom groups use their name as both id and name, and playlist categories follow in
        // saved order.
        for (String group : settings.getCustomGroups()) categories.add(new CategoryModel(group, group));
        categories.addAll(settings.getCategories());
        List<String> names = new ArrayList<>();
        for (CategoryModel c : categories) names.add(c.getName());
        categoryList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    public void openCategory(int position, boolean guide) {
        // The chosen index is saved in settings before the TV or mobile live screen starts.
        settings.setLiveCategoryPos(position);
        Intent intent = new Intent(this, AppUtils.isTvDevice(this) ? LiveChannelActivity.class : LiveChannelMobileActivity.class);
        if (guide) intent.putExtra("show_epg", true);
        liveLauncher.launch(intent);
    }

    public void showGroups() {
        List<String> groups = settings.getCustomGroups();
        List<String> items = new ArrayList<>(groups);
        items.add(getString(R.string.home_new_group));
        new AlertDialog.Builder(this)
                .setTitle(R.string.home_groups)
                .setItems(items.toArray(new String[0]), (dialog, which) -> {
                    String name;
                    if (which < groups.size()) {
                        name = groups.get(which);
                    } else {
                        // A new group takes the first free name counting up from the group count
                        // plus one: with Group 2 and Kids it is Group 3, and with Group 3 and Kids
                        // it moves on to Group 4.
                        int n = groups.size() + 1;
                        while (groups.contains("Group " + n)) n++;
                        name = "Group " + n;
                    }
                    // Existing and new names open the same filter dialog; nothing here stores the
                    // new name itself.
                    ChannelFilterFragment.newInstance(name).show(getSupportFragmentManager(), "channel_filter");
                })
                .show();
    }
}
