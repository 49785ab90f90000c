/*
 * Robolectric tests that open LiveChannelMobileActivity from HomeActivity and check the stream URL
 * it plays, fullscreen and control buttons, the volume and brightness sliders, favourite and lock
 * with a PIN dialog, search and catch-up hand-offs, the phone guide and the menu results. Before
 * each test the fixture is reset, switched to the Xtream source and given a started home screen,
 * and open then launches the activity for a home position through TestSupport. Most helpers end by
 * running the main looper for 50 ms, so that posted work from the action finishes before the next
 * assertion. The expected URLs come from live, and locked channels are opened through pin, which
 * fills in the lock dialog.
 */
package com.fenvozo.livestore.activities.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.fenvozo.livestore.activities.CatchUpActivity;
import com.fenvozo.livestore.activities.HomeActivity;
import com.fenvozo.livestore.activities.SearchActivity;
import com.fenvozo.livestore.apps.LTVApp;
import com.fenvozo.livestore.models.CatchUpEpg;
import com.fenvozo.livestore.models.EPGChannel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.platinumSZ.livestore.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import dialogs.SearchDialogFragment;
import helper.PreferenceHelper;
import helper.RealmController;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class LiveChannelMobileActivityTest {
    private Context app;
    private PreferenceHelper prefs;
    /**
     * Every open call reuses this home, so a test that changes the source has to start a new one.
     */
    private HomeActivity home;

    @Before
    public void setUp() {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        TestSupport.useXtream(app);
        prefs = new PreferenceHelper(app);
        home = TestSupport.startHome();
    }

    private LiveChannelMobileActivity open(int position) {
        return TestSupport.open(home, position, LiveChannelMobileActivity.class);
    }

    private static void idle() {
        // idleFor runs tasks that are due within 50 ms as well as those due now, so short delayed
        // posts also take effect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private static void row(LiveChannelMobileActivity a, int position) {
        // The row must already be bound in the RecyclerView, or the lookup returns null.
        a.channelRecycler.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private static String playing(LiveChannelMobileActivity a) {
        // The activity must have a player with a current item; this fails after the player has
        // been released.
        return a.player.getCurrentMediaItem().localConfiguration.uri.toString();
    }

    private static String live(String streamId) {
        // For example, live("103") gives the panel URL followed by /live/tester/secret/103.ts.
        return TestSupport.panelUrl() + "/live/tester/secret/" + streamId + ".ts";
    }

    private static void pin(LiveChannelMobileActivity a, String code) {
        // The looper runs first so that a dialog shown by the last action is committed and can be
        // found by its tag.
        idle();
        DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("fragment_channel_lock");
        ((EditText) d.requireView().findViewById(R.id.et_pin)).setText(code);
        d.requireView().findViewById(R.id.btn_pin_ok).performClick();
        idle();
    }

    private static EPGChannel channel(String name) {
        // Returns the first channel whose name matches, looked up with an empty second argument.
        return (EPGChannel) RealmController.getInstance().getChannelsByNames(Arrays.asList(name), "").get(0);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void opensCategoryOrGroupAndPlaysSavedChannelWithNowNext() {
        // Saved position 2 selects the third channel, stream 103, and the name label is that
        // position plus one followed by the channel name.
        prefs.setLiveChannelPos(2);
        LiveChannelMobileActivity a = open(5);
        assertEquals(4, a.channelAdapter.getItemCount());
        assertEquals(live("103"), playing(a));
        assertEquals("3 News Three", a.channelNameText.getText().toString());
        assertNotNull(a.channelImage.getDrawable());
        TestSupport.waitFor(() -> a.currentProgramText.getText().toString().startsWith("News Three "));
        assertTrue(a.nextProgramText.getText().toString().startsWith("News Three "));
        // A second activity built from the same intent gives up its player on stop and plays the
        // same channel again after restart.
        ActivityController<LiveChannelMobileActivity> c = Robolectric.buildActivity(LiveChannelMobileActivity.class, a.getIntent()).setup();
        c.pause().stop();
        assertNull(c.get().player);
        c.restart().start().resume();
        assertEquals(live("103"), playing(c.get()));

        // After a saved group is added and home refreshes its categories, the same position opens
        // a two-channel list that plays Kids Two, stream 110.
        prefs.saveChannels("Mine", Arrays.asList("Kids Two", "News One"));
        home.refreshCategories();
        LiveChannelMobileActivity g = open(5);
        assertEquals(2, g.channelAdapter.getItemCount());
        assertEquals(live("110"), playing(g));
    }

    @Test
    public void rowTapPlaysAndPlayingRowOrVideoGoesFullscreenUntilBack() {
        LiveChannelMobileActivity a = open(5);
        // Tapping a row that is not playing only switches channel. Tapping the playing row again
        // enters fullscreen, which hides the list and moves the vertical guide to 0.
        row(a, 1);
        assertEquals(live("102"), playing(a));
        assertFalse(a.fullscreen);
        row(a, 1);
        assertTrue(a.fullscreen);
        assertEquals(View.GONE, a.channelRecycler.getVisibility());
        assertEquals(View.VISIBLE, a.controlsLayout.getVisibility());
        assertEquals(0f, ((ConstraintLayout.LayoutParams) a.findViewById(R.id.vertical_line2).getLayoutParams()).guidePercent, 0f);
        // The fullscreen controls are expected to hide by themselves within eleven seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(View.GONE, a.controlsLayout.getVisibility());
        click(a, R.id.btn_back);
        assertFalse(a.fullscreen);
        assertEquals(View.VISIBLE, a.channelRecycler.getVisibility());
        // Tapping the video surface also enters fullscreen and shows the controls again.
        a.playerView.getVideoSurfaceView().performClick();
        assertTrue(a.fullscreen);
        assertEquals(View.VISIBLE, a.controlsLayout.getVisibility());
    }

    @Test
    public void nextPreviousWrapAroundPlayPausesAndResolutionToggles() {
        LiveChannelMobileActivity a = open(5);
        // Previous from the first channel wraps to the last, stream 104, and next from the last
        // wraps back to 101.
        click(a, R.id.btn_previous);
        assertEquals(live("104"), playing(a));
        click(a, R.id.btn_next);
        assertEquals(live("101"), playing(a));
        click(a, R.id.btn_next);
        assertEquals(live("102"), playing(a));

        click(a, R.id.btn_play);
        assertFalse(a.player.getPlayWhenReady());
        assertEquals(R.drawable.ic_play, shadowOf(a.playButton.getDrawable()).getCreatedFromResId());
        click(a, R.id.btn_play);
        assertTrue(a.player.getPlayWhenReady());
        assertEquals(R.drawable.ic_pause, shadowOf(a.playButton.getDrawable()).getCreatedFromResId());

        // The resolution button switches the resize mode between 3 and 0, which are fill and fit
        // in ExoPlayer's AspectRatioFrameLayout; it starts at 3, so the first press gives 0.
        click(a, R.id.btn_resolution);
        assertEquals(0, a.playerView.getResizeMode());
        click(a, R.id.btn_resolution);
        assertEquals(3, a.playerView.getResizeMode());
    }

    @Test
    public void volumeSliderFollowsAndSetsMusicVolumeInProportion() {
        AudioManager audio = app.getSystemService(AudioManager.class);
        shadowOf(audio).setStreamMaxVolume(15);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        LiveChannelMobileActivity a = open(5);
        // The slider shows volume as a percentage rounded down: 7 × 100 / 15 = 46.67, which gives
        // 46.
        assertEquals(46, a.volumeSeekBar.getProgress());
        // Moving the slider back sets volume in the same proportion: 80 × 15 / 100 = 12.
        a.onProgressChanged(a.volumeSeekBar, 80, true);
        assertEquals(12, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void brightnessSliderAsksPermissionOnceThenWritesSystemBrightness() throws Exception {
        AppOpsManager ops = app.getSystemService(AppOpsManager.class);
        // WRITE_SETTINGS is denied at first, so a brightness change should open the system screen
        // that asks for this permission.
        shadowOf(ops).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        LiveChannelMobileActivity a = open(5);
        a.onProgressChanged(a.brightnessSeekBar, 128, true);
        a.onProgressChanged(a.brightnessSeekBar, 100, true);
        // Two slider moves produce only one request, and the queue is empty after it is read.
        Intent asked = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, asked.getAction());
        assertEquals("package:" + app.getPackageName(), asked.getDataString());
        assertNull(shadowOf(a).getNextStartedActivity());

        shadowOf(ops).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Once the permission is allowed, the value is written as the system brightness, the mode
        // is set to manual and the window brightness becomes 128 / 255.
        a.onProgressChanged(a.brightnessSeekBar, 128, true);
        assertEquals(128, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertEquals(128 / 255f, a.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void favouriteAndLockAreStoredAndUnlockAsksPin() {
        LiveChannelMobileActivity a = open(5);
        int yellow = app.getColor(R.color.yellow);
        // The favourite state is stored in Realm, so it is checked there. Both the list button and
        // the fullscreen button show the state, yellow when set and white when not, and either one
        // toggles it.
        click(a, R.id.btn_fav);
        assertTrue(channel("News One").is_favorite());
        assertEquals(a.words.getRemove_favorites(), a.favoriteButton.getText().toString());
        assertEquals(new PorterDuffColorFilter(yellow, PorterDuff.Mode.SRC_ATOP), a.fullFavButton.getColorFilter());
        click(a, R.id.btn_full_fav);
        assertFalse(channel("News One").is_favorite());
        assertEquals(new PorterDuffColorFilter(app.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP), a.fullFavButton.getColorFilter());

        // Locking takes effect at once with a toast, but unlocking opens the PIN dialog.
        click(a, R.id.btn_lock);
        assertEquals(a.words.getChannel_locked(), toast());
        assertTrue(channel("News One").is_locked());
        assertEquals(R.drawable.ic_locked, shadowOf(a.lockButton.getDrawable()).getCreatedFromResId());
        click(a, R.id.btn_lock);
        // An empty PIN only asks for a code, and a wrong PIN keeps the channel locked. The
        // accepted PIN here is 0000.
        pin(a, "");
        assertEquals(a.words.getPut_pin_code(), toast());
        pin(a, "1234");
        assertEquals(a.words.getPin_incorrect(), toast());
        assertTrue(channel("News One").is_locked());
        pin(a, "0000");
        assertEquals(a.words.getChannel_unlocked(), toast());
        assertFalse(channel("News One").is_locked());
        assertEquals(R.drawable.ic_lock, shadowOf(a.lockButton.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void lockedChannelsPlayOnlyAfterPinFromRowStepAndSearch() {
        RealmController.getInstance().setLocked("News Two", true, null);
        RealmController.getInstance().setLocked("News Four", true, null);
        idle();
        LiveChannelMobileActivity a = open(5);
        // Stepping back onto locked News Four keeps News One playing until the PIN is entered.
        click(a, R.id.btn_previous);
        assertEquals(live("101"), playing(a));
        pin(a, "0000");
        assertEquals(live("104"), playing(a));

        // A tap on the locked row keeps the current stream; after the PIN, both the stream and
        // channelIndex change to the tapped row.
        row(a, 1);
        assertEquals(live("104"), playing(a));
        pin(a, "0000");
        assertEquals(live("102"), playing(a));
        assertEquals(1, a.channelIndex);

        click(a, R.id.btn_full_search);
        SearchDialogFragment search = (SearchDialogFragment) a.getSupportFragmentManager().findFragmentByTag("fragment_search");
        // A pick from the search dialog passes the same PIN check and moves channelIndex to the
        // picked channel's row.
        search.searchListener.onChannelPicked(channel("News Four"));
        idle();
        assertEquals(live("102"), playing(a));
        pin(a, "0000");
        assertEquals(live("104"), playing(a));
        assertEquals(3, a.channelIndex);

        click(a, R.id.btn_search);
        Intent started = shadowOf(a).getNextStartedActivity();
        // Opening the search screen releases the player, so it stays null after the result until
        // the PIN is entered.
        shadowOf(a).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("channel_name", "News Two"));
        idle();
        assertNull(a.player);
        pin(a, "0000");
        assertEquals(live("102"), playing(a));
        assertEquals("2 News Two", a.channelNameText.getText().toString());

        // With locked categories set to "1" and the saved position at 0, opening home position 1
        // holds playback until the PIN.
        prefs.setLockedCategories("1");
        prefs.setLiveChannelPos(0);
        LiveChannelMobileActivity all = open(1);
        assertNull(all.player);
        pin(all, "0000");
        assertEquals(live("101"), playing(all));
    }

    @Test
    public void searchFiltersPicksAndPlaysAgainOnReturn() {
        LiveChannelMobileActivity a = open(1);
        // Filtering by "Two" leaves News Two, Sports Two and Kids Two.
        a.searchEdit.setText("Two");
        assertEquals(3, a.channelAdapter.getItemCount());

        click(a, R.id.btn_full_search);
        SearchDialogFragment search = (SearchDialogFragment) a.getSupportFragmentManager().findFragmentByTag("fragment_search");
        // The dialog pick is not locked, so it plays at once without the filter or a PIN.
        search.searchListener.onChannelPicked(channel("Kids Two"));
        assertEquals(live("110"), playing(a));

        click(a, R.id.btn_search);
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());
        // Starting the search screen releases the player, and the returned channel name is then
        // played.
        assertNull(a.player);
        shadowOf(a).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("channel_name", "Sports Three"));
        assertEquals(live("107"), playing(a));

        click(a, R.id.btn_catch_up);
        started = shadowOf(a).getNextStartedActivity();
        assertEquals(CatchUpActivity.class.getName(), started.getComponent().getClassName());
        // Before catch-up opens, the current channel name is stored in a static field on LTVApp. A
        // cancelled result resumes the same channel.
        assertEquals("Sports Three", LTVApp.catchUpChannelName);
        shadowOf(a).receiveResult(started, Activity.RESULT_CANCELED, null);
        assertEquals(live("107"), playing(a));
    }

    @Test
    public void m3uPlaysOwnUrlAndCatchUpOnlyToasts() {
        // setUp already chose Xtream, so the fixture is reset again and home restarted for the M3U
        // source.
        TestSupport.reset();
        TestSupport.useM3u(app);
        home = TestSupport.startHome();
        LiveChannelMobileActivity a = open(1);
        assertEquals(live("101"), playing(a));
        click(a, R.id.btn_full_catch);
        // With M3U, the catch-up button only shows a toast and starts no activity.
        assertEquals(a.words.getNo_epg_avaliable(), toast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void subtitleAndAudioWithoutTracksToast() {
        LiveChannelMobileActivity a = open(5);
        // No tracks are loaded in the test, so each button only shows its toast.
        click(a, R.id.btn_subtitle);
        assertEquals(a.words.getNo_subtitle(), toast());
        click(a, R.id.btn_audio);
        assertEquals(a.words.getNo_audio(), toast());
    }

    @Test
    public void guideEntryOnPhoneOpensGuideAndKeysDriveIt() {
        home.findViewById(R.id.home_guide).performClick();
        LiveChannelMobileActivity a = Robolectric.buildActivity(LiveChannelMobileActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ViewGroup rows = a.findViewById(R.id.ly_epg_rows);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ly_epg_guide).getVisibility());
        // The guide opens with the player view in the preview area and no player until a channel
        // is chosen.
        assertSame(a.findViewById(R.id.epg_preview), a.playerView.getParent());
        assertNull(a.player);
        assertEquals(12, rows.getChildCount());
        TestSupport.waitFor(() -> ((TextView) ((ViewGroup) rows.getChildAt(0)).getChildAt(1)).getText().toString().startsWith("News One "));
        long now = System.currentTimeMillis() / 1000;
        // The first programme ended 90 minutes ago and the second started 60 seconds ago and runs
        // 29 more minutes, so only the second counts as now.
        a.fillRowByStream("101", new Gson().fromJson("[{title: 'Night Film', start_timestamp: " + (now - 7200) + ", stop_timestamp: " + (now - 5400)
                + "}, {title: 'Live Match', start_timestamp: " + (now - 60) + ", stop_timestamp: " + (now + 1740) + "}]", new TypeToken<List<CatchUpEpg>>() { }.getType()));
        assertEquals("Live Match", ((TextView) a.findViewById(R.id.txt_epg_now_prog)).getText().toString());

        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        assertEquals("News Two", ((TextView) a.findViewById(R.id.txt_epg_now_name)).getText().toString());
        // The first ENTER plays the highlighted channel. The second moves the player view from the
        // preview into the guide layout, and ESCAPE moves it back.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(live("102"), playing(a));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertSame(a.findViewById(R.id.ly_epg_guide), a.playerView.getParent());
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ESCAPE));
        assertSame(a.findViewById(R.id.epg_preview), a.playerView.getParent());
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // BACK from the enlarged view returns to the preview without finishing; ESCAPE at the
        // preview finishes the activity.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertSame(a.findViewById(R.id.epg_preview), a.playerView.getParent());
        assertFalse(a.isFinishing());
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ESCAPE));
        assertTrue(a.isFinishing());
    }

    @Test
    public void guideFillsRowsTwentyOneToTwentyFiveOfALongList() {
        // Thirteen channels placed first push the twelve known ones to rows 13 to 24, so the wait
        // succeeds only once the guide has filled the last row, index 24.
        TestSupport.addUnknownChannelsFirst(13);
        home.findViewById(R.id.home_guide).performClick();
        LiveChannelMobileActivity a = Robolectric.buildActivity(LiveChannelMobileActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ViewGroup rows = a.findViewById(R.id.ly_epg_rows);
        TestSupport.waitFor(() -> ((TextView) ((ViewGroup) rows.getChildAt(24)).getChildAt(1)).getText().toString().startsWith("Kids Four "));
    }

    @Test
    public void menuTextsReturnChangeAndBackSavesRecentPosition() {
        // News Two is added last, yet saved position 1 plays Kids One, stream 109, so the recent
        // list puts the newest entry first.
        RealmController.getInstance().addToRecent("Kids One", true, null);
        RealmController.getInstance().addToRecent("News Two", true, null);
        idle();
        prefs.setLiveChannelPos(1);
        LiveChannelMobileActivity r = open(2);
        assertEquals(live("109"), playing(r));
        idle();
        click(r, R.id.txt_back);
        assertTrue(r.isFinishing());
        // After back from this list, the saved position is expected to be 0.
        assertEquals(0, prefs.getLiveChannelPos());

        int[] ids = {R.id.txt_home, R.id.txt_movie, R.id.txt_series};
        String[] changed = {"home", "movie", "series"};
        for (int i = 0; i < ids.length; i++) {
            LiveChannelMobileActivity a = open(5);
            // Each menu text finishes the activity with RESULT_OK and an is_changed extra naming
            // its section.
            click(a, ids[i]);
            assertTrue(a.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
            assertEquals(changed[i], shadowOf(a).getResultIntent().getStringExtra("is_changed"));
        }
    }
}
