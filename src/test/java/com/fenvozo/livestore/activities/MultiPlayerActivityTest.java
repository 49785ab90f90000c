/*
 * Robolectric tests that drive MultiPlayerActivity with key events and clicks on a 1920x1080
 * configuration, then check the layout chooser, where each slot is placed, the state of each
 * slot's player and which slot holds the audio. Before each test the shared TestSupport fixture is
 * reset and switched to the Xtream source. The helpers build on each other: open starts the
 * activity and clicks a chooser tile, pick reads and clicks one row of the latest list dialog,
 * fill chains a slot click with a category pick and a channel pick, and geometry forces a layout
 * pass so slot positions can be compared as text.
 */
package com.fenvozo.livestore.activities;

import static android.os.Looper.getMainLooper;
import static android.view.KeyEvent.KEYCODE_BACK;
import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_LEFT;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static android.view.KeyEvent.KEYCODE_DPAD_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.platinumSZ.livestore.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp")
public class MultiPlayerActivityTest {

    /**
     * Only open sets this, so only tests that start through open can drive the lifecycle later, as
     * the pause and stop in the last test do.
     */
    private ActivityController<MultiPlayerActivity> controller;

    @Before
    public void setUp() {
        // The reset comes first so that the Xtream source is chosen on a clean fixture.
        TestSupport.reset();
        TestSupport.useXtream(RuntimeEnvironment.getApplication());
    }

    private MultiPlayerActivity open(int layout) {
        // Home is started before the activity is built, and its return value is not used here.
        TestSupport.startHome();
        controller = Robolectric.buildActivity(MultiPlayerActivity.class).setup();
        // The tile id is found by adding the layout number to chooser_0, so this expects the six
        // chooser ids to be consecutive; layout numbers 0 to 5 are used below.
        controller.get().findViewById(R.id.chooser_0 + layout).performClick();
        return controller.get();
    }

    private static void key(MultiPlayerActivity a, int code) {
        // Only a key-down event is sent; no matching key-up follows.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    /** Returns the rows of the open list dialog, then clicks row which. */
    private static List<String> pick(int which) {
        // A list dialog must already be showing, or there is nothing to read here.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter items = dialog.getListView().getAdapter();
        List<String> rows = new ArrayList<>();
        // The rows are copied before the click, because the click can lead to a new dialog, and
        // the next call then reads that one.
        for (int i = 0; i < items.getCount(); i++) rows.add(items.getItem(i).toString());
        dialog.getListView().performItemClick(null, which, which);
        // Running the main looper lets the click's posted work finish, such as showing the channel
        // list after a category is picked, before the caller goes on.
        shadowOf(getMainLooper()).idle();
        return rows;
    }

    /**
     * The click on an empty slot opens the category list, and each index counts from zero in its
     * list; fill(a, 1, 2, 0) picks the third category, Kids, and then its first channel, Kids One.
     */
    private static void fill(MultiPlayerActivity a, int slot, int category, int channel) {
        a.slotView(slot).performClick();
        pick(category);
        pick(channel);
    }

    /** Lays the screen out at 1920x1080 and gives each placed slot as "slot@x,y:wxh". */
    private static String geometry(MultiPlayerActivity a) {
        View content = a.findViewById(android.R.id.content);
        // EXACTLY specs fix the size at 1920x1080 whatever the emulated display gives, so the
        // expected strings stay stable.
        content.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 1920, 1080);
        int[] origin = new int[2], xy = new int[2];
        // Positions are taken relative to the content view's own screen origin, so any offset
        // above it, such as a status bar, cancels out.
        content.getLocationOnScreen(origin);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            View v = a.slotView(i);
            // Slots without a parent are not part of the current layout and are left out, so the
            // two-slot layout yields two entries.
            if (v.getParent() == null) continue;
            v.getLocationOnScreen(xy);
            s.append(' ').append(i).append('@').append(xy[0] - origin[0]).append(',').append(xy[1] - origin[1])
                    .append(':').append(v.getWidth()).append('x').append(v.getHeight());
        }
        // The trim drops the space added before the first entry.
        return s.toString().trim();
    }

    @Test
    public void chooserFromHomeMovesWithWrapPicksWithOkAndBackCloses() {
        HomeActivity home = TestSupport.startHome();
        home.findViewById(R.id.home_multi).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        MultiPlayerActivity a = Robolectric.buildActivity(MultiPlayerActivity.class, started).setup().get();
        StringBuilder seen = new StringBuilder();
        // Starting from tile 0 the recorded selection is 5, 0, 3, 4, 1, 2. LEFT wraps from 0 to 5
        // and RIGHT wraps back to 0. DOWN moves 0 to 3, so the tiles form two rows of three, and
        // UP moves 4 to 1.
        for (int code : new int[] {KEYCODE_DPAD_LEFT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT,
                KEYCODE_DPAD_UP, KEYCODE_DPAD_RIGHT}) {
            key(a, code);
            seen.append(a.chooserSel);
        }
        assertEquals("503412", seen.toString());
        // Only the selected tile, 2 at this point, is expected to show this colour.
        assertEquals(0xFF00E5FF, ((ColorDrawable) a.findViewById(R.id.chooser_2).getBackground()).getColor());
        key(a, KEYCODE_DPAD_CENTER);
        assertEquals(View.GONE, a.findViewById(R.id.ly_layout_chooser).getVisibility());
        // Confirming tile 2 gives one full-height slot on the left and two stacked halves on the
        // right.
        assertEquals("0@0,0:960x1080 1@960,0:960x540 2@960,540:960x540", geometry(a));

        // A second activity, built without the intent from home, still has its chooser open, and
        // BACK is expected to finish it.
        MultiPlayerActivity other = Robolectric.buildActivity(MultiPlayerActivity.class).setup().get();
        key(other, KEYCODE_BACK);
        assertTrue(other.isFinishing());
    }

    @Test
    public void eachTileGivesItsArrangementAndSlotCount() {
        MultiPlayerActivity a = open(0);
        String[] expected = {
                "0@0,0:960x540 1@0,540:960x540 2@960,540:960x540 3@960,0:960x540",
                "0@0,0:1920x540 1@0,540:960x540 2@960,540:960x540",
                "0@0,0:960x1080 1@960,0:960x540 2@960,540:960x540",
                "0@0,0:960x540 1@960,0:960x540 2@0,540:1920x540",
                "0@0,0:960x1080 1@960,0:960x1080",
                "0@0,0:1280x1080 1@1280,0:640x540 2@1280,540:640x540"};
        // Each count matches the number of entries in the geometry string above it; only tile 4
        // has two slots.
        int[] counts = {4, 3, 3, 3, 2, 3};
        for (int i = 0; i < 6; i++) {
            // All six tiles are clicked on the same activity, so each click must place the slots
            // again over the previous arrangement.
            a.findViewById(R.id.chooser_0 + i).performClick();
            assertEquals(counts[i], a.slotCount);
            assertEquals(expected[i], geometry(a));
        }
    }

    @Test
    public void emptySlotPicksCategoryThenChannelAndFirstStartedSlotTakesTheAudio() {
        MultiPlayerActivity a = open(4);
        // Slot 0 has focus and is empty, so OK opens the category list.
        key(a, KEYCODE_DPAD_CENTER);
        assertEquals(Arrays.asList("News", "Sports", "Kids"), pick(1));
        assertEquals(Arrays.asList("Sports One", "Sports Two", "Sports Three", "Sports Four"), pick(1));
        // The expected URL is the panel URL, then two fixed path segments and the stream id with a
        // .ts suffix; Sports Two maps to stream 106.
        assertEquals(TestSupport.panelUrl() + "/live/tester/secret/106.ts", a.ep0.getCurrentMediaItem().localConfiguration.uri.toString());
        assertSame(a.ep0, a.pv0.getPlayer());
        assertTrue(a.ep0.getPlayWhenReady());
        assertEquals("Sports Two", a.tv0.getText().toString());
        assertEquals(Gravity.LEFT | Gravity.TOP, a.tv0.getGravity());
        // The first slot that starts playing gets full volume and shows the audio icon, and the
        // label numbers slots from 1.
        assertEquals(1f, a.ep0.getVolume(), 0f);
        assertEquals(View.VISIBLE, a.ai0.getVisibility());
        assertEquals("Audio: Slot 1", a.tvAudioSlot.getText().toString());

        // Filling slot 1 moves the audio there and mutes slot 0. Of the two slots, only the one
        // just filled carries a foreground drawable.
        fill(a, 1, 2, 0);
        assertEquals("Kids One", a.tv1.getText().toString());
        assertEquals(1f, a.ep1.getVolume(), 0f);
        assertEquals(0f, a.ep0.getVolume(), 0f);
        assertEquals("Audio: Slot 2", a.tvAudioSlot.getText().toString());
        assertNull(a.ls0.getForeground());
        assertNotNull(a.ls1.getForeground());
    }

    @Test
    public void filledSlotOptionsFullscreenWithGuideChangeChannelAndClear() {
        MultiPlayerActivity a = open(4);
        fill(a, 1, 0, 1);
        fill(a, 0, 0, 0);
        ExoPlayer first = a.ep0;
        // OK on a filled slot, here slot 0 after the last fill, opens the slot options instead of
        // the category list.
        key(a, KEYCODE_DPAD_CENTER);
        assertEquals(Arrays.asList("Fullscreen", "Change Channel", "Clear Slot"), pick(0));
        // The same player is moved from the slot view to the fullscreen view, and the other slot
        // is paused while fullscreen is open.
        assertSame(first, a.pvFull.getPlayer());
        assertNull(a.pv0.getPlayer());
        assertEquals(View.VISIBLE, a.lyFull.getVisibility());
        assertFalse(a.ep1.getPlayWhenReady());
        TestSupport.waitFor(() -> a.lyEpg.getVisibility() == View.VISIBLE);
        String[] shows = {"Morning Show", "Headlines", "World Report", "Evening News"};
        Calendar now = Calendar.getInstance();
        // The time is rounded down to the start of its half-hour in seconds; at 10:47:20 it
        // subtracts 17 × 60 + 20 seconds and gives 10:30:00.
        long current = now.getTimeInMillis() / 1000 - now.get(Calendar.MINUTE) % 30 * 60 - now.get(Calendar.SECOND);
        // The number of half-hours since the epoch, taken modulo 4, selects one of four show
        // names, which gives the title expected for the current half-hour.
        String title = "News One " + shows[(int) (current / 1800 % 4)];
        assertEquals(title, a.tvEpgTitle.getText().toString());
        assertEquals(title + " on News One", a.tvEpgDesc.getText().toString());
        // The guide overlay is expected to hide by itself within five seconds.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, a.lyEpg.getVisibility());

        // BACK leaves fullscreen, puts the player back in slot 0's view and resumes slot 1.
        key(a, KEYCODE_BACK);
        assertSame(first, a.pv0.getPlayer());
        assertTrue(a.ep1.getPlayWhenReady());
        key(a, KEYCODE_DPAD_CENTER);
        // The picks are Change Channel, then the Kids category, then its fourth channel; the
        // player that was playing before must end in STATE_IDLE.
        pick(1);
        pick(2);
        pick(3);
        assertEquals(Player.STATE_IDLE, first.getPlaybackState());
        assertEquals("Kids Four", a.tv0.getText().toString());

        key(a, KEYCODE_DPAD_CENTER);
        // The third option is Clear Slot. It drops the player, restores the centred prompt and
        // leaves audioSlot at 0 with slot 1 still muted.
        pick(2);
        assertNull(a.ep0);
        assertEquals("Press OK to pick a channel", a.tv0.getText().toString());
        assertEquals(Gravity.CENTER, a.tv0.getGravity());
        assertEquals(0, a.audioSlot);
        assertEquals(0f, a.ep1.getVolume(), 0f);
        assertEquals(View.GONE, a.ai1.getVisibility());
    }

    @Test
    public void dpadMovesFocusToTheNearestSlotInThatDirectionAndTheAudioWithIt() {
        // Layout 0 places slot 0 top-left, slot 1 bottom-left, slot 2 bottom-right and slot 3
        // top-right.
        MultiPlayerActivity a = open(0);
        fill(a, 0, 0, 0);
        fill(a, 3, 1, 0);
        // Called only for its layout pass, so the slots have screen positions before keys move
        // focus between them.
        geometry(a);
        StringBuilder path = new StringBuilder();
        // From slot 3, focus goes DOWN to 2, LEFT to 1 and UP to 0. The second UP finds no slot
        // above and stays on 0, which gives "2100".
        for (int code : new int[] {KEYCODE_DPAD_DOWN, KEYCODE_DPAD_LEFT, KEYCODE_DPAD_UP, KEYCODE_DPAD_UP}) {
            key(a, code);
            path.append(a.focusedSlot);
        }
        assertEquals("2100", path.toString());
        assertEquals("Audio: Slot 1", a.tvAudioSlot.getText().toString());
        assertEquals(View.VISIBLE, a.ai0.getVisibility());
        assertEquals(0f, a.ep3.getVolume(), 0f);

        // Moving focus to a filled slot also moves the audio there: slot 3 is unmuted, slot 0 is
        // muted and the icon follows.
        key(a, KEYCODE_DPAD_RIGHT);
        assertEquals(3, a.focusedSlot);
        assertEquals("Audio: Slot 4", a.tvAudioSlot.getText().toString());
        assertEquals(1f, a.ep3.getVolume(), 0f);
        assertEquals(0f, a.ep0.getVolume(), 0f);
        assertEquals(View.GONE, a.ai0.getVisibility());
        assertEquals(View.VISIBLE, a.ai3.getVisibility());
    }

    @Test
    public void leavingTheScreenReleasesEveryPlayer() {
        MultiPlayerActivity a = open(4);
        fill(a, 0, 0, 0);
        fill(a, 1, 1, 0);
        ExoPlayer left = a.ep0, right = a.ep1;
        key(a, KEYCODE_BACK);
        assertTrue(a.isFinishing());
        // The player fields are expected to be null after the stop, so the players are captured
        // first to check their final state.
        controller.pause().stop();
        assertEquals(Player.STATE_IDLE, left.getPlaybackState());
        assertEquals(Player.STATE_IDLE, right.getPlaybackState());
        assertNull(a.ep0);
        assertNull(a.ep1);
    }
}
