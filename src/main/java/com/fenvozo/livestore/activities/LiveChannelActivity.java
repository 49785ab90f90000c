/*
 * Plays live TV channels with ExoPlayer, either beside a channel list or fullscreen, and can also
 * show an EPG guide grid in which the video sits in a preview pane. onCreate loads the channel
 * list for the saved category or custom group, then either plays the saved channel or asks for a
 * PIN. playChannel records the positions, builds the stream URL and rebuilds the player through
 * releasePlayer and startPlayback. dispatchKeyEvent sends remote keys to handleEpgKey while the
 * guide is visible; otherwise they drive zapping, number entry, favorites and panel focus. The
 * guide keeps its state in epgSel, epgCol, epgTimeOffset, epgLists and epgFetched, inflating rows
 * lazily and fetching listings per stream id as rows scroll into view.
 */
package com.fenvozo.livestore.activities;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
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
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvozo.livestore.apps.LTVApp;
import com.fenvozo.livestore.models.CatchUpEpg;
import com.fenvozo.livestore.models.CatchUpEpgResponse;
import com.fenvozo.livestore.models.CategoryModel;
import com.fenvozo.livestore.models.EPGChannel;
import com.fenvozo.livestore.models.WordModels;
import com.fenvozo.livestore.view.LiveVerticalGridView;
import com.fenvozo.livestore.view.SelectedChildListener;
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

import adapters.EpgAdapter;
import adapters.LiveChannelAdapter;

import common.LockedCategories;

import dialogs.PinDialogFragment;
import dialogs.SearchDialogFragment;

import androidx.fragment.app.FragmentActivity;

import helper.AppUtils;
import helper.PreferenceHelper;
import helper.RealmController;

import images.ImageLoader;

import io.realm.RealmResults;


import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import remote.ApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import utils.PlayerUtils;
import utils.Utils;

/**
 * Registers itself as the click listener for the menu texts, buttons and image buttons, and as the
 * focus listener for the image buttons. Each focus gain restarts the countdown that hides the
 * fullscreen controls.
 */
public class LiveChannelActivity extends FragmentActivity implements View.OnClickListener, View.OnFocusChangeListener {

    public static final int NONE = 0;

    // focus areas of the fullscreen control panel
    private final int LIVE_AREA = 2, BUTTON_AREA = 3;

    public TextView leftText, rightText, homeText, liveText, movieText, seriesText, epgText, nextProgramText, nextTimeText, currentProgramText,
            currentTimeText, vodText, seriesBottomText, searchText, lockText, favText, subtitleText, audioText;
    public TextView nameText, numText, groupText, channelNameText, resolutionText;
    public Button favButton, catchUpButton, searchButton;
    public ImageButton epgImageButton, vodImageButton, seriesImageButton, favImageButton, searchImageButton,
            subtitleImageButton, audioImageButton, lockImageButton;
    public ImageView channelImage, defaultImage;
    public SeekBar epgSeekBar;
    public EditText searchEdit;
    public LiveVerticalGridView channelGrid;
    public RecyclerView epgRecycler;
    public ConstraintLayout buttonsLayout, surfaceLayout, controlLayout;
    public ConstraintLayout actionsLayout;
    public StyledPlayerView playerView;
    /**
     * Raw Realm results whose elements are cast to EPGChannel wherever they are read.
     * channelIndex, focusIndex, epgSel and the guide row positions all index into this list.
     */
    public RealmResults channels;

    public EpgAdapter epgAdapter;
    public LiveChannelAdapter channelAdapter;
    public PreferenceHelper settings;
    public ExoPlayer player;
    public String groupTitle = "";
    /**
     * Taken from LTVApp.liveCategories and indexed by categoryIndex. Its elements are cast to
     * CategoryModel, whose id is compared with "all_id", "lock_id" and "resume_id" in the lock and
     * exit paths.
     */
    public ArrayList categories;

    /**
     * channelIndex is the playing channel and focusIndex the grid item that the favorite and skip
     * keys act on. numberInput holds the parsed typed digits, and retryCount counts consecutive
     * player errors until STATE_READY resets it.
     */
    public int categoryIndex = 0, channelIndex = 0, focusIndex = 0, focusArea = LIVE_AREA, numberInput = 0, retryCount = 0;

    /**
     * Replaced only when fetchCatchUpEpg gets a non-empty listing. Empty or failed responses leave
     * the previous list in place.
     */
    public List<CatchUpEpg> catchUpList;

    /**
     * Read by toggleFullscreen but never flipped by it, so callers assign the new value first and
     * then call it. The starting value comes from the "is_full" intent extra.
     */
    public boolean isFullscreen = false;

    /**
     * Launches CatchUpActivity and SearchActivity, and the same ResultCallback class handles their
     * results. Both launch paths release the player first.
     */
    public ActivityResultLauncher<Intent> activityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ResultCallback(this));

    /**
     * Used to cancel the pending hide, number-entry and guide-refresh tasks through
     * removeCallbacks before new ones are started.
     */
    public Handler handler = new Handler();
    /**
     * scheduleHideControls resets this to 10 each time, just before it creates a fresh hide task.
     */
    public int controlHideDelay;
    public CountdownTask hideControlsTask;

    public String streamId = "";
    public String channelName;
    /**
     * Digits typed on the remote, appended one key at a time. switchToTypedChannel clears it once
     * its value exceeds the stored channel count.
     */
    public String numberBuffer = "";

    /**
     * The URL last passed to playback. onResume, the STATE_ENDED restart and every error retry
     * reopen exactly this string.
     */
    public String streamUrl;
    public GuideRefreshTask guideRefreshTask;
    public CountdownTask numberTask;
    /**
     * Set to 2 by switchToTypedChannel before the number task is created.
     */
    public int channelNumDelay;

    /**
     * startGuideRefresh sets this to 1 each time it starts a refresh task.
     */
    public int playMode;
    /**
     * playChannel assigns currentChannel on every play; the favorite, lock and catch-up actions
     * act on it. PIN mode 2 plays pendingChannel instead of the channel passed to the dialog.
     */
    public EPGChannel currentChannel, pendingChannel;
    public WordModels words;
    public ConstraintLayout fullContainer;

    /**
     * Count of guide rows inflated so far, which is also the channel index of the next row
     * buildRowsUpTo will add. Because rows are appended in channel order, child i of the rows
     * container is channel i.
     */
    public int epgBuilt;
    public int epgSel;               // highlighted channel row
    public int epgCol;               // highlighted EPG slot (0 = the "now" slot)
    public boolean epgFull;          // whether preview video is fullscreen
    public int epgNav;               // -1 none, 0 back, 1 home (navbar focus)
    public List[] epgLists;          // per-row loaded EPG lists
    public boolean[] epgFetched;     // which rows already queued
    public int epgTimeOffset;        // 30-min shift applied to the EPG time-slots
    public int lastPlayedSel;        // last channel played via EPG (OK twice = fullscreen)
    /**
     * While true, playChannel returns at once. onCreate sets it from the "show_epg" extra so the
     * startup path sets up the channel without playing it, then clears it before building the
     * guide.
     */
    public boolean epgSuppressPlay;

    /**
     * A new selector is created by every startPlayback call and is read by the subtitle and audio
     * dialogs. It stays null until the first playback, and those dialogs return early while it is
     * null.
     */
    public DefaultTrackSelector trackSelector;
    /**
     * Built once in onCreate with the stored user agent and reused by every player's media source
     * factory.
     */
    public DefaultHttpDataSource.Factory dataSourceFactory;
    /**
     * Built once in onCreate; the text track type is disabled when subtitles are off in settings.
     * Each new selector and player receives these same parameters.
     */
    public TrackSelectionParameters playerParams;

    /**
     * Registered on the view tree of the guide rows' parent. Every scroll change of that tree
     * calls fetchVisibleEpg, which inflates more rows and queues listing requests for rows coming
     * into view.
     */
    public static final class EpgScroll implements ViewTreeObserver.OnScrollChangedListener {
        public final LiveChannelActivity activity;

        public EpgScroll(LiveChannelActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onScrollChanged() {
            activity.fetchVisibleEpg();
        }
    }

    /**
     * Retrofit callback tied to a single stream id. A non-null listing goes to fillRowByStream,
     * which fills the matching row, while failures are dropped. That row is still requested again
     * whenever highlightEpgRow selects it.
     */
    public static final class EpgRowCb implements Callback<CatchUpEpgResponse> {
        public final LiveChannelActivity activity;
        public final String sid;

        public EpgRowCb(LiveChannelActivity activity, String sid) {
            this.activity = activity;
            this.sid = sid;
        }

        @Override
        public final void onResponse(Call<CatchUpEpgResponse> call, Response<CatchUpEpgResponse> response) {
            CatchUpEpgResponse body = response.body();
            if (body != null) {
                List<CatchUpEpg> listings = body.getEpg_listings();
                if (listings != null) activity.fillRowByStream(sid, listings);
            }
        }

        @Override
        public final void onFailure(Call<CatchUpEpgResponse> call, Throwable t) { }
    }

    /**
     * Captures the row index when the row is inflated. A click goes through selectEpgRow, so
     * clicking the same row twice in a row enters fullscreen preview.
     */
    public static final class EpgRowClick implements View.OnClickListener {
        public final LiveChannelActivity activity;
        public final int row;

        public EpgRowClick(LiveChannelActivity activity, int row) {
            this.activity = activity;
            this.row = row;
        }

        @Override
        public final void onClick(View v) {
            activity.selectEpgRow(row);
        }
    }

    /**
     * Builds the UI, the caption style and the player parameters. It then loads the channel list,
     * and starts the saved channel or asks for its PIN. The guide is built last when the
     * "show_epg" extra is set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_channel);
        Utils.setupWindow(this);
        settings = new PreferenceHelper(this);
        words = AppUtils.getWordModels(this);

        fullContainer = findViewById(R.id.fullContainer);
        playerView = findViewById(R.id.player_view);
        // FILL stretches the video to the view's bounds and ignores the stream's aspect ratio.
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        // Embedded subtitle styles are ignored so that the caption style built from settings below
        // is the one shown.
        playerView.getSubtitleView().setApplyEmbeddedStyles(false);
        // Color.parseColor throws IllegalArgumentException for text it cannot parse, so both
        // subtitle color settings must hold parseable color strings.
        CaptionStyleCompat captionStyle = new CaptionStyleCompat(Color.parseColor(settings.getSubtitleColor()), Color.parseColor(settings.getSubtitleBackground()), Color.TRANSPARENT, CaptionStyleCompat.EDGE_TYPE_NONE, Color.TRANSPARENT, null);
        playerView.getSubtitleView().setFractionalTextSize(settings.getSubtitleSize());
        playerView.getSubtitleView().setStyle(captionStyle);
        numText = findViewById(R.id.txt_num);
        homeText = findViewById(R.id.txt_home);
        liveText = findViewById(R.id.txt_live);
        movieText = findViewById(R.id.txt_movie);
        seriesText = findViewById(R.id.txt_series);
        nameText = findViewById(R.id.txt_name);
        searchEdit = findViewById(R.id.et_search);
        channelGrid = findViewById(R.id.recycler_channel);
        surfaceLayout = findViewById(R.id.ly_surface);
        epgRecycler = findViewById(R.id.recycler_epg);
        favButton = findViewById(R.id.btn_fav);
        catchUpButton = findViewById(R.id.btn_catch_up);
        searchButton = findViewById(R.id.btn_search);
        leftText = findViewById(R.id.txt_left);
        rightText = findViewById(R.id.txt_right);
        epgText = findViewById(R.id.txt_epg);
        lockText = findViewById(R.id.txt_lock);
        vodText = findViewById(R.id.txt_vod);
        searchText = findViewById(R.id.txt_search);
        seriesBottomText = findViewById(R.id.txt_bottom_series);
        favText = findViewById(R.id.txt_fav);
        subtitleText = findViewById(R.id.txt_subtitle);
        audioText = findViewById(R.id.txt_audio);

        leftText.setText(words.getPrevious_channel());
        rightText.setText(words.getNext_channel());
        homeText.setText(words.getHome());
        liveText.setText(words.getLive_tv());
        movieText.setText(words.getMovies());
        seriesText.setText(words.getSeries());
        catchUpButton.setText(words.getCatch_up());
        searchButton.setText(words.getSearch());
        favButton.setText(words.getAdd_to_favorite());
        epgText.setText(words.getEpg());
        lockText.setText(words.getLock());
        vodText.setText(words.getMovies());
        searchText.setText(words.getSearch());
        seriesBottomText.setText(words.getSeries());
        favText.setText(words.getFavorite());
        subtitleText.setText(words.getSubtitle());
        audioText.setText(words.getAudio_track());

        // A single-column list that does not wrap from the last item to the first. Preserving
        // focus after layout keeps the selected row focused when the adapter rebinds.
        channelGrid.setNumColumns(1);
        channelGrid.setLoop(false);
        channelGrid.setPreserveFocusAfterLayout(true);

        // A one-element array gives a final but mutable holder that is shared with
        // SelectedChildListener.
        final View[] focusedView = {null};
        channelGrid.setOnChildViewHolderSelectedListener(new SelectedChildListener(focusedView));
        controlLayout = findViewById(R.id.ly_control);
        buttonsLayout = findViewById(R.id.ly_buttons);
        actionsLayout = findViewById(R.id.ly_actions);

        epgImageButton = findViewById(R.id.image_epg);
        vodImageButton = findViewById(R.id.image_vod);
        seriesImageButton = findViewById(R.id.image_series);
        subtitleImageButton = findViewById(R.id.image_subtitle);
        audioImageButton = findViewById(R.id.image_audio);

        lockImageButton = findViewById(R.id.image_lock);
        favImageButton = findViewById(R.id.image_fav);
        searchImageButton = findViewById(R.id.image_search);
        epgSeekBar = findViewById(R.id.seekBar);
        currentTimeText = findViewById(R.id.txt_current_time);
        currentProgramText = findViewById(R.id.txt_current_program);
        nextTimeText = findViewById(R.id.txt_next_time);
        nextProgramText = findViewById(R.id.txt_next_program);
        groupText = findViewById(R.id.txt_group);
        channelNameText = findViewById(R.id.txt_channel_name);
        resolutionText = findViewById(R.id.txt_resolution);

        channelImage = findViewById(R.id.channel_image);
        defaultImage = findViewById(R.id.image_def);

        epgImageButton.setOnFocusChangeListener(this);
        vodImageButton.setOnFocusChangeListener(this);
        seriesImageButton.setOnFocusChangeListener(this);
        favImageButton.setOnFocusChangeListener(this);
        searchImageButton.setOnFocusChangeListener(this);
        subtitleImageButton.setOnFocusChangeListener(this);
        audioImageButton.setOnFocusChangeListener(this);
        lockImageButton.setOnFocusChangeListener(this);

        epgImageButton.setOnClickListener(this);
        vodImageButton.setOnClickListener(this);
        seriesImageButton.setOnClickListener(this);
        favImageButton.setOnClickListener(this);
        searchImageButton.setOnClickListener(this);
        subtitleImageButton.setOnClickListener(this);
        lockImageButton.setOnClickListener(this);
        liveText.setOnClickListener(this);
        homeText.setOnClickListener(this);
        seriesText.setOnClickListener(this);
        movieText.setOnClickListener(this);
        favButton.setOnClickListener(this);
        catchUpButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        audioImageButton.setOnClickListener(this);

        searchEdit.addTextChangedListener(new ChannelFilterWatcher(this));

        // Created once here rather than per playback, so every player rebuilt by zapping or
        // retries shares this factory and its user agent.
        dataSourceFactory = PlayerUtils.buildDataSourceFactory(this, settings.getUserAgent());
        TrackSelectionParameters.Builder paramsBuilder = new TrackSelectionParameters.Builder(this);

        // A true argument disables the track type, so text tracks are turned off exactly when
        // subtitles are disabled in settings.
        paramsBuilder.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, !settings.isSubtitleEnabled());
        this.playerParams = paramsBuilder.build();

        isFullscreen = getIntent().getBooleanExtra("is_full", false);
        // Fills LockedCategories.ids. isLockedCategory, playChannel, toggleFavorite and
        // applyLockState all test category ids against that set.
        LockedCategories.load(settings.getLockedCategories(), this);

        categories = LTVApp.liveCategories;
        categoryIndex = settings.getLiveCategoryPos();
        // A saved position past the end falls back to 1. For example, with 8 categories, a saved
        // position of 10 becomes 1, while 7 is kept.
        if (categoryIndex > categories.size() - 1) {
            categoryIndex = 1;
        }

        // Category positions from 5 up map to custom groups. With three custom groups, positions
        // 5, 6 and 7 load groups 0, 1 and 2 by their channel name lists. All other positions load a
        // normal category.
        if (categoryIndex > 4 && categoryIndex < settings.getCustomGroups().size() + 5 && settings.getCustomGroups().size() > 0) {
            // Maps position 5 to custom group 0, so with two custom groups, position 6 reads group
            // 1.
            String id = (String) settings.getCustomGroups().get(categoryIndex - 5);
            List<String> ids = settings.getCustomGroupChannels(id);
            this.channels = RealmController.getInstance().getChannelsByNames(ids, "");
        } else {
            this.channels = RealmController.getInstance().getCategoryChannels((CategoryModel) categories.get(categoryIndex), "", settings.isM3uMode(), settings.getLiveSort());
        }

        // Restores the saved channel only when it fits the loaded list. With 50 channels a saved
        // 60 becomes 0, while a saved 49 is kept.
        channelIndex = settings.getLiveChannelPos() < channels.size() ? settings.getLiveChannelPos() : 0;
        // The same adapter instance is reused, and its selected item is updated by
        // toggleFullscreen and PIN mode 0.
        channelAdapter = new LiveChannelAdapter(this, channels, 0, new ChannelClickHandler(this, 5));
        channelGrid.setAdapter(channelAdapter);

        // The top menu and side buttons start unfocusable so D-pad focus stays in the channel
        // grid. dispatchKeyEvent makes them focusable only when UP or RIGHT leaves the grid toward
        // them.
        setMenuFocusable(false);
        setButtonsFocusable(false);
        epgAdapter = new EpgAdapter(this, new ArrayList<>());
        epgRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        epgRecycler.setAdapter(epgAdapter);
        epgRecycler.setFocusable(false);
        // Read before the startup block, so its playChannel call returns early and only the
        // surrounding state is set up.
        epgSuppressPlay = getIntent().getBooleanExtra("show_epg", false);
        // With an empty list nothing plays, currentChannel stays null, and the favorite, lock and
        // EPG actions return early or do nothing.
        if (channels.size() > 0) {
            // Applies the layout for the isFullscreen value read from the intent.
            toggleFullscreen();
            EPGChannel first = (EPGChannel) channels.get(channelIndex);
            // A first channel in a locked category moves the start back to channel 0. The check
            // below still runs on that channel and may ask for a PIN.
            boolean skipChannel = settings.isLockEnabled() && isLockedCategory(first.getCategory_id(), first.getCategory_name());
            if (skipChannel) {
                channelIndex = 0;
            }

            // A locked channel outside the "lock_id" category, or a locked-category channel in
            // "All" that the reset above could not step past, opens the PIN dialog instead of
            // playing. Mode 1 then finishes the same setup as the else branch.
            if (settings.isLockEnabled() && !((CategoryModel) categories.get(categoryIndex)).getId().equalsIgnoreCase("lock_id") && ((EPGChannel) channels.get(channelIndex)).is_locked()
                    || ChannelClickHandler.isLocked(this, (EPGChannel) channels.get(channelIndex))) {
                requestChannelPin((EPGChannel) channels.get(channelIndex), channelIndex, 1);
            } else {
                playChannel((EPGChannel) channels.get(channelIndex));

                // These fields are set again here because playChannel returns before setting them
                // when epgSuppressPlay is on, and the name, favorite label and guide still need
                // them.
                streamId = ((EPGChannel) channels.get(channelIndex)).getStream_id();
                if (!settings.isM3uMode()) {
                    // Cancels any earlier refresh task before starting one for the new stream id.
                    handler.removeCallbacks(guideRefreshTask);
                    startGuideRefresh(streamId);
                } else {
                    // M3U playlists have no guide endpoint here, so the guide and the now/next
                    // texts are cleared.
                    updateGuide(null);
                }
                channelName = ((EPGChannel) channels.get(channelIndex)).getName();
                nameText.setText(channelName);
                setFavoriteLabel(((EPGChannel) channels.get(channelIndex)).is_favorite());
                showChannelInfo(channelIndex);
                channelGrid.requestFocus();
                channelGrid.setSelectedPosition(channelIndex);
                channelGrid.scrollToPosition(channelIndex);

            }

        }
        // The flag is cleared first so that rows picked in the guide later do play. The player
        // view is moved into the preview pane before the rows are built.
        if (epgSuppressPlay) { epgSuppressPlay = false; setupEpgPreview(); buildEpgGuide(); }


    }

    /**
     * The limit is the count of every stored EPGChannel, not the current category's list. For
     * example, with 500 stored channels, typing 5, 0, 0 and then 1 reaches 5001 and clears the
     * entry, so the buffer never grows far enough to overflow Integer.parseInt.
     */
    public final void switchToTypedChannel() {
        // A number larger than the total count of stored channels clears the typed
        // digits and cancels the pending switch. Otherwise the digits are shown and the switch
        // task restarts with a delay of 2 seconds.
        if (this.numberInput > RealmController.getInstance().realm.where(EPGChannel.class).findAll().size()) {
            this.numText.setText("");
            this.numberBuffer = "";
            this.numberInput = 0;
            this.handler.removeCallbacks(this.numberTask);
        } else {
            this.numText.setText(this.numberBuffer);
            this.handler.removeCallbacks(this.numberTask);
            this.channelNumDelay = 2;
            // A fresh task is created for each digit and run once directly, after the previous one
            // was removed from the handler.
            this.numberTask = new CountdownTask(this, 0);
            this.numberTask.run();
        }
    }

    /**
     * In M3U mode the check is a case-sensitive substring match on the category name, so a name
     * containing "Adult" with a capital A does not match. In other modes it is membership of the
     * id in LockedCategories.ids.
     */
    public final boolean isLockedCategory(String categoryId, String categoryName) {
        if (settings.isM3uMode()) {
            return categoryName.contains("adult") || categoryName.contains("xxx") || categoryName.contains("porn");
        }
        return LockedCategories.ids.contains(categoryId);
    }

    /**
     * Steps forward and wraps from the last channel to the first. The PIN is required when the
     * category is "all_id" and the channel's category is locked, or when the channel itself is
     * locked, its category is not, and the current category is not "lock_id". On the PIN path
     * channelIndex has already moved, and mode 1 plays that channel once the PIN is correct.
     */
    public final void nextChannel() {
        if (channelIndex < channels.size() - 1) {
            channelIndex++;

        } else {
            channelIndex = 0;
        }
        EPGChannel channel = (EPGChannel) channels.get(channelIndex);
        if (settings.isLockEnabled() && ((CategoryModel) categories.get(categoryIndex)).getId().equalsIgnoreCase("all_id")
                && isLockedCategory(channel.getCategory_id(), channel.getCategory_name()) ||
                settings.isLockEnabled() && !isLockedCategory(channel.getCategory_id(), channel.getCategory_name()) &&
                        !((CategoryModel) categories.get(categoryIndex)).getId().equalsIgnoreCase("lock_id") && channel.is_locked()) {
            requestChannelPin(channel, channelIndex, 1);

        } else {
            playChannel(channel);
            if (!settings.isM3uMode()) {
                handler.removeCallbacks(guideRefreshTask);
                // Uses the streamId that playChannel has just set for the new channel.
                startGuideRefresh(streamId);
            } else {
                updateGuide(null);
            }
            showChannelInfo(channelIndex);
            if (controlLayout.getVisibility() == View.GONE) {
                controlLayout.setVisibility(View.VISIBLE);
            }
            // Removing the old hide task before scheduling a new one keeps a single countdown
            // running, so the panel stays up for the full delay after each zap.
            handler.removeCallbacks(hideControlsTask);
            scheduleHideControls();
            nameText.setText(channelName);
            channelGrid.setSelectedPosition(channelIndex);
        }


    }

    public final void previousChannel() {

        // Steps back and wraps from the first channel to the last. For example, with 20 channels,
        // index 0 becomes 19 and index 5 becomes 4.
        channelIndex = (channelIndex > 0 ? channelIndex : channels.size()) - 1;

        EPGChannel channel = (EPGChannel) channels.get(channelIndex);
        if (settings.isLockEnabled() && ((CategoryModel) categories.get(categoryIndex)).getId().equalsIgnoreCase("all_id")
                && isLockedCategory(channel.getCategory_id(), channel.getCategory_name()) ||
                settings.isLockEnabled() && !isLockedCategory(channel.getCategory_id(), channel.getCategory_name()) &&
                        !((CategoryModel) categories.get(categoryIndex)).getId().equalsIgnoreCase("lock_id") && channel.is_locked()) {
            requestChannelPin(channel, channelIndex, 1);
        } else {
            playChannel(channel);
            if (!settings.isM3uMode()) {
                handler.removeCallbacks(guideRefreshTask);
                startGuideRefresh(streamId);
            } else {
                updateGuide(null);
            }
            showChannelInfo(channelIndex);
            nameText.setText(channelName);
            if (controlLayout.getVisibility() == View.GONE) {
                controlLayout.setVisibility(View.VISIBLE);
            }
            handler.removeCallbacks(hideControlsTask);
            scheduleHideControls();
            channelGrid.setSelectedPosition(channelIndex);
        }
    }

    /**
     * Starts a new countdown from 10 as mode 1 and runs it once at once. Callers remove the
     * previous hideControlsTask first, because this method replaces the field without cancelling
     * it.
     */
    public final void scheduleHideControls() {
        controlHideDelay = 10;
        hideControlsTask = new CountdownTask(this, 1);
        hideControlsTask.run();
    }

    /**
     * Replaces guideRefreshTask with a new task for the given stream and runs it at once. Callers
     * remove the old task from the handler before calling this.
     */
    public final void startGuideRefresh(String sId) {
        playMode = 1;
        guideRefreshTask = new GuideRefreshTask(this, sId, 0);
        guideRefreshTask.run();
    }

    /**
     * Requests the channel's catch-up listings. A non-empty listing fills the guide and is kept in
     * catchUpList. An empty body, a failed call, or an exception while building the call all clear
     * the guide through updateGuide with null.
     */
    public final void fetchCatchUpEpg(String sId) {
        try {
            ApiClient.getApi(settings.getServerUrl()).getChannelEpg(settings.getUsername(), settings.getPassword(), sId).enqueue(new Callback<CatchUpEpgResponse>() {
                @Override
                public void onResponse(Call<CatchUpEpgResponse> call, Response<CatchUpEpgResponse> response) {
                    if (response.body() != null && response.body().getEpg_listings() != null && response.body().getEpg_listings().size() > 0) {
                        updateGuide(response.body().getEpg_listings());
                        catchUpList = response.body().getEpg_listings();
                    } else {
                        updateGuide(null);
                    }
                }

                @Override
                public void onFailure(Call<CatchUpEpgResponse> call, Throwable t) {
                    updateGuide(null);
                }
            });
        } catch (Exception e) {
            updateGuide(null);
        }
    }

    /**
     * A null channel is ignored. For any other channel it saves the category and channel
     * positions, makes the channel current, builds the URL, records a recent entry unless a locked
     * category is involved, and then rebuilds the player for the URL.
     */
    public final void playChannel(EPGChannel channel) {
        if (epgSuppressPlay) return;
        if (channel != null) {
            settings.setLiveCategoryPos(categoryIndex);
            settings.setLiveChannelPos(channelIndex);
            currentChannel = channel;
            streamId = channel.getStream_id();
            channelName = currentChannel.getName();
            setFavoriteLabel(currentChannel.is_favorite());
            setLockIcon(channel.is_locked());
            // M3U channels carry their own URL. Otherwise AppUtils.getLiveUrl composes one from
            // the server URL, credentials, stream id and stream format.
            streamUrl = settings.isM3uMode() ?
                    currentChannel.getUrl() : AppUtils.getLiveUrl(settings.getServerUrl(), settings.getUsername(), settings.getPassword(), streamId, settings.getStreamFormat());
            // A recent entry is written only when neither the current category's id nor the
            // channel's own category is locked. Otherwise the lock icon is forced on, and no
            // recent entry is written.
            if (!LockedCategories.ids.contains(((CategoryModel) categories.get(categoryIndex)).getId()) && !isLockedCategory(currentChannel.getCategory_id(), currentChannel.getCategory_name())) {
                RealmController.getInstance().addToRecent(currentChannel.getName(), true, new ResultCallback(this));

            } else {
                setLockIcon(true);
            }

            // releasePlayer also detaches the old player from the view before startPlayback
            // attaches the new one.
            releasePlayer();
            startPlayback(streamUrl);

        }
    }

    /**
     * Does nothing when no player exists. Otherwise it stops, releases, clears the field and
     * detaches the view, so a second call returns without effect.
     */
    public final void releasePlayer() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
            playerView.setPlayer(null);
        }

    }



    public final void setFavoriteLabel(boolean is_favorite) {
        // The button text describes the next action: a channel that is already a favorite shows
        // the remove label.
        favButton.setText(is_favorite ? words.getRemove_favorites() : words.getAdd_to_favorite());
    }

    public final void setLockIcon(boolean is_locked) {
        lockImageButton.setImageResource(is_locked ? R.drawable.ic_locked : R.drawable.ic_lock);
    }

    /**
     * Ignored while the current category is locked. Writes the inverse of the channel's favorite
     * flag, and RowRefreshTask receives the row position.
     */
    public final void toggleFavorite(EPGChannel channel, int position) {
        if (channel != null && !LockedCategories.ids.contains(((CategoryModel) categories.get(categoryIndex)).getId())) {
            RealmController.getInstance().setFavorite(channel.getName(), !channel.is_favorite(), new RowRefreshTask(this, position, 0));
        }
    }

    /**
     * Shows the PIN dialog and runs one of four actions when the PIN is correct. While a dialog
     * with the same tag exists, the method returns without showing another.
     */
    public final void requestChannelPin(EPGChannel channel, int position, int mode) {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        androidx.fragment.app.Fragment prev = supportFragmentManager.findFragmentByTag("fragment_channel_lock");
        if (prev != null) {
            transaction.remove(prev);
            return;
        }

        // The dialog is given the stored PIN code to check the entry against.
        PinDialogFragment fragment = PinDialogFragment.newInstance(settings.getPinCode());
        fragment.pinListener = new PinDialogFragment.PinListener() {
            @Override
            public void onPinEmpty() {
                Toast.makeText(LiveChannelActivity.this, words.getPut_pin_code(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPinIncorrect() {
                Toast.makeText(LiveChannelActivity.this, words.getPin_incorrect(), Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onPinCorrect() {
                // Mode 0 adopts and marks the given row, then mode 1. Mode 1 plays, refreshes the stream
                // or guide and shows the controls. Mode 2 plays pendingChannel and loads its
                // catch-up EPG. Mode 3 toggles the channel's lock flag.
                switch (mode) {
                    case 0:
                        LiveChannelActivity.this.channelIndex = position;
                        LiveChannelActivity.this.channelAdapter.setSelectedItem(position);
                    case 1:
                        LiveChannelActivity.this.playChannel(channel);
                        if (settings.isM3uMode()) {
                            LiveChannelActivity.this.updateGuide(null);
                        } else {
                            LiveChannelActivity.this.handler.removeCallbacks(LiveChannelActivity.this.guideRefreshTask);
                            LiveChannelActivity.this.startGuideRefresh(streamId);
                        }
                        LiveChannelActivity.this.showChannelInfo(channelIndex);
                        // The control panel is shown again only in fullscreen, so a PIN accepted
                        // in the list layout leaves it hidden.
                        if (LiveChannelActivity.this.controlLayout.getVisibility() == View.GONE && LiveChannelActivity.this.isFullscreen) {
                            LiveChannelActivity.this.controlLayout.setVisibility(View.VISIBLE);
                        }

                        handler.removeCallbacks(hideControlsTask);
                        scheduleHideControls();
                        nameText.setText(channelName);
                        channelGrid.setSelectedPosition(channelIndex);
                        break;
                    case 2:
                        LiveChannelActivity.this.playChannel(LiveChannelActivity.this.pendingChannel);
                        LiveChannelActivity.this.channelGrid.setSelectedPosition(LiveChannelActivity.this.channelIndex);
                        LiveChannelActivity.this.handler.removeCallbacks(LiveChannelActivity.this.guideRefreshTask);
                        LiveChannelActivity.this.fetchCatchUpEpg(LiveChannelActivity.this.streamId);
                        LiveChannelActivity.this.showChannelInfo(LiveChannelActivity.this.channelIndex);
                        if (LiveChannelActivity.this.controlLayout.getVisibility() == View.GONE && LiveChannelActivity.this.isFullscreen) {
                            LiveChannelActivity.this.controlLayout.setVisibility(View.VISIBLE);
                        }
                        handler.removeCallbacks(hideControlsTask);
                        scheduleHideControls();
                        break;
                    case 3:
                        LiveChannelActivity.this.applyLockState(channel, position);
                        // The icon shows the flipped lock state, and the toast text is chosen from
                        // the channel's lock flag.
                        LiveChannelActivity.this.setLockIcon(!channel.is_locked());

                        Toast.makeText(LiveChannelActivity.this, channel.is_locked() ? LiveChannelActivity.this.words.getChannel_unlocked() : LiveChannelActivity.this.words.getChannel_locked(), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };

        fragment.show(supportFragmentManager, "fragment_channel_lock");
    }

    /**
     * Ignored while the current category is locked. Writes the inverse of the channel's lock flag,
     * and LockRefreshTask receives the row position.
     */
    public final void applyLockState(EPGChannel channel, int position) {
        if (channel != null && !LockedCategories.ids.contains(((CategoryModel) categories.get(categoryIndex)).getId())) {
            RealmController.getInstance().setLocked(channel.getName(), !channel.is_locked(), new LockRefreshTask(this, position, 1));
        }
    }

    /**
     * A null or empty list is replaced by an empty one, so the adapter and updateEpgInfo always
     * receive a non-null list from here.
     */
    public final void updateGuide(List<CatchUpEpg> list) {
        if (list != null && list.size() != 0) {
            epgAdapter.setList(list);


        } else {
            epgAdapter.setList(new ArrayList<>());
            list = new ArrayList<>();

        }
        updateEpgInfo(list);
    }

    /**
     * First passes the list to setGuideEpg, which does nothing unless the guide is visible. Entry
     * 0 then fills the current program, its time and the seek bar progress, and entry 1 fills the
     * next program. Start times are parsed to milliseconds and shifted by LTVApp.timeShift before
     * formatting.
     */
    public final void updateEpgInfo(List<CatchUpEpg> list) {
        setGuideEpg(list);
        if (list != null && list.size() > 0) {
            currentProgramText.setText(Utils.formatText(list.get(0).getTitle()));
            currentTimeText.setText(Utils.formatTime(AppUtils.getTimeFormat(this), Utils.parseDate(list.get(0).getStart()).getTime() + LTVApp.timeShift));
            epgSeekBar.setProgress(list.get(0).getProgress());
            if (list.size() > 1) {
                nextProgramText.setText(Utils.formatText(list.get(1).getTitle()));
                nextTimeText.setText(Utils.formatTime(AppUtils.getTimeFormat(this), Utils.parseDate(list.get(1).getStart()).getTime() + LTVApp.timeShift));

            } else {
                nextTimeText.setText("");
                // With only one listing there is no next program, so the no-information text is
                // shown.
                nextProgramText.setText(words.getNo_information());
            }
        } else {
            currentTimeText.setText(words.getNo_information());
            currentProgramText.setText("");
            epgSeekBar.setProgress(0);
            nextTimeText.setText("");
            nextProgramText.setText(words.getNo_information());
        }

    }

    /**
     * Opens the search dialog for the current category. While a dialog with the same tag exists,
     * it returns without showing another.
     */
    public final void openSearch() {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        androidx.fragment.app.Fragment prev = supportFragmentManager.findFragmentByTag("fragment_search");
        if (prev != null) {
            transaction.remove(prev);
            return;
        }

        SearchDialogFragment fragment = SearchDialogFragment.newInstance(this, (CategoryModel) categories.get(categoryIndex), categoryIndex, settings.isM3uMode());
        fragment.searchListener = new SearchPickListener(this, 3);
        fragment.show(supportFragmentManager, "fragment_search");
    }

    /**
     * Releases the player and finishes with RESULT_OK and "is_changed" set to "series", which the
     * launching activity receives.
     */
    public final void openSeries() {
        releasePlayer();
        Intent intent = new Intent();
        intent.putExtra("is_changed", "series");
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Same as openSeries, but with "is_changed" set to "movie".
     */
    public final void openMovies() {
        releasePlayer();
        Intent intent = new Intent();
        intent.putExtra("is_changed", "movie");
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Controls whether the top menu texts and the search field can take D-pad focus.
     */
    public final void setMenuFocusable(boolean focusable) {
        homeText.setFocusable(focusable);
        liveText.setFocusable(focusable);
        movieText.setFocusable(focusable);
        seriesText.setFocusable(focusable);
        searchEdit.setFocusable(focusable);
    }

    /**
     * Controls whether the three side buttons can take D-pad focus.
     */
    public final void setButtonsFocusable(boolean focusable) {
        catchUpButton.setFocusable(focusable);
        favButton.setFocusable(focusable);
        searchButton.setFocusable(focusable);
    }

    /**
     * Returns true only where a key is fully consumed. Every other case, including handled ones
     * that only break, reaches super.dispatchKeyEvent, so the focused view still sees the key.
     */
    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {

        // While the EPG guide is shown, keys go to the guide.
        View epgGuide = findViewById(R.id.ly_epg_guide);
        // While the EPG guide is visible, BACK goes to the guide handler and ESCAPE to the guide's
        // back action. Both act on key-down only but are consumed on both down and up.
        if (epgGuide != null && epgGuide.getVisibility() == View.VISIBLE) {
            int kc = event.getKeyCode();
            if (kc == KeyEvent.KEYCODE_BACK) { if (event.getAction() == KeyEvent.ACTION_DOWN) handleEpgKey(kc); return true; }
            if (kc == KeyEvent.KEYCODE_ESCAPE) { if (event.getAction() == KeyEvent.ACTION_DOWN) epgBackAction(); return true; }
        }

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Other keys reach the guide here on key-down and are consumed; their key-up events
            // fall through to the normal dispatch below.
            View g = findViewById(R.id.ly_epg_guide);
            if (g != null && g.getVisibility() == View.VISIBLE) { handleEpgKey(event.getKeyCode()); return true; }

            switch (event.getKeyCode()) {
                // BACK unwinds one level at a time: it hides a visible control panel, then leaves
                // fullscreen, then releases the player and finishes. The channel position is saved
                // only if something has played.
                case KeyEvent.KEYCODE_BACK:
                    if (this.controlLayout.getVisibility() == View.VISIBLE) {
                        this.controlLayout.setVisibility(View.GONE);
                        this.showActionPanel(false);
                        this.focusArea = LIVE_AREA;
                        return true;
                    } else if (this.isFullscreen) {
                        this.isFullscreen = false;
                        this.toggleFullscreen();
                        return true;
                    } else {
                        if (this.currentChannel != null) {
                            this.settings.setLiveChannelPos(this.channelIndex);
                        }

                        this.releasePlayer();
                        finish();
                    }
                    break;
                // In fullscreen, UP hides the panel from the live area and returns from the button
                // row to the live area. In the list, UP from the first grid item moves focus into
                // the top menu. UP is swallowed on the side buttons.
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (this.isFullscreen) {
                        switch (this.focusArea) {
                            case 1:
                            case LIVE_AREA:
                                this.controlLayout.setVisibility(View.GONE);
                                return true;
                            case BUTTON_AREA:
                                this.focusArea = LIVE_AREA;
                                this.showActionPanel(false);
                                break;
                            default:
                                break;
                        }
                    } else if (this.channelGrid.hasFocus() && this.focusIndex == 0) {
                        this.setMenuFocusable(true);
                        this.liveText.requestFocus();
                        return true;
                    } else if (this.catchUpButton.hasFocus() || this.favButton.hasFocus() || this.searchButton.hasFocus()) {
                        return true;
                    }
                    break;
                // In fullscreen, the first DOWN shows the panel and restarts its countdown, and a
                // second DOWN opens the button row. In the list, DOWN from any menu item locks the
                // menu again and returns focus to the grid.
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (this.isFullscreen) {
                        if (this.controlLayout.getVisibility() == View.GONE) {
                            this.controlLayout.setVisibility(View.VISIBLE);
                            this.handler.removeCallbacks(this.hideControlsTask);
                            this.scheduleHideControls();
                        } else {
                            switch (this.focusArea) {
                                case 1:
                                    this.focusArea = LIVE_AREA;
                                    return true;
                                case LIVE_AREA:
                                    this.focusArea = BUTTON_AREA;
                                    this.showActionPanel(true);
                                    return true;
                                case BUTTON_AREA:
                                    return true;
                                default:
                                    break;
                            }
                        }
                    } else if (this.homeText.hasFocus() || this.liveText.hasFocus() || this.movieText.hasFocus() || this.seriesText.hasFocus() || this.searchEdit.hasFocus()) {
                        this.setMenuFocusable(false);
                        this.channelGrid.requestFocus();
                        return true;
                    }
                    break;
                // In the fullscreen live area LEFT zaps to the previous channel. On the EPG image
                // button it is consumed so focus stays in the row. In the list, LEFT from the
                // catch-up button returns to the grid.
                case KeyEvent.KEYCODE_DPAD_LEFT:

                    if (this.isFullscreen) {
                        if (this.focusArea == LIVE_AREA) {
                            this.previousChannel();
                        } else if (this.epgImageButton.hasFocus()) {
                            return true;
                        }
                    } else if (this.catchUpButton.hasFocus()) {
                        this.setButtonsFocusable(false);
                        this.channelGrid.requestFocus();
                        return true;
                    }
                    break;
                // In the fullscreen live area RIGHT zaps forward. On the audio button it is
                // consumed. In the list, RIGHT from the grid makes the side buttons focusable and
                // focuses catch-up.
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (this.isFullscreen) {
                        if (this.focusArea == LIVE_AREA) {
                            this.nextChannel();
                        } else if (this.audioImageButton.hasFocus()) {
                            return true;
                        }
                    } else if (this.channelGrid.hasFocus()) {
                        this.setButtonsFocusable(true);
                        this.catchUpButton.requestFocus();
                        return true;
                    }
                    break;

                // With the panel hidden, OK in fullscreen returns to the list layout.
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    if (this.isFullscreen && this.controlLayout.getVisibility() == View.GONE) {
                        this.isFullscreen = false;
                        this.toggleFullscreen();
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_REWIND:

                    // Jumps the grid selection up by ten only when focusIndex is above 10. For
                    // example, 15 becomes 5, while 10 stays where it is.
                    if (!this.isFullscreen && this.focusIndex > 10) {
                        this.focusIndex = this.focusIndex - 10;
                        this.channelGrid.setSelectedPosition(this.focusIndex);
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:

                    // Jumps down by ten while focusIndex is below size minus 11. For example, with
                    // 100 channels index 88 becomes 98, while 89 stays.
                    if (!this.isFullscreen && this.focusIndex < this.channels.size() - 11) {
                        this.focusIndex = this.focusIndex + 10;
                        this.channelGrid.setSelectedPosition(this.focusIndex);
                    }
                    break;
                case KeyEvent.KEYCODE_CHANNEL_UP:
                    if (this.isFullscreen) {
                        this.nextChannel();
                    }
                    break;
                case KeyEvent.KEYCODE_CHANNEL_DOWN:
                    if (this.isFullscreen) {
                        this.previousChannel();
                    }
                    break;
                case KeyEvent.KEYCODE_0:

                    if (this.numText.getVisibility() == View.GONE) {
                        this.numText.setVisibility(View.VISIBLE);
                    }

                    // A leading zero is ignored because 0 is appended only after another digit.
                    // Typing 0 then 5 gives "5", while 5 then 0 gives "50".
                    if (!this.numberBuffer.isEmpty()) {
                        this.numberBuffer = this.numberBuffer + "0";
                        this.numberInput = Integer.parseInt(this.numberBuffer);
                        this.switchToTypedChannel();
                    }

                    break;
                case KeyEvent.KEYCODE_1:

                    if (this.numText.getVisibility() == View.GONE) {
                        this.numText.setVisibility(View.VISIBLE);
                    }

                    // Each digit key appends to the buffer and re-parses it. For example, typing 1
                    // then 2 gives "12" and numberInput 12, and the switch task is then restarted.
                    this.numberBuffer = this.numberBuffer + "1";
                    this.numberInput = Integer.parseInt(this.numberBuffer);
                    this.switchToTypedChannel();
                    break;
                case KeyEvent.KEYCODE_2:

                    if (this.numText.getVisibility() == View.GONE) {
                        this.numText.setVisibility(View.VISIBLE);
                    }

                    this.numberBuffer = this.numberBuffer + "2";
                    this.numberInput = Integer.parseInt(this.numberBuffer);
                    this.switchToTypedChannel();
                    break;
                case KeyEvent.KEYCODE_3:

                    if (this.numText.getVisibility() == View.GONE) {
                        this.numText.setVisibility(View.VISIBLE);
                    }

                    this.numberBuffer = this.numberBuffer + "3";
                    this.numberInput = Integer.parseInt(this.numberBuffer);
                    this.switchToTypedChannel();
                    break;
                case KeyEvent.KEYCODE_4:

                    if (this.numText.getVisibility() == View.GONE) {
                        this.numText.setVisibility(View.VISIBLE);
                    }

                    this.numberBuffer = this.numberBuffer + "4";
                    this.numberInput = Integer.parseInt(this.numberBuffer);
                    this.switchToTypedChannel();
                    break;
                case KeyEvent.KEYCODE_5:

                    if (this.numText.getVisibility() == View.GONE) {
                        this.numText.setVisibility(View.VISIBLE);
                    }

                    this.numberBuffer = this.numberBuffer + "5";
                    this.numberInput = Integer.parseInt(this.numberBuffer);
                    this.switchToTypedChannel();
                    break;
                case KeyEvent.KEYCODE_6:

                    if (this.numText.getVisibility() == View.GONE) {
                        this.numText.setVisibility(View.VISIBLE);
                    }

                    this.numberBuffer = this.numberBuffer + "6";
                    this.numberInput = Integer.parseInt(this.numberBuffer);
                    this.switchToTypedChannel();
                    break;
                case KeyEvent.KEYCODE_7:

                    if (this.numText.getVisibility() == View.GONE) {
                        this.numText.setVisibility(View.VISIBLE);
                    }

                    this.numberBuffer = this.numberBuffer + "7";
                    this.numberInput = Integer.parseInt(this.numberBuffer);
                    this.switchToTypedChannel();
                    break;
                case KeyEvent.KEYCODE_8:

                    if (this.numText.getVisibility() == View.GONE) {
                        this.numText.setVisibility(View.VISIBLE);
                    }

                    this.numberBuffer = this.numberBuffer + "8";
                    this.numberInput = Integer.parseInt(this.numberBuffer);
                    this.switchToTypedChannel();
                    break;
                case KeyEvent.KEYCODE_9:

                    if (this.numText.getVisibility() == View.GONE) {
                        this.numText.setVisibility(View.VISIBLE);
                    }

                    this.numberBuffer = this.numberBuffer + "9";
                    this.numberInput = Integer.parseInt(this.numberBuffer);
                    this.switchToTypedChannel();
                    break;
                case KeyEvent.KEYCODE_F5:
                case KeyEvent.KEYCODE_PROG_YELLOW:
                    // Fullscreen toggles the playing channel. The list layout toggles the grid's
                    // focused item at focusIndex.
                    if (this.isFullscreen) {
                        if (this.currentChannel == null) {
                            break;
                        }

                        this.toggleFavorite(this.currentChannel, this.channelIndex);
                        this.setFavoriteLabel(!this.currentChannel.is_favorite());
                        Toast.makeText(this, !this.currentChannel.is_favorite() ? this.words.getChannel_added_to_fav() : this.words.getChannel_removed_from_fav(), Toast.LENGTH_SHORT).show();
                    } else {
                        final EPGChannel channel = (EPGChannel) this.channels.get(this.focusIndex);
                        if (channel == null) {
                            break;
                        }

                        this.toggleFavorite(channel, this.focusIndex);
                        this.setFavoriteLabel(!channel.is_favorite());
                        Toast.makeText(this, !channel.is_favorite() ? this.words.getChannel_added_to_fav() : this.words.getChannel_removed_from_fav(), Toast.LENGTH_SHORT).show();
                    }
                    break;
                // The colored keys and their keyboard equivalents map to movies, search and
                // series; the movies and series actions release the player and finish this
                // activity.
                case KeyEvent.KEYCODE_MENU:
                case KeyEvent.KEYCODE_PROG_RED:
                    this.openMovies();
                    break;
                case KeyEvent.KEYCODE_F6:
                case KeyEvent.KEYCODE_PROG_BLUE:
                    this.openSearch();
                    break;
                case KeyEvent.KEYCODE_SEARCH:
                case KeyEvent.KEYCODE_PROG_GREEN:
                    this.openSeries();
                    break;
            }
        }

        // A handled key that only breaks reaches here too, so the focused view also sees it.
        return super.dispatchKeyEvent(event);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Rebuilds the player that onPause or onStop released, for the channel that was playing.
        if (player == null && streamUrl != null) startPlayback(streamUrl);
    }

    @Override
    public final void onStop() {
        super.onStop();
        // The player is released in exactly one of onPause or onStop, depending on which side of
        // M the SDK level falls.
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            if (this.playerView != null) {
                this.playerView.onPause();
            }

            this.releasePlayer();
        }

    }

    @Override
    public final void onPause() {
        super.onPause();
        // The counterpart to onStop: at M or below, release happens on pause.
        if (Util.SDK_INT <= Build.VERSION_CODES.M) {
            if (this.playerView != null) {
                this.playerView.onPause();
            }

            this.releasePlayer();
        }

    }

    /**
     * Switches between the list and fullscreen layouts, depending on the value already stored in
     * isFullscreen. Fullscreen hides the list and buttons, shows the panel and starts its
     * countdown. The list layout restores the buttons and grid selection and hides the panel. Both
     * then move three guidelines of fullContainer.
     */
    public final void toggleFullscreen() {
        if (isFullscreen) {
            catchUpButton.setVisibility(View.GONE);
            favButton.setVisibility(View.GONE);
            searchButton.setVisibility(View.GONE);
            channelGrid.setVisibility(View.GONE);
            resetMargins(surfaceLayout);
            if (controlLayout.getVisibility() == View.GONE) {
                controlLayout.setVisibility(View.VISIBLE);
            }

            handler.removeCallbacks(hideControlsTask);
            scheduleHideControls();
        } else {
            resetMargins(surfaceLayout);
            catchUpButton.setVisibility(View.VISIBLE);
            favButton.setVisibility(View.VISIBLE);
            searchButton.setVisibility(View.VISIBLE);
            handler.removeCallbacks(hideControlsTask);
            controlLayout.setVisibility(View.GONE);
            showActionPanel(false);
            // The button row is closed here, so focusArea goes back to the live area and the next
            // DOWN in fullscreen starts from there.
            focusArea = LIVE_AREA;
            channelGrid.setVisibility(View.VISIBLE);
            channelAdapter.setSelectedItem(channelIndex);
            channelGrid.requestFocus();
        }

        androidx.constraintlayout.widget.ConstraintSet constraintSet = new androidx.constraintlayout.widget.ConstraintSet();
        constraintSet.clone(fullContainer);
        if (isFullscreen) {
            // Placing the guidelines at the edges lets the video span the whole container.
            constraintSet.setGuidelinePercent(R.id.vertical_line2, 0.0F);
            constraintSet.setGuidelinePercent(R.id.horizontal_line1, 0.0F);
            constraintSet.setGuidelinePercent(R.id.horizontal_line2, 1.0F);
        } else {
            // In the list layout vertical_line2 sits at half the width, and the horizontal
            // guidelines sit at 10% and 60% of the height.
            constraintSet.setGuidelinePercent(R.id.vertical_line2, 0.5F);
            constraintSet.setGuidelinePercent(R.id.horizontal_line1, 0.1F);
            constraintSet.setGuidelinePercent(R.id.horizontal_line2, 0.6F);
        }

        constraintSet.applyTo(fullContainer);
    }

    /**
     * Zeroes all four margins, but only when the view's layout params support margins; other
     * params are left as they are.
     */
    public final void resetMargins(View view) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            view.requestLayout();
        }

    }

    /**
     * The buttons row and the actions row are shown one at a time. Opening the buttons row also
     * puts focus on the EPG button.
     */
    public final void showActionPanel(boolean show) {
        if (show) {
            buttonsLayout.setVisibility(View.VISIBLE);
            actionsLayout.setVisibility(View.GONE);
            epgImageButton.requestFocus();
        } else {
            buttonsLayout.setVisibility(View.GONE);
            actionsLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Any of the image buttons gaining focus restarts the hide countdown, so the panel stays up
     * while the user moves through it.
     */
    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            handler.removeCallbacks(hideControlsTask);
            scheduleHideControls();
        }

    }

    /**
     * Handles clicks on the menu texts, buttons and image buttons. The paths that leave this
     * activity release the player first.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_home:
                releasePlayer();
                // Only in the "resume_id" category, and only after something has played, is the
                // position saved before going home.
                if (((CategoryModel) categories.get(categoryIndex)).getId().equalsIgnoreCase("resume_id") && currentChannel != null) {
                    settings.setLiveChannelPos(channelIndex);
                }
                Intent homeIntent = new Intent();
                homeIntent.putExtra("is_changed", "home");
                setResult(RESULT_OK, homeIntent);
                finish();
                break;

            case R.id.btn_catch_up:
            case R.id.image_epg:
                // M3U mode has no catch-up guide, so it shows a toast. Otherwise the player is
                // released, the channel name is passed through LTVApp.catchUpChannelName, and
                // CatchUpActivity opens.
                if (settings.isM3uMode()) {
                    Toast.makeText(this, words.getNo_epg_avaliable(), Toast.LENGTH_SHORT).show();
                } else if (currentChannel != null) {
                    releasePlayer();
                    LTVApp.catchUpChannelName = currentChannel.getName();
                    Intent intent = new Intent(this, CatchUpActivity.class);
                    activityLauncher.launch(intent);
                }
                break;

            case R.id.image_vod:
            case R.id.txt_movie:
                openMovies();
                break;

            case R.id.txt_series:
            case R.id.image_series:
                openSeries();
                break;

            case R.id.btn_search:
                releasePlayer();
                Intent searchIntent = new Intent(this, SearchActivity.class);
                searchIntent.putExtra("is_live", true);
                activityLauncher.launch(searchIntent);
                break;

            case R.id.image_search:
                // Closes the control panel and resets its focus area before the search dialog
                // opens.
                controlLayout.setVisibility(View.GONE);
                focusArea = LIVE_AREA;
                showActionPanel(false);
                openSearch();
                break;

            case R.id.btn_fav:
                if (channels.size() > 0) {
                    // The list-layout favorite button acts on the grid's focused item, while
                    // image_fav acts on the playing channel.
                    EPGChannel channel = (EPGChannel) channels.get(focusIndex);
                    if (channel == null) {
                        return;
                    }

                    toggleFavorite(channel, focusIndex);
                    setFavoriteLabel(!channel.is_favorite());
                    Toast.makeText(this, channel.is_favorite() ? words.getChannel_removed_from_fav() : words.getChannel_added_to_fav(), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.image_fav:
                if (currentChannel == null) {
                    return;
                }

                toggleFavorite(currentChannel, channelIndex);
                setFavoriteLabel(!currentChannel.is_favorite());
                Toast.makeText(this, currentChannel.is_favorite() ? words.getChannel_removed_from_fav() : words.getChannel_added_to_fav(), Toast.LENGTH_SHORT).show();
                break;

            case R.id.image_lock:
                if (currentChannel == null) {
                    return;
                }

                // Channels of a locked category keep their lock and only show a toast. Unlocking a
                // locked channel needs the PIN (mode 3), while locking an unlocked one happens at
                // once.
                if (isLockedCategory(currentChannel.getCategory_id(), currentChannel.getCategory_name())) {
                    Toast.makeText(this, words.getChannel_locked_default(), Toast.LENGTH_SHORT).show();
                } else {
                    if (currentChannel.is_locked()) {
                        requestChannelPin(currentChannel, channelIndex, 3);
                        return;
                    }

                    applyLockState(currentChannel, channelIndex);
                    setLockIcon(!currentChannel.is_locked());
                    Toast.makeText(this, currentChannel.is_locked() ? words.getChannel_unlocked() : words.getChannel_locked(), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.image_subtitle:
                if (trackSelector == null) {
                    return;
                }

                MappingTrackSelector.MappedTrackInfo subtitleTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                if (subtitleTrackInfo != null) {
                    String subtitle_title = words.getSubtitle();
                    // Adaptive selection is allowed when the renderer at this fixed index is a
                    // video renderer, or a text renderer while no video tracks are mapped.
                    boolean allowAdaptiveSubtitles = subtitleTrackInfo.getRendererType(3) == C.TRACK_TYPE_VIDEO || (subtitleTrackInfo.getRendererType(3) == C.TRACK_TYPE_TEXT && subtitleTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_NO_TRACKS);
                    final TrackSelectionDialogBuilder subtitleDialog = new TrackSelectionDialogBuilder(this, subtitle_title, player, C.TRACK_TYPE_TEXT);
                    subtitleDialog.setAllowAdaptiveSelections(allowAdaptiveSubtitles);
                    subtitleDialog.build().show();

                } else {
                    Toast.makeText(getApplicationContext(), words.getNo_subtitle(), Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.image_audio:
                if (trackSelector == null) {
                    return;
                }

                MappingTrackSelector.MappedTrackInfo audioTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                if (audioTrackInfo != null) {
                    String audio_track = words.getAudio_track();
                    boolean allowAdaptiveAudio = audioTrackInfo.getRendererType(1) == C.TRACK_TYPE_VIDEO || (audioTrackInfo.getRendererType(1) == C.TRACK_TYPE_AUDIO && audioTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_NO_TRACKS);
                    final TrackSelectionDialogBuilder audioDialog = new TrackSelectionDialogBuilder(this, audio_track, player, C.TRACK_TYPE_AUDIO);
                    audioDialog.setAllowAdaptiveSelections(allowAdaptiveAudio);
                    // Unlike the subtitle dialog, the audio dialog has no option to turn the track
                    // off.
                    audioDialog.setShowDisableOption(false);
                    audioDialog.build().show();
                } else {
                    Toast.makeText(getApplicationContext(), words.getNo_audio(), Toast.LENGTH_LONG).show();
                }
                break;

            default:
                break;
        }

    }

    /**
     * Fills the panel's group, number and name texts and loads the channel icon with Glide. A
     * missing or empty icon URL loads the bundled logo, which is also the placeholder shown while
     * loading. The index must be within channels.
     */
    public final void showChannelInfo(int index) {
        groupText.setText(groupTitle);
        EPGChannel channel = (EPGChannel) channels.get(index);
        channelNameText.setText(channel.getNum() + " " + channel.getName());
        String image_url = channel.getStream_icon();
        com.bumptech.glide.RequestBuilder<android.graphics.drawable.Drawable> request;
        if (image_url == null || image_url.isEmpty()) {
            request = com.bumptech.glide.Glide.with(this).load(R.drawable.home_logo);
        } else {
            request = com.bumptech.glide.Glide.with(this).load(image_url);
        }

        request.placeholder(R.drawable.home_logo).into(channelImage);
    }

    /**
     * Builds a new player for the URL. It releases any previous instance and hides the default
     * image, builds a media item with an inferred MIME type, creates a new track selector, and
     * wires the data source, DRM and renderer factories. It then attaches the player to the view
     * and starts it.
     */
    public final void startPlayback(String streamUrl) {
        if (player != null) {
            player.release();
        }

        if (defaultImage.getVisibility() == View.VISIBLE) {
            defaultImage.setVisibility(View.GONE);
        }
        // The content type is inferred from the URL, so a URL ending in .m3u8 maps to the HLS MIME
        // type. A type that is not adaptive yields no MIME type, and the media source factory then
        // chooses the format.
        String mimeType = Util.getAdaptiveMimeTypeForContentType(Util.inferContentType(Uri.parse(streamUrl)));
        MediaItem.Builder itemBuilder = new MediaItem.Builder();
        itemBuilder.setUri(Uri.parse(streamUrl));
        MediaMetadata.Builder metadataBuilder = new MediaMetadata.Builder();
        metadataBuilder.setTitle("title");
        itemBuilder.setMediaMetadata(metadataBuilder.build());
        itemBuilder.setMimeType(mimeType);
        MediaItem mediaItem = itemBuilder.build();
        // Each playback gets its own selector, and the subtitle and audio dialogs read the current
        // one.
        this.trackSelector = new DefaultTrackSelector(this);
        this.trackSelector.setParameters(this.playerParams);
        ExoPlayer.Builder playerBuilder = new ExoPlayer.Builder(this);
        DefaultDrmSessionManagerProvider drmSessionManagerProvider = new DefaultDrmSessionManagerProvider();
        // DRM license requests use a separate HTTP factory from PlayerUtils, not the user-agent
        // factory used for media.
        drmSessionManagerProvider.setDrmHttpDataSourceFactory(PlayerUtils.buildHttpDataSourceFactory(this));
        DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(this);
        mediaSourceFactory.setDataSourceFactory(this.dataSourceFactory);
        mediaSourceFactory.setDrmSessionManagerProvider(drmSessionManagerProvider);
        playerBuilder.setMediaSourceFactory(mediaSourceFactory);
        playerBuilder.setTrackSelector(this.trackSelector);
        playerBuilder.setRenderersFactory(PlayerUtils.buildRenderersFactory(this, true));

        this.player = playerBuilder.build();

        this.player.setTrackSelectionParameters(this.playerParams);

        this.player.addAnalyticsListener(new AnalyticsListener() {
            @Override
            public final void onVideoSizeChanged(AnalyticsListener.EventTime eventTime, VideoSize videoSize) {
                // Shows the decoded resolution, for example "1920x1080", whenever the video size
                // changes.
                LiveChannelActivity.this.resolutionText.setText(videoSize.width + "x" + videoSize.height);
            }
        });
        this.player.addListener(new PlayerEventListener());
        // EventLogger writes player events to logcat.
        this.player.addAnalyticsListener(new EventLogger());
        // The audio attributes are applied, play-when-ready is set and the view attached before
        // the media item is set. Without the call that enables play-when-ready the stream would
        // load but stay paused.
        this.player.setAudioAttributes(AudioAttributes.DEFAULT, true);
        this.player.setPlayWhenReady(true);
        this.playerView.setPlayer(this.player);
        this.player.setMediaItem(mediaItem);
        this.player.prepare();
        this.player.play();
    }

    /**
     * Only the playback-state and error callbacks do anything. The other overrides are empty.
     */
    public final class PlayerEventListener implements Player.Listener {
        @Override
        public void onIsLoadingChanged(boolean isLoading) {

        }

        @Override
        public void onAudioSessionIdChanged(int audioSessionId) {

        }

        @Override
        public void onDeviceVolumeChanged(int volume, boolean muted) {

        }

        @Override
        public void onPlaybackStateChanged(final int state) {
            // STATE_ENDED restarts the same URL, so the stream is reopened when it ends.
            // STATE_READY clears the retry counter.
            if (state == Player.STATE_ENDED) {
                releasePlayer();
                startPlayback(streamUrl);
            } else if (state == Player.STATE_READY) {
                retryCount = 0;
            }
        }

        @Override
        public void onPlaybackSuppressionReasonChanged(int reason) {
        }

        @Override
        public void onPlayerError(final PlaybackException error) {
            // ERROR_CODE_BEHIND_LIVE_WINDOW restarts the stream without counting as a retry. Other
            // errors retry with retryCount going 1 to 4. The fifth consecutive error gives up and
            // shows the default image. Reaching STATE_READY resets the count.
            if (error.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) {
                releasePlayer();
            } else if (retryCount > 3) {
                releasePlayer();
                defaultImage.setVisibility(View.VISIBLE);
                return;
            } else {
                retryCount++;
                releasePlayer();
            }
            startPlayback(streamUrl);
        }

        @Override
        public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
        }

        @Override
        public void onTracksChanged(Tracks tracks) {
        }

        @Override
        public void onCues(List<Cue> cues) {
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
        }

        @Override
        public void onAudioAttributesChanged(AudioAttributes audioAttributes) {
        }

        @Override
        public void onMediaItemTransition(MediaItem mediaItem, int reason) {
        }

        @Override
        public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
        }

        @Override
        public void onCues(CueGroup cueGroup) {
        }

        @Override
        public void onSurfaceSizeChanged(int width, int height) {
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        }

        @Override
        public void onAvailableCommandsChanged(Player.Commands commands) {
        }

        @Override
        public void onMetadata(Metadata metadata) {
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }

        @Override
        public void onPlayerErrorChanged(PlaybackException error) {
        }

        @Override
        public void onVideoSizeChanged(VideoSize videoSize) {
        }

        @Override
        public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
        }

        @Override
        public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        }

        @Override
        public void onDeviceInfoChanged(DeviceInfo deviceInfo) {
        }

        @Override
        public void onTrackSelectionParametersChanged(TrackSelectionParameters parameters) {
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        }

    }

    /** Shows the EPG grid: sets the now-playing header, builds the first 25 rows
     *  with the current time slots, then fetches EPG data for the first 25 channels. */
    public final void buildEpgGuide() {
        View guide = findViewById(R.id.ly_epg_guide);
        if (guide != null) {
            guide.setVisibility(View.VISIBLE);
            // Hides the catch-up, favorite and search buttons that sit over the guide.
            hideEpgClutter();
            setEpgTimes();
            ViewGroup rows = findViewById(R.id.ly_epg_rows);
            if (rows != null) {
                rows.removeAllViews();
                if (channels != null) {
                    if (channels.size() > 0) {
                        String name = ((EPGChannel) channels.get(0)).getName();
                        TextView nowName = findViewById(R.id.txt_epg_now_name);
                        if (nowName != null) {
                            nowName.setText(name);
                        }
                    }
                    epgBuilt = 0;
                    // Only the first 25 rows are inflated here. buildRowsUpTo adds more on scroll.
                    // epgBuilt is reset first so the cleared container is refilled from row 0.
                    buildRowsUpTo(25);
                }
            }
        }
        epgSel = 0;
        epgFull = false;
        // With -1 no row counts as already played, so the first OK on any row plays it instead of
        // entering fullscreen.
        lastPlayedSel = -1;
        epgNav = -1;
        highlightEpgRow(0);
        if (channels != null) {
            int size = channels.size();
            // Both arrays are recreated on every build, so listings loaded by an earlier build are
            // discarded.
            epgFetched = new boolean[size];
            epgLists = new List[size];
            epgTimeOffset = 0;
            for (int i = 0; i < 25 && i < size; i++) {
                // Rows marked here are skipped by fetchVisibleEpg, so the first 25 are requested
                // only once by scrolling.
                epgFetched[i] = true;
                fetchEpgRow(((EPGChannel) channels.get(i)).getStream_id());
            }
            View rowsView = findViewById(R.id.ly_epg_rows);
            if (rowsView != null) {
                ViewParent parent = rowsView.getParent();
                if (parent instanceof View) {
                    ((View) parent).getViewTreeObserver().addOnScrollChangedListener(new EpgScroll(this));
                }
            }
        }
    }

    /**
     * Appends rows from epgBuilt up to the count, capped at the channel count. For example, with
     * epgBuilt 25, a count of 40 and 30 channels, rows 25 to 29 are added and epgBuilt becomes 30.
     * A count at or below epgBuilt adds nothing.
     */
    public final void buildRowsUpTo(int count) {
        if (channels == null) return;
        int size = channels.size();
        if (count > size) {
            count = size;
        }
        View rowsView = findViewById(R.id.ly_epg_rows);
        if (rowsView instanceof ViewGroup) {
            ViewGroup rows = (ViewGroup) rowsView;
            LayoutInflater inflater = getLayoutInflater();
            int row;
            for (row = this.epgBuilt; row < count; row++) {
                EPGChannel channel = (EPGChannel) channels.get(row);
                View rowView = inflater.inflate(R.layout.item_epg_guide_row, rows, false);
                ((TextView) rowView.findViewById(R.id.epg_row_num)).setText(channel.getNum());
                ((TextView) rowView.findViewById(R.id.epg_row_name)).setText(channel.getName());
                ImageView logo = rowView.findViewById(R.id.epg_row_logo);
                ImageView logoDefault = rowView.findViewById(R.id.epg_row_logo_def);
                ImageLoader.loadLogo(this, logo, channel.getStream_icon(), logoDefault);
                // Each row keeps its own channel index for clicks.
                rowView.setOnClickListener(new EpgRowClick(this, row));
                rows.addView(rowView);
            }
            this.epgBuilt = row;
        }
    }

    /**
     * Clears nav focus and gives both nav buttons the unselected color that highlightNav also
     * uses.
     */
    public final void clearNav() {
        epgNav = -1;
        View back = findViewById(R.id.btn_epg_back);
        if (back != null) {
            back.setBackgroundColor(0x22FFFFFF);
        }
        View home = findViewById(R.id.btn_epg_home);
        if (home != null) {
            home.setBackgroundColor(0x22FFFFFF);
        }
    }

    /**
     * Returns the description of the first entry whose start is at or before nowSec and whose stop
     * is after it, formatted; it returns an empty string for no match, an empty list or a null
     * description. Times are in epoch seconds, and an entry from 1000 to 2800 matches 1000 but not
     * 2800.
     */
    public final String epgDescAt(List list, long nowSec) {
        for (int i = 0; i < list.size(); i++) {
            CatchUpEpg e = (CatchUpEpg) list.get(i);
            if (e.getStart_timestamp() <= nowSec && nowSec < e.getStop_timestamp()) return e.getDescription() == null ? "" : Utils.formatText(e.getDescription());
        }
        return "";
    }

    /**
     * Same search as epgDescAt, but it returns the formatted title of the program airing at
     * nowSec.
     */
    public final String epgTitleAt(List list, long nowSec) {
        for (int i = 0; i < list.size(); i++) {
            CatchUpEpg e = (CatchUpEpg) list.get(i);
            if (e.getStart_timestamp() <= nowSec && nowSec < e.getStop_timestamp()) return Utils.formatText(e.getTitle());
        }
        return "";
    }

    /**
     * Shows the program in the highlighted cell of the selected row. The current time is rounded
     * down to the half hour and then shifted by (epgTimeOffset + epgCol) times 1800 seconds. For
     * example, 14:47 rounds to 14:30, and with offset 2 and column 1 the lookup time is 16:00. A
     * row without data, or a time with no match, shows the fixed fallback title.
     */
    public final void updateEpgPreviewText() {
        List row = (epgLists != null && epgSel >= 0 && epgSel < epgLists.length) ? epgLists[epgSel] : null;
        String title = "No programming data currently airing", desc = "";
        if (row != null) {
            java.util.Calendar c = java.util.Calendar.getInstance(); int m = c.get(java.util.Calendar.MINUTE); c.set(java.util.Calendar.MINUTE, m - m % 30); c.set(java.util.Calendar.SECOND, 0); c.set(java.util.Calendar.MILLISECOND, 0);
            long nowSec = c.getTimeInMillis() / 1000L + (epgTimeOffset + epgCol) * 1800;
            String t = epgTitleAt(row, nowSec); if (!t.isEmpty()) title = t; desc = epgDescAt(row, nowSec);
        }
        View tv = findViewById(R.id.txt_epg_now_prog); if (tv instanceof TextView) ((TextView) tv).setText(title);
        View dv = findViewById(R.id.txt_epg_now_desc); if (dv instanceof TextView) ((TextView) dv).setText(desc);
    }

    /**
     * Fills the six slot cells, which are children 1 to 6; child 0 is left alone. Each cell shows
     * the program airing at the start of its slot, so with slots at 15:00 and 15:30 a program from
     * 15:10 to 15:25 appears in neither.
     */
    public final void fillEpgRow(ViewGroup row, List list) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        int m = c.get(java.util.Calendar.MINUTE); c.set(java.util.Calendar.MINUTE, m - m % 30); c.set(java.util.Calendar.SECOND, 0); c.set(java.util.Calendar.MILLISECOND, 0);
        long base = c.getTimeInMillis() / 1000L + epgTimeOffset * 1800;
        for (int i = 0; i < 6; i++) {
            String title = epgTitleAt(list, i * 1800 + base);
            View cv = row.getChildAt(i + 1);
            if (cv instanceof TextView) ((TextView) cv).setText(title);
        }
    }

    /**
     * Queues the guide listing request for one stream, and EpgRowCb fills the matching row when it
     * arrives. An exception while building the call is ignored, and the row stays empty.
     */
    public final void fetchEpgRow(String sid) {
        try {
            ApiClient.getApi(settings.getServerUrl()).getGuideEpg(settings.getUsername(), settings.getPassword(), sid).enqueue(new EpgRowCb(this, sid));
        } catch (Exception ignored) {
        }
    }

    /**
     * Treats every row as having the height of the first. For example, with rows 100 px high, a
     * scroll of 950 and a view height of 600, it inflates up to row 32 and fetches rows 7 through
     * 17 that are not yet marked. It returns early while no row exists or rows have not been
     * measured.
     */
    public final void fetchVisibleEpg() {
        View rowsView = findViewById(R.id.ly_epg_rows);
        if (!(rowsView instanceof ViewGroup)) return;
        ViewGroup rows = (ViewGroup) rowsView;
        if (rows.getChildCount() <= 0) return;
        int rowHeight = rows.getChildAt(0).getHeight();
        if (rowHeight <= 0) return;
        ViewParent parent = rows.getParent();
        if (!(parent instanceof View)) return;
        View scroller = (View) parent;
        int scrollY = scroller.getScrollY();
        int height = scroller.getHeight();
        int first = scrollY / rowHeight - 2;
        if (first < 0) {
            first = 0;
        }
        int last = (scrollY + height) / rowHeight + 2;
        buildRowsUpTo(last + 15);
        int childCount = rows.getChildCount();
        if (channels != null) {
            int size = channels.size();
            if (epgFetched != null) {
                int length = epgFetched.length;
                for (int i = first; i <= last && i < childCount && i < size && i < length; i++) {
                    if (!epgFetched[i]) {
                        epgFetched[i] = true;
                        fetchEpgRow(((EPGChannel) channels.get(i)).getStream_id());
                    }
                }
            }
        }
    }

    /**
     * Does nothing while the guide is hidden or the list is empty. It finds the first channel
     * whose stream id matches, ignoring case, then stores the list, fills the row and refreshes
     * the preview if that row is selected. A response for a row not yet inflated is neither stored
     * nor shown.
     */
    public final void fillRowByStream(String sid, List list) {
        View guide = findViewById(R.id.ly_epg_guide);
        if (guide == null || guide.getVisibility() != View.VISIBLE || list == null || list.size() <= 0 || sid == null || channels == null) {
            return;
        }
        int size = channels.size();
        for (int i = 0; i < size; i++) {
            String id = ((EPGChannel) channels.get(i)).getStream_id();
            if (id != null && sid.equalsIgnoreCase(id)) {
                View rowsView = findViewById(R.id.ly_epg_rows);
                if (rowsView instanceof ViewGroup) {
                    ViewGroup rows = (ViewGroup) rowsView;
                    if (i < rows.getChildCount()) {
                        View row = rows.getChildAt(i);
                        if (row instanceof ViewGroup) {
                            if (epgLists != null && i < epgLists.length) {
                                epgLists[i] = list;
                            }
                            fillEpgRow((ViewGroup) row, list);
                            if (i == epgSel) {
                                updateEpgPreviewText();
                            }
                        }
                    }
                }
                return;
            }
        }
    }

    /**
     * Handles keys in three states. With the preview fullscreen, only BACK or LEFT act, by exiting
     * it. With a nav button focused, LEFT and RIGHT pick a button, DOWN returns to the grid, and
     * OK leaves the guide. On the grid, the arrows move the cell or row and OK selects. BACK
     * outside fullscreen finishes the activity.
     */
    public final void handleEpgKey(int keyCode) {
        if (epgFull) {
            if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                exitEpgFullscreen();
            }
            return;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return;
        }
        if (epgNav >= 0) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                highlightNav(0);
                return;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                highlightNav(1);
                return;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                clearNav();
                epgCol = 0;
                highlightEpgRow(epgSel);
                return;
            }
            if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER) {
                return;
            }
            // The home button opens HomeActivity with CLEAR_TOP and SINGLE_TOP, which reuses an
            // instance already in the task. Either button then finishes this activity.
            if (epgNav == 1) {
                Intent intent = new Intent(this, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
            finish();
            return;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (epgCol < 5) {
                epgCol++;
                highlightEpgRow(epgSel);
                return;
            }
            // Past the last column the whole grid shifts half an hour later, up to 48 steps. At
            // offset 48 a further RIGHT keeps 48 but still re-renders.
            int offset = epgTimeOffset + 1;
            epgTimeOffset = offset > 48 ? 48 : offset;
            reRenderEpg();
            highlightEpgRow(epgSel);
            return;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (epgCol > 0) {
                epgCol--;
                highlightEpgRow(epgSel);
                return;
            }
            // At column 0 the grid shifts back by half an hour, stopping at offset 0. The
            // highlight is redrawn either way.
            if (epgTimeOffset > 0) {
                epgTimeOffset--;
                reRenderEpg();
            }
            highlightEpgRow(epgSel);
            return;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            selectEpgRow(epgSel);
            return;
        }
        int row;
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if (epgSel == 0) {
                // UP from the first row moves focus to the back button in the nav bar.
                highlightNav(0);
                return;
            }
            row = epgSel - 1;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            row = epgSel + 1;
        } else {
            return;
        }
        if (row < 0) {
            row = 0;
        }
        View rowsView = findViewById(R.id.ly_epg_rows);
        if (rowsView != null) {
            int childCount = ((ViewGroup) rowsView).getChildCount();
            // The new row is clamped to the inflated rows, so rows past them become reachable only
            // after fetchVisibleEpg has built more.
            if (childCount > 0 && row >= childCount) {
                row = childCount - 1;
            }
        }
        epgSel = row;
        highlightEpgRow(row);
        scrollToEpgRow(row);
    }

    /**
     * Looks the buttons up by id so they are hidden even if they were never assigned.
     */
    public final void hideEpgClutter() {
        View catchUp = findViewById(R.id.btn_catch_up);
        if (catchUp != null) {
            catchUp.setVisibility(View.GONE);
        }
        View fav = findViewById(R.id.btn_fav);
        if (fav != null) {
            fav.setVisibility(View.GONE);
        }
        View search = findViewById(R.id.btn_search);
        if (search != null) {
            search.setVisibility(View.GONE);
        }
    }

    /**
     * Repaints every row and every cell after the first; only cell epgCol + 1 of the selected row
     * gets the highlight color. For a valid position it also updates the header name and preview
     * text, and requests that row's listings again on each highlight.
     */
    public final void highlightEpgRow(int position) {
        View rowsView = findViewById(R.id.ly_epg_rows);
        if (rowsView == null) return;
        ViewGroup rows = (ViewGroup) rowsView;
        int childCount = rows.getChildCount();
        int slot = epgCol + 1;
        for (int r = 0; r < childCount; r++) {
            View row = rows.getChildAt(r);
            row.setBackgroundColor(0x0AFFFFFF);
            if (row instanceof ViewGroup) {
                ViewGroup cells = (ViewGroup) row;
                int cellCount = cells.getChildCount();
                for (int c = 1; c < cellCount; c++) {
                    cells.getChildAt(c).setBackgroundColor(r == position && c == slot ? 0x553B82F6 : 0x06FFFFFF);
                }
            }
        }
        if (channels != null) {
            if (position < channels.size() && position >= 0) {
                String name = ((EPGChannel) channels.get(position)).getName();
                View nowName = findViewById(R.id.txt_epg_now_name);
                if (nowName instanceof TextView) {
                    ((TextView) nowName).setText(name);
                    updateEpgPreviewText();
                    if (channels != null) {
                        fetchEpgRow(((EPGChannel) channels.get(position)).getStream_id());
                    }
                }
            }
        }
    }

    /**
     * Gives focus to the back button (0) or the home button (1) and colors only that one as
     * selected. The parameter hides the field of the same name, so this.epgNav is the field.
     */
    public final void highlightNav(int epgNav) {
        this.epgNav = epgNav;
        View back = findViewById(R.id.btn_epg_back);
        View home = findViewById(R.id.btn_epg_home);
        if (back != null) {
            back.setBackgroundColor(epgNav == 0 ? 0xFFFFC107 : 0x22FFFFFF);
        }
        if (home != null) {
            home.setBackgroundColor(epgNav == 1 ? 0xFFFFC107 : 0x22FFFFFF);
        }
    }

    /**
     * Takes a View like an XML onClick handler. Home opens HomeActivity with CLEAR_TOP and
     * SINGLE_TOP. Either button finishes this activity.
     */
    public void onEpgNav(View view) {
        if (view.getId() == R.id.btn_epg_home) {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Plays the channel at epgSel when it is within the list; otherwise it does nothing.
     */
    public final void playEpgSelected() {
        if (channels == null) return;
        if (epgSel >= 0 && epgSel < channels.size()) {
            playChannel((EPGChannel) channels.get(epgSel));
        }
    }

    /**
     * After a time shift, rebuilds the header times and refills every inflated row whose listing
     * is stored in epgLists. Rows with no stored listing are not touched.
     */
    public final void reRenderEpg() {
        setEpgTimes();
        View rowsView = findViewById(R.id.ly_epg_rows);
        if (rowsView instanceof ViewGroup) {
            ViewGroup rows = (ViewGroup) rowsView;
            if (epgLists != null) {
                int length = epgLists.length;
                int childCount = rows.getChildCount();
                for (int i = 0; i < childCount && i < length; i++) {
                    List list = epgLists[i];
                    if (list != null) {
                        View row = rows.getChildAt(i);
                        if (row instanceof ViewGroup) {
                            fillEpgRow((ViewGroup) row, list);
                        }
                    }
                }
            }
        }
    }

    /**
     * Smooth-scrolls so the row's top is in view. This happens only when the rows container sits
     * directly inside a ScrollView.
     */
    public final void scrollToEpgRow(int position) {
        View rowsView = findViewById(R.id.ly_epg_rows);
        if (rowsView instanceof ViewGroup) {
            ViewGroup rows = (ViewGroup) rowsView;
            View row = rows.getChildAt(position);
            if (row != null) {
                ViewParent parent = rows.getParent();
                if (parent instanceof ScrollView) {
                    ((ScrollView) parent).smoothScrollTo(0, row.getTop());
                }
            }
        }
    }

    /**
     * The first OK on a row plays it. OK again on the same row enters fullscreen. For example,
     * selecting 3 plays it; selecting 3 again goes fullscreen; selecting 4 plays 4.
     */
    public final void selectEpgRow(int row) {
        if (row == lastPlayedSel) { enterEpgFullscreen(); return; }
        epgSel = row; highlightEpgRow(row); playEpgSelected(); lastPlayedSel = row;
    }

    /**
     * Labels the six header cells from the current time rounded down to the half hour, plus 30
     * minutes per offset step. At 14:47 with offset 1 they read 3:00 PM through 5:30 PM.
     */
    public final void setEpgTimes() {
        View timeRow = findViewById(R.id.epg_time_row);
        if (timeRow instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) timeRow;
            Calendar calendar = Calendar.getInstance();
            int minute = calendar.get(Calendar.MINUTE);
            calendar.set(Calendar.MINUTE, minute - minute % 30);
            calendar.set(Calendar.SECOND, 0);
            calendar.add(Calendar.MINUTE, epgTimeOffset * 30);
            DateFormat format = new SimpleDateFormat("h:mm a", Locale.getDefault());
            for (int i = 0; i < 6; i++) {
                String time = format.format(calendar.getTime());
                View cell = group.getChildAt(i + 1);
                if (cell instanceof TextView) {
                    ((TextView) cell).setText(time);
                }
                calendar.add(Calendar.MINUTE, 30);
            }
        }
    }

    /**
     * Places a catch-up listing into the guide. It finds the row whose stream id equals the
     * listing's channel id, falling back to the selected row when none matches. The list is stored
     * in epgLists only for the selected row, and the preview is refreshed for that row, but any
     * inflated matching row is filled.
     */
    public final void setGuideEpg(List list) {
        View guide = findViewById(R.id.ly_epg_guide);
        if (guide == null || guide.getVisibility() != View.VISIBLE || list == null || list.size() <= 0) {
            return;
        }
        String channel_id = ((CatchUpEpg) list.get(0)).getChannel_id();
        int size = channels.size();
        int index = -1;
        for (int i = 0; i < size; i++) {
            String stream_id = ((EPGChannel) channels.get(i)).getStream_id();
            if (channel_id != null && stream_id != null && channel_id.equalsIgnoreCase(stream_id)) {
                index = i;
                break;
            }
        }
        if (index < 0) {
            index = epgSel;
        }
        if (index == epgSel) {
            if (epgLists != null && index < epgLists.length && index >= 0) {
                epgLists[index] = list;
            }
            updateEpgPreviewText();
        }
        ViewGroup rows = findViewById(R.id.ly_epg_rows);
        if (rows != null && index < rows.getChildCount() && index >= 0) {
            View row = rows.getChildAt(index);
            if (row instanceof ViewGroup) {
                fillEpgRow((ViewGroup) row, list);
            }
        }
    }

    /**
     * Moves the player view out of its parent into the epg_preview container at full size. It must
     * be removed first because a view can have only one parent.
     */
    public final void setupEpgPreview() {
        View pv = findViewById(R.id.player_view); if (pv == null) return;
        View targetV = findViewById(R.id.epg_preview); if (!(targetV instanceof ViewGroup)) return;
        ViewParent pp = pv.getParent(); if (!(pp instanceof ViewGroup)) return;
        ((ViewGroup) pp).removeView(pv);
        pv.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        ((ViewGroup) targetV).addView(pv);
    }

    /**
     * Moves the player view into the guide's root container at full size and brings it to the
     * front so it draws above the grid.
     */
    public final void enterEpgFullscreen() {
        View pv = findViewById(R.id.player_view); if (pv == null) return;
        View targetV = findViewById(R.id.ly_epg_guide); if (!(targetV instanceof ViewGroup)) return;
        ViewGroup target = (ViewGroup) targetV;
        ViewParent pp = pv.getParent(); if (!(pp instanceof ViewGroup)) return;
        ((ViewGroup) pp).removeView(pv);
        pv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        target.addView(pv); pv.bringToFront(); epgFull = true;
    }

    /**
     * Moves the player view back into the preview pane and clears the fullscreen flag.
     */
    public final void exitEpgFullscreen() {
        View pv = findViewById(R.id.player_view); if (pv == null) return;
        View targetV = findViewById(R.id.epg_preview); if (!(targetV instanceof ViewGroup)) return;
        ViewGroup target = (ViewGroup) targetV;
        ViewParent pp = pv.getParent(); if (!(pp instanceof ViewGroup)) return;
        ((ViewGroup) pp).removeView(pv);
        pv.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        target.addView(pv); epgFull = false;
    }

    /**
     * Leaves fullscreen preview if it is on; otherwise it finishes the activity.
     */
    public final void epgBackAction() { if (epgFull) exitEpgFullscreen(); else finish(); }
}
