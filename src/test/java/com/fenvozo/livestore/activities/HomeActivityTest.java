/*
 * Checks what HomeActivity loads and shows: categories from a panel or from M3U groups, channels
 * stored in Realm, the rows of the category list, and the status text when nothing loads. The list
 * starts with fixed entries, so with no custom groups the first loaded category sits at position
 * 5.
 */
package com.fenvozo.livestore.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvozo.livestore.activities.mobile.LiveChannelMobileActivity;
import com.fenvozo.livestore.apps.LTVApp;
import com.fenvozo.livestore.models.EPGChannel;
import com.platinumSZ.livestore.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import helper.PreferenceHelper;
import helper.RealmController;
import io.realm.RealmResults;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /**
     * Returns the home list adapter's item at a position, cast to String.
     */
    private static String row(HomeActivity home, int position) {
        return (String) ((ListView) home.findViewById(R.id.home_list)).getAdapter().getItem(position);
    }

    @Test
    public void listsThePanelsCategoriesAndOpensOne() {
        TestSupport.useXtream(RuntimeEnvironment.getApplication());
        HomeActivity home = TestSupport.startHome();
        // Position 1 is "All channels", and News and Kids follow at 5 and 7.
        assertEquals("All channels", row(home, 1));
        assertEquals("News", row(home, 5));
        assertEquals("Kids", row(home, 7));
        assertEquals("1", LTVApp.liveCategories.get(5).getId());
        RealmResults<EPGChannel> all = RealmController.getInstance().realm.where(EPGChannel.class).findAll();
        // Twelve channels are stored, and index 4 is the first with category "Sports".
        assertEquals(12, all.size());
        assertEquals("Sports", all.get(4).getCategory_name());

        ListView list = home.findViewById(R.id.home_list);
        // Clicking row 6 must open LiveChannelMobileActivity and save 6 as the live category
        // position; no view is passed for the click.
        list.performItemClick(null, 6, 6);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(LiveChannelMobileActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(6, new PreferenceHelper(home).getLiveCategoryPos());
    }

    @Test
    public void m3uGroupsBecomeCategories() {
        TestSupport.useM3u(RuntimeEnvironment.getApplication());
        HomeActivity home = TestSupport.startHome();
        // In M3U mode group titles become categories and category ids. Index 8 is Kids One, with
        // stream id 109 and a URL ending in /live/tester/secret/109.ts.
        assertEquals("Sports", row(home, 6));
        EPGChannel channel = RealmController.getInstance().realm.where(EPGChannel.class).findAll().get(8);
        assertEquals("Kids One", channel.getName());
        assertEquals("109", channel.getStream_id());
        assertEquals("Kids", channel.getCategory_id());
        assertTrue(channel.getUrl().endsWith("/live/tester/secret/109.ts"));
    }

    @Test
    public void saysWhyNothingWasLoaded() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TextView status = home.findViewById(R.id.home_status);
        // With no playlist configured, the status must say so.
        assertEquals(home.getString(R.string.home_no_playlist), status.getText().toString());

        PreferenceHelper settings = new PreferenceHelper(home);
        TestSupport.useXtream(home);
        // A wrong password must produce the refused status, and an unreachable server the
        // unreachable one. loadPlaylist is called directly after each settings change.
        settings.setPassword("wrong");
        home.loadPlaylist();
        TestSupport.waitFor(() -> status.getText().toString().equals(home.getString(R.string.home_refused)));

        settings.setServerUrl("http://localhost:1");
        home.loadPlaylist();
        TestSupport.waitFor(() -> status.getText().toString().equals(home.getString(R.string.home_unreachable)));
        // After both failures liveCategories holds only its first five entries.
        assertEquals(5, LTVApp.liveCategories.size());
    }
}
