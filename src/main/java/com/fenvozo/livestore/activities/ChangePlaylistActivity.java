/*
 * Lists the saved playlists from the stored app info, each row selectable or editable, plus an add
 * button. Adding and editing both go through an AddPlaylistFragment given an edit index, which is
 * -1 when adding. Picking a playlist writes it into settings and then finishes with RESULT_OK,
 * which makes HomeActivity reload. A URL that carries both username and password query values is
 * stored as a server URL plus credentials; any other URL is stored as a plain M3U URL.
 */
package com.fenvozo.livestore.activities;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.fenvonix.vpn.PlaylistUi;
import com.fenvozo.livestore.models.AppInfoModel.UrlModel;
import com.platinumSZ.livestore.R;

import java.util.List;

import app.playlist.ui.AddPlaylistFragment;
import helper.PreferenceHelper;

public class ChangePlaylistActivity extends FragmentActivity {
    public PreferenceHelper settings;
    public LinearLayout playlistList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_playlist);
        settings = new PreferenceHelper(this);
        playlistList = findViewById(R.id.playlist_list);
        findViewById(R.id.btn_add_playlist).setOnClickListener(v -> showAddPlaylist(-1));
        showPlaylists();
    }

    public void showPlaylists() {
        // Rows are rebuilt from scratch each time, so the list matches the stored playlists after
        // a save.
        playlistList.removeAllViews();
        List<UrlModel> playlists = settings.getAppInfoModel().getResult();
        for (int i = 0; i < playlists.size(); i++) {
            UrlModel playlist = playlists.get(i);
            // Effectively final copy of i, so the edit listener captures this row's index.
            int index = i;
            View row = getLayoutInflater().inflate(R.layout.item_playlist, playlistList, false);
            ((TextView) row.findViewById(R.id.txt_playlist_name)).setText(playlist.getName());
            ((TextView) row.findViewById(R.id.txt_playlist_host)).setText(PlaylistUi.host(playlist.getUrl()));
            row.setOnClickListener(v -> selectPlaylist(playlist));
            row.findViewById(R.id.btn_edit_playlist).setOnClickListener(v -> showAddPlaylist(index));
            playlistList.addView(row);
        }
    }

    public void showAddPlaylist(int editIndex) {
        AddPlaylistFragment fragment = new AddPlaylistFragment();
        fragment.editIndex = editIndex;
        fragment.context = this;
        fragment.show(getSupportFragmentManager(), "add_playlist");
    }

    /**
     * A saved playlist becomes the active one at once, which also closes this screen.
     */
    public void onPlaylistSaved(UrlModel playlist) {
        showPlaylists();
        selectPlaylist(playlist);
    }

    public void selectPlaylist(UrlModel playlist) {
        String url = playlist.getUrl();
        // "+" is escaped first, so getQueryParameter keeps a typed "+" instead of making it a space.
        Uri uri = Uri.parse(url.replace("+", "%2B"));
        String username = uri.getQueryParameter("username");
        String password = uri.getQueryParameter("password");
        // Both values must be present: ...?username=a&password=b selects server mode with user a,
        // while a URL missing either one is stored whole as an M3U URL.
        if (username != null && password != null) {
            settings.setServerUrl(PlaylistUi.host(url));
            settings.setUsername(username);
            settings.setPassword(password);
            settings.setM3uMode(false);
        } else {
            settings.setM3uUrl(url);
            settings.setM3uMode(true);
        }
        setResult(RESULT_OK);
        finish();
    }
}
