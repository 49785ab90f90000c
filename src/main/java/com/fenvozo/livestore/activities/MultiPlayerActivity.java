/*
 * Shows up to four live streams at once in a grid the user picks from six layout tiles, with each
 * slot driven by its own ExoPlayer, and lets remote D-pad keys or taps move a focus frame between
 * slots. An empty slot opens a category list and then a channel list, both built from locally
 * stored channels, and the chosen URL goes to startSlot, which builds and attaches a fresh player.
 * An occupied slot offers fullscreen, a channel change or clearing instead. Only one slot is heard
 * at a time: setAudioSlot mutes every player and turns one up, and focus moves carry the sound
 * with them. Fullscreen moves one player to a separate view, pauses the rest and fetches a
 * programme guide entry for an overlay. The per-slot fields are chosen by switches on the slot
 * number, where any value other than 1, 2 or 3 selects slot 0.
 */
package com.fenvozo.livestore.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import remote.ApiClient;

import com.fenvozo.livestore.models.CatchUpEpg;
import com.fenvozo.livestore.models.CatchUpEpgResponse;
import com.fenvozo.livestore.models.CategoryModel;
import com.fenvozo.livestore.models.EPGChannel;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManagerProvider;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.platinumSZ.livestore.R;

import androidx.fragment.app.FragmentActivity;

import helper.PreferenceHelper;
import helper.RealmController;
import helper.AppUtils;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import utils.PlayerUtils;

public class MultiPlayerActivity extends FragmentActivity implements View.OnClickListener {

    // ─── state for each slot ────────────────────────────────────────
    public ExoPlayer ep0, ep1, ep2, ep3;
    /**
     * Grid views for the slot players. A player is attached to at most one view at a time: its
     * slot view, or pvFull while it is fullscreen.
     */
    public StyledPlayerView pv0, pv1, pv2, pv3;
    /**
     * Slot containers that applyLayout moves between generated rows and columns, and that receive
     * the focus frame and clicks.
     */
    public ConstraintLayout ls0, ls1, ls2, ls3;
    /**
     * Slot labels. An empty slot shows a centred prompt, and after startSlot runs the label shows
     * the channel name at the top left.
     */
    public TextView tv0, tv1, tv2, tv3;

    // audio indicator icons for each slot
    public ImageView ai0, ai1, ai2, ai3;
    // "Audio: Slot X" indicator
    public TextView tvAudioSlot;
    /**
     * -1 means no slot has been given sound yet. releasePlayer resets it to -1 when it frees that
     * slot, so the next startSlot takes the sound.
     */
    public int audioSlot = -1;      // which slot currently has sound

    // fullscreen
    public StyledPlayerView pvFull;
    /**
     * Holds pvFull and is visible only while fullscreenSlot is not -1. A click on it leaves
     * fullscreen through onClick.
     */
    public FrameLayout lyFull;

    /**
     * Stream ids cut from each slot's URL in startSlot. enterFullscreen sends the id for its slot
     * in the guide request, and a null id skips the request.
     */
    public String streamId0, streamId1, streamId2, streamId3;

    /**
     * All stored EPGChannel rows, read once in onCreate. Both pickers scan these rows for
     * categories and channels.
     */
    public RealmResults channels;

    /**
     * Slot under the focus frame, from 0 to 3. D-pad keys and taps change it, and OK acts on it.
     */
    public int focusedSlot = 0;
    /**
     * Number of slots the chosen layout shows. navigateSlot only considers indexes below this
     * count, so slot 3 is reachable only in the four-slot layout.
     */
    public int slotCount;
    /**
     * Guide overlay shown over fullscreen playback. Every use checks it for null first.
     */
    public LinearLayout lyEpg;
    public TextView tvEpgTitle, tvEpgDesc;
    /**
     * Highlighted tile in the layout chooser, from 0 to 5. chooseLayout passes the same index on
     * to applyLayout.
     */
    public int chooserSel = 0;

    /**
     * Slot shown fullscreen, or -1 while the grid is shown. Key handling, clicks, onResume and the
     * guide callback all branch on it.
     */
    public int fullscreenSlot = -1;

    // child of a horizontal row: equal share of the width
    public static final LinearLayout.LayoutParams rowChild() {
        // A zero width with weight 1 gives each sibling an equal share of the row.
        return new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
    }

    // child of a vertical column: equal share of the height
    public static final LinearLayout.LayoutParams columnChild() {
        // Vertical counterpart of rowChild: a zero height with weight 1 makes siblings in a column
        // split the height equally.
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f);
    }

    /**
     * Removes a view from whatever ViewGroup holds it so it can be added elsewhere, and leaves a
     * view with no parent alone. Adding a view that still has a parent throws
     * IllegalStateException, which is why applyLayout detaches every slot first.
     */
    public static final void detach(View v) {
        ViewParent p = v.getParent();
        if (p instanceof ViewGroup) ((ViewGroup) p).removeView(v);
    }

    /**
     * Builds an empty row or column on this activity's context for applyLayout.
     */
    public final LinearLayout newLinearLayout(int orientation) {
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(orientation);
        return ll;
    }

    // child of a horizontal row: double share of the width
    public static final LinearLayout.LayoutParams wideRowChild() {
        // Weight 2 against a sibling of weight 1 gives this child two thirds of the row.
        return new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2f);
    }

    /**
     * Rebuilds the grid for a chooser tile index. All four slot containers are detached, then a
     * fresh tree of rows and columns is built from some of them and inserted into the root.
     * Containers not placed by the chosen case stay detached and off screen: slot 3 in every case
     * except 0, and slot 2 as well in case 4. slotCount is set to the number of slots placed.
     * Index 1 and any other unlisted value take the default case.
     */
    public final void applyLayout(int index) {
        ViewGroup grid = findViewById(R.id.ly_multi_root);

        // show all slots and take them out of their current parents
        ls0.setVisibility(View.VISIBLE);
        ls1.setVisibility(View.VISIBLE);
        ls2.setVisibility(View.VISIBLE);
        ls3.setVisibility(View.VISIBLE);

        detach(ls0);
        detach(ls1);
        detach(ls2);
        detach(ls3);

        LinearLayout root; // fresh root
        switch (index) {
            // Slot 3 sits at the top right here, so D-pad right from slot 0 reaches slot 3 and
            // D-pad down reaches slot 1.
            case 0: { // 2×2: slots 0 and 3 on top, slots 1 and 2 below
                root = newLinearLayout(LinearLayout.VERTICAL);
                LinearLayout top = newLinearLayout(LinearLayout.HORIZONTAL);
                top.addView(ls0, rowChild());
                top.addView(ls3, rowChild());
                root.addView(top, columnChild());
                LinearLayout bottom = newLinearLayout(LinearLayout.HORIZONTAL);
                bottom.addView(ls1, rowChild());
                bottom.addView(ls2, rowChild());
                root.addView(bottom, columnChild());
                slotCount = 4;
                break;
            }
            case 2: { // slot 0 left, slots 1 and 2 stacked on the right
                root = newLinearLayout(LinearLayout.HORIZONTAL);
                root.addView(ls0, rowChild());
                LinearLayout col = newLinearLayout(LinearLayout.VERTICAL);
                col.addView(ls1, columnChild());
                col.addView(ls2, columnChild());
                root.addView(col, rowChild());
                slotCount = 3;
                break;
            }
            case 3: { // slots 0 and 1 side by side on top, slot 2 below
                root = newLinearLayout(LinearLayout.VERTICAL);
                LinearLayout rowTop = newLinearLayout(LinearLayout.HORIZONTAL);
                rowTop.addView(ls0, rowChild());
                rowTop.addView(ls1, rowChild());
                root.addView(rowTop, columnChild());
                root.addView(ls2, columnChild());
                slotCount = 3;
                break;
            }
            case 4: { // two slots side by side
                root = newLinearLayout(LinearLayout.HORIZONTAL);
                root.addView(ls0, rowChild());
                root.addView(ls1, rowChild());
                slotCount = 2;
                break;
            }
            case 5: { // wide slot 0 left, slots 1 and 2 stacked on the right
                root = newLinearLayout(LinearLayout.HORIZONTAL);
                root.addView(ls0, wideRowChild());  // 2/3 width
                LinearLayout col = newLinearLayout(LinearLayout.VERTICAL);
                col.addView(ls1, columnChild());
                col.addView(ls2, columnChild());
                root.addView(col, rowChild());  // 1/3 width
                slotCount = 3;
                break;
            }
            default: { // slot 0 on top, slots 1 and 2 side by side below
                root = newLinearLayout(LinearLayout.VERTICAL);
                root.addView(ls0, columnChild());
                LinearLayout row = newLinearLayout(LinearLayout.HORIZONTAL);
                row.addView(ls1, rowChild());
                row.addView(ls2, rowChild());
                root.addView(row, columnChild());
                slotCount = 3;
                break;
            }
        }

        // expand layout to fill parent, add layout at index 0
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Index 0 puts the new tree first among the root's children, so the children the root
        // already holds keep drawing above the grid.
        grid.addView(root, 0, new ConstraintLayout.LayoutParams(lp));
    }

    /**
     * Hides the chooser, which also ends its key interception in dispatchKeyEvent. It then builds
     * the layout and puts the focus frame on slot 0; the audio is not moved here.
     */
    public final void chooseLayout(int layout) {
        findViewById(R.id.ly_layout_chooser).setVisibility(View.GONE);
        applyLayout(layout);
        focusedSlot = 0;
        highlightFocusedSlot(0);
    }

    /**
     * Moves one slot's player into pvFull. Asking for the slot that is already fullscreen does
     * nothing, and asking for another slot first restores the current one. For an empty slot the
     * method returns before the fullscreen view is touched. The player is detached from its grid
     * view before pvFull takes it.
     */
    public final void enterFullscreen(int slot) {
        if (fullscreenSlot != -1) {
            if (fullscreenSlot == slot) return;
            exitFullscreen();
        }

        ExoPlayer player;
        switch (slot) {
            case 1:
                player = ep1;
                if (player == null) return;
                pv1.setPlayer(null);
                break;
            case 2:
                player = ep2;
                if (player == null) return;
                pv2.setPlayer(null);
                break;
            case 3:
                player = ep3;
                if (player == null) return;
                pv3.setPlayer(null);
                break;
            default:
                player = ep0;
                if (player == null) return;
                pv0.setPlayer(null);
                break;
        }

        pvFull.setPlayer(player);
        player.play();
        lyFull.setVisibility(View.VISIBLE);
        fullscreenSlot = slot;
        setGridShown(false);

        // pause all other players
        if (slot != 0 && ep0 != null) ep0.setPlayWhenReady(false);
        if (slot != 1 && ep1 != null) ep1.setPlayWhenReady(false);
        if (slot != 2 && ep2 != null) ep2.setPlayWhenReady(false);
        if (slot != 3 && ep3 != null) ep3.setPlayWhenReady(false);

        // auto-fetch EPG
        if (lyEpg != null) {
            // Hides any overlay left from an earlier fullscreen until the new response arrives.
            // EpgCallback shows the overlay again only if the response yields a title.
            lyEpg.setVisibility(View.GONE);
            String streamId;
            switch (slot) {
                case 1:
                    streamId = streamId1;
                    break;
                case 2:
                    streamId = streamId2;
                    break;
                case 3:
                    streamId = streamId3;
                    break;
                default:
                    streamId = streamId0;
                    break;
            }
            if (streamId != null) {
                PreferenceHelper helper = new PreferenceHelper(this);
                // Server and credentials come from stored preferences. The callback carries the
                // slot so that a late response can be matched against fullscreenSlot.
                ApiClient.getApi(helper.getServerUrl()).getGuideEpg(helper.getUsername(), helper.getPassword(), streamId).enqueue(new EpgCallback(slot));
            }
        }
    }

    /**
     * Reverses enterFullscreen: the player goes back to its slot view, the grid is shown again and
     * the overlay is hidden. Every existing player is then set to play, not only the one that was
     * fullscreen, because enterFullscreen paused the rest.
     */
    public final void exitFullscreen() {
        int slot = fullscreenSlot;
        if (slot == -1) return;

        pvFull.setPlayer(null);
        switch (slot) {
            case 1:
                if (ep1 != null) pv1.setPlayer(ep1);
                break;
            case 2:
                if (ep2 != null) pv2.setPlayer(ep2);
                break;
            case 3:
                if (ep3 != null) pv3.setPlayer(ep3);
                break;
            default:
                if (ep0 != null) pv0.setPlayer(ep0);
                break;
        }
        lyFull.setVisibility(View.GONE);
        setGridShown(true);

        if (lyEpg != null) lyEpg.setVisibility(View.GONE);
        fullscreenSlot = -1;

        // resume all players
        if (ep0 != null) ep0.setPlayWhenReady(true);
        if (ep1 != null) ep1.setPlayWhenReady(true);
        if (ep2 != null) ep2.setPlayWhenReady(true);
        if (ep3 != null) ep3.setPlayWhenReady(true);
    }

    /**
     * INVISIBLE rather than GONE keeps the player views' layout space, so the slot containers keep
     * their sizes while fullscreen covers them. Only the player views are toggled; the labels and
     * containers are left as they are.
     */
    public final void setGridShown(boolean show) {
        int v = show ? View.VISIBLE : View.INVISIBLE;
        if (pv0 != null) pv0.setVisibility(v);
        if (pv1 != null) pv1.setVisibility(v);
        if (pv2 != null) pv2.setVisibility(v);
        if (pv3 != null) pv3.setVisibility(v);
    }

    /**
     * Binds the views, loads the channels and highlights the first chooser tile. No player exists
     * until a channel is picked.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display from sleeping during unattended playback while this window is visible.
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_multi_player);

        pv0 = findViewById(R.id.player_view_0);
        pv1 = findViewById(R.id.player_view_1);
        pv2 = findViewById(R.id.player_view_2);
        pv3 = findViewById(R.id.player_view_3);
        pvFull = findViewById(R.id.player_view_fullscreen);
        lyFull = findViewById(R.id.ly_fullscreen);

        ls0 = findViewById(R.id.ly_slot0);
        ls1 = findViewById(R.id.ly_slot1);
        ls2 = findViewById(R.id.ly_slot2);
        ls3 = findViewById(R.id.ly_slot3);

        tv0 = findViewById(R.id.txt_slot0_name);
        tv1 = findViewById(R.id.txt_slot1_name);
        tv2 = findViewById(R.id.txt_slot2_name);
        tv3 = findViewById(R.id.txt_slot3_name);

        ai0 = findViewById(R.id.ic_audio0);
        ai1 = findViewById(R.id.ic_audio1);
        ai2 = findViewById(R.id.ic_audio2);
        ai3 = findViewById(R.id.ic_audio3);
        tvAudioSlot = findViewById(R.id.txt_audio_slot);

        // Clicks on the containers and on the fullscreen layer all go to onClick, which tells them
        // apart by the view.
        ls0.setOnClickListener(this);
        ls1.setOnClickListener(this);
        ls2.setOnClickListener(this);
        ls3.setOnClickListener(this);
        lyFull.setOnClickListener(this);

        tv0.setText("Press OK to pick a channel");
        tv1.setText("Press OK to pick a channel");
        tv2.setText("Press OK to pick a channel");
        tv3.setText("Press OK to pick a channel");

        lyEpg = findViewById(R.id.ly_epg_overlay);
        tvEpgTitle = findViewById(R.id.txt_epg_title);
        tvEpgDesc = findViewById(R.id.txt_epg_desc);

        // load channels synchronously
        loadChannels();

        highlightFocusedSlot(0);

        // layout chooser setup
        slotCount = 3;  // default to three slots
        // Tile 0 starts highlighted. applyLayout later replaces the default slotCount once a tile
        // is chosen.
        chooserSel = 0;
        highlightChooserTile(0);
        wireChooserClicks();
    }

    /**
     * Handles remote keys on ACTION_DOWN only; key-up events get the default handling. The order
     * matters: the chooser takes every key while it is visible, then BACK, then OK, then D-pad
     * movement. BACK leaves fullscreen first and closes the activity only from the grid.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) return super.dispatchKeyEvent(event);

        // layout chooser intercepts D-pad
        View chooser = findViewById(R.id.ly_layout_chooser);
        if (chooser != null && chooser.getVisibility() == View.VISIBLE) {
            handleChooserKey(event.getKeyCode());
            return true;
        }

        int code = event.getKeyCode();
        if (code == KeyEvent.KEYCODE_BACK) {
            if (fullscreenSlot != -1) {
                exitFullscreen();
                return true;
            }
            finish();
            return true;
        }

        // DPAD_CENTER / ENTER, keypad enter — leave fullscreen or open the slot's menu
        if (code == KeyEvent.KEYCODE_DPAD_CENTER
                || code == KeyEvent.KEYCODE_ENTER
                || code == KeyEvent.KEYCODE_NUMPAD_ENTER) {
            if (fullscreenSlot != -1) {
                exitFullscreen();
                return true;
            }
            // OK on an occupied slot opens its options. On an empty slot it starts the category
            // picker, which leads on to the channel picker.
            ExoPlayer player = null;
            switch (focusedSlot) {
                case 1:
                    player = ep1;
                    break;
                case 2:
                    player = ep2;
                    break;
                case 3:
                    player = ep3;
                    break;
                default:
                    player = ep0;
                    break;
            }
            if (player != null) {
                showSlotOptions(focusedSlot);
            } else {
                showCategoryPicker(focusedSlot);
            }
            return true;
        }

        // D-pad moves the focus between slots
        if (fullscreenSlot == -1 && slotCount >= 2
                && (code == KeyEvent.KEYCODE_DPAD_LEFT
                || code == KeyEvent.KEYCODE_DPAD_UP
                || code == KeyEvent.KEYCODE_DPAD_RIGHT
                || code == KeyEvent.KEYCODE_DPAD_DOWN)) {
            // D-pad keys in fullscreen, or with fewer than two slots, fall through to the default
            // handling.
            navigateSlot(code);
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    // ─── slot navigation ─────────────────────────────────────────

    // picks the nearest slot in the pressed direction, weighting sideways offset by 3
    public final void navigateSlot(int direction) {
        // Compares the screen centres of the slot containers. For a key, only slots strictly on
        // that side count, and the score is the offset along the key's axis plus three times the
        // sideways offset. Example: from centre (100, 100), pressing RIGHT scores a slot at (300,
        // 100) as 200 and one at (200, 300) as 100 + 3·200 = 700, so the first wins. Only a
        // strictly smaller score replaces the best, so ties keep the lower index.
        int slot = focusedSlot;
        View current = slotView(slot);
        if (current == null) return;
        // One array is reused for every getLocationOnScreen call, since each call overwrites both
        // entries.
        int[] location = new int[2];
        current.getLocationOnScreen(location);
        int curX = location[0] + current.getWidth() / 2;
        int curY = location[1] + current.getHeight() / 2;

        int best = -1;
        int bestDist = Integer.MAX_VALUE;

        for (int i = 0; i < slotCount; i++) {
            if (i == slot) continue;
            View v = slotView(i);
            if (v == null) continue;
            v.getLocationOnScreen(location);
            int cx = location[0] + v.getWidth() / 2;
            int cy = location[1] + v.getHeight() / 2;

            int dx = cx - curX;
            int dy = cy - curY;
            int dist;

            switch (direction) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (dx >= 0) continue;
                    dist = -dx + Math.abs(dy) * 3;
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (dx <= 0) continue;
                    dist = dx + Math.abs(dy) * 3;
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (dy >= 0) continue;
                    dist = -dy + Math.abs(dx) * 3;
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (dy <= 0) continue;
                    dist = dy + Math.abs(dx) * 3;
                    break;
                default:
                    continue;
            }

            if (dist < bestDist) {
                bestDist = dist;
                best = i;
            }
        }

        // When no slot lies on that side, focus and audio stay unchanged. Otherwise the move
        // carries the sound to the new slot.
        if (best >= 0) {
            focusedSlot = best;
            highlightFocusedSlot(focusedSlot);
            setAudioSlot(focusedSlot);
        }
    }

    /**
     * Maps a slot number to its container. Any value other than 0, 1 or 2 yields ls3.
     */
    public final View slotView(int slot) {
        if (slot == 0) return ls0;
        if (slot == 1) return ls1;
        if (slot == 2) return ls2;
        return ls3;
    }

    // ─── layout chooser ─────────────────────────────────────────

    public final void handleChooserKey(int code) {
        // Handles keys while the chooser is visible. BACK closes the activity, since no layout
        // exists yet, and OK applies the highlighted tile.
        if (code == KeyEvent.KEYCODE_BACK) {
            finish();
            return;
        }
        if (code == KeyEvent.KEYCODE_DPAD_CENTER || code == KeyEvent.KEYCODE_ENTER
                || code == KeyEvent.KEYCODE_NUMPAD_ENTER) {
            chooseLayout(chooserSel);
            return;
        }

        // 6 tiles in rows of 3: left/right step through all tiles, up/down switch rows
        switch (code) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Adding 5 modulo 6 steps back by one with wrap-around, so tile 0 goes to tile 5.
                chooserSel = (chooserSel + 5) % 6;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                chooserSel = (chooserSel + 1) % 6;
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // Adding 3 modulo 6 jumps to the tile in the same column of the other row, as 1 to
                // 4 and 4 to 1, so up and down behave the same.
                chooserSel = (chooserSel + 3) % 6;
                break;
            default:
                // Other keys leave the highlight unchanged, though dispatchKeyEvent still reports
                // them as handled.
                return;
        }
        highlightChooserTile(chooserSel);
    }

    /**
     * Each tile is looked up by adding its index to the id of chooser_0, and a lookup that finds
     * no view is skipped. The selected tile gets the opaque colour and every other tile the
     * translucent one.
     */
    public final void highlightChooserTile(int sel) {
        for (int i = 0; i < 6; i++) {
            View tile = findViewById(R.id.chooser_0 + i);
            if (tile != null) {
                tile.setBackgroundColor(i == sel ? 0xFF00E5FF : 0x22FFFFFF);
            }
        }
    }

    /**
     * Frees a slot's player and detaches it from its grid view; an empty slot is left as it is.
     * Clearing audioSlot when it named this slot lets the next startSlot reassign the sound.
     */
    public final void releasePlayer(int slot) {
        switch (slot) {
            case 1:
                if (ep1 != null) {
                    ep1.release();
                    ep1 = null;
                    pv1.setPlayer(null);
                }
                break;
            case 2:
                if (ep2 != null) {
                    ep2.release();
                    ep2 = null;
                    pv2.setPlayer(null);
                }
                break;
            case 3:
                if (ep3 != null) {
                    ep3.release();
                    ep3 = null;
                    pv3.setPlayer(null);
                }
                break;
            default:
                if (ep0 != null) {
                    ep0.release();
                    ep0 = null;
                    pv0.setPlayer(null);
                }
                break;
        }
        if (audioSlot == slot) {
            audioSlot = -1;
        }
    }

    /**
     * Returns a slot to its centred prompt, then gives sound to the focused slot. That may be this
     * now-empty slot, in which case setAudioSlot mutes everyone and shows no indicator.
     */
    public final void resetSlot(int slot) {
        releasePlayer(slot);
        TextView tv = slot == 1 ? tv1 : slot == 2 ? tv2 : slot == 3 ? tv3 : tv0;
        tv.setText("Press OK to pick a channel");
        tv.setGravity(Gravity.CENTER);
        // give the audio to the focused slot
        setAudioSlot(focusedSlot);
    }

    // ─── channel loading ──────────────────────────────────────────

    public final void loadChannels() {
        // Reads every EPGChannel row through the shared Realm instance on the calling thread,
        // which is the main thread when onCreate calls it.
        channels = RealmController.getInstance().realm.where(EPGChannel.class).findAll();
    }

    // ─── audio slot selector ──────────────────────────────────────

    public final void setAudioSlot(int slot) {
        // mute all
        if (ep0 != null) {
            // Muting every existing player first means that at most one slot is audible after this
            // call.
            ep0.setVolume(0f);
        }
        if (ep1 != null) {
            ep1.setVolume(0f);
        }
        if (ep2 != null) {
            ep2.setVolume(0f);
        }
        if (ep3 != null) {
            ep3.setVolume(0f);
        }
        // unmute selected, slot 0 for any other value
        switch (slot) {
            default:
                if (ep0 != null) {
                    ep0.setVolume(1f);
                }
                break;
            case 1:
                if (ep1 != null) {
                    ep1.setVolume(1f);
                }
                break;
            case 2:
                if (ep2 != null) {
                    ep2.setVolume(1f);
                }
                break;
            case 3:
                if (ep3 != null) {
                    ep3.setVolume(1f);
                }
                break;
        }
        // update UI
        audioSlot = slot;
        // An indicator shows only where the selected slot has a player. Adding 1 to the slot gives
        // the one-based number in the label, so slot 2 reads "Audio: Slot 3".
        ai0.setVisibility(slot == 0 && ep0 != null ? View.VISIBLE : View.GONE);
        ai1.setVisibility(slot == 1 && ep1 != null ? View.VISIBLE : View.GONE);
        ai2.setVisibility(slot == 2 && ep2 != null ? View.VISIBLE : View.GONE);
        ai3.setVisibility(slot == 3 && ep3 != null ? View.VISIBLE : View.GONE);
        if (tvAudioSlot != null) {
            tvAudioSlot.setText("Audio: Slot " + (slot + 1));
        }
    }

    /**
     * Resets all four containers to the normal background and lays the focus drawable over the
     * chosen one as a foreground, so the frame draws above the video. A value outside 0 to 3
     * leaves every slot unframed.
     */
    public final void highlightFocusedSlot(int slot) {
        Drawable focusDrawable = getDrawable(R.drawable.multi_slot_focused_bg);
        ls0.setBackgroundResource(R.drawable.multi_slot_normal_bg);
        if (slot == 0) ls0.setForeground(focusDrawable);
        else ls0.setForeground(null);

        ls1.setBackgroundResource(R.drawable.multi_slot_normal_bg);
        if (slot == 1) ls1.setForeground(focusDrawable);
        else ls1.setForeground(null);

        ls2.setBackgroundResource(R.drawable.multi_slot_normal_bg);
        if (slot == 2) ls2.setForeground(focusDrawable);
        else ls2.setForeground(null);

        ls3.setBackgroundResource(R.drawable.multi_slot_normal_bg);
        if (slot == 3) ls3.setForeground(focusDrawable);
        else ls3.setForeground(null);
    }

    // ─── options / category / channel dialogs ───────────────────

    public final void showSlotOptions(int slot) {
        // The option order matters, because SlotOptionsListener maps item 0 to fullscreen, item 1
        // to a new category pick and item 2 to clearing. The rounded background is set on the
        // dialog window after show(), once that window exists.
        String title = "Slot " + (slot + 1);
        String[] options = {"Fullscreen", "Change Channel", "Clear Slot"};
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setItems(options, new SlotOptionsListener(this, slot))
                .show().getWindow().setBackgroundDrawable(getDrawable(R.drawable.round_dlg_bg));
    }

    /**
     * Lists each non-empty category id once, in order of first appearance among the channels. Each
     * id is shown with its name from the stored category list, or as the id itself when no name is
     * found. ids and names grow together, so a dialog position indexes both. With no channels or
     * no categories, no dialog opens.
     */
    public final void showCategoryPicker(int slot) {
        if (channels == null) return;
        int count = channels.size();
        if (count == 0) return;
        Log.d("MultiPlayer", String.valueOf(count));
        ArrayList<String> ids = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            String catId = ((EPGChannel) channels.get(i)).getCategory_id();
            if (catId != null && !TextUtils.isEmpty(catId) && !ids.contains(catId)) {
                ids.add(catId);
                // resolve category id to category name
                String catName = catId;
                List<CategoryModel> cats = new PreferenceHelper(this).getCategories();
                if (cats != null) {
                    int cSize = cats.size();
                    for (int j = 0; j < cSize; j++) {
                        CategoryModel cm = cats.get(j);
                        // The first stored category whose id matches supplies the label. A null
                        // name leaves the id as the label.
                        if (cm.getId().equals(catId)) {
                            String categoryName = cm.getName();
                            if (categoryName != null) {
                                catName = categoryName;
                            }
                            break;
                        }
                    }
                }
                names.add(catName);
            }
        }
        int catCount = ids.size();
        if (catCount == 0) return;
        Log.d("MultiPlayer", "categories found: " + String.valueOf(catCount));
        Log.d("MultiPlayer", "first catId=" + ids.get(0));
        // nameArray mirrors idArray position by position, which CategoryListener relies on.
        String[] idArray = ids.toArray(new String[catCount]);
        CharSequence[] nameArray = new CharSequence[catCount];
        for (int i = 0; i < catCount; i++) nameArray[i] = names.get(i);
        new AlertDialog.Builder(this)
                .setTitle("Select Category")
                .setItems(nameArray, new CategoryListener(this,slot,idArray))
                .show().getWindow().setBackgroundDrawable(getDrawable(R.drawable.round_dlg_bg));
    }

    /**
     * Collects the channels whose category id equals the chosen one. Each playback URL is built
     * from the stored server, credentials and stream format. urls and names line up by position
     * for PickerListener, and a category with no channels shows nothing.
     */
    public final void showChannelPicker(int slot, String categoryId) {
        if (channels == null) return;
        int count = channels.size();
        if (count == 0) return;
        ArrayList<String> urls = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            EPGChannel ch = (EPGChannel) channels.get(i);
            String cat = ch.getCategory_id();
            if (cat == null || !cat.equals(categoryId)) continue;
            PreferenceHelper auth = new PreferenceHelper(this);
            String base = auth.getServerUrl();
            String user = auth.getUsername();
            String pass = auth.getPassword();
            String format = auth.getStreamFormat();
            String streamUrl = AppUtils.getLiveUrl(base, user, pass,
                    ch.getStream_id(), format);
            urls.add(streamUrl);
            names.add(ch.getName());
        }
        int urlCount = urls.size();
        if (urlCount == 0) return;
        Log.d("MultiPlayer", String.valueOf(urlCount));
        String[] urlArray = urls.toArray(new String[urlCount]);
        String[] nameArr = names.toArray(new String[urlCount]);
        new AlertDialog.Builder(this)
                .setTitle("Select Channel")
                .setItems(nameArr, new PickerListener(this, slot,
                        urlArray, nameArr))
                .show().getWindow().setBackgroundDrawable(getDrawable(R.drawable.round_dlg_bg));
    }

    /**
     * Replaces whatever plays in a slot with a new player for the URL. The old player is released
     * first and the stream id is saved for guide requests. A player is then built, started muted,
     * attached to the slot view and stored in the slot field.
     */
    public final void startSlot(int slot, String streamUrl, String channelName) {
        Log.d("MultiPlayer", "startSlot: called");
        // ignore selection if no URL is provided
        if (streamUrl == null || streamUrl.isEmpty()) return;
        releasePlayer(slot);

        // stream id for EPG
        int slash = streamUrl.lastIndexOf('/');
        // The stream id is the text after the last '/' and before the first '.', so a URL ending
        // in "/123.ts" gives "123". With no '/' at all, lastIndexOf returns -1 and the whole
        // string is used.
        String afterSlash = streamUrl.substring(slash + 1);
        String streamId = afterSlash.split("\\.")[0];
        switch (slot) {
            case 1:
                streamId1 = streamId;
                break;
            case 2:
                streamId2 = streamId;
                break;
            case 3:
                streamId3 = streamId;
                break;
            default:
                streamId0 = streamId;
                break;
        }

        MediaItem.Builder mediaItemBuilder = new MediaItem.Builder();
        mediaItemBuilder.setUri(Uri.parse(streamUrl));
        // The MIME type is inferred from the URL's form, so a .m3u8 path is marked as HLS. For
        // forms that are not adaptive the helper returns null, which leaves the type unset.
        String mimeType = Util.getAdaptiveMimeTypeForContentType(Util.inferContentType(Uri.parse(streamUrl)));
        MediaMetadata.Builder metadataBuilder = new MediaMetadata.Builder();
        metadataBuilder.setTitle(channelName);
        mediaItemBuilder.setMediaMetadata(metadataBuilder.build());
        mediaItemBuilder.setMimeType(mimeType);
        MediaItem mediaItem = mediaItemBuilder.build();

        ExoPlayer.Builder builder = new ExoPlayer.Builder(this);
        // The same HTTP factory serves both media and DRM requests.
        DefaultHttpDataSource.Factory dataSourceFactory = PlayerUtils.buildHttpDataSourceFactory(this);
        DefaultDrmSessionManagerProvider drmSessionManagerProvider = new DefaultDrmSessionManagerProvider();
        drmSessionManagerProvider.setDrmHttpDataSourceFactory(dataSourceFactory);
        DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(this);
        mediaSourceFactory.setDataSourceFactory(dataSourceFactory);
        mediaSourceFactory.setDrmSessionManagerProvider(drmSessionManagerProvider);
        builder.setMediaSourceFactory(mediaSourceFactory);
        builder.setRenderersFactory(PlayerUtils.buildRenderersFactory(this, true));

        // cap the video size at 854×480
        TrackSelectionParameters.Builder videoParamsBuilder = new TrackSelectionParameters.Builder(this);
        videoParamsBuilder.setMaxVideoSize(854, 480);
        TrackSelectionParameters videoParams = videoParamsBuilder.build();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(this);
        trackSelector.setParameters(videoParams);
        builder.setTrackSelector(trackSelector);

        ExoPlayer player = builder.build();

        player.setTrackSelectionParameters(videoParams);
        Log.d("MultiPlayer", "startSlot: player built");
        // Every player starts silent and only setAudioSlot turns one up, so adding a channel never
        // makes two slots audible.
        player.setVolume(0f);
        // Passing true makes the player request audio focus and react when it is lost.
        player.setAudioAttributes(AudioAttributes.DEFAULT, true);
        player.setPlayWhenReady(true);
        player.setMediaItem(mediaItem);
        player.prepare();
        player.play();

        Log.d("MultiPlayer", "startSlot: prepared and playing");
        // The slot view is chosen with the same fallback to slot 0 as the switches.
        StyledPlayerView pv = slot == 1 ? pv1 : slot == 2 ? pv2 : slot == 3 ? pv3 : pv0;
        pv.setPlayer(player);

        switch (slot) {
            case 1:
                ep1 = player;
                break;
            case 2:
                ep2 = player;
                break;
            case 3:
                ep3 = player;
                break;
            default:
                ep0 = player;
                break;
        }

        TextView tv = slot == 1 ? tv1 : slot == 2 ? tv2 : slot == 3 ? tv3 : tv0;
        tv.setText(channelName);
        // A named slot moves its label to the top-left corner, away from the centre of the video.
        // resetSlot centres it again.
        tv.setGravity(Gravity.LEFT | Gravity.TOP);

        if (audioSlot == slot) {
            player.setVolume(1f);
        }

        // auto-enable sound for newly assigned slot if none active
        if (audioSlot == -1) {
            // audioSlot is -1 either because no sound was ever given or because releasePlayer just
            // cleared it for this slot. Replacing the channel in the audible slot therefore keeps
            // the sound there.
            Log.d("MultiPlayer", "startSlot: auto-selecting audio slot");
            setAudioSlot(slot);
        }
    }

    /**
     * Pausing only clears playWhenReady, so the players are kept until onStop.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (ep0 != null) ep0.setPlayWhenReady(false);
        if (ep1 != null) ep1.setPlayWhenReady(false);
        if (ep2 != null) ep2.setPlayWhenReady(false);
        if (ep3 != null) ep3.setPlayWhenReady(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Undoes onPause. In fullscreen only the fullscreen slot plays, as enterFullscreen left it.
        if (ep0 != null && (fullscreenSlot == -1 || fullscreenSlot == 0)) ep0.setPlayWhenReady(true);
        if (ep1 != null && (fullscreenSlot == -1 || fullscreenSlot == 1)) ep1.setPlayWhenReady(true);
        if (ep2 != null && (fullscreenSlot == -1 || fullscreenSlot == 2)) ep2.setPlayWhenReady(true);
        if (ep3 != null && (fullscreenSlot == -1 || fullscreenSlot == 3)) ep3.setPlayWhenReady(true);
    }

    /**
     * Releases all four players when the activity stops being visible. The fields become null, so
     * a later onResume has nothing to resume and each slot needs a new pick.
     */
    @Override
    public void onStop() {
        super.onStop();
        releasePlayer(0);
        releasePlayer(1);
        releasePlayer(2);
        releasePlayer(3);
    }

    /**
     * While fullscreen, any click, on the fullscreen layer or elsewhere, only returns to the grid.
     * Otherwise a tap on a slot does what OK does on it. A click from any other view leaves
     * focusedSlot unchanged but still reapplies the frame and audio.
     */
    @Override
    public void onClick(View v) {
        if (fullscreenSlot != -1) {
            exitFullscreen();
            return;
        }

        if (v == ls0) {
            focusedSlot = 0;
            if (ep0 != null) showSlotOptions(0);
            else showCategoryPicker(0);
        } else if (v == ls1) {
            focusedSlot = 1;
            if (ep1 != null) showSlotOptions(1);
            else showCategoryPicker(1);
        } else if (v == ls2) {
            focusedSlot = 2;
            if (ep2 != null) showSlotOptions(2);
            else showCategoryPicker(2);
        } else if (v == ls3) {
            focusedSlot = 3;
            if (ep3 != null) showSlotOptions(3);
            else showCategoryPicker(3);
        }
        // As a D-pad move does, the tap carries the focus frame and the audio to the slot.
        highlightFocusedSlot(focusedSlot);
        setAudioSlot(focusedSlot);
    }

    /**
     * Gives each tile a TileClick carrying its index, so a tap applies that layout without moving
     * the key highlight.
     */
    public final void wireChooserClicks() {
        for (int i = 0; i < 6; i++) {
            View t = findViewById(R.id.chooser_0 + i);
            if (t != null) {
                t.setOnClickListener(new TileClick(i));
            }
        }
    }

    /**
     * Retrofit on Android delivers these callbacks on the main thread, so the overlay views are
     * updated directly. An empty body or empty listings change nothing, and so does a response
     * that arrives after its slot has left fullscreen.
     */
    public class EpgCallback implements Callback<CatchUpEpgResponse> {
            /**
             * Slot this request was made for, compared with fullscreenSlot when the response
             * arrives.
             */
            int slot;

            public EpgCallback(int slot) {
                this.slot = slot;
            }

            @Override
            public void onResponse(Call<CatchUpEpgResponse> call, Response<CatchUpEpgResponse> response) {
                CatchUpEpgResponse epg = response.body();
                if (epg == null || fullscreenSlot != slot) return;
                List<CatchUpEpg> listings = epg.getEpg_listings();
                if (listings == null) return;
                int size = listings.size();
                if (size == 0) return;
                // prefer the now-playing entry, else the first
                String title = "", desc = "";
                // The first entry is kept as a fallback. The first entry with a non-zero
                // now-playing flag replaces it and ends the scan.
                for (int i = 0; i < size; i++) {
                    CatchUpEpg e = listings.get(i);
                    if (i == 0) {
                        title = e.getTitle() != null ? e.getTitle() : "";
                        desc = e.getDescription() != null ? e.getDescription() : "";
                    }
                    if (e.getNow_playing() != 0) {
                        title = e.getTitle() != null ? e.getTitle() : "";
                        desc = e.getDescription() != null ? e.getDescription() : "";
                        break;
                    }
                }
                // decode base64
                if (title != null && !title.isEmpty()) {
                    // Title and description arrive Base64-encoded. They are decoded with the
                    // default flags and turned into text with the platform charset, which is UTF-8
                    // on Android.
                    byte[] tb = Base64.decode(title, Base64.DEFAULT);
                    title = new String(tb);
                }
                if (desc != null && !desc.isEmpty()) {
                    byte[] db = Base64.decode(desc, Base64.DEFAULT);
                    desc = new String(db);
                }
                if (tvEpgTitle != null) {
                    tvEpgTitle.setText(title);
                    if (tvEpgDesc != null) {
                        tvEpgDesc.setText(desc);
                        // The overlay appears only when the title is non-empty and both text views
                        // exist.
                        if (!title.isEmpty() && lyEpg != null) {
                            lyEpg.setVisibility(View.VISIBLE);
                            // auto-dismiss after 5s
                            lyEpg.postDelayed(new EpgDismissRunnable(), 5000);
                        }
                    }
                }
            }

            /**
             * A failed request only hides the overlay; nothing retries it.
             */
            @Override
            public void onFailure(Call<CatchUpEpgResponse> call, Throwable t) {
                if (lyEpg != null) lyEpg.setVisibility(View.GONE);
            }
        }

    /**
     * Hides the guide overlay. EpgCallback posts it with a delay each time it shows a response.
     */
    public class EpgDismissRunnable implements Runnable {
        @Override
        public final void run() {
            if (lyEpg != null) lyEpg.setVisibility(View.GONE);
        }
    }

    /**
     * Turns a category choice into the channel dialog for the same slot. The dialog position which
     * indexes idArray in the order the names were shown.
     */
    private class CategoryListener implements DialogInterface.OnClickListener {
        int slot;
        String[] idArray;
        MultiPlayerActivity activity;

        public CategoryListener(MultiPlayerActivity activity, int slot, String[] idArray) {
            this.activity = activity;
            this.slot = slot;
            this.idArray = idArray;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            activity.showChannelPicker(slot, idArray[which]);
            dialog.dismiss();
        }
    }

    /**
     * Starts the picked channel in the slot. urlArray and nameArr share the dialog's positions.
     */
    private class PickerListener implements DialogInterface.OnClickListener {
        int slot;
        String[] urlArray, nameArr;
        MultiPlayerActivity activity;

        public PickerListener(MultiPlayerActivity activity, int slot, String[] urlArray, String[] nameArr) {
            this.activity = activity;
            this.slot = slot;
            this.urlArray = urlArray;
            this.nameArr = nameArr;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            activity.startSlot(slot, urlArray[which], nameArr[which]);
            dialog.dismiss();
        }
    }

    /**
     * Runs the chosen slot action by dialog position, in the order of the options array in
     * showSlotOptions, then closes the dialog.
     */
    private class SlotOptionsListener implements DialogInterface.OnClickListener {
        int slot;
        MultiPlayerActivity activity;

        public SlotOptionsListener(MultiPlayerActivity activity, int slot) {
            this.activity = activity;
            this.slot = slot;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case 0:
                    enterFullscreen(slot);
                    break;
                case 1:
                    activity.showCategoryPicker(slot);
                    break;
                case 2:
                    activity.resetSlot(slot);
                    break;
            }
            dialog.dismiss();
        }
    }

    /**
     * A tap on chooser tile idx applies that layout through chooseLayout, so tile 1 gives
     * applyLayout's default arrangement.
     */
    private class TileClick implements View.OnClickListener {
        int idx;

        public TileClick(int idx) {
            this.idx = idx;
        }

        @Override
        public void onClick(View v) {
            MultiPlayerActivity.this.chooseLayout(idx);
        }
    }
}
