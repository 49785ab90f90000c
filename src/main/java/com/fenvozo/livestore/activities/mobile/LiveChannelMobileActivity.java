/*
 * Runs a live TV screen: a channel list next to an ExoPlayer preview with now/next programme info,
 * a fullscreen mode with track, volume and brightness controls, and a D-pad guide grid. onCreate
 * loads the saved category's channels from Realm and plays the saved row or row 0, or asks for a
 * PIN through showPinDialog. playChannel records the positions and current channel, builds the
 * stream URL and hands it to startPlayer, which builds a new player; lifecycle callbacks release
 * it and onResume rebuilds it from currentUrl. Guide rows are inflated as the list scrolls and
 * filled when each row's EPG reply, matched by stream id, arrives.
 */
package com.fenvozo.livestore.activities.mobile;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.EpgAdapter;
import adapters.LiveChannelAdapter;

import remote.ApiClient;

import com.fenvozo.livestore.activities.CatchUpActivity;
import com.fenvozo.livestore.activities.HomeActivity;
import com.fenvozo.livestore.activities.RowRefreshTask;
import com.fenvozo.livestore.activities.SearchActivity;
import com.fenvozo.livestore.apps.LTVApp;
import com.fenvozo.livestore.models.CatchUpEpg;
import com.fenvozo.livestore.models.CatchUpEpgResponse;
import com.fenvozo.livestore.models.CategoryModel;
import com.fenvozo.livestore.models.EPGChannel;
import com.fenvozo.livestore.models.WordModels;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DeviceInfo;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManagerProvider;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.CueGroup;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.CaptionStyleCompat;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.ui.TrackSelectionDialogBuilder;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoSize;
import com.platinumSZ.livestore.R;

import common.LockedCategories;

import androidx.fragment.app.FragmentActivity;

import dialogs.PinDialogFragment;
import dialogs.SearchDialogFragment;

import helper.AppUtils;
import helper.PreferenceHelper;
import helper.RealmController;

import images.ImageLoader;

import io.realm.RealmResults;


import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import utils.PlayerUtils;
import utils.Utils;

/**
 * Acts as the click listener for every button and as the seek-bar listener for volume and
 * brightness; the nested guide helper classes keep a reference back to this activity and call its
 * methods.
 */
public class LiveChannelMobileActivity extends FragmentActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    public static final int DEFAULT_INDEX = 0;
    public WordModels words;

    public boolean fullscreen = false;
    public PreferenceHelper prefs;
    public StyledPlayerView playerView;
    public TextView homeText, liveText, movieText, seriesText, backText,
            nameText, currentTimeText, currentProgramText, nextTimeText, nextProgramText,
            groupText, channelNameText, resolutionText;
    public ImageView channelImage, defaultImage;
    public ImageButton fullCatchUpButton, backButton, fullFavButton, fullSearchButton,
            lockButton, playButton, audioButton, subtitleButton, resolutionButton, nextButton, previousButton;
    public Button favoriteButton, catchUpButton, searchButton;
    public EditText searchEdit;
    /**
     * Rows of the current category or custom group. An index into it is what channelIndex, epgSel,
     * lastPlayedSel, the guide rows and epgLists/epgFetched all use, so they stay aligned only
     * while this list is unchanged.
     */
    public RealmResults channels;
    public List<CatchUpEpg> catchUpEpgs;
    public ArrayList categories;
    public RecyclerView channelRecycler, epgRecycler;
    /**
     * categoryIndex points into categories and channelIndex into channels; playChannel writes both
     * to preferences so the next launch restores them.
     */
    public int categoryIndex = 0, channelIndex = 0, selectionIndex = 0;
    public ConstraintLayout controlsLayout, fullContainer, surfaceLayout;
    public LiveChannelAdapter channelAdapter;
    public EpgAdapter epgAdapter;
    public ExoPlayer player;
    /**
     * While true, playChannel returns before touching any state; onCreate sets it from the
     * show_epg extra and clears it after its own startup play attempt.
     */
    public boolean epgSuppressPlay;
    public int playMode;
    public int controlsTimeout;
    public CountdownTask hideControlsTask;
    public GuideRefreshTask guideRefreshTask;
    /**
     * Created during construction, so it posts to the main looper; the hide-controls and
     * guide-refresh tasks are removed from it before new ones replace the fields.
     */
    public Handler handler = new Handler();
    /**
     * Built once in onCreate and applied to every new track selector and player in startPlayer, so
     * a rebuilt player keeps the subtitle on/off choice.
     */
    public TrackSelectionParameters trackParameters;
    public AudioManager audioManager;
    public EPGChannel currentChannel;
    public String currentChannelName, groupName = "", currentUrl, currentStreamId = "";
    public View clickView;
    public SeekBar progressSeekBar, volumeSeekBar, brightnessSeekBar;
    public DefaultHttpDataSource.Factory dataSourceFactory;
    public DefaultTrackSelector trackSelector;
    /**
     * Stream volume at creation in device steps, used only to seed the volume bar's 0–100
     * position.
     */
    public int initialVolume;
    /**
     * Set the first time the brightness bar is dragged without write-settings permission, so the
     * system permission screen opens only once while the flag stays set.
     */
    public boolean writeSettingsRequested = false;
    /**
     * Consecutive playback errors since the last STATE_READY; onPlayerError stops restarting once
     * it is above 3.
     */
    public int errorRetries = 0;
    /**
     * Shared launcher for the catch-up and search screens, with both results going to a
     * ChannelClickHandler. The player is released before either launch, and onResume restarts it
     * from currentUrl on return.
     */
    public ActivityResultLauncher<Intent> catchUpLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new ChannelClickHandler(this));

    /**
     * Per-row EPG lists indexed like channels, filled by fillRowByStream and reused by reRenderEpg
     * when the time window moves, so shifting hours needs no new requests.
     */
    @SuppressWarnings("unchecked")
    public List[] epgLists;
    /**
     * Per-row flag set before a row's EPG request is sent, so scrolling requests each row once per
     * guide build; highlightEpgRow fetches without consulting it.
     */
    public boolean[] epgFetched;
    /**
     * Guide window start in half-hour steps after the current half hour, kept between 0 and 48, so
     * at most 24 hours ahead.
     */
    public int epgTimeOffset;
    /**
     * Index of the highlighted guide row.
     */
    public int epgSel;
    /**
     * -1 while focus is in the row list, 0 for the BACK button and 1 for HOME in the header bar.
     */
    public int epgNav;
    /**
     * Row last played from the guide; -1 after buildEpgGuide so the first OK always plays.
     */
    public int lastPlayedSel;
    /**
     * Number of guide rows inflated so far; buildRowsUpTo continues from here, so it must be reset
     * to 0 whenever the row container is emptied.
     */
    public int epgBuilt;
    /**
     * True while the player view sits full size inside the guide instead of in its preview frame.
     */
    public boolean epgFull;

    /** Inflates guide rows up to the given count (capped at the channel count). */
    public final void buildRowsUpTo(int target) {
        if (channels == null) return;
        int total = channels.size();
        if (target > total) target = total;
        View view = findViewById(R.id.ly_epg_rows);
        if (!(view instanceof ViewGroup)) return;
        ViewGroup container = (ViewGroup) view;
        android.view.LayoutInflater inflater = getLayoutInflater();
        int i;
        // Starts at epgBuilt, so repeated calls only append. Example: 100 channels, epgBuilt 25,
        // target 40 inflates rows 25 to 39 and leaves epgBuilt at 40; with 30 channels the target
        // is cut to 30.
        for (i = epgBuilt; i < target; i++) {
            EPGChannel ch = (EPGChannel) channels.get(i);
            View row = inflater.inflate(R.layout.item_epg_guide_row, container, false);
            ((TextView) row.findViewById(R.id.epg_row_num)).setText(ch.getNum());
            ((TextView) row.findViewById(R.id.epg_row_name)).setText(ch.getName());
            ImageView logo = row.findViewById(R.id.epg_row_logo);
            ImageView placeholder = row.findViewById(R.id.epg_row_logo_def);
            ImageLoader.loadLogo(this, logo, ch.getStream_icon(), placeholder);
            // The row index is bound into the listener, so a tap selects the same row that
            // keyboard navigation would.
            row.setOnClickListener(new EpgRowClick(this, i));
            container.addView(row);
        }
        // i ends at target, or stays at epgBuilt when that was already past target, so the count
        // never goes down.
        epgBuilt = i;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_channel_mobile);
        Utils.setupWindow(this);
        prefs = new PreferenceHelper(this);
        words = AppUtils.getWordModels(this);
        fullContainer = findViewById(R.id.fullContainer);

        playerView = findViewById(R.id.player_view);
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        // Embedded stream styling is ignored so that the colours and size from preferences set
        // below always apply.
        playerView.getSubtitleView().setApplyEmbeddedStyles(false);
        // Text and background colours come from preference strings parsed by Color.parseColor; the
        // window and edge colours are transparent with no edge outline.
        CaptionStyleCompat subtitleViewStyle = new CaptionStyleCompat(Color.parseColor(prefs.getSubtitleColor()), Color.parseColor(prefs.getSubtitleBackground()), Color.TRANSPARENT, CaptionStyleCompat.EDGE_TYPE_NONE, Color.TRANSPARENT, null);
        playerView.getSubtitleView().setFractionalTextSize(prefs.getSubtitleSize());
        playerView.getSubtitleView().setStyle(subtitleViewStyle);

        homeText = findViewById(R.id.txt_home);
        liveText = findViewById(R.id.txt_live);
        movieText = findViewById(R.id.txt_movie);
        seriesText = findViewById(R.id.txt_series);
        backText = findViewById(R.id.txt_back);
        nameText = findViewById(R.id.txt_name);
        searchEdit = findViewById(R.id.et_search);
        channelRecycler = findViewById(R.id.recycler_channel);
        surfaceLayout = findViewById(R.id.ly_surface);
        epgRecycler = findViewById(R.id.recycler_epg);
        favoriteButton = findViewById(R.id.btn_fav);
        catchUpButton = findViewById(R.id.btn_catch_up);
        searchButton = findViewById(R.id.btn_search);


        homeText.setText(words.getHome());
        liveText.setText(words.getLive_tv());
        movieText.setText(words.getMovies());
        seriesText.setText(words.getSeries());
        backText.setText(words.getBack());
        catchUpButton.setText(words.getCatch_up());
        searchButton.setText(words.getSearch());
        favoriteButton.setText(words.getAdd_to_favorite());
        controlsLayout = findViewById(R.id.ly_control);

        progressSeekBar = findViewById(R.id.seekBar);
        progressSeekBar.setMax(100);
        currentTimeText = findViewById(R.id.txt_current_time);
        currentProgramText = findViewById(R.id.txt_current_program);
        nextTimeText = findViewById(R.id.txt_next_time);
        nextProgramText = findViewById(R.id.txt_next_program);
        groupText = findViewById(R.id.txt_group);
        channelNameText = findViewById(R.id.txt_channel_name);
        channelImage = findViewById(R.id.channel_image);
        defaultImage = findViewById(R.id.image_def);

        fullCatchUpButton = findViewById(R.id.btn_full_catch);
        backButton = findViewById(R.id.btn_back);
        fullFavButton = findViewById(R.id.btn_full_fav);
        fullSearchButton = findViewById(R.id.btn_full_search);
        lockButton = findViewById(R.id.btn_lock);
        audioButton = findViewById(R.id.btn_audio);
        subtitleButton = findViewById(R.id.btn_subtitle);
        resolutionButton = findViewById(R.id.btn_resolution);
        resolutionText = findViewById(R.id.txt_resolution);
        ConstraintLayout bottomLayout = findViewById(R.id.ly_resolution);
        clickView = findViewById(R.id.view_click);
        nextButton = findViewById(R.id.btn_next);
        playButton = findViewById(R.id.btn_play);
        previousButton = findViewById(R.id.btn_previous);
        volumeSeekBar = findViewById(R.id.volume_seekbar);
        brightnessSeekBar = findViewById(R.id.bright_seekbar);
        volumeSeekBar.setOnSeekBarChangeListener(this);
        audioManager = (AudioManager) this.getSystemService((Context.AUDIO_SERVICE));
        volumeSeekBar.setMax(100);
        initialVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Maps device steps onto the 0–100 bar. Example: volume 7 of 15 gives 7/15 = 0.4667, times
        // 100, truncated to 46.
        int initialVolumePercent = (int) (((float) initialVolume / maxVolume) * 100);
        volumeSeekBar.setProgress(initialVolumePercent);
        brightnessSeekBar.setOnSeekBarChangeListener(this);
        brightnessSeekBar.setMax(255);
        // The system brightness is read on the same 0–255 scale as the bar's maximum, with 0 when
        // the setting is missing.
        int systemBrightness = Settings.System.getInt(getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, 0);
        brightnessSeekBar.setProgress(systemBrightness);

        // Click Listener
        surfaceLayout.setOnClickListener(this);
        liveText.setOnClickListener(this);
        homeText.setOnClickListener(this);
        seriesText.setOnClickListener(this);
        movieText.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
        catchUpButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        backText.setOnClickListener(this);
        lockButton.setOnClickListener(this);
        audioButton.setOnClickListener(this);
        subtitleButton.setOnClickListener(this);
        fullCatchUpButton.setOnClickListener(this);
        fullSearchButton.setOnClickListener(this);
        fullFavButton.setOnClickListener(this);
        resolutionButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        clickView.setOnClickListener(this);

        searchEdit.addTextChangedListener(new ChannelFilterWatcher(this));
        playerView.getVideoSurfaceView().setOnClickListener(new VideoTapListener(this, 1));

        // Built once with the preferred user agent and reused by every player that startPlayer
        // builds.
        dataSourceFactory = PlayerUtils.buildDataSourceFactory(this, prefs.getUserAgent());
        TrackSelectionParameters.Builder trackParametersBuilder = new TrackSelectionParameters.Builder(this);
        // Text tracks are disabled unless subtitles are enabled
        trackParametersBuilder.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, !prefs.isSubtitleEnabled());
        trackParameters = trackParametersBuilder.build();
        // Decides, through applyFullscreenLayout, whether the list or the full-size player with
        // controls is shown first.
        fullscreen = getIntent().getBooleanExtra("is_full", false);

        // Must run before any isRestrictedChannel call, which reads LockedCategories.ids in
        // non-M3U mode.
        LockedCategories.load(prefs.getLockedCategories(), this);

        categories = LTVApp.liveCategories;
        categoryIndex = prefs.getLiveCategoryPos();
        // A saved position past the end of the category list falls back to index 1.
        if (categoryIndex > categories.size() - 1)
            categoryIndex = 1;
        // Positions from 5 up are custom groups: with three groups, positions 5, 6 and 7 read
        // group keys 0, 1 and 2, and that group's channel names are looked up in Realm.
        if (categoryIndex > 4 && categoryIndex < prefs.getCustomGroups().size() + 5) {
            if (prefs.getCustomGroups().size() > 0) {
                String groupKey = (String) prefs.getCustomGroups().get(categoryIndex - 5);
                List<String> active = prefs.getCustomGroupChannels(groupKey);
                channels = RealmController.getInstance().getChannelsByNames(active, "");
            }
        } else {
            // Every other position loads the category's channels from Realm with the saved sort
            // and the M3U flag.
            channels = RealmController.getInstance().getCategoryChannels((CategoryModel) categories.get(categoryIndex), "", prefs.isM3uMode(), prefs.getLiveSort());
        }
        // The saved channel position is kept only if it still fits this list; otherwise playback
        // starts at row 0.
        channelIndex = prefs.getLiveChannelPos() < channels.size() ? prefs.getLiveChannelPos() : 0;
        // The list and the guide share the same Realm results; list clicks go to a
        // ChannelClickHandler.
        channelAdapter = new LiveChannelAdapter(this, channels, 0, new ChannelClickHandler(this));
        channelRecycler.setLayoutManager(new LinearLayoutManager(this));
        channelRecycler.setAdapter(channelAdapter);
        channelRecycler.requestFocus();
        channelRecycler.scrollToPosition(channelIndex);
        // Starts empty; loadCatchUpEpg or updateEpgList fill it later.
        epgAdapter = new EpgAdapter(this, new ArrayList<CatchUpEpg>());
        epgRecycler.setLayoutManager(new LinearLayoutManager(this));
        epgRecycler.setAdapter(epgAdapter);
        epgRecycler.setFocusable(false);
        epgSuppressPlay = getIntent().getBooleanExtra("show_epg", false);
        if (channels.size() > 0) {
            // Applied before playback so the controls timer and list selection match the starting
            // layout.
            applyFullscreenLayout();
            // A restricted channel under the lock setting is replaced by row 0 instead of being
            // played directly.
            if (prefs.isLockEnabled() && isRestrictedChannel(((EPGChannel) channels.get(channelIndex)).getCategory_id(), ((EPGChannel) channels.get(channelIndex)).getCategory_name())) {
                channelIndex = 0;
            }
            // Locked channels ask for the PIN except when browsing the lock category itself, and
            // so does a restricted channel in "All" that the reset above could not step past.
            // Action 1 replays channels[channelIndex] once the PIN is accepted.
            if (prefs.isLockEnabled() && !((CategoryModel) categories.get(categoryIndex)).getId().equalsIgnoreCase("lock_id") && ((EPGChannel) channels.get(channelIndex)).is_locked()
                    || ChannelClickHandler.isLocked(this, (EPGChannel) channels.get(channelIndex))) {
                showPinDialog((EPGChannel) channels.get(channelIndex), channelIndex, 1);
            } else {
                // playChannel sets currentStreamId, and startGuideRefresh must run after it. The
                // extra assignment on the next line stores the same value.
                playChannel((EPGChannel) channels.get(channelIndex));
                // With the show_epg extra set, playChannel returned early without setting
                // anything, so this line is what gives startGuideRefresh a stream id in that case.
                currentStreamId = ((EPGChannel) channels.get(channelIndex)).getStream_id();
                if (!prefs.isM3uMode()) {
                    handler.removeCallbacks(guideRefreshTask);
                    startGuideRefresh(currentStreamId);
                } else {
                    updateEpgList(null);
                }
                currentChannelName = ((EPGChannel) channels.get(channelIndex)).getName();
                nameText.setText(currentChannelName);
                updateFavoriteButton(((EPGChannel) channels.get(channelIndex)).is_favorite());
                updateChannelInfo(channelIndex);
            }
        }
        // The flag is cleared only after the startup play attempt above, so that attempt is
        // skipped while later guide selections can play.
        if (epgSuppressPlay) { epgSuppressPlay = false; setupEpgPreview(); buildEpgGuide(); }

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events are handled, and only while the guide is visible. D-pad, Enter and
        // Back presses are consumed so the normal focus search does not move focus away from the
        // guide underneath, and Back leaves the fullscreen preview before it closes the screen.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            View guide = findViewById(R.id.ly_epg_guide);
            if (guide != null && guide.getVisibility() == View.VISIBLE) {
                int code = event.getKeyCode();
                if (code == KeyEvent.KEYCODE_DPAD_UP || code == KeyEvent.KEYCODE_DPAD_DOWN
                        || code == KeyEvent.KEYCODE_DPAD_CENTER || code == KeyEvent.KEYCODE_ENTER
                        || code == KeyEvent.KEYCODE_DPAD_LEFT || code == KeyEvent.KEYCODE_DPAD_RIGHT
                        || code == KeyEvent.KEYCODE_BACK) {
                    handleEpgKey(code);
                    return true;
                }
                // Escape acts like Back in the windowed guide: it leaves the fullscreen preview or
                // closes the screen.
                if (code == KeyEvent.KEYCODE_ESCAPE) { epgBackAction(); return true; }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /** Leave the fullscreen preview, or close the screen if already windowed. */
    public final void epgBackAction() {
        if (epgFull) exitEpgFullscreen();
        else finish();
    }

    public final void handleEpgKey(int code) {
        // Reached only for keys that dispatchKeyEvent consumes while the guide is visible. In
        // fullscreen only Back and Left act, shrinking the preview; every other key is swallowed.
        if (epgFull) {
            if (code == KeyEvent.KEYCODE_BACK || code == KeyEvent.KEYCODE_DPAD_LEFT) exitEpgFullscreen();
            return;
        }
        // Back closes the screen from any focus state (row list or the header nav bar).
        if (code == KeyEvent.KEYCODE_BACK) { finish(); return; }
        // Header nav bar (HOME / BACK) focused — only reachable from the top row.
        if (epgNav >= 0) {
            // In the header bar, Left selects BACK (0) and Right selects HOME (1); Down returns to
            // the row that was highlighted before.
            if (code == KeyEvent.KEYCODE_DPAD_LEFT) { highlightNav(0); return; }
            if (code == KeyEvent.KEYCODE_DPAD_RIGHT) { highlightNav(1); return; }
            if (code == KeyEvent.KEYCODE_DPAD_DOWN) { clearNav(); highlightEpgRow(epgSel); return; }
            if (code == KeyEvent.KEYCODE_DPAD_CENTER || code == KeyEvent.KEYCODE_ENTER) {
                // Only HOME (1) opens HomeActivity, reusing an existing instance on the stack;
                // both choices then close this screen.
                if (epgNav == 1) {
                    Intent intent = new Intent(this, HomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
                finish(); return;
            }
            return;
        }
        // LEFT/RIGHT: shift the guide time window by one hour.
        if (code == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // Each press moves the window 2 half-hour steps; the cap of 48 steps keeps it within
            // 24 hours, and reRenderEpg redraws the built rows from the stored lists.
            epgTimeOffset += 2;
            if (epgTimeOffset > 48) epgTimeOffset = 48;
            reRenderEpg(); return;
        }
        if (code == KeyEvent.KEYCODE_DPAD_LEFT) {
            epgTimeOffset -= 2;
            if (epgTimeOffset < 0) epgTimeOffset = 0;
            reRenderEpg(); return;
        }
        // UP from the first channel row focuses the header nav bar.
        if (code == KeyEvent.KEYCODE_DPAD_UP && epgSel == 0) { highlightNav(0); return; }
        if (code == KeyEvent.KEYCODE_DPAD_DOWN || code == KeyEvent.KEYCODE_DPAD_UP) {
            // Example: with 25 rows built and epgSel 24, Down gives 25, which is clamped back to
            // 24 until more rows are built.
            int sel = (code == KeyEvent.KEYCODE_DPAD_DOWN) ? epgSel + 1 : epgSel - 1;
            if (sel < 0) sel = 0;
            View rows = findViewById(R.id.ly_epg_rows);
            if (rows instanceof ViewGroup) {
                int n = ((ViewGroup) rows).getChildCount();
                // Clamp to the last built row.
                if (n > 0 && sel >= n) sel = n - 1;
            }
            epgSel = sel;
            // Highlighting requests the row's EPG; the scroll then lets the scroll listener build
            // and fetch the rows around it.
            highlightEpgRow(sel);
            scrollToEpgRow(sel);
        } else if (code == KeyEvent.KEYCODE_DPAD_CENTER || code == KeyEvent.KEYCODE_ENTER) {
            // OK plays the row, or on a second press of the same row enlarges the preview.
            selectEpgRow(epgSel);
        }
    }

    /**
     * Index 0 lights the BACK button and 1 the HOME button in amber, the other in translucent
     * white; setting epgNav here moves key handling to the header bar.
     */
    public final void highlightNav(int idx) {
        epgNav = idx;
        View home = findViewById(R.id.btn_epg_home);
        View back = findViewById(R.id.btn_epg_back);
        if (back != null) back.setBackgroundColor(idx == 0 ? 0xFFFFC107 : 0x22FFFFFF);
        if (home != null) home.setBackgroundColor(idx == 1 ? 0xFFFFC107 : 0x22FFFFFF);
    }

    /**
     * Returns key handling to the row list and resets both header buttons to the unlit colour.
     */
    public final void clearNav() {
        epgNav = -1;
        View home = findViewById(R.id.btn_epg_home);
        View back = findViewById(R.id.btn_epg_back);
        if (back != null) back.setBackgroundColor(0x22FFFFFF);
        if (home != null) home.setBackgroundColor(0x22FFFFFF);
    }

    /** D-pad: first press highlights + plays the channel;
     *  a second press on the same channel expands the preview fullscreen. */
    public final void selectEpgRow(int idx) {
        // Example: after buildEpgGuide, OK on row 3 plays it and stores 3; OK on row 3 again goes
        // fullscreen; OK on row 5 then plays row 5.
        if (idx == lastPlayedSel) { enterEpgFullscreen(); return; }
        epgSel = idx;
        highlightEpgRow(idx);
        playEpgSelected();
        lastPlayedSel = idx;
    }

    /** Plays the focused guide channel. */
    public final void playEpgSelected() {
        // Out-of-range selections are ignored; playChannel still applies its own epgSuppressPlay
        // check.
        if (channels == null) return;
        int idx = epgSel;
        if (idx >= 0 && idx < channels.size()) playChannel((EPGChannel) channels.get(idx));
    }

    /** Move the guide highlight + now/next to channel idx (no playback). */
    public final void highlightEpgRow(int idx) {
        // Paints the chosen row blue and every other built row near-transparent, puts the channel
        // name in the header with placeholder programme text and requests that channel's EPG on
        // every call. fillRowByStream replaces the placeholder if the reply arrives while the row
        // is still highlighted. The header updates and the request happen only when the header
        // name view exists.
        View rows = findViewById(R.id.ly_epg_rows);
        if (rows != null) {
            ViewGroup g = (ViewGroup) rows;
            int n = g.getChildCount();
            for (int i = 0; i < n; i++)
                g.getChildAt(i).setBackgroundColor(i == idx ? 0x553B82F6 : 0x0AFFFFFF);
            if (channels != null && idx < channels.size() && idx >= 0) {
                EPGChannel ch = (EPGChannel) channels.get(idx);
                View nowName = findViewById(R.id.txt_epg_now_name);
                if (nowName instanceof TextView) {
                    ((TextView) nowName).setText(ch.getName());
                    View nowProg = findViewById(R.id.txt_epg_now_prog);
                    if (nowProg instanceof TextView) ((TextView) nowProg).setText("No programming data currently airing");
                    // Fetch this channel's EPG so its timeline fills in
                    if (channels != null) fetchEpgRow(((EPGChannel) channels.get(idx)).getStream_id());
                }
            }
        }
    }

    /** Promote the live preview to fullscreen; Back/Left shrinks it back. */
    public final void enterEpgFullscreen() {
        // Moves the same player view out of its current parent into the guide container at full
        // size and raises it above the rows, rather than building a new view. epgFull changes only
        // when the view actually had a parent to leave.
        View pv = findViewById(R.id.player_view);
        if (pv == null) return;
        View guide = findViewById(R.id.ly_epg_guide);
        if (!(guide instanceof ViewGroup)) return;
        ViewGroup g = (ViewGroup) guide;
        ViewParent parent = pv.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(pv);
            pv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            g.addView(pv);
            pv.bringToFront();
            epgFull = true;
        }
    }

    /**
     * Reverse of enterEpgFullscreen: the view goes back into the preview frame with frame layout
     * parameters and epgFull is cleared.
     */
    public final void exitEpgFullscreen() {
        View pv = findViewById(R.id.player_view);
        if (pv == null) return;
        View preview = findViewById(R.id.epg_preview);
        if (!(preview instanceof ViewGroup)) return;
        ViewGroup dest = (ViewGroup) preview;
        ViewParent parent = pv.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(pv);
            pv.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            dest.addView(pv);
            epgFull = false;
        }
    }

    /** Moves the player into the guide's preview frame. */
    public final void setupEpgPreview() {
        // Same move into the preview frame as exitEpgFullscreen, used when the guide first opens;
        // epgFull is left alone here because buildEpgGuide resets it.
        View pv = findViewById(R.id.player_view);
        if (pv == null) return;
        View preview = findViewById(R.id.epg_preview);
        if (!(preview instanceof ViewGroup)) return;
        ViewParent parent = pv.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(pv);
            pv.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ((ViewGroup) preview).addView(pv);
        }
    }

    /**
     * Scrolls only when the rows container sits directly inside a ScrollView; an index with no
     * built row returns null and is ignored.
     */
    public final void scrollToEpgRow(int idx) {
        View rows = findViewById(R.id.ly_epg_rows);
        if (!(rows instanceof ViewGroup)) return;
        ViewGroup g = (ViewGroup) rows;
        View row = g.getChildAt(idx);
        if (row == null) return;
        ViewParent parent = g.getParent();
        if (parent instanceof ScrollView) {
            ((ScrollView) parent).smoothScrollTo(0, row.getTop());
        }
    }

    /**
     * Any view other than the home button only closes the screen; the home button first brings
     * HomeActivity forward.
     */
    public void onEpgNav(View v) {
        int id = v.getId();
        if (id == R.id.btn_epg_home) {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        finish();
    }

    /** Requests a channel's EPG and fills its guide row when it arrives. */
    public final void fetchEpgRow(String streamId) {
        // Exceptions raised while building or queueing the request are dropped, and the row keeps
        // its current text.
        try {
            ApiClient.getApi(prefs.getServerUrl()).getGuideEpg(prefs.getUsername(), prefs.getPassword(), streamId).enqueue(new EpgRowCb(this, streamId));
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Keeps the stream id the request was made for, because the reply is matched back to its row
     * by that id rather than by position. Null bodies, null listings and failures leave the row
     * unchanged.
     */
    public static final class EpgRowCb implements retrofit2.Callback<CatchUpEpgResponse> {
        public final String streamId;
        public final LiveChannelMobileActivity owner;
        public EpgRowCb(LiveChannelMobileActivity owner, String streamId) { this.owner = owner; this.streamId = streamId; }
        @Override
        public final void onResponse(retrofit2.Call<CatchUpEpgResponse> c, retrofit2.Response<CatchUpEpgResponse> r) {
            CatchUpEpgResponse body = r.body();
            if (body != null) {
                List<CatchUpEpg> epgList = body.getEpg_listings();
                if (epgList != null) owner.fillRowByStream(streamId, epgList);
            }
        }
        @Override
        public final void onFailure(retrofit2.Call<CatchUpEpgResponse> call, Throwable t) { }
    }

    /** Show the guide, render its first rows and load their timelines. */
    public final void buildEpgGuide() {
        // Order matters: the container is emptied and epgBuilt reset before buildRowsUpTo,
        // selection state is reset before highlightEpgRow(0), and epgFetched/epgLists are
        // recreated at the channel count before the first rows are requested.
        View guide = findViewById(R.id.ly_epg_guide);
        if (guide != null) {
            guide.setVisibility(View.VISIBLE);

            hideEpgClutter();
            setEpgTimes();

            ViewGroup rows = findViewById(R.id.ly_epg_rows);
            if (rows != null) {
                rows.removeAllViews();
                if (channels != null) {
                    // Header "now" label starts on the first channel
                    if (channels.size() > 0) {
                        EPGChannel first = (EPGChannel) channels.get(0);
                        TextView tvName = findViewById(R.id.txt_epg_now_name);
                        if (tvName != null) tvName.setText(first.getName());
                    }
                    epgBuilt = 0;
                    // Only 25 rows are inflated at first, fewer when the list is shorter.
                    buildRowsUpTo(25); // first paint; EpgScroll builds more as you scroll
                }
            }
        }
        // Reset selection state; a row gets playback only on an explicit OK.
        epgSel = 0;
        epgFull = false;
        lastPlayedSel = -1;
        epgNav = -1; // ensure we start in the list, not the header bar
        highlightEpgRow(0);
        if (channels != null) {
            // Fetch the first rows' timelines up front.
            int n = channels.size();
            // Fresh arrays drop lists from any earlier build, and the time window returns to the
            // current half hour.
            epgFetched = new boolean[n];
            epgLists = new List[n];
            epgTimeOffset = 0;
            // Rows 0 to 24 are marked before their requests go out, so fetchVisibleEpg will not
            // request them again.
            for (int i = 0; i < 25 && i < n; i++) {
                epgFetched[i] = true;
                fetchEpgRow(((EPGChannel) channels.get(i)).getStream_id());
            }
            // Build more rows and fetch their EPG as the guide scrolls.
            View scrollRows = findViewById(R.id.ly_epg_rows);
            // Each scroll change of the rows' parent calls fetchVisibleEpg.
            if (scrollRows != null) {
                ViewParent sp = scrollRows.getParent();
                if (sp instanceof View)
                    ((View) sp).getViewTreeObserver().addOnScrollChangedListener(new EpgScroll(this));
            }
        }
    }

    public final void fetchVisibleEpg() {
        // Only the rows actually in view need their timeline.
        View rowsView = findViewById(R.id.ly_epg_rows);
        if (!(rowsView instanceof ViewGroup)) return;
        ViewGroup rows = (ViewGroup) rowsView;
        if (rows.getChildCount() <= 0) return;
        // Row positions are estimated from the height of row 0, so equal row heights are assumed;
        // a zero height, before layout, stops here.
        int rh = rows.getChildAt(0).getHeight();
        if (rh <= 0) return;
        ViewParent sp = rows.getParent();
        if (!(sp instanceof View)) return;
        View sv = (View) sp;
        int scrollY = sv.getScrollY();
        int viewH = sv.getHeight();
        // Example: rows of 100 px, scrollY 450 and an 800 px view give firstVis 4 and lastVis 12,
        // so rows 2 to 14 are checked and rows are built up to 29.
        int firstVis = scrollY / rh;
        int lastVis = (scrollY + viewH) / rh;
        // buffer two rows above & below
        int start = firstVis - 2;
        if (start < 0) start = 0;
        int end = lastVis + 2;
        // Build rows ahead of what is visible so scrolling never reaches an empty list.
        buildRowsUpTo(end + 15);
        // Read after buildRowsUpTo, so the loop below can reach the rows just inflated.
        int built = rows.getChildCount();
        if (channels == null || epgFetched == null) return;
        int total = channels.size();
        int n = epgFetched.length;
        // Bounded by built rows, channel count and the flag array, so a row is requested only once
        // it exists and only once per guide build.
        for (int i = start; i <= end && i < built && i < total && i < n; i++) {
            if (epgFetched[i]) continue;
            epgFetched[i] = true;
            fetchEpgRow(((EPGChannel) channels.get(i)).getStream_id());
        }
    }

    /** Fill the guide row of the channel with this stream id; update the header if it is the selected one. */
    public final void fillRowByStream(String streamId, List<CatchUpEpg> epgList) {
        // Replies arriving after the guide is hidden, or with an empty list, are dropped.
        View g = findViewById(R.id.ly_epg_guide);
        if (g == null || g.getVisibility() != View.VISIBLE
                || epgList == null || epgList.size() <= 0 || streamId == null
                || channels == null) return;

        int total = channels.size();
        // Finds the first row whose stream id matches, ignoring case; a reply for a row not yet
        // inflated is discarded.
        for (int row = 0; row < total; row++) {
            String cid = ((EPGChannel) channels.get(row)).getStream_id();
            if (cid != null && streamId.equalsIgnoreCase(cid)) {
                View rx = findViewById(R.id.ly_epg_rows);
                if (!(rx instanceof ViewGroup)) return;
                ViewGroup rr = (ViewGroup) rx;
                if (row >= rr.getChildCount()) return;
                View pr = rr.getChildAt(row);
                if (!(pr instanceof ViewGroup)) return;
                ViewGroup grp = (ViewGroup) pr;
                // Stored so reRenderEpg can redraw this row when the time window moves.
                if (epgLists != null && row < epgLists.length) epgLists[row] = epgList;
                fillEpgRow(grp, epgList);
                // Header now-programme only for the highlighted channel
                if (row == epgSel) {
                    // The header shows what is airing right now in epoch seconds, regardless of
                    // the guide's time offset.
                    String nowTitle = epgTitleAt(epgList, System.currentTimeMillis() / 1000);
                    View nowProgView = findViewById(R.id.txt_epg_now_prog);
                    if (nowProgView instanceof TextView) ((TextView) nowProgView).setText(nowTitle);
                }
                return;
            }
        }
    }

    /**
     * Linear scan for the first entry where start <= t < stop, in epoch seconds. Example: an entry
     * from 1000 to 2800 matches t = 1000 and t = 2799 but not 2800. Returns an empty string when
     * no entry covers t.
     */
    public final String epgTitleAt(List<CatchUpEpg> list, long t) {
        int n = list.size();
        for (int i = 0; i < n; i++) {
            CatchUpEpg it = list.get(i);
            long s = it.getStart_timestamp();
            long e = it.getStop_timestamp();
            if (s <= t && t < e) return Utils.formatText(it.getTitle());
        }
        return "";
    }

    /**
     * Rounds the clock down to the half hour, adds the offset in 30-minute steps and writes the
     * title airing at each of six slots into children 1 to 6, leaving child 0 untouched. Example:
     * 14:47 with offset 2 gives a base of 15:30 and slots at 15:30, 16:00 and so on to 18:00. A
     * slot with no matching entry becomes blank.
     */
    public final void fillEpgRow(ViewGroup row, List<CatchUpEpg> list) {
        Calendar cal = Calendar.getInstance();
        int m = cal.get(Calendar.MINUTE);
        cal.set(Calendar.MINUTE, m - (m % 30));
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long baseSec = cal.getTimeInMillis() / 1000 + (long) epgTimeOffset * 1800L;
        for (int c = 0; c < 6; c++) {
            String t = epgTitleAt(list, baseSec + c * 1800L);
            View cell = row.getChildAt(c + 1);
            if (cell instanceof TextView) ((TextView) cell).setText(t);
        }
    }

    /**
     * Uses the same half-hour rounding and offset as fillEpgRow so the header labels line up with
     * the row cells. Example: 14:47 with offset 0 gives labels from 2:30 PM to 5:00 PM in the
     * default locale's h:mm a pattern.
     */
    public final void setEpgTimes() {
        View tr = findViewById(R.id.epg_time_row);
        if (!(tr instanceof ViewGroup)) return;
        ViewGroup row = (ViewGroup) tr;
        Calendar cal = Calendar.getInstance();
        int cm = cal.get(Calendar.MINUTE);
        cal.set(Calendar.MINUTE, cm - (cm % 30));
        cal.set(Calendar.SECOND, 0);
        cal.add(Calendar.MINUTE, epgTimeOffset * 30);
        java.text.DateFormat fmt = new java.text.SimpleDateFormat("h:mm a", java.util.Locale.getDefault());
        for (int i = 0; i < 6; i++) {
            String t = fmt.format(cal.getTime());
            View cell = row.getChildAt(i + 1); // cell0 is spacer
            if (cell instanceof TextView) ((TextView) cell).setText(t);
            cal.add(Calendar.MINUTE, 30);
        }
    }

    /**
     * Redraws only rows that are built and already have a stored list; rows still waiting for a
     * reply are filled with the new offset when it arrives.
     */
    public final void reRenderEpg() {
        setEpgTimes();
        Object rowsView = findViewById(R.id.ly_epg_rows);
        if (!(rowsView instanceof ViewGroup)) return;
        ViewGroup rows = (ViewGroup) rowsView;
        if (epgLists == null) return;
        int n = epgLists.length;
        int built = rows.getChildCount();
        for (int i = 0; i < built; i++) {
            if (i >= n || epgLists[i] == null) continue;
            View pr = rows.getChildAt(i);
            if (!(pr instanceof ViewGroup)) continue;
            fillEpgRow((ViewGroup) pr, epgLists[i]);
        }
    }

    /**
     * Hides the list screen's catch-up, favourite and search buttons while the guide is shown.
     */
    public final void hideEpgClutter() {
        View cu = findViewById(R.id.btn_catch_up);
        if (cu != null) cu.setVisibility(View.GONE);
        View fav = findViewById(R.id.btn_fav);
        if (fav != null) fav.setVisibility(View.GONE);
        View srch = findViewById(R.id.btn_search);
        if (srch != null) srch.setVisibility(View.GONE);
    }

    /**
     * Fires on every scroll step, so fetchVisibleEpg relies on epgFetched and epgBuilt to keep
     * repeated calls cheap.
     */
    public static final class EpgScroll implements ViewTreeObserver.OnScrollChangedListener {
        public final LiveChannelMobileActivity owner;
        public EpgScroll(LiveChannelMobileActivity owner) { this.owner = owner; }
        @Override
        public final void onScrollChanged() { owner.fetchVisibleEpg(); }
    }

    /**
     * A tap goes through selectEpgRow, so it follows the same play-then-fullscreen rule as OK.
     */
    public static final class EpgRowClick implements View.OnClickListener {
        public final LiveChannelMobileActivity owner;
        public final int tag;
        public EpgRowClick(LiveChannelMobileActivity owner, int tag) { this.owner = owner; this.tag = tag; }
        @Override
        public final void onClick(View v) { owner.selectEpgRow(tag); }
    }
    /** Map the EPG's channel_id onto its guide row, then render. */
    public final void setGuideEpg(List<CatchUpEpg> epgList) {
        // The target row comes from the first entry's channel_id matched against stream ids,
        // falling back to the highlighted row. The header takes entry 0's title as given, unlike
        // fillRowByStream, which picks the entry airing now, and nothing is stored in epgLists.
        View g = findViewById(R.id.ly_epg_guide);
        if (g == null || g.getVisibility() != View.VISIBLE
                || epgList == null || epgList.size() <= 0) return;
        String cid = epgList.get(0).getChannel_id();
        int sel = -1;
        int total = channels.size();
        for (int i = 0; i < total; i++) {
            String sid = ((EPGChannel) channels.get(i)).getStream_id();
            if (cid != null && sid != null && cid.equalsIgnoreCase(sid)) { sel = i; break; }
        }
        if (sel < 0) sel = epgSel;
        // Header now-programme only for the highlighted channel
        if (sel == epgSel) {
            String nowTitle = Utils.formatText(epgList.get(0).getTitle());
            View nowProgView = findViewById(R.id.txt_epg_now_prog);
            if (nowProgView instanceof TextView) ((TextView) nowProgView).setText(nowTitle);
        }
        // Only fill if the row exists.
        Object gridView = findViewById(R.id.ly_epg_rows);
        ViewGroup grid = (gridView instanceof ViewGroup) ? (ViewGroup) gridView : null;
        if (grid != null && sel < grid.getChildCount() && sel >= 0) {
            View pr = grid.getChildAt(sel);
            if (pr instanceof ViewGroup) fillEpgRow((ViewGroup) pr, epgList);
        }
    }

    /**
     * One handler for every view registered in onCreate, dispatched by view id.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_lock) {
            if (currentChannel != null) {
                String message;
                // A channel in a restricted category cannot be toggled and only gets a message; a
                // locked channel needs the PIN (action 3) before it is unlocked; an unlocked one
                // is locked at once.
                if (isRestrictedChannel(currentChannel.getCategory_id(), currentChannel.getCategory_name())) {
                    message = words.getChannel_locked_default();
                } else if (currentChannel.is_locked()) {
                    showPinDialog(currentChannel, channelIndex, 3);
                    return;
                } else {
                    // The icon takes the negation of is_locked() and the toast says unlocked when
                    // is_locked() is true, so both read the flag as it stood before the toggle.
                    updateChannelLock(currentChannel, channelIndex);
                    updateLockIcon(!currentChannel.is_locked());
                    message = currentChannel.is_locked() ? words.getChannel_unlocked() : words.getChannel_locked();
                }
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.btn_catch_up || id == R.id.btn_full_catch) {
            // M3U playlists have no server EPG, so catch-up is refused; otherwise the player is
            // released and the channel name is handed over through LTVApp before CatchUpActivity
            // starts.
            if (prefs.isM3uMode()) {
                Toast.makeText(this, words.getNo_epg_avaliable(), Toast.LENGTH_SHORT).show();
            } else if (currentChannel != null) {
                releasePlayer();
                LTVApp.catchUpChannelName = currentChannel.getName();
                Intent intent = new Intent(this, CatchUpActivity.class);
                catchUpLauncher.launch(intent);
            }
        } else if (id == R.id.btn_fav || id == R.id.btn_full_fav) {
            if (currentChannel != null) {
                // As with the lock, the button and message use the favourite flag as it read
                // before the toggle.
                toggleFavorite(currentChannel, channelIndex);
                updateFavoriteButton(!currentChannel.is_favorite());
                Toast.makeText(this,
                        currentChannel.is_favorite() ? words.getChannel_removed_from_fav() : words.getChannel_added_to_fav(),
                        Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.btn_full_search) {
            // If a search dialog fragment already exists, the method returns without showing a
            // second one; a pick comes back through SearchPickListener.
            controlsLayout.setVisibility(View.GONE);
            FragmentManager fm = getSupportFragmentManager();
            androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
            androidx.fragment.app.Fragment prev = fm.findFragmentByTag("fragment_search");
            if (prev != null) {
                ft.remove(prev);
                return;
            }
            SearchDialogFragment searchDialog = SearchDialogFragment.newInstance(this, (CategoryModel) categories.get(categoryIndex), categoryIndex, prefs.isM3uMode());
            searchDialog.searchListener = new SearchPickListener(this);
            searchDialog.show(fm, "fragment_search");
        } else if (id == R.id.view_click) {
            // A tap on this overlay hides visible controls and cancels the pending hide task.
            if (controlsLayout.getVisibility() == View.VISIBLE) {
                handler.removeCallbacks(hideControlsTask);
                controlsLayout.setVisibility(View.GONE);
            }
        } else if (id == R.id.txt_back || id == R.id.txt_live) {
            // For the resume category, the saved channel position is rewritten to where the
            // current channel sits in that category's freshly loaded list before closing.
            if (((CategoryModel) categories.get(categoryIndex)).getId().equalsIgnoreCase("resume_id") && currentChannel != null) {
                syncChannelIndex();
            }
            finish();
        } else if (id == R.id.btn_search) {
            // The search screen's result comes back through catchUpLauncher to a
            // ChannelClickHandler.
            releasePlayer();
            Intent intent = new Intent(this, SearchActivity.class);
            intent.putExtra("is_live", true);
            catchUpLauncher.launch(intent);
        } else if (id == R.id.txt_home) {
            releasePlayer();
            if (((CategoryModel) categories.get(categoryIndex)).getId().equalsIgnoreCase("resume_id") && currentChannel != null) {
                syncChannelIndex();
            }
            // The result tells the caller which section to open. finish() only schedules closing,
            // so the layout reset after it still runs.
            Intent intent = new Intent();
            intent.putExtra("is_changed", "home");
            setResult(RESULT_OK, intent);
            finish();
            fullscreen = false;
            applyFullscreenLayout();
        } else if (id == R.id.txt_movie) {
            if (((CategoryModel) categories.get(categoryIndex)).getId().equalsIgnoreCase("resume_id") && currentChannel != null) {
                syncChannelIndex();
            }
            releasePlayer();
            Intent intent = new Intent();
            intent.putExtra("is_changed", "movie");
            setResult(RESULT_OK, intent);
            finish();
        } else if (id == R.id.txt_series) {
            if (((CategoryModel) categories.get(categoryIndex)).getId().equalsIgnoreCase("resume_id") && currentChannel != null) {
                syncChannelIndex();
            }
            releasePlayer();
            Intent intent = new Intent();
            intent.putExtra("is_changed", "series");
            setResult(RESULT_OK, intent);
            finish();
        } else if (id == R.id.btn_back) {
            fullscreen = false;
            applyFullscreenLayout();
        } else if (id == R.id.btn_resolution) {
            // Acts only while playWhenReady is set; other taps are ignored.
            if (player == null || !player.getPlayWhenReady())
                return;
            // Toggle between fill and fit
            if (playerView.getResizeMode() == AspectRatioFrameLayout.RESIZE_MODE_FILL) {
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
            } else {
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
            }
        } else if (id == R.id.btn_subtitle) {
            // Returns when no player has been built yet; null mapped track info, before any tracks
            // are selected, shows the no-subtitle message instead.
            if (trackSelector == null) return;
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
            if (mappedTrackInfo != null) {
                String title = words.getSubtitle();
                // Adaptive selection is allowed when the renderer at this fixed index is a video
                // renderer, or a text renderer while the stream has no video tracks.
                int rendererIndex = 3;
                int trackType = mappedTrackInfo.getRendererType(rendererIndex);
                boolean allowAdaptiveSelections =
                        trackType == C.TRACK_TYPE_VIDEO || (trackType == C.TRACK_TYPE_TEXT && mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_NO_TRACKS);
                // The dialog works on the live player's text tracks; the next startPlayer begins
                // again from trackParameters, so a choice here lasts only for this player.
                TrackSelectionDialogBuilder dialogBuilder = new TrackSelectionDialogBuilder(this, title, player, C.TRACK_TYPE_TEXT);
                dialogBuilder.setAllowAdaptiveSelections(allowAdaptiveSelections);
                dialogBuilder.build().show();
            } else {
                Toast.makeText(getApplicationContext(), words.getNo_subtitle(), Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.btn_audio) {
            if (trackSelector == null) return;
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
            if (mappedTrackInfo != null) {
                String title = words.getAudio_track();
                int rendererIndex = 1;
                int trackType = mappedTrackInfo.getRendererType(rendererIndex);
                boolean allowAdaptiveSelections =
                        trackType == C.TRACK_TYPE_VIDEO || (trackType == C.TRACK_TYPE_AUDIO && mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_NO_TRACKS);
                TrackSelectionDialogBuilder dialogBuilder = new TrackSelectionDialogBuilder(this, title, player, C.TRACK_TYPE_AUDIO);
                dialogBuilder.setAllowAdaptiveSelections(allowAdaptiveSelections);
                // Without the disable option, audio cannot be switched off from this dialog.
                dialogBuilder.setShowDisableOption(false);
                dialogBuilder.build().show();
            } else {
                Toast.makeText(getApplicationContext(), words.getNo_audio(), Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.btn_next) {
            // Wraps from the last row to row 0. Example: with 10 channels, row 9 goes to 0; with
            // an empty list the index becomes 0 and the size check below skips playing.
            if (channelIndex < (channels.size() - 1)) {
                channelIndex = channelIndex + 1;
            } else {
                channelIndex = 0;
            }
            if (channels.size() > 0 && channelIndex < channels.size()) {
                EPGChannel next = (EPGChannel) channels.get(channelIndex);
                String categoryId = ((CategoryModel) categories.get(categoryIndex)).getId();
                // Needs the PIN when browsing the all category and the channel is restricted, or
                // when, outside the lock category, a non-restricted channel is individually
                // locked. Action 1 then plays channels[channelIndex], which already points at this
                // channel.
                if ((prefs.isLockEnabled() && categoryId.equalsIgnoreCase("all_id") && isRestrictedChannel(next.getCategory_id(), next.getCategory_name()))
                        || (prefs.isLockEnabled() && !isRestrictedChannel(next.getCategory_id(), next.getCategory_name()) && !categoryId.equalsIgnoreCase("lock_id") && next.is_locked())) {
                    showPinDialog(next, channelIndex, 1);
                } else {
                    playChannel(next);
                    // startGuideRefresh reads the currentStreamId that playChannel just set. M3U
                    // lists have no server EPG, so the now/next panel is cleared instead.
                    if (!prefs.isM3uMode()) {
                        handler.removeCallbacks(guideRefreshTask);
                        startGuideRefresh(currentStreamId);
                    } else {
                        updateEpgList(null);
                    }
                    // The controls are shown and the hide countdown restarted so the new channel's
                    // info stays visible briefly.
                    updateChannelInfo(channelIndex);
                    if (controlsLayout.getVisibility() == View.GONE) {
                        controlsLayout.setVisibility(View.VISIBLE);
                    }
                    handler.removeCallbacks(hideControlsTask);
                    scheduleHideControls();
                    nameText.setText(currentChannelName);
                    channelRecycler.scrollToPosition(channelIndex);
                }
            }
        } else if (id == R.id.btn_play) {
            if (player != null) {
                // The icon is picked from getPlayWhenReady() before it is flipped, so it shows what the next tap
                // will do.
                playButton.setImageResource(player.getPlayWhenReady() ? R.drawable.ic_play : R.drawable.ic_pause);
                player.setPlayWhenReady(!player.getPlayWhenReady());
            }
        } else if (id == R.id.btn_previous) {
            // Wraps from row 0 to the last row. Example: with 10 channels, row 0 goes to 9; with
            // an empty list the index becomes -1 and the size check skips playing.
            int total = channels.size();
            if (channelIndex > 0) {
                channelIndex = channelIndex - 1;
            } else {
                channelIndex = total - 1;
            }
            if (channels.size() > 0 && channelIndex < channels.size()) {
                EPGChannel previous = (EPGChannel) channels.get(channelIndex);
                String categoryId = ((CategoryModel) categories.get(categoryIndex)).getId();
                // Same PIN rule as the next button.
                if ((prefs.isLockEnabled() && categoryId.equalsIgnoreCase("all_id") && isRestrictedChannel(previous.getCategory_id(), previous.getCategory_name()))
                        || (prefs.isLockEnabled() && !isRestrictedChannel(previous.getCategory_id(), previous.getCategory_name()) && !categoryId.equalsIgnoreCase("lock_id") && previous.is_locked())) {
                    showPinDialog(previous, channelIndex, 1);
                } else {
                    playChannel(previous);
                    if (!prefs.isM3uMode()) {
                        handler.removeCallbacks(guideRefreshTask);
                        startGuideRefresh(currentStreamId);
                    } else {
                        updateEpgList(null);
                    }
                    updateChannelInfo(channelIndex);
                    nameText.setText(currentChannelName);
                    if (controlsLayout.getVisibility() == View.GONE) {
                        controlsLayout.setVisibility(View.VISIBLE);
                    }
                    handler.removeCallbacks(hideControlsTask);
                    scheduleHideControls();
                    channelRecycler.scrollToPosition(channelIndex);
                }
            }
        }
    }

    /**
     * Skipped when the current category is itself a locked category; otherwise the stored flag is
     * inverted by channel name and RowRefreshTask is handed the row index to refresh.
     */
    public final void updateChannelLock(final EPGChannel channel, final int channelIndex) {
        if (channel != null) {
            if (!LockedCategories.ids.contains(((CategoryModel) categories.get(categoryIndex)).getId())) {
                RealmController.getInstance().setLocked(channel.getName(), !channel.is_locked(), new RowRefreshTask(this, channelIndex, 4));
            }
        }
    }

    public final void showPinDialog(final EPGChannel channel, final int channelIndex, final int action) {
        // action picks what a correct PIN does: 0 plays the given channel at the given index, 1
        // replays channels[channelIndex], 2 plays the channel and loads its catch-up listing, 3
        // toggles its lock. If a dialog with this tag already exists, no new one is shown.
        FragmentManager fm = getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
        androidx.fragment.app.Fragment prev = fm.findFragmentByTag("fragment_channel_lock");
        if (prev != null) {
            ft.remove(prev);
            return;
        }
        // The dialog gets the stored PIN and reports an empty, wrong or correct entry through
        // pinListener.
        PinDialogFragment dialog = PinDialogFragment.newInstance(prefs.getPinCode());
        dialog.pinListener = new PinDialogFragment.PinListener() {
            @Override
            public void onPinEmpty() {
                /* Put Pin Code */
                Toast.makeText(LiveChannelMobileActivity.this, words.getPut_pin_code(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPinIncorrect() {
                /* Pin Incorrect */
                Toast.makeText(LiveChannelMobileActivity.this, words.getPin_incorrect(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPinCorrect() {
                if (action == 0) {
                    // The index must be set before playChannel, which saves it to preferences.
                    LiveChannelMobileActivity.this.channelIndex = channelIndex;
                    playChannel(channel);
                    if (!prefs.isM3uMode()) {
                        handler.removeCallbacks(guideRefreshTask);
                        startGuideRefresh(channel.getStream_id());
                    } else {
                        updateEpgList(null);
                    }
                    currentChannelName = channel.getName();
                    nameText.setText(currentChannelName);

                    updateFavoriteButton(channel.is_favorite());
                    updateChannelInfo(LiveChannelMobileActivity.this.channelIndex);
                } else if (action == 1) {
                    // Uses the field, not the channel argument, so callers move channelIndex to
                    // the target row before asking for the PIN.
                    playChannel((EPGChannel) channels.get(LiveChannelMobileActivity.this.channelIndex));
                    if (!prefs.isM3uMode()) {
                        handler.removeCallbacks(guideRefreshTask);
                        startGuideRefresh(currentStreamId);
                    } else {
                        updateEpgList(null);
                    }
                    updateChannelInfo(LiveChannelMobileActivity.this.channelIndex);
                    nameText.setText(currentChannelName);
                    if (controlsLayout.getVisibility() == View.GONE) {
                        controlsLayout.setVisibility(View.VISIBLE);
                    }
                    handler.removeCallbacks(hideControlsTask);
                    scheduleHideControls();
                    channelRecycler.scrollToPosition(LiveChannelMobileActivity.this.channelIndex);

                } else if (action == 2) {
                    // playChannel runs first, so currentStreamId already holds this channel's id
                    // for loadCatchUpEpg; the refresh task is cancelled in favour of a one-off
                    // listing request, and the controls appear only in fullscreen.
                    playChannel(channel);
                    channelRecycler.scrollToPosition(LiveChannelMobileActivity.this.channelIndex);
                    handler.removeCallbacks(guideRefreshTask);
                    loadCatchUpEpg(currentStreamId);
                    updateChannelInfo(LiveChannelMobileActivity.this.channelIndex);
                    if (controlsLayout.getVisibility() == View.GONE && fullscreen) {
                        controlsLayout.setVisibility(View.VISIBLE);
                    }
                    handler.removeCallbacks(hideControlsTask);
                    scheduleHideControls();
                } else if (action == 3) {
                    // Same pre-toggle reading of is_locked() for the icon and message as the lock
                    // button.
                    updateChannelLock(channel, channelIndex);
                    updateLockIcon(!channel.is_locked());
                    Toast.makeText(LiveChannelMobileActivity.this, channel.is_locked() ? words.getChannel_unlocked() : words.getChannel_locked(), Toast.LENGTH_SHORT).show();
                }
            }
        };
        dialog.show(fm, "fragment_channel_lock");
    }

    /**
     * true shows the locked icon.
     */
    public final void updateLockIcon(boolean is_lock) {
        if (is_lock) {
            lockButton.setImageResource(R.drawable.ic_locked);
        } else {
            lockButton.setImageResource(R.drawable.ic_lock);
        }
    }

    /**
     * Reloads the category's channels with the current sort and stores the first row whose name
     * matches the current channel, ignoring case; with no match, position 0 is stored.
     * currentChannel must be non-null, which every caller checks.
     */
    public final void syncChannelIndex() {
        RealmResults categoryChannels = RealmController.getInstance().getCategoryChannels((CategoryModel) categories.get(categoryIndex), "", prefs.isM3uMode(), prefs.getLiveSort());
        int index = 0;
        int channels_size = categoryChannels.size();
        for (int i = 0; i < channels_size; i++) {
            if (currentChannel.getName().equalsIgnoreCase(((EPGChannel) categoryChannels.get(i)).getName())) {
                index = i;
                break;
            }
        }
        prefs.setLiveChannelPos(index);
    }

    /**
     * Saves the positions, makes the channel current, refreshes the favourite and lock icons,
     * builds the URL, records the channel in recents when allowed, then rebuilds the player. It
     * saves the channelIndex field rather than the channel's position, so callers set the index
     * first. Returns at once while epgSuppressPlay is set, leaving every field untouched.
     */
    public final void playChannel(EPGChannel channel) {

        if (epgSuppressPlay) return;
        if (channel != null) {
            prefs.setLiveCategoryPos(categoryIndex);
            prefs.setLiveChannelPos(channelIndex);
            currentChannel = channel;
            currentStreamId = channel.getStream_id();
            currentChannelName = currentChannel.getName();
            updateFavoriteButton(currentChannel.is_favorite());
            updateLockIcon(channel.is_locked());
            // M3U channels carry their own URL; otherwise it is built from the server,
            // credentials, stream id and preferred format. currentUrl is what onResume and the
            // error and end handlers replay.
            currentUrl = prefs.isM3uMode() ? currentChannel.getUrl() : AppUtils.getLiveUrl(prefs.getServerUrl(), prefs.getUsername(), prefs.getPassword(), currentStreamId, prefs.getStreamFormat());
            // Channels outside locked categories and not restricted go to the recent list; all
            // others force the locked icon, overriding the flag set above.
            if (!LockedCategories.ids.contains(((CategoryModel) categories.get(categoryIndex)).getId()) && !isRestrictedChannel(currentChannel.getCategory_id(), currentChannel.getCategory_name())) {
                RealmController.getInstance().addToRecent(currentChannel.getName(), true, new SearchPickListener(this));
            } else {
                updateLockIcon(true);
            }
            // releasePlayer clears the field first, so startPlayer's own release check finds
            // nothing left to release.
            releasePlayer();
            startPlayer(currentUrl);
        }
    }

    /**
     * Sets the countdown to 10 and runs the new CountdownTask on the calling thread at once;
     * callers remove the previous hideControlsTask from the handler first.
     */
    public final void scheduleHideControls() {
        controlsTimeout = 10;
        hideControlsTask = new CountdownTask(this, 6);
        hideControlsTask.run();
    }

    /**
     * Runs the task on the calling thread right away instead of posting it. Callers remove any
     * posted guideRefreshTask first.
     */
    public final void startGuideRefresh(String streamId) {
        // playMode is set to 1 before the refresh task starts.
        playMode = 1;
        guideRefreshTask = new GuideRefreshTask(this, streamId, 1);
        guideRefreshTask.run();
    }

    /**
     * A non-empty listing fills the adapter and the now/next panel and is kept in catchUpEpgs; an
     * empty reply, a network failure or an exception while building the call all clear the panel
     * through updateEpgList(null) and leave catchUpEpgs as it was.
     */
    public final void loadCatchUpEpg(String streamId) {
        try {
            ApiClient.getApi(prefs.getServerUrl()).getChannelEpg(prefs.getUsername(), prefs.getPassword(), streamId).enqueue(new Callback<CatchUpEpgResponse>() {
                @Override
                public void onResponse(Call<CatchUpEpgResponse> call, final Response<CatchUpEpgResponse> response) {
                    if (response.body() != null && response.body().getEpg_listings() != null && response.body().getEpg_listings().size() > 0) {
                        updateEpgList(response.body().getEpg_listings());
                        catchUpEpgs = response.body().getEpg_listings();
                    } else {
                        updateEpgList(null);
                    }
                }

                @Override
                public void onFailure(Call<CatchUpEpgResponse> call, Throwable t) {
                    updateEpgList(null);
                }
            });
        } catch (Exception e) {
            updateEpgList(null);
        }
    }

    /**
     * Null and empty are treated alike: the adapter gets a new empty list and the panel shows its
     * no-information state.
     */
    public final void updateEpgList(List<CatchUpEpg> list) {
        List<CatchUpEpg> toShow;
        if (list == null || list.size() == 0) {
            epgAdapter.setList(new ArrayList<>());
            toShow = new ArrayList<>();
        } else {
            epgAdapter.setList(list);
            toShow = list;
        }
        showCatchUpNowNext(toShow);
    }

    /**
     * Entry 0 is shown as "now" and entry 1 as "next". Start times get LTVApp.timeShift added
     * in milliseconds. With only one entry, the "next" fields show the no-information text.
     */
    public final void showCatchUpNowNext(List<CatchUpEpg> shortEpg) {

        // Example: two entries give now and next with times, plus the first entry's progress on
        // the 0–100 bar; one entry falls through to the no-information next fields; none clears
        // everything and resets the bar to 0.
        if (shortEpg != null && shortEpg.size() > 0) {
            currentProgramText.setText(Utils.formatText(shortEpg.get(0).getTitle()));
            currentTimeText.setText(Utils.formatTime(AppUtils.getTimeFormat(this), Utils.parseDate(shortEpg.get(0).getStart()).getTime() + LTVApp.timeShift));
            progressSeekBar.setProgress(shortEpg.get(0).getProgress());
            if (shortEpg.size() > 1) {
                nextProgramText.setText(Utils.formatText(shortEpg.get(1).getTitle()));
                nextTimeText.setText(Utils.formatTime(AppUtils.getTimeFormat(this), Utils.parseDate(shortEpg.get(1).getStart()).getTime() + LTVApp.timeShift));
                return;
            }
        } else {
            currentTimeText.setText(words.getNo_information());
            currentProgramText.setText("");
            progressSeekBar.setProgress(0);
        }
        nextTimeText.setText("");
        nextProgramText.setText(words.getNo_information());
    }

    /**
     * Fullscreen hides the list and its buttons, shows the controls and restarts the hide
     * countdown; windowed cancels the countdown, hides the controls and re-selects the current row
     * in the list. The guideline positions are then rewritten.
     */
    public final void applyFullscreenLayout() {

        if (fullscreen) {
            searchButton.setVisibility(View.GONE);
            favoriteButton.setVisibility(View.GONE);
            catchUpButton.setVisibility(View.GONE);
            channelRecycler.setVisibility(View.GONE);
            if (controlsLayout.getVisibility() == View.GONE)
                controlsLayout.setVisibility(View.VISIBLE);
            handler.removeCallbacks(hideControlsTask);
            scheduleHideControls();
        } else {
            searchButton.setVisibility(View.VISIBLE);
            favoriteButton.setVisibility(View.VISIBLE);
            catchUpButton.setVisibility(View.VISIBLE);
            handler.removeCallbacks(hideControlsTask);
            controlsLayout.setVisibility(View.GONE);
            channelRecycler.setVisibility(View.VISIBLE);
            channelAdapter.setSelectedItem(channelIndex);
            channelRecycler.requestFocus();
        }
        // Cloning the container keeps all other constraints; fullscreen moves vertical_line2 and
        // horizontal_line1 to 0 and horizontal_line2 to 1, while windowed moves them to 50%, 10%
        // and 60%.
        androidx.constraintlayout.widget.ConstraintSet constraintSet = new androidx.constraintlayout.widget.ConstraintSet();
        constraintSet.clone(fullContainer);
        if (fullscreen) {
            constraintSet.setGuidelinePercent(R.id.vertical_line2, 0f);
            constraintSet.setGuidelinePercent(R.id.horizontal_line1, 0f);
            constraintSet.setGuidelinePercent(R.id.horizontal_line2, 1f);
        } else {
            constraintSet.setGuidelinePercent(R.id.vertical_line2, 0.5f);
            constraintSet.setGuidelinePercent(R.id.horizontal_line1, 0.1f);
            constraintSet.setGuidelinePercent(R.id.horizontal_line2, 0.6f);
        }
        constraintSet.applyTo(fullContainer);
    }

    /**
     * M3U mode checks the category name for the given substrings; String.contains is
     * case-sensitive, so only lower-case spellings match. Otherwise the category id must be in
     * LockedCategories.ids.
     */
    public final boolean isRestrictedChannel(String categoryId, String categoryName) {
        if (prefs.isM3uMode()) {
            return categoryName.contains("adult") || categoryName.contains("xxx") || categoryName.contains("porn");
        } else {
            return LockedCategories.ids.contains(categoryId);
        }
    }

    /**
     * Sets both the windowed button's text and the fullscreen icon's tint: yellow for a favourite,
     * white otherwise.
     */
    public final void updateFavoriteButton(boolean isFavorite) {
        if (isFavorite) {
            favoriteButton.setText(words.getRemove_favorites());
            fullFavButton.setColorFilter(getResources().getColor(R.color.yellow));

        } else {
            favoriteButton.setText(words.getAdd_to_favorite());
            fullFavButton.setColorFilter(getResources().getColor(R.color.white));
        }
    }

    /**
     * Skipped in locked categories; otherwise the stored favourite flag is inverted by channel
     * name and FavoriteRefreshTask gets the row index.
     */
    public final void toggleFavorite(final EPGChannel channel, final int channelIndex) {
        if (channel != null) {
            if (!LockedCategories.ids.contains(((CategoryModel) categories.get(categoryIndex)).getId())) {
                RealmController.getInstance().setFavorite(channel.getName(), !channel.is_favorite(), new FavoriteRefreshTask(this, channelIndex, 4));
            }
        }
    }

    /**
     * Builds a new track selector, media source factory and player for every URL, so track choices
     * made on a previous player do not carry over; only trackParameters does.
     */
    public final void startPlayer(String playbackUrl) {
        if (player != null) {
            player.release();
        }

        // Each new attempt hides the error placeholder that onPlayerError shows after repeated failures.
        if (defaultImage.getVisibility() == View.VISIBLE) {
            defaultImage.setVisibility(View.GONE);
        }

        // The MIME type is inferred from the URL path. Example: a path ending in .m3u8 maps to the
        // HLS type; an unrecognised path gives null, leaving ExoPlayer to detect the format.
        String mimeType = Util.getAdaptiveMimeTypeForContentType(Util.inferContentType(Uri.parse(playbackUrl)));
        MediaItem.Builder mediaItemBuilder = new MediaItem.Builder();
        mediaItemBuilder.setUri(Uri.parse(playbackUrl));
        MediaMetadata.Builder metadataBuilder = new MediaMetadata.Builder();
        metadataBuilder.setTitle("title");
        mediaItemBuilder.setMediaMetadata(metadataBuilder.build());
        mediaItemBuilder.setMimeType(mimeType);
        MediaItem mediaItem = mediaItemBuilder.build();
        // Kept in a field because the audio and subtitle buttons read its mapped track info.
        trackSelector = new DefaultTrackSelector(this);
        trackSelector.setParameters(trackParameters);
        ExoPlayer.Builder playerBuilder = new ExoPlayer.Builder(this);
        DefaultDrmSessionManagerProvider drmSessionManagerProvider = new DefaultDrmSessionManagerProvider();
        drmSessionManagerProvider.setDrmHttpDataSourceFactory(PlayerUtils.buildHttpDataSourceFactory(this));
        DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(this);
        mediaSourceFactory.setDataSourceFactory(dataSourceFactory);
        mediaSourceFactory.setDrmSessionManagerProvider(drmSessionManagerProvider);

        playerBuilder.setMediaSourceFactory(mediaSourceFactory);
        playerBuilder.setTrackSelector(trackSelector);
        playerBuilder.setRenderersFactory(PlayerUtils.buildRenderersFactory(this, true));
        player = playerBuilder.build();
        player.setTrackSelectionParameters(trackParameters);

        // Shows the decoded size as width x height, for example 1920x1080.
        player.addAnalyticsListener(new AnalyticsListener() {
            @Override
            public void onVideoSizeChanged(AnalyticsListener.EventTime eventTime, VideoSize videoSize) {
                resolutionText.setText(videoSize.width + "x" + videoSize.height);
            }
        });

        player.addListener(new PlayerListener());
        player.addAnalyticsListener(new EventLogger());
        // true lets the player request and give up audio focus itself.
        player.setAudioAttributes(AudioAttributes.DEFAULT, true);
        player.setPlayWhenReady(true);
        // The view is attached before the media item is set and prepared, so the first frame
        // renders into it.
        playerView.setPlayer(player);
        player.setMediaItem(mediaItem);
        player.prepare();
        player.play();
    }

    /**
     * Stops, releases and clears the player and detaches it from the view; with no player it
     * returns at once, so repeated calls do nothing.
     */
    public final void releasePlayer() {
        if (player == null) {
            return;
        }
        player.stop();
        player.release();
        player = null;
        playerView.setPlayer(null);
    }

    /**
     * Shows the group name and the channel as number then name, for example "12 News", and loads
     * the icon with Glide, using home_logo both as placeholder and when the icon URL is null or
     * empty.
     */
    public final void updateChannelInfo(int index) {
        groupText.setText(groupName);
        channelNameText.setText(((EPGChannel) channels.get(index)).getNum() + " " + ((EPGChannel) channels.get(index)).getName());
        String icon = ((EPGChannel) channels.get(index)).getStream_icon();
        (icon != null && !icon.isEmpty() ? com.bumptech.glide.Glide.with(this)
                .load(icon) : com.bumptech.glide.Glide.with(this)
                .load(R.drawable.home_logo))
                .placeholder(R.drawable.home_logo).into(channelImage);
    }

    /**
     * Up to API 23 the player is released on pause; later versions keep it until onStop so it
     * keeps playing while visible in multi-window mode. In both cases onResume rebuilds it from
     * currentUrl.
     */
    @Override
    public final void onPause() {
        super.onPause();
        if (Util.SDK_INT <= Build.VERSION_CODES.M) {
            if (playerView != null) playerView.onPause();
            releasePlayer();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Rebuilds the player that onPause or onStop released, for the channel that was playing.
        if (player == null && currentUrl != null) startPlayer(currentUrl);
    }

    /**
     * Release point for API 24 and later, matching the version split in onPause.
     */
    @Override
    public final void onStop() {
        super.onStop();
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            if (playerView != null) playerView.onPause();
            releasePlayer();
        }

    }

    /**
     * Only user drags are applied, so the setProgress calls in onCreate write nothing back.
     */
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            int id = seekBar.getId();
            if (id == R.id.volume_seekbar) {
                int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // Example: progress 50 with a maximum of 15 steps gives 750 / 100 = 7 in integer
                // division.
                int actualVolume = (maxVolume * progress) / 100;
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, actualVolume, 0);
            } else if (id == R.id.bright_seekbar) {
                // Below API 23 brightness drags do nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Without permission to write system settings, this package's settings screen
                    // is opened on the first drag only.
                    if (!Settings.System.canWrite(this)) {
                        if (!writeSettingsRequested) {
                            writeSettingsRequested = true;
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            startActivity(intent);
                        }
                    } else {
                        // Switches off automatic brightness, stores the value system-wide and also
                        // sets this window's brightness as a fraction, for example 128 / 255 ≈
                        // 0.50.
                        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, progress);
                        Window window = getWindow();
                        WindowManager.LayoutParams layoutParams = window.getAttributes();
                        layoutParams.screenBrightness = (float) progress / 255;
                        window.setAttributes(layoutParams);
                    }
                }
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Only playback-state changes and errors have bodies; every restart replaces the player, and
     * startPlayer attaches a new listener to it.
     */
    public final class PlayerListener implements Player.Listener {

        @Override
        public final void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }

        @Override
        public final void onAudioSessionIdChanged(int audioSessionId) {
        }

        @Override
        public final void onDeviceInfoChanged(DeviceInfo deviceInfo) {
        }

        @Override
        public final void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        }

        @Override
        public final void onPlaybackSuppressionReasonChanged(int reason) {
        }

        @Override
        public final void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
        }

        @Override
        public final void onIsPlayingChanged(boolean isPlaying) {
        }

        @Override
        public final void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        }

        @Override
        public final void onTracksChanged(Tracks tracks) {
        }

        @Override
        public final void onAudioAttributesChanged(AudioAttributes audioAttributes) {
        }

        @Override
        public final void onMediaItemTransition(MediaItem mediaItem, int reason) {
        }

        @Override
        public final void onPlayerErrorChanged(PlaybackException error) {
        }

        @Override
        public final void onPlaybackStateChanged(int playbackState) {
            // On STATE_ENDED the player is rebuilt from currentUrl, so it must still hold the
            // stream that ended.
            if (playbackState == Player.STATE_ENDED) {
                // Stream ended: restart it
                releasePlayer();
                startPlayer(currentUrl);
            } else if (playbackState == Player.STATE_READY) {
                // Ready: reset the error retry counter
                errorRetries = 0;
            }
        }

        @Override
        public final void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        }

        @Override
        public final void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
        }

        /**
         * Every path except the fifth consecutive ordinary error ends by rebuilding the player
         * from currentUrl; falling behind the live window neither checks nor changes errorRetries,
         * so those restarts are unlimited.
         */
        @Override
        public final void onPlayerError(PlaybackException error) {
            // Playback fell behind the live window: restart without counting a retry
            if (error.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) {
                releasePlayer();
            } else {
                // The counter goes 0→4 across four restarts, and a fifth consecutive error shows
                // the placeholder instead. Only reaching STATE_READY resets the count.
                if (errorRetries > 3) {
                    releasePlayer();
                    defaultImage.setVisibility(View.VISIBLE);
                    return;
                }
                errorRetries++;
                releasePlayer();
            }
            startPlayer(currentUrl);
        }

        @Override
        public final void onVideoSizeChanged(VideoSize videoSize) {
        }

        @Override
        public final void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        }

        @Override
        public final void onSurfaceSizeChanged(int width, int height) {
        }

        @Override
        public final void onTrackSelectionParametersChanged(TrackSelectionParameters parameters) {
        }

        @Override
        public final void onCues(List<Cue> cues) {
        }

        @Override
        public final void onAvailableCommandsChanged(Player.Commands availableCommands) {
        }

        @Override
        public final void onDeviceVolumeChanged(int volume, boolean muted) {
        }

        @Override
        public final void onIsLoadingChanged(boolean isLoading) {
        }

        @Override
        public final void onMetadata(Metadata metadata) {
        }

        @Override
        public final void onRepeatModeChanged(int repeatMode) {
        }

        @Override
        public final void onCues(CueGroup cueGroup) {
        }
    }

}
