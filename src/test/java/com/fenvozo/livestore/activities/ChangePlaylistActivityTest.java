/*
 * Covers adding, editing and choosing playlists in ChangePlaylistActivity, with
 * AddPlaylistFragment as the form. Submissions go to ApiConfig.endpoint. Each test points it at a
 * path under panelUrl(), at a reply of the wrong kind, or at a closed port. Outcomes are read from
 * PreferenceHelper, the activity's list rows, toasts and the home screen's loaded categories. The
 * result arrives after the click, so tests wait for the activity to finish or for a fragment tag
 * instead of idling once.
 */
package com.fenvozo.livestore.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.panelUrl;
import static testsupport.TestSupport.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.fenvozo.livestore.apps.LTVApp;
import com.fenvozo.livestore.models.AppInfoModel;
import com.fenvozo.livestore.models.AppInfoModel.UrlModel;
import com.fenvozo.livestore.models.EPGChannel;
import com.platinumSZ.livestore.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

import app.playlist.ui.AddPlaylistFragment;
import config.ApiConfig;
import helper.PreferenceHelper;
import helper.RealmController;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class ChangePlaylistActivityTest {
    /**
     * Built on the application context, so it reads and writes the same preferences as the
     * activities.
     */
    private final PreferenceHelper settings = new PreferenceHelper(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        TestSupport.reset();
        // Resets the static endpoint before every test, because some tests point it elsewhere.
        ApiConfig.endpoint = panelUrl() + "/api/playlist";
    }

    private static ChangePlaylistActivity open() {
        return Robolectric.buildActivity(ChangePlaylistActivity.class).setup().get();
    }

    /**
     * Clicks a button that should show AddPlaylistFragment under "add_playlist", then idles so the
     * fragment can be found.
     */
    private static AddPlaylistFragment dialog(ChangePlaylistActivity activity, View button) {
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AddPlaylistFragment) activity.getSupportFragmentManager().findFragmentByTag("add_playlist");
    }

    /**
     * Fills all four fields and presses add without idling; each caller waits or idles as its case
     * needs.
     */
    private static void submit(AddPlaylistFragment f, String name, String url, String username, String password) {
        f.nameEdit.setText(name);
        f.urlEdit.setText(url);
        f.usernameEdit.setText(username);
        f.passwordEdit.setText(password);
        f.addButton.performClick();
    }

    /**
     * Gives background work 300 ms, then runs queued main-thread work, so a test can assert that
     * nothing happened.
     */
    private static void settle() throws InterruptedException {
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds a saved entry with only id, name and URL set.
     */
    private static UrlModel playlist(String id, String name, String url) {
        UrlModel playlist = new UrlModel();
        playlist.setId(id);
        playlist.setName(name);
        playlist.setUrl(url);
        return playlist;
    }

    @Test
    public void addedXtreamPlaylistIsSavedListedAndLoadedByHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The playlists button must start ChangePlaylistActivity. Its intent is replayed here so
        // the result can later be handed back to home.
        home.findViewById(R.id.home_playlists).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        ChangePlaylistActivity activity = Robolectric.buildActivity(ChangePlaylistActivity.class, started).setup().get();

        submit(dialog(activity, activity.findViewById(R.id.btn_add_playlist)), "My panel", panelUrl(), "star", "sun+moon");
        waitFor(activity::isFinishing);

        List<UrlModel> saved = settings.getAppInfoModel().getResult();
        assertEquals(1, saved.size());
        assertFalse(saved.get(0).getId().isEmpty());
        assertEquals("My panel", saved.get(0).getName());
        // The stored URL is the get.php form built from panel, username and URL-encoded password,
        // so "sun+moon" becomes "sun%2Bmoon". getPassword keeps the raw text.
        assertEquals(panelUrl() + "/get.php?username=star&password=sun%2Bmoon&output=ts&type=m3u_plus", saved.get(0).getUrl());
        assertEquals("sun+moon", settings.getPassword());
        View row = activity.playlistList.getChildAt(0);
        assertEquals(panelUrl(), ((TextView) row.findViewById(R.id.txt_playlist_host)).getText().toString());

        // Handing the result to home must trigger the load. Position 5, the first entry after the
        // fixed ones, is then News with id "1".
        shadowOf(home).receiveResult(started, shadowOf(activity).getResultCode(), null);
        waitFor(() -> LTVApp.liveCategories.size() > 5);
        assertEquals("1", LTVApp.liveCategories.get(5).getId());
        assertEquals("News", LTVApp.liveCategories.get(5).getName());
    }

    @Test
    public void addedM3uLinkMakesHomeLoadItsChannelsAndGroups() {
        ChangePlaylistActivity activity = open();
        AddPlaylistFragment f = dialog(activity, activity.findViewById(R.id.btn_add_playlist));
        // M3U mode hides the username field. The link is saved as the M3U URL, and home uses group
        // names as category ids, such as "News".
        f.m3uButton.performClick();
        assertEquals(View.GONE, f.usernameEdit.getVisibility());
        String link = panelUrl() + "/playlist/tester/secret/m3u_plus";
        submit(f, "Links", link, "", "");
        waitFor(activity::isFinishing);
        assertTrue(settings.isM3uMode());
        assertEquals(link, settings.getM3uUrl());

        TestSupport.startHome();
        assertEquals("News", LTVApp.liveCategories.get(5).getId());
        assertEquals("Kids", LTVApp.liveCategories.get(7).getName());
        EPGChannel first = RealmController.getInstance().realm.where(EPGChannel.class).findAll().get(0);
        assertEquals(panelUrl() + "/live/tester/secret/101.ts", first.getUrl());
    }

    @Test
    public void editKeepsTheIdAndReplacesInPlaceAndARowIsChosen() {
        // Seeds two playlists: an M3U link with id 7 and a get.php URL with id 8.
        String m3u = panelUrl() + "/playlist/guest/guest/m3u_plus";
        AppInfoModel info = new AppInfoModel();
        info.setResult(Arrays.asList(playlist("7", "Links", m3u),
                playlist("8", "Panel", panelUrl() + "/get.php?username=tester&password=secret&output=ts&type=m3u_plus")));
        settings.setAppInfoModel(info);
        ChangePlaylistActivity activity = open();

        // Editing row 1 must split its get.php URL back into panel URL, username and password, and
        // the add button must read "Connect".
        AddPlaylistFragment f = dialog(activity, activity.playlistList.getChildAt(1).findViewById(R.id.btn_edit_playlist));
        assertEquals(panelUrl(), f.urlEdit.getText().toString());
        assertEquals("tester", f.usernameEdit.getText().toString());
        assertEquals("secret", f.passwordEdit.getText().toString());
        assertEquals("Connect", f.addButton.getText().toString());
        f.nameEdit.setText("Renamed");
        // A password containing a space, "&" and "#" must come back unchanged in settings and when
        // the edit dialog opens again.
        f.passwordEdit.setText("se cret&x#y");
        f.addButton.performClick();
        waitFor(activity::isFinishing);
        assertEquals("se cret&x#y", settings.getPassword());
        ChangePlaylistActivity again = open();
        assertEquals("se cret&x#y", dialog(again, again.playlistList.getChildAt(1).findViewById(R.id.btn_edit_playlist)).passwordEdit.getText().toString());

        // The edit keeps both entries and both ids and renames only index 1. The edited playlist
        // becomes active, so M3U mode is off and the username is "tester".
        List<UrlModel> saved = settings.getAppInfoModel().getResult();
        assertEquals(2, saved.size());
        assertEquals("7", saved.get(0).getId());
        assertEquals("8", saved.get(1).getId());
        assertEquals("Renamed", saved.get(1).getName());
        assertFalse(settings.isM3uMode());
        assertEquals("tester", settings.getUsername());

        activity = open();
        // Tapping row 0 chooses the M3U playlist: the activity finishes with RESULT_OK, and M3U
        // mode and URL switch to it.
        activity.playlistList.getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(settings.isM3uMode());
        assertEquals(m3u, settings.getM3uUrl());
    }

    @Test
    public void missingFieldsShowTheirToastAndSendNothing() throws InterruptedException {
        ChangePlaylistActivity activity = open();
        AddPlaylistFragment f = dialog(activity, activity.findViewById(R.id.btn_add_playlist));
        ((Spinner) f.requireView().findViewById(R.id.spinner_dns)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Spinner entry 1 fills the URL with a local panel on port 8081. After an empty name and
        // URL are submitted, the test expects the link toast and the name field to read "Local
        // panel (port 8081)".
        assertEquals("http://localhost:8081", f.urlEdit.getText().toString());
        submit(f, "", "", "tester", "secret");
        assertEquals(f.words.getPut_m3u_link(), ShadowToast.getTextOfLatestToast());
        assertEquals("Local panel (port 8081)", f.nameEdit.getText().toString());
        // A missing username or password each shows its own toast. settle then confirms that
        // nothing finished the activity or saved a playlist.
        submit(f, "Panel", panelUrl(), "", "secret");
        assertEquals(f.words.getPut_username(), ShadowToast.getTextOfLatestToast());
        submit(f, "Panel", panelUrl(), "tester", "");
        assertEquals(f.words.getPut_password(), ShadowToast.getTextOfLatestToast());
        settle();
        assertFalse(activity.isFinishing());
        assertTrue(settings.getAppInfoModel().getResult().isEmpty());
    }

    @Test
    public void replyWithoutThePlaylistShowsTheNoConnectionDialog() {
        // The endpoint answers, but its reply is an EPG query rather than the playlist call. That
        // must show the "no_connection" dialog and keep the activity open.
        ApiConfig.endpoint = panelUrl() + "/player_api.php?username=tester&password=secret&action=get_short_epg&stream_id=101";
        ChangePlaylistActivity activity = open();
        FragmentManager fm = activity.getSupportFragmentManager();
        submit(dialog(activity, activity.findViewById(R.id.btn_add_playlist)), "Panel", panelUrl(), "tester", "secret");
        waitFor(() -> fm.findFragmentByTag("no_connection") != null);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backendDownShowsOneNoConnectionDialogWhoseButtonRetries() throws Exception {
        // Binding port 0 and closing the socket yields a port that is very likely unused, so
        // requests to it are refused.
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        ApiConfig.endpoint = "http://localhost:" + closed + "/api/playlist";
        ChangePlaylistActivity activity = open();
        FragmentManager fm = activity.getSupportFragmentManager();
        AddPlaylistFragment f = dialog(activity, activity.findViewById(R.id.btn_add_playlist));
        submit(f, "Panel", panelUrl(), "tester", "secret");
        waitFor(() -> fm.findFragmentByTag("no_connection") != null);
        // A second add while the dialog is showing must not stack another one; exactly one
        // "no_connection" fragment may remain.
        f.addButton.performClick();
        settle();
        int shown = 0;
        for (Fragment fragment : fm.getFragments()) if ("no_connection".equals(fragment.getTag())) shown++;
        assertEquals(1, shown);

        // Pointing the endpoint back at the panel before retry lets the retried submission succeed
        // and save "Panel".
        ApiConfig.endpoint = panelUrl() + "/api/playlist";
        fm.findFragmentByTag("no_connection").requireView().findViewById(R.id.btn_retry).performClick();
        waitFor(activity::isFinishing);
        assertEquals("Panel", settings.getAppInfoModel().getResult().get(0).getName());
    }
}
