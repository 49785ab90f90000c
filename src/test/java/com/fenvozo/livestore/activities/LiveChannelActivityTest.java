/*
 * Drives LiveChannelActivity in a television configuration along the paths a remote control uses.
 * These cover opening a category from home, playing, the channel grid, fullscreen, typed numbers,
 * favourites, PIN locks, search, catch-up and the programme guide. Each test loads panel data
 * through TestSupport, so News holds channels 101 to 104 and All holds twelve channels ending at
 * 112. Keys go through the window's view root, so focus search and the activity's key handling
 * both run. Playback is judged by the file name at the end of the player's current media URI.
 */
package com.fenvozo.livestore.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvozo.livestore.apps.LTVApp;
import com.fenvozo.livestore.models.EPGChannel;
import com.platinumSZ.livestore.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.time.Duration;
import java.util.Arrays;

import helper.PreferenceHelper;
import helper.RealmController;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class LiveChannelActivityTest {

    // Home lists 0 favourites, 1 all, 2 recent, 3 locked, 4 locked categories, then groups, then News...
    private static final int ALL = 1, RECENT = 2, LOCKED = 3, NEWS = 5;

    /**
     * Reads the same application preferences that the activities write.
     */
    private PreferenceHelper settings;

    @Before
    public void setUp() {
        TestSupport.reset();
        TestSupport.useXtream(RuntimeEnvironment.getApplication());
        settings = new PreferenceHelper(RuntimeEnvironment.getApplication());
        // Also puts UiModeManager into television mode, to match the class's television qualifier.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(UiModeManager.class)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
    }

    /**
     * Starts home and opens the live screen from the given home list position.
     */
    private static LiveChannelActivity open(int position) {
        return TestSupport.open(TestSupport.startHome(), position, LiveChannelActivity.class);
    }

    /**
     * The guide button must start LiveChannelActivity, and its intent is replayed to build the
     * activity.
     */
    private static LiveChannelActivity openGuide() {
        HomeActivity home = TestSupport.startHome();
        home.findViewById(R.id.home_guide).performClick();
        return Robolectric.buildActivity(LiveChannelActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses each key through the window's input path, as a remote control does. */
    private static void key(Activity a, int... codes) {
        ViewRootImpl root = a.getWindow().getDecorView().getViewRootImpl();
        ((ShadowViewRootImpl) Shadow.extract(root)).callWindowFocusChanged(true);
        // Each key is sent as a down and an up event, then the looper is idled, so work posted by
        // one key has run before the next.
        for (int code : codes) {
            root.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            root.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
            idle();
        }
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /**
     * Types a PIN into the lock dialog found by tag and presses OK. If no lock dialog is showing,
     * the cast succeeds on null and requireView throws.
     */
    private static void pin(LiveChannelActivity a, String pin) {
        DialogFragment dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("fragment_channel_lock");
        ((EditText) dialog.requireView().findViewById(R.id.et_pin)).setText(pin);
        dialog.requireView().findViewById(R.id.btn_pin_ok).performClick();
        idle();
    }

    /**
     * Returns the last path segment, so ".../live/tester/secret/101.ts" gives "101.ts".
     */
    private static String playing(LiveChannelActivity a) {
        String uri = a.player.getCurrentMediaItem().localConfiguration.uri.toString();
        return uri.substring(uri.lastIndexOf('/') + 1);
    }

    private static EPGChannel channel(LiveChannelActivity a, int i) {
        return (EPGChannel) a.channels.get(i);
    }

    /**
     * A negative row reads column children directly from the container, as for the single
     * time-header row. Otherwise it reads from the given child row.
     */
    private static String cell(LiveChannelActivity a, int id, int row, int column) {
        ViewGroup rows = a.findViewById(id);
        return ((TextView) ((ViewGroup) (row < 0 ? rows : rows.getChildAt(row))).getChildAt(column)).getText().toString();
    }

    @Test
    public void opensCategoryPlaysChannelShowsGuideAndReopensOnSavedChannel() {
        LiveChannelActivity a = open(NEWS);
        // News lists four channels, and its first, 101, plays at once.
        assertEquals(4, a.channelGrid.getAdapter().getItemCount());
        assertEquals(TestSupport.panelUrl() + "/live/tester/secret/101.ts", a.player.getCurrentMediaItem().localConfiguration.uri.toString());
        assertEquals("1 News One", a.channelNameText.getText().toString());
        assertNotNull(a.channelImage.getDrawable());
        TestSupport.waitFor(() -> a.currentProgramText.getText().toString().startsWith("News One "));
        assertTrue(a.nextProgramText.getText().toString().startsWith("News One "));

        // A second instance from the same intent shows that stop releases the player and a restart
        // plays the same channel again.
        ActivityController<LiveChannelActivity> c = Robolectric.buildActivity(LiveChannelActivity.class, a.getIntent()).setup();
        c.pause().stop();
        assertNull(c.get().player);
        c.restart().start().resume();
        assertEquals("101.ts", playing(c.get()));

        // Down then centre plays row 2, and back leaves. Reopening News then plays 102, so the
        // last channel is remembered for the category.
        key(a, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_BACK);
        assertTrue(a.isFinishing());
        assertEquals(NEWS, settings.getLiveCategoryPos());
        assertEquals("102.ts", playing(open(NEWS)));
    }

    @Test
    public void customGroupListsItsChannelsByName() {
        // Position 5 now opens the saved group "Mine", whose two names resolve to channels; the
        // first, Kids Two, plays as 110.
        settings.saveChannels("Mine", Arrays.asList("Kids Two", "News One"));
        LiveChannelActivity a = open(NEWS);
        assertEquals(2, a.channels.size());
        assertEquals("110.ts", playing(a));
    }

    @Test
    public void m3uPlaysTheChannelUrlAndHasNoGuide() {
        TestSupport.useM3u(RuntimeEnvironment.getApplication());
        // With M3U and no server URL, catch-up only shows the no-guide toast and starts nothing.
        settings.setServerUrl("");
        LiveChannelActivity a = open(NEWS);
        assertEquals(TestSupport.panelUrl() + "/live/tester/secret/101.ts", a.player.getCurrentMediaItem().localConfiguration.uri.toString());
        click(a, R.id.btn_catch_up);
        assertEquals(a.words.getNo_epg_avaliable(), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void dpadPlaysRowsTogglesFullscreenWrapsChannelsAndStepsBack() {
        LiveChannelActivity a = open(NEWS);
        // In the grid, down and centre play the next row without fullscreen. Centre on the playing
        // row then switches to fullscreen.
        key(a, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("102.ts", playing(a));
        assertFalse(a.isFullscreen);
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(a.isFullscreen);
        // In fullscreen, right and left step through channels and wrap. Three rights from 102 pass
        // 103 and 104 to reach 101, left from 101 wraps to 104, and channel-down moves 104 to 103.
        key(a, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("101.ts", playing(a));
        key(a, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("104.ts", playing(a));
        key(a, KeyEvent.KEYCODE_CHANNEL_DOWN);
        assertEquals("103.ts", playing(a));

        // Down shows the button bar, and six rights leave focus on the lock button. One up hides
        // the bar, and another hides the controls.
        key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(View.VISIBLE, a.buttonsLayout.getVisibility());
        key(a, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT,
                KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(a.lockImageButton.hasFocus());
        key(a, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(View.GONE, a.buttonsLayout.getVisibility());
        key(a, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(View.GONE, a.controlLayout.getVisibility());
        key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(View.VISIBLE, a.controlLayout.getVisibility());
        // The controls hide themselves after a timeout shorter than the 11 seconds idled here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(View.GONE, a.controlLayout.getVisibility());

        // Back first leaves fullscreen for the grid; only a second back finishes.
        key(a, KeyEvent.KEYCODE_BACK);
        assertFalse(a.isFullscreen);
        assertEquals(View.VISIBLE, a.channelGrid.getVisibility());
        key(a, KeyEvent.KEYCODE_BACK);
        assertTrue(a.isFinishing());
    }

    @Test
    public void typedNumberSwitchesAfterTheDelayUpToTheLastChannel() {
        LiveChannelActivity a = open(ALL);
        // Digits collect in numText and switch channels only after a delay shorter than three
        // seconds; "12" plays 112.
        key(a, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2);
        assertEquals("12", a.numText.getText().toString());
        assertEquals("101.ts", playing(a));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("112.ts", playing(a));
        assertEquals("", a.numText.getText().toString());

        // "13" is past the twelve channels: numText must be empty straight away and 112 must still
        // play after the delay.
        key(a, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_3);
        assertEquals("", a.numText.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("112.ts", playing(a));
    }

    @Test
    public void favouriteAndLockAreStoredAndUnlockAsksForThePin() {
        LiveChannelActivity a = open(NEWS);
        // Both the favourite button and the yellow key toggle the selected channel, with matching
        // toasts and button text. Down first moves the selection to channel index 1.
        click(a, R.id.btn_fav);
        assertEquals(a.words.getChannel_added_to_fav(), ShadowToast.getTextOfLatestToast());
        assertTrue(channel(a, 0).is_favorite());
        assertEquals(a.words.getRemove_favorites(), a.favButton.getText().toString());
        key(a, KeyEvent.KEYCODE_PROG_YELLOW);
        assertEquals(a.words.getChannel_removed_from_fav(), ShadowToast.getTextOfLatestToast());
        assertFalse(channel(a, 0).is_favorite());
        key(a, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_PROG_YELLOW);
        assertTrue(channel(a, 1).is_favorite());
        assertEquals(a.words.getRemove_favorites(), a.favButton.getText().toString());

        // Locking needs no PIN. Unlocking opens the lock dialog: an empty or wrong PIN only shows
        // a toast, while 0000 unlocks, restores the open-lock icon and closes the dialog.
        click(a, R.id.image_lock);
        assertEquals(a.words.getChannel_locked(), ShadowToast.getTextOfLatestToast());
        assertTrue(channel(a, 0).is_locked());
        assertEquals(R.drawable.ic_locked, shadowOf(a.lockImageButton.getDrawable()).getCreatedFromResId());
        click(a, R.id.image_lock);
        pin(a, "");
        assertEquals(a.words.getPut_pin_code(), ShadowToast.getTextOfLatestToast());
        pin(a, "1234");
        assertEquals(a.words.getPin_incorrect(), ShadowToast.getTextOfLatestToast());
        assertTrue(channel(a, 0).is_locked());
        pin(a, "0000");
        assertFalse(channel(a, 0).is_locked());
        assertEquals(R.drawable.ic_lock, shadowOf(a.lockImageButton.getDrawable()).getCreatedFromResId());
        assertNull(a.getSupportFragmentManager().findFragmentByTag("fragment_channel_lock"));
    }

    @Test
    public void lockedChannelPlaysOnlyAfterTheRightPinFromRowSwitchAndSearch() {
        HomeActivity home = TestSupport.startHome();
        // News Two is locked before the screen opens. Selecting it keeps 101 playing until PIN
        // 0000 is entered.
        RealmController.getInstance().setLocked("News Two", true, null);
        LiveChannelActivity a = TestSupport.open(home, NEWS, LiveChannelActivity.class);
        key(a, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("101.ts", playing(a));
        pin(a, "0000");
        assertEquals("102.ts", playing(a));
        assertEquals("2 News Two", a.channelNameText.getText().toString());

        // Centre goes fullscreen. Left moves to 101 and right returns to the locked 102, which
        // again waits for the PIN.
        key(a, KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("101.ts", playing(a));
        pin(a, "0000");
        assertEquals("102.ts", playing(a));

        // Left returns to 101 and blue opens the search dialog. Picking "two" there also waits for
        // the PIN.
        key(a, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_PROG_BLUE);
        DialogFragment search = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("fragment_search");
        ((EditText) search.requireView().findViewById(R.id.et_search_channel)).setText("two");
        RecyclerView list = search.requireView().findViewById(R.id.recycler_search);
        idle();
        list.getChildAt(0).performClick();
        idle();
        assertEquals("101.ts", playing(a));
        pin(a, "0000");
        assertEquals("102.ts", playing(a));
    }

    @Test
    public void lockedCategoriesAskInAllChannelsAndTheLockedListPlaysWithoutPin() {
        // With category "2" locked and saved channel position 3, the test expects 104 to play
        // after centre and right, with the lock dialog shown.
        settings.setLockedCategories("2");
        settings.setLiveChannelPos(3);
        LiveChannelActivity a = open(ALL);
        key(a, KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("104.ts", playing(a));
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("fragment_channel_lock"));

        HomeActivity home = TestSupport.startHome();
        RealmController.getInstance().setLocked("News Two", true, null);
        idle();
        // The locked list at position 3 plays the locked News Two without asking for a PIN.
        assertEquals("102.ts", playing(TestSupport.open(home, LOCKED, LiveChannelActivity.class)));

        // With category "1" locked and saved position 0, All opens with no player until PIN 0000
        // starts 101.
        settings.setLockedCategories("1");
        settings.setLiveChannelPos(0);
        LiveChannelActivity all = TestSupport.open(home, ALL, LiveChannelActivity.class);
        assertNull(all.player);
        pin(all, "0000");
        assertEquals("101.ts", playing(all));
    }

    @Test
    public void searchFieldFiltersAndSearchDialogPickPlays() {
        LiveChannelActivity a = open(NEWS);
        // The search field filters the grid immediately, and clearing it brings back all four.
        a.searchEdit.setText("four");
        assertEquals(1, a.channelGrid.getAdapter().getItemCount());
        a.searchEdit.setText("");
        assertEquals(4, a.channelGrid.getAdapter().getItemCount());

        click(a, R.id.image_search);
        DialogFragment search = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("fragment_search");
        ((EditText) search.requireView().findViewById(R.id.et_search_channel)).setText("three");
        RecyclerView list = search.requireView().findViewById(R.id.recycler_search);
        assertEquals(1, list.getAdapter().getItemCount());
        idle();
        list.getChildAt(0).performClick();
        idle();
        assertEquals("103.ts", playing(a));
        // Picking a result plays it and removes the dialog.
        assertTrue(search.isRemoving() || !search.isAdded());
    }

    @Test
    public void catchUpAndSearchScreensOpenAndPlayAgainOnReturn() {
        LiveChannelActivity a = open(NEWS);
        // Catch-up releases the player, stores the channel name in LTVApp and starts
        // CatchUpActivity. A cancelled result plays 101 again.
        click(a, R.id.btn_catch_up);
        assertNull(a.player);
        assertEquals("News One", LTVApp.catchUpChannelName);
        Intent catchUp = shadowOf(a).getNextStartedActivity();
        CatchUpActivity c = Robolectric.buildActivity(CatchUpActivity.class, catchUp).setup().get();
        // Waiting for more than one item gives the guide data time to arrive.
        TestSupport.waitFor(() -> c.epgAdapter.getItemCount() > 1);
        assertTrue(utils.Utils.formatText(c.epgAdapter.list.get(0).getTitle()).startsWith("News One "));
        shadowOf(a).receiveResult(catchUp, Activity.RESULT_CANCELED, null);
        assertEquals("101.ts", playing(a));

        // Coming back from the search screen with a locked channel leaves the player released
        // until the PIN is entered.
        RealmController.getInstance().setLocked("News Three", true, null);
        click(a, R.id.btn_search);
        Intent searchIntent = shadowOf(a).getNextStartedActivity();
        SearchActivity s = Robolectric.buildActivity(SearchActivity.class, searchIntent).setup().get();
        ((EditText) s.findViewById(R.id.et_search_all)).setText("news three");
        idle();
        s.recyclerView.getChildAt(0).performClick();
        assertTrue(s.isFinishing());
        shadowOf(a).receiveResult(searchIntent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        idle();
        assertNull(a.player);
        pin(a, "0000");
        assertEquals("103.ts", playing(a));
        assertEquals("3 News Three", a.channelNameText.getText().toString());
    }

    @Test
    public void subtitleAndAudioButtonsToastWithoutTracks() {
        LiveChannelActivity a = open(NEWS);
        // Without tracks, the subtitle and audio buttons only show a toast.
        click(a, R.id.image_subtitle);
        assertEquals(a.words.getNo_subtitle(), ShadowToast.getTextOfLatestToast());
        click(a, R.id.image_audio);
        assertEquals(a.words.getNo_audio(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void guideFillsRowsShiftsTimePlaysGoesFullscreenAndLeaves() {
        // The guide opens with no player, the preview as the player view's parent, and one row per
        // channel, twelve here.
        LiveChannelActivity a = openGuide();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ly_epg_guide).getVisibility());
        assertNull(a.player);
        assertEquals(R.id.epg_preview, ((View) a.playerView.getParent()).getId());
        assertEquals(12, ((ViewGroup) a.findViewById(R.id.ly_epg_rows)).getChildCount());
        TestSupport.waitFor(() -> cell(a, R.id.ly_epg_rows, 11, 1).startsWith("Kids Four "));
        assertTrue(cell(a, R.id.ly_epg_rows, 0, 1).startsWith("News One "));

        // Saves the time header's column 2. After six rights epgCol is 5, and that saved text has
        // moved to column 1.
        String secondSlot = cell(a, R.id.epg_time_row, -1, 2);
        key(a, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT,
                KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(5, a.epgCol);
        assertEquals(secondSlot, cell(a, R.id.epg_time_row, -1, 1));

        // Centre plays the selected row in the preview. A second centre moves the player view into
        // the guide layout, and escape or back returns it to the preview without finishing.
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("101.ts", playing(a));
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(R.id.ly_epg_guide, ((View) a.playerView.getParent()).getId());
        key(a, KeyEvent.KEYCODE_ESCAPE);
        assertEquals(R.id.epg_preview, ((View) a.playerView.getParent()).getId());
        key(a, KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_BACK);
        assertEquals(R.id.epg_preview, ((View) a.playerView.getParent()).getId());
        assertFalse(a.isFinishing());

        // Up from the top row sets epgNav to 0, after which back finishes.
        key(a, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(0, a.epgNav);
        key(a, KeyEvent.KEYCODE_BACK);
        assertTrue(a.isFinishing());
    }

    @Test
    public void guideFillsRowsTwentyOneToTwentyFiveOfALongList() {
        HomeActivity home = TestSupport.startHome();
        // Thirteen channels are added first, so the list reaches 25 rows and the last, Kids Four,
        // must be filled at row index 24.
        TestSupport.addUnknownChannelsFirst(13);
        home.findViewById(R.id.home_guide).performClick();
        LiveChannelActivity a = Robolectric.buildActivity(LiveChannelActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        TestSupport.waitFor(() -> cell(a, R.id.ly_epg_rows, 24, 1).startsWith("Kids Four "));
    }

    @Test
    public void guideTimeShiftStaysBetweenNowAndADayAheadAndRowsStopAtTheLast() {
        LiveChannelActivity a = openGuide();
        // Left at offset 0 stays at 0, and sixty rights stop at 48. Fifteen downs stop at the last
        // row, 11.
        key(a, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(0, a.epgTimeOffset);
        for (int i = 0; i < 60; i++) key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(48, a.epgTimeOffset);
        for (int i = 0; i < 15; i++) key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(11, a.epgSel);
        // Escape outside fullscreen finishes the guide.
        key(a, KeyEvent.KEYCODE_ESCAPE);
        assertTrue(a.isFinishing());
    }

    @Test
    public void homeMoviesAndSeriesSendIsChangedBackToHome() {
        HomeActivity home = TestSupport.startHome();
        // Adding News Two to recents gives the recent list a channel. Home from there must keep
        // the recent position saved.
        RealmController.getInstance().addToRecent("News Two", true, null);
        idle();
        click(TestSupport.open(home, RECENT, LiveChannelActivity.class), R.id.txt_home);
        assertEquals(RECENT, settings.getLiveCategoryPos());
        int[] ids = {R.id.txt_home, R.id.txt_movie, R.id.txt_series};
        String[] sent = {"home", "movie", "series"};
        // Home, movie and series each finish with RESULT_OK and an "is_changed" extra of "home",
        // "movie" or "series".
        for (int i = 0; i < ids.length; i++) {
            LiveChannelActivity a = TestSupport.open(home, NEWS, LiveChannelActivity.class);
            click(a, ids[i]);
            assertTrue(a.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
            assertEquals(sent[i], shadowOf(a).getResultIntent().getStringExtra("is_changed"));
        }
    }
}
