/*
 * Drives a music screen: a track list, a transport bar with seek bar, and shuffle, repeat, share,
 * track-info and set-as-sound actions. The playlist is built at once from resource arrays or, when
 * those arrays need expanding, comes from a playlist manager service that loads, expands and saves
 * it and answers through local broadcasts. Playback runs in AudioService, bound in onStart and
 * released in onStop; commands reach it as intents and its state broadcasts repaint the controls.
 * The playlist field is reconciled with the service's list on connect and after each load, while
 * shuffle, repeat and scroll position persist in shared preferences.
 */
package com.ixlerel.dev14664.app832671;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Implements three listener interfaces itself, so one instance receives transport-button clicks,
 * row clicks and row context-menu requests; refreshAdapter passes this object to the TrackAdapter
 * constructor several times.
 */
public class Audioplayer_1594723282_94f407ba64 extends AndromoActivity implements View.OnClickListener, TrackAdapter.RowClickListener, TrackAdapter.RowContextMenuListener {
    /**
     * Last text handed to setTrackTitle. It survives recreation through the saved bundle and is
     * compared with the no_track string in updateSeekBar and the service receiver to decide
     * whether the title should be replaced.
     */
    private String statusText;
    /**
     * The track-info lookup now running, or null. Set when onPrepareDialog starts a task, cleared
     * by the task callbacks, and cancelled from the progress dialog or in onDestroy.
     */
    LoadTask loadTask;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * -1 until onCreate asks AppTextHelper for it; only the share fallbacks read it, to put the
     * app's name into the listening_to text.
     */
    int appIndex = -1;
    private static boolean defaultEnabled = true;
    /**
     * Platform line separator, used to stack the lines of the stream-status text and the stream
     * title in showTrackInfo.
     */
    private static final String TEXT_LINE_SEPARATOR = System.getProperty("line.separator");
    /**
     * Static, so every instance of this screen shares one helper; isParentReachable asks it about
     * the parent screen.
     */
    private static AndromoActivity.SharedHelper sharedHelper = new AndromoActivity.SharedHelper();

    // Permission related data
    private int permissionRequestCode = -1;
    /**
     * With permissionRequestCode, remembers which set-as-sound action and which row wait on a
     * permission answer. -1 in both means nothing is pending; the grant, refusal and cancel paths
     * put both back to -1.
     */
    private int permissionTrackIndex = -1;

    /**
     * The list shown in the RecyclerView. Null until it is built in onCreate or arrives from the
     * playlist manager; on connect it can be replaced by the service's own instance when both
     * describe the same playlist, so both sides then share one object.
     */
    private Playlist playlist;
    /**
     * Refreshed from the stored player preferences in each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * One toast reused by showToast, so repeated taps on shuffle or repeat update the text of a
     * single toast instead of creating a new one each time.
     */
    private Toast toast = null;

    /**
     * Starting tint for the controls until applyColors replaces it; inactiveColor begins with the
     * same value.
     */
    private int activeColor = -536870913;
    private int inactiveColor = -536870913;
    /**
     * Content view of the track-info dialog, inflated in onCreateDialog. onPrepareDialog fills it
     * and onSaveInstanceState reads its scroll offset from it.
     */
    private View trackInfoView;
    /**
     * Toolbar swatch colour last applied as the controls' background; stays 0 until
     * onToolbarSwatchReady supplies a colour other than -1.
     */
    private int swatchColor;

    /**
     * True between onServiceConnected and either onServiceDisconnected or onStop.
     */
    private boolean serviceBound = false;
    /**
     * True from a bindService call until onStop. onStart binds only when this and serviceBound are
     * both false, and onStop unbinds when either is true, so a bind still waiting for its
     * connection is also released.
     */
    private boolean bindRequested = false;
    /**
     * The bound service, or null before connection and after onDestroy. Most methods check it
     * before sending commands, since each command intent is built from its action names and its
     * class.
     */
    private AudioService audioService;

    /**
     * Set and cleared by cacheServiceConnection.
     */
    private boolean cacheBound;

    /**
     * These flags gate the matching context-menu entries, and onContextItemSelected checks them
     * again before acting on a chosen entry.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    /**
     * True from showTrackInfo or the non-stream lookup callback until the track-info dialog's OK
     * button or cancel.
     */
    boolean showingTrackInfo;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    /**
     * Vertical scroll of the track-info description. Read from the live view in
     * onSaveInstanceState, restored in onCreate, reset to 0 for each new lookup, and applied when
     * the dialog is prepared.
     */
    int trackInfoScrollY;
    /**
     * Cleared when the cache service disconnects.
     */
    private CacheControl cacheControl;

    /**
     * Which visibility the next blink tick gives the current time; each tick flips it.
     */
    private boolean blinkVisible = false;

    /**
     * Created with the activity, so posted runnables run on the thread that built it; the lookup
     * callbacks post their dialog changes through it.
     */
    private final Handler handler = new Handler();

    /**
     * Display rotation recorded at creation.
     */
    private int lastRotation = -1;
    /**
     * Row index from the launching intent's AutoPlayTrack extra, -1 for none. Whichever of
     * onServiceConnected and refreshAdapter first finds both a playlist and a service acts on it
     * and sets it back to -1.
     */
    private int autoPlayTrack = -1;

    /**
     * Obtained at the start of onCreate, before onStart registers the receivers on it.
     */
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Each receiver field is non-null only while registered: onStart creates and registers a
     * receiver when its field is null, and onStop unregisters it and clears the field.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Receives the audio service once bindService connects. It stores the service, repaints the
     * controls, reconciles the two playlists and settles any pending auto-play before refreshing
     * the shuffle and repeat indicators.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder carries a reference to the service; the result is checked for null before
            // the playlist work below, while updateSeekBar copes with a null service on its own.
            audioService = (AudioService) ((ServiceBinder) binder).serviceReference.get();
            serviceBound = true;
            // Runs before the playlist checks, so the seek bar, times and play/pause reflect what
            // the service is doing whether or not it plays this list.
            updateSeekBar();
            // A service paused on this list restarts the blinking current time that marks a pause.
            if (audioService != null && isPlayingPlaylist() && audioService.getState() == AudioService.PlayerState.Paused) {
                if (blinkTimer != null) {
                    blinkTimer.start();
                }
            }
            if (playlist != null && audioService != null) {
                Playlist pl = audioService.getPlaylist();
                // An empty or missing service list takes ours, with the retry count reset to 0 and
                // stop-after-current cleared.
                if (pl == null || pl.size() == 0) {
                    // If service does not have a playlist, assign our playlist.
                    audioService.setPlaylist(playlist);
                    audioService.retryCount = 0;
                    audioService.setStopAfterCurrent(false);
                } else {
                    // When the service already holds the same playlist, this screen adopts the
                    // service's object so current track and player state match, and the adapter is
                    // pointed at it. A different playlist in the service is left alone here; ours
                    // is handed over when a track is played.
                    if (playlist.isSamePlaylist(pl)) {
                        // use the service's list as the adapter's list.
                        playlist = pl;
                        audioService.retryCount = 0;
                        audioService.setStopAfterCurrent(false);
                        // refresh the adapter with the playlist from the service
                        TrackAdapter adapter = ((TrackAdapter) recyclerView.getAdapter());
                        if (adapter != null) adapter.setPlaylist(pl);
                    }
                }

                // An explicit auto-play track wins over playFirstPending. Both flags are cleared
                // here so the play request fires only once. This block runs only once the playlist
                // exists; if the playlist arrives later, refreshAdapter handles the same flags. As
                // there, the auto-play track plays only when the service is stopped or paused on
                // a different list.
                if (autoPlayTrack >= 0) {
                    if (audioService.isStopped() || (audioService.isPaused() && !isPlayingPlaylist()))
                        playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    playFirstPending = false;
                } else if (playFirstPending) {
                    playTrack(0);
                    playFirstPending = false;
                }
            }

            // The modes come from getPlaylistMode and getRepeatMode, which read the stored
            // preferences first.
            updateShuffleIndicator(getPlaylistMode());
            updateRepeatIndicator(getRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            // Only the flag drops; audioService keeps its last value until onDestroy clears it.
            serviceBound = false;
        }
    };
    /**
     * Connection for the cache service. On connect it keeps the service, marks it bound, names the
     * active cache file and then asks the service to load this screen's own cache file for
     * merging.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceReference.get();
            cacheBound = true;
            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.loadForMerge("Audioplayer_1594723282_94f407ba64_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            // Disconnect drops the bound flag and the cache control.
            cacheBound = false;
            cacheControl = null;
        }
    };

    // Toggles the current time display while playback is paused
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            // Each tick toggles the view. Example: with blinkVisible false the view is hidden and
            // the flag becomes true, so the next tick shows it; stopBlinking ends the cycle with
            // the view visible.
            if (currentTimeView != null) {
                if (blinkVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Item whose details are being looked up for the track-info dialog. It is parcelled into the
     * saved bundle, so a recreated screen can show the progress dialog again and restart the
     * lookup; the callbacks clear it.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * Texts for the track-info dialog, filled by showTrackInfo or the non-stream callback and
     * saved in the bundle so the dialog can be rebuilt; a null or empty text hides its section.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    private AudioCacheService audioCacheService;
    /**
     * Background pass over cache states; cancelled in onStop.
     */
    private CacheStateTask cacheStateTask;
    /**
     * True when the resource arrays call for expansion by the playlist manager. It decides between
     * loading through the manager and building the list at once, and onRestart and onStop act on
     * the playlist only when it is set.
     */
    private boolean playlistExpandable;
    /**
     * Asks for track 0 to play once a playlist and a service are both present. onCreate sets it
     * false, and an explicit autoPlayTrack wins over it.
     */
    private boolean playFirstPending;
    /**
     * Set when the activity hands out its non-configuration instance, which happens while it is
     * recreated for a configuration change; onPause sets it back to false.
     */
    private boolean configChanging;

    /**
     * Asks the shared helper whether the parent screen, looked up under the name material, can be
     * reached.
     */
    @Override
    protected boolean isParentReachable() {

        return sharedHelper.isReachable(this, "material");

    }

    /**
     * Class names of the parent screens, taken from a string-array resource.
     */
    @Override
    public String[] getParentClassNamesArray() {

        return getResources().getStringArray(R.array.activity_000_classes);

    }

    /**
     * Screen title reported for analytics, from the same resource as the toolbar title.
     */
    @Override
    protected String getActivityTitleForAnalytics() {

        return getString(R.string.Audioplayer_1594723282_94f407ba64_activity_title);

    }

    /**
     * Fixed type tag Audio; getEventName builds its event name from the same word.
     */
    @Override
    protected String getActivityTypeForAnalytics() {

        return "Audio";

    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Empty body: whatever the base class does on this hint does not run for this screen.
     */
    @Override
    protected void onUserLeaveHint() {
    }


    @Override
    protected boolean getHandleCustomWindowColor() {

        return false;

    }

    @Override
    protected boolean isToolbarEnabled() {

        return true;

    }

    /**
     * The views that onCreate looks up after super.onCreate come from this audio_main layout.
     */
    @Override
    protected void setContentView() {

        setContentView(R.layout.audio_main);

    }

    /**
     * Builds the screen in this order: inflate the controls, wire the buttons, set up the list,
     * restore saved state, read the auto-play extra, then either start a playlist load, build the
     * list at once, or, when the manager is already busy, wait for its broadcast.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1594723282_94f407ba64_activity_title);

        // The transport bar sits in a ViewStub and is swapped for the music_controls layout here,
        // before the buttons are looked up, because the buttons live in that layout.
        ViewStub musicControlsView = (ViewStub) findViewById(R.id.music_controls);
        if (musicControlsView != null) {
            musicControlsView.setLayoutResource(R.layout.music_controls);
            // NO_ID keeps whatever id the inflated root's own layout gives it instead of the
            // stub's id.
            musicControlsView.setInflatedId(View.NO_ID);
            if (musicControlsView.inflate() == null) {
                musicControlsView.setVisibility(View.GONE);
            }
        }

        // The play and pause fields are shared with setPlayPauseVisible, which looks them up
        // lazily in the same way; the other buttons need no field because only their listener is
        // set.
        if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) playButton.setOnClickListener(this);

        if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) pauseButton.setOnClickListener(this);

        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) prevButton.setOnClickListener(this);

        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) nextButton.setOnClickListener(this);

        ImageButton shuffleIndicator = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) shuffleIndicator.setOnClickListener(this);

        ImageButton repeatIndicator = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) repeatIndicator.setOnClickListener(this);

        // The list view is used without a null check here and in several methods, so the layout
        // must contain the recycler id.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // The RecyclerView's own size does not depend on its contents, so adapter changes do not
        // make it measure itself again.
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(layoutManager);

        // obtain this app's index
        if (appIndex == -1) appIndex = AppTextHelper.getAppIndex(this);

        // Restore saved state
        boolean restoringTrackInfo = false;

        // restoringTrackInfo becomes true when the track-info dialog was showing or a lookup was
        // pending. It then makes the playlist load below ask for a maximum age of 0 instead of one
        // day.
        if (savedInstanceState != null) {
            // Every key read below is one written in onSaveInstanceState.
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            restoringTrackInfo = showingTrackInfo;
            lastMetadataHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackInfoItem != null) {
                restoringTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // Repaints the saved title at once, before the service connects.
            if (statusText != null) setTrackTitle(statusText);
            // Restores a refresh animation that had been requested before the menu existed, and
            // whether the refresh menu item is kept.
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        if (intent != null) {
            // Read on every creation, recreation included, since getIntent returns the same
            // launching intent, so a recreated screen carries the same auto-play request.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        // Nothing asks to play the first track unless set elsewhere later.
        playFirstPending = false;

        // Playlist loading and expansion activities may be in progress
        if (!Audioplayer_1594723282_94f407ba64_PlaylistManager.isLoadingOrExpanding(this)) {

            // The manager is idle here, so this screen decides how to get its list: expandable
            // arrays go through the manager, anything else is built from the arrays now.
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audioplayer_1594723282_94f407ba64_track_types,
                    R.array.Audioplayer_1594723282_94f407ba64_track_files);

            if (playlistExpandable) {
                // Expandable lists keep the refresh menu item so the user can expand again.
                // DAY_IN_MILLIS, passed as the maximum age below on a fresh start, is 86,400,000
                // ms.
                needRefreshAction = true;
                // start playlist loading
                loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? DateUtils.DAY_IN_MILLIS : 0L);

            } else {

                // Non-expandable lists are built here from the file, title, description and type
                // arrays, with assets under the fixed playlist folder.
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                builder.audioFolder = "Audioplayer_1594723282_94f407ba64/playlist_3";

                Playlist.PlaylistExpander tracksBuilder = builder.addTracks(this,
                        R.array.Audioplayer_1594723282_94f407ba64_track_files,
                        R.array.Audioplayer_1594723282_94f407ba64_track_titles,
                        R.array.Audioplayer_1594723282_94f407ba64_track_descriptions,
                        R.array.Audioplayer_1594723282_94f407ba64_track_types);
                // Modes come from the stored preferences through the getters, so the built list
                // starts in the user's last shuffle and repeat settings.
                tracksBuilder.playbackMode = Playlist.PlaybackMode.AUTOMATIC;
                tracksBuilder.playlistMode = getPlaylistMode();
                tracksBuilder.repeatMode = getRepeatMode();
                tracksBuilder.clientId = getClass().getName();
                playlist = tracksBuilder.build();

                // Shows the list right away; if the service is not yet bound, a pending auto-play
                // waits for onServiceConnected.
                refreshAdapter();
            }

        } else {

            // While the manager is busy this screen builds nothing. Without a saved bundle the
            // flags are worked out from the arrays; with one they keep their restored values. The
            // finished list arrives through PlaylistManagerReceiver.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable =
                        Playlist.isExpandable(this,
                                R.array.Audioplayer_1594723282_94f407ba64_track_types,
                                R.array.Audioplayer_1594723282_94f407ba64_track_files);
            }

            // If the manager is expanding, the refresh animation starts, or is marked to start
            // once the menu exists.
            if (Audioplayer_1594723282_94f407ba64_PlaylistManager.isExpanding(this)) startRefreshAnimation();
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdHelper.loadAd(this, adLayout);

        // Only the rotation is recorded.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }

        // -1 asks applyColors to take the colours from the toolbar theme.
        applyColors(-1);

    }

    /**
     * Sets the tints of the transport controls. activeColor comes from the given colour, or from
     * the toolbar theme's control colour when -1 is passed; inactiveColor derives from it through
     * the theme and stays equal to it when the theme attribute is absent. Play, pause, prev, next
     * and the texts use the active colour, the shuffle and repeat buttons the inactive one until
     * their update methods recolour them by mode.
     */
    private void applyColors(int primaryColor) {

        if (primaryColor == -1) {
            int toolbarThemeResId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (toolbarThemeResId != 0) {
                activeColor = ThemeUtils.getControlColor(ThemeUtils.obtainTheme(this, toolbarThemeResId));
            }
        } else {
            activeColor = primaryColor;
        }

        inactiveColor = activeColor;

        int toolbarThemeResId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (toolbarThemeResId != 0) {
            inactiveColor = ThemeUtils.getInactiveColor(ThemeUtils.obtainTheme(this, toolbarThemeResId), activeColor);
        }

        ImageView playButton = (ImageView) findViewById(R.id.play);
        if (playButton != null) playButton.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);

        ImageView pauseButton = (ImageView) findViewById(R.id.pause);
        if (pauseButton != null) pauseButton.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);

        TextView textView1 = (TextView) findViewById(R.id.track_title);
        if (textView1 != null) textView1.setTextColor(activeColor);

        textView1 = (TextView) findViewById(R.id.time_current);
        if (textView1 != null) textView1.setTextColor(activeColor);

        ImageView prevButton = (ImageView) findViewById(R.id.prev);
        if (prevButton != null) prevButton.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);

        ImageView nextButton = (ImageView) findViewById(R.id.next);
        if (nextButton != null) nextButton.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);

        ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) shuffleIndicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);

        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) repeatIndicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);

        textView1 = (TextView) findViewById(R.id.time_total);
        if (textView1 != null) textView1.setTextColor(activeColor);


    }

    /**
     * A swatch of -1 means none: the controls' background is left as is, yet the text colour still
     * goes to applyColors, where -1 again falls back to the theme.
     */
    @Override
    protected void onToolbarSwatchReady(int primaryColor, int primaryTextColor) {

        if (primaryColor != -1) {
            swatchColor = primaryColor;
            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null) controls.setBackgroundColor(this.swatchColor);
        }

        applyColors(primaryTextColor);

    }

    /**
     * Lower-cases the type word and appends _event, giving audio_event.
     */
    private static String getEventName() {

        return ("Audio".toLowerCase() + "_event");

    }


    /**
     * Reads the player type, binds to the service unless a bind is already pending or done,
     * registers the three local receivers and repaints the controls.
     */
    @Override
    public void onStart() {

        super.onStart();

        // Binds to the service which is used to play audio
        playerType = PodcastPreferences.getPlayerType(this);
        if (!this.serviceBound && !this.bindRequested) {
            this.bindRequested = true;
            // The bind intent carries the START action and player type 0; BIND_AUTO_CREATE creates
            // the service if it is not running, and the connection arrives later in
            // audioServiceConnection.
            Intent bindIntent = new Intent("com.ixlerel.dev14664.app832671.audio.action.START", null, this,
                    AudioService.class);
            bindIntent.putExtra("com.ixlerel.dev14664.app832671.extra.PLAYER_TYPE", 0);
            bindService(bindIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            // Service broadcasts for state, now-playing text, position, track change and error,
            // all routed to AudioServiceReceiver.
            IntentFilter filter = new IntentFilter("com.ixlerel.dev14664.app832671.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev14664.app832671.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev14664.app832671.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev14664.app832671.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev14664.app832671.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null)
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
        }

        // Results of the set-sound service: success or error.
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev14664.app832671.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev14664.app832671.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null)
                localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
        }

        // Playlist manager answers: loaded, not loaded, saved, expanded and error.
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev14664.app832671.Audioplayer_1594723282_94f407ba64.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev14664.app832671.Audioplayer_1594723282_94f407ba64.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev14664.app832671.Audioplayer_1594723282_94f407ba64.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev14664.app832671.Audioplayer_1594723282_94f407ba64.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev14664.app832671.Audioplayer_1594723282_94f407ba64.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null)
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
        }

        // With no service yet this shows the idle controls; the connection callback calls it again
        // once bound.
        updateSeekBar();

    }

    /**
     * Coming back from stopped, an expandable list follows what the manager last did: after an
     * expansion it expands again, after a save it reloads the file with a one-day maximum age;
     * other statuses change nothing.
     */
    @Override
    protected void onRestart() {

        super.onRestart();

        if (playlistExpandable) {
            AdHelper.refresh();
            // check if the playlist was loaded from a stored file
            PlaylistStatus status = Audioplayer_1594723282_94f407ba64_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }

    }

    @Override
    public void onResume() {

        super.onResume();

    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

    }

    /**
     * Stores the list position and track on every pause, so refreshAdapter can scroll back to it
     * later.
     */
    @Override
    public void onPause() {

        super.onPause();

        saveListState();

        // Clears the configuration-change mark set in onRetainCustomNonConfigurationInstance.
        configChanging = false;

    }

    @Override
    public void onDelayedAdLoad() {

        super.onDelayedAdLoad();

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdHelper.loadAd(this, adLayout);

    }


    /**
     * Tears down what onStart set up: saves an expandable list, cancels the cache-state task,
     * unbinds, unregisters the receivers and stops the refresh animation.
     */
    @Override
    public void onStop() {

        super.onStop();

        // The save is skipped while the manager reports it is saving or expanding, so no second
        // save request is sent while it is busy.
        if (playlistExpandable && !Audioplayer_1594723282_94f407ba64_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (cacheStateTask != null) {
            cacheStateTask.cancel(true);
            cacheStateTask = null;
        }

        // Unbind from the AudioService service if it is bound or a bind is pending
        if (serviceBound || bindRequested) {
            // Unbinding also covers a bind whose connection has not arrived yet; both flags are
            // cleared so the next onStart binds again.
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindRequested = false;
        }

        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Forgetting the cached title view makes the next updateSeekBar set the title again, and
        // the seek bar is looked up afresh there.
        trackTitleView = null;
        seekBar = null;

        // Also clears any deferred start of the animation.
        stopRefreshAnimation();

    }

    /**
     * Stops a running track-info lookup. The pending item is cleared only here; on a configuration
     * change onSaveInstanceState has already stored it, so the recreated screen can still restart
     * the lookup.
     */
    @Override
    public void onDestroy() {

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        pendingTrackInfoItem = null;

        audioService = null;
        super.onDestroy();

    }

    /**
     * Marks a configuration change in progress and passes the base class's retained object
     * through.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {

        configChanging = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Writes everything onCreate reads back. The track-info scroll offset is taken from the live
     * view only while the dialog shows; otherwise no offset is written and onCreate reads 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // The pending item is written only while a lookup is in progress; onCreate reads null
        // otherwise.
        if (pendingTrackInfoItem != null) outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        outState.putString("LastBad7Html", lastMetadataHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        if (showingTrackInfo) {
            View scrollView;
            if (trackInfoView != null && (scrollView = trackInfoView.findViewById(R.id.scrollview)) != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);

    }

    /**
     * Asks the playlist manager to rebuild the list in the background. The manager gets a skeleton
     * playlist with folder and modes, the resource ids of the track arrays, the file name and a
     * request to save after expanding; the answer comes back as PLAYLIST_EXPANDED or an ERROR
     * broadcast.
     */
    private void expandPlaylist() {

        Intent expandIntent = new Intent("com.ixlerel.dev14664.app832671.Audioplayer_1594723282_94f407ba64.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audioplayer_1594723282_94f407ba64_PlaylistManager.class);

        // Build a small playlist to be used by the playlist manager to expand the real playlist
        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.audioFolder = "Audioplayer_1594723282_94f407ba64/playlist_3";
        builder.playbackMode = Playlist.PlaybackMode.AUTOMATIC;
        builder.playlistMode = getPlaylistMode();
        builder.repeatMode = getRepeatMode();
        builder.clientId = getClass().getName();

        // The skeleton is handed over through the manager's static setter before the intent starts
        // the service, so it is in place when the service reads it.
        Audioplayer_1594723282_94f407ba64_PlaylistManager.setCurrentPlaylist(builder.build());

        expandIntent.putExtra("com.ixlerel.dev14664.app832671.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1594723282_94f407ba64_track_files);

        expandIntent.putExtra("com.ixlerel.dev14664.app832671.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1594723282_94f407ba64_track_titles);

        expandIntent.putExtra("com.ixlerel.dev14664.app832671.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1594723282_94f407ba64_track_descriptions);

        expandIntent.putExtra("com.ixlerel.dev14664.app832671.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1594723282_94f407ba64_track_types);

        expandIntent.putExtra("com.ixlerel.dev14664.app832671.PlaylistManager.extra.FILENAME",
                "Audioplayer_1594723282_94f407ba64_playlist.json");

        // The manager is told to save after expanding; the EXPANDED handler in this class does not
        // save on its own.
        expandIntent.putExtra("com.ixlerel.dev14664.app832671.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        // Start expanding the playlist in background
        startService(expandIntent);

        // The animation stops on PLAYLIST_EXPANDED, on ERROR_EXPANDING or in onStop.
        startRefreshAnimation();

    }

    /**
     * Creates the adapter the first time and swaps the playlist into it later, scrolls back to the
     * stored position, then settles pending auto-play once both a playlist and a service exist.
     */
    private void refreshAdapter() {

        if (recyclerView == null) return;

        if (recyclerView.getAdapter() == null) {
            TrackAdapter adapter = new TrackAdapter(this, this, this, this.playlist,
                    R.layout.audio_list_row_audioplayer_1594723282_94f407ba64);

            recyclerView.setAdapter(adapter);

        } else {
            TrackAdapter adapter = (TrackAdapter) recyclerView.getAdapter();
            if (adapter != null) adapter.setPlaylist(this.playlist);
        }

        // Restores the saved scroll position on every refresh, including after a load or
        // expansion.
        restoreListIndex();

        if (playlist != null && audioService != null) {

            boolean playing;

            // Example: autoPlayTrack 3 with the service paused on another list plays row 3; with
            // the service playing anything, row 3 is not started, yet autoPlayTrack is still reset
            // so it is not tried again.
            if (autoPlayTrack >= 0) {
                // check whether the service is using this playlist
                playing = (this.playlist.isSamePlaylist(audioService.getPlaylist()));
                if (audioService.isStopped() || (audioService.isPaused() && !playing))
                    playTrack(autoPlayTrack);
                autoPlayTrack = -1;
            } else {
                // Without an auto-play row or a first-track request nothing more is done;
                // playFirstPending is already false in that case.
                if (!playFirstPending) return;
                // check whether the service is using this playlist
                playing = (this.playlist.isSamePlaylist(audioService.getPlaylist()));
                if (audioService.isStopped() || (audioService.isPaused() && !playing))
                    playTrack(0);
            }
            // Either request is spent once checked, whether or not playback started.
            playFirstPending = false;

        }

    }

    /**
     * A row click plays that row; negative positions, such as RecyclerView's NO_POSITION of -1,
     * are ignored.
     */
    @Override
    public final void onRowClick(int position) {

        if (position < 0) return;

        playTrack(position);

        getEventName();
        getActivityTitleForAnalytics();

    }

    // Plays a specified track in the Playlist
    private void playTrack(int track) {

        // The playlist's current track is set first, so the service, given this list below, starts
        // from the chosen row.
        if (playlist != null) playlist.setCurrentTrack(track);

        TrackAdapter adapter = (TrackAdapter) this.recyclerView.getAdapter();
        // The row must exist in the adapter and the service must be bound; otherwise only the
        // playlist's current track changes and nothing is sent.
        AudioItem audio = adapter != null ? (AudioItem) adapter.getItem(track) :  null;

        if (audio != null && audioService != null) {

            // Handing over this list before sending the index makes the TRACK_INDEX extra refer to
            // this screen's rows.
            audioService.setPlaylist(playlist);
            audioService.retryCount = 0;
            audioService.setStopAfterCurrent(false);

            // Build the intent and start the service
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.ixlerel.dev14664.app832671.extra.TRACK_INDEX", track);

            // Start the service
            startService(intent);

            // Dropping the cached title view makes the next updateSeekBar fetch the now-playing
            // title again.
            trackTitleView = null;

            // Bind to the service if we're not bound already
            if (!this.serviceBound) {
                // When unbound, binding with the same play intent brings the controls up once the
                // connection calls back; when bound, the controls are redrawn now.
                this.bindRequested = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }

        }

    }

    private SharedPreferences getPrefs() {

        // Shuffle and repeat modes live in this shared file, while the list position uses the
        // activity's own preferences in restoreListIndex and saveListState.
        return getSharedPreferences(AUDIO_PREFS_FILE, MODE_PRIVATE);

    }

    /**
     * Applies a repeat mode everywhere it lives: the service, the shown list, the indicator and
     * the shared preferences, where commit writes before returning. A toast follows only for a
     * non-empty message, and the menu items pass none.
     */
    private void applyRepeatMode(Playlist.RepeatMode mode, String toastMsg) {

        if (audioService != null) audioService.setRepeatMode(mode);

        if (playlist != null) playlist.repeatMode = mode;

        updateRepeatIndicator(mode);

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (toastMsg != null && toastMsg.length() > 0)
            showToast(toastMsg);


    }

    /**
     * Applies a shuffle mode to both this screen's list and the service's list. Ours is reshuffled
     * when SHUFFLE is chosen; the service's list is reshuffled only when its order then differs
     * from ours, so after an adoption, where both are one object, the list is shuffled once.
     */
    private void applyPlaylistMode(Playlist.PlaylistMode mode, String toastMsg) {

        Playlist pl;

        pl = playlist;
        if (pl != null) {
            pl.playlistMode = mode;
            if (mode == Playlist.PlaylistMode.SHUFFLE) pl.shuffle();
        }

        pl = audioService != null ? audioService.getPlaylist() :  null;
        if (pl != null) {
            pl.playlistMode = mode;
            if (mode == Playlist.PlaylistMode.SHUFFLE && (playlist != null ? !pl.hasSameOrder(playlist) :  true))
                pl.shuffle();
        }

        updateShuffleIndicator(mode);

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (toastMsg != null && toastMsg.length() > 0)
            showToast(toastMsg);


    }

    // Use stored preferences, current playlist or Audio Service, in order
    private Playlist.RepeatMode getRepeatMode() {

        // loadRepeatMode yields a mode whenever preferences exist, defaulting to OFF, so the
        // playlist and service fallbacks are reached only when getPrefs returns null.
        Playlist.RepeatMode repeatMode = loadRepeatMode();
        if (repeatMode == null) {
            if (playlist != null) repeatMode = playlist.repeatMode;
            else if (audioService != null) repeatMode = audioService.getRepeatMode();
            else repeatMode = Playlist.RepeatMode.OFF;
        }

        return repeatMode;

    }

    // Use stored preferences, current playlist or Audio Service, in order
    private Playlist.PlaylistMode getPlaylistMode() {

        // As in getRepeatMode, the stored value or its SEQUENTIAL default wins whenever
        // preferences exist; the fallbacks apply only without them.
        Playlist.PlaylistMode playlistMode = loadPlaylistMode();
        if (playlistMode == null) {
            if (playlist != null) playlistMode = playlist.playlistMode;
            else if (audioService != null) playlistMode = audioService.getPlaylistMode();
            else playlistMode = Playlist.PlaylistMode.SEQUENTIAL;
        }

        return playlistMode;

    }

    // Use stored preferences if file available
    private Playlist.RepeatMode loadRepeatMode() {

        // Reads the mode name written by applyRepeatMode. Enum.valueOf throws
        // IllegalArgumentException for a name that is not a RepeatMode constant, so the key must
        // hold only names written through mode.name().
        Playlist.RepeatMode repeatMode = null;

        SharedPreferences prefs = getPrefs();
        if (prefs != null)
            repeatMode = Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE",
                Playlist.RepeatMode.OFF.name()));

        return repeatMode;

    }

    // Use stored preferences if file available
    private Playlist.PlaylistMode loadPlaylistMode() {

        // Same scheme as loadRepeatMode, with the PLAYLIST_MODE key and a SEQUENTIAL default.
        Playlist.PlaylistMode playlistMode = null;

        SharedPreferences prefs = getPrefs();
        if (prefs != null)
            playlistMode = Playlist.PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE",
                Playlist.PlaylistMode.SEQUENTIAL.name()));

        return playlistMode;

    }

    /**
     * Scrolls to the row stored by saveListState, or to row 0 when nothing was stored.
     */
    private void restoreListIndex() {

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int index = prefs.getInt(LIST_INDEX_KEY, 0);
            if (layoutManager != null) layoutManager.scrollToPosition(index);
        }
    }

    private void saveListState() {

        if (layoutManager != null) {
            // NO_POSITION means no row is fully visible, for an empty list or a row taller than
            // the viewport; it is stored as 0.
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            index = (index == RecyclerView.NO_POSITION) ? 0 : index;

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt(LIST_INDEX_KEY, index);
                    if (playlist != null) {
                        // Along with the position, the list's player state and current track are
                        // written under playerState and currentTrack, but only when a list exists.
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentTrack());
                    }
                    editor.commit();
                }
            }

        }

    }

    /**
     * Inflates the options menu, keeps or removes the share and refresh items by their flags, and
     * starts a refresh animation that was requested before the menu existed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // The kept refresh item becomes refreshMenuItem, which startRefreshAnimation expands; a
        // removed one leaves the field null, so later requests are only marked as pending.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                startRefreshAnimation();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        // The base class receives the inflater and the menu along with false.
        return super.onCreateOptionsMenu(inflater, menu, false);

    }


    /**
     * Checks the submenu entries that match the current modes. Example: SHUFFLE gives
     * shuffle_mode_on and ALL_TRACKS gives repeat_mode_all; any mode other than SEQUENTIAL counts
     * as shuffle on.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // shuffle menu
        MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
        if (menuItem != null) {
            SubMenu shuffleModeMenu = menuItem.getSubMenu();
            if (shuffleModeMenu != null) {
                Playlist.PlaylistMode playlistMode = getPlaylistMode();
                int modeId = (playlistMode == Playlist.PlaylistMode.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                menuItem = shuffleModeMenu.findItem(modeId);
                if (menuItem != null) menuItem.setChecked(true);
            }
        }

        // repeat menu
        menuItem = menu.findItem(R.id.repeat_mode);
        if (menuItem != null) {
            SubMenu repeatModeMenu = menuItem.getSubMenu();
            if (repeatModeMenu != null) {
                Playlist.RepeatMode repeatMode = getRepeatMode();
                int modeId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case ONE_TRACK:
                        modeId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        modeId = R.id.repeat_mode_all;
                        break;
                    case OFF:
                    default:
                        modeId = R.id.repeat_mode_off;
                        break;
                }

                menuItem = repeatModeMenu.findItem(modeId);
                if (menuItem != null) menuItem.setChecked(true);
            }
        }

        return super.onPrepareOptionsMenu(menu);

    }

    /**
     * Handles options-menu actions. handled decides whether the base class also sees the item: the
     * shuffle entries apply their mode but leave it false, and the repeat entries set it only when
     * a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.refresh:
                // Refresh stores the list position first, then starts a new expansion.
                saveListState();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            // Shows the no_current_track message in every case.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            // Stop is sent only when the service is bound; the item counts as handled either way.
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            case R.id.shuffle_mode_off:
                applyPlaylistMode(Playlist.PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                applyPlaylistMode(Playlist.PlaylistMode.SHUFFLE, null);
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    applyRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    applyRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    applyRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.share: {
                    String message = "";
                    String trackTitle;

                    // With a service track, the share text is the now-playing text, unless empty
                    // or the no_track placeholder, wrapped in listening_to, then a space and the
                    // item's uri when it can be shared. Without one, the list's current item is
                    // formatted by getShareText.
                    if (audioService != null && audioService.hasTrack()) {
                        // get trackTitle from the service if it has a track
                        trackTitle = audioService.getNowPlayingText();
                        if (trackTitle != null && trackTitle.length() > 0
                                && !trackTitle.equals(getString(R.string.no_track))) {
                            message = getString(R.string.listening_to, trackTitle);
                        }

                        AudioItem currentTrack = audioService.getCurrentItem();
                        if (currentTrack != null && currentTrack.hasShareableUri()) {
                            if (message.length() > 0) message += " ";
                            message += currentTrack.uri;
                        }
                    } else {
                        // get trackTitle from playlist if service has no track
                        if (playlist != null && playlist.getCurrentTrack() != -1) {
                            message = getShareText(playlist.getCurrentItem());
                        }
                    }

                    // An empty message falls back to listening_to with the app's name.
                    if (message.length() == 0)
                        message = getString(R.string.listening_to,
                                AppTextHelper.getAppName(this, appIndex));

                    // A plain-text ACTION_SEND lets the user pick the target app.
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                    startActivity(shareIntent);

                    handled = true;
                }
                break;
        }

        return handled ? handled : super.onOptionsItemSelected(item);

    }

    /**
     * True only when the service is bound, a list exists and the service holds the same playlist;
     * many playback commands and screen updates depend on it.
     */
    private boolean isPlayingPlaylist() {

        return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * Context-menu group ids, one per action, while each item's id carries the row.
     * onCreateRowContextMenu adds only the TRACK_INFO, SET_RINGTONE, SET_NOTIFICATION_SOUND,
     * SET_ALARM_SOUND and SHARE_TRACK groups; onContextItemSelected handles the others too. The
     * three SET values double as permission request codes.
     */
    private static final int TRACK_INFO = 6;
    private static final int SET_RINGTONE = 1;
    private static final int SET_NOTIFICATION_SOUND = 2;
    private static final int SET_ALARM_SOUND = 3;
    private static final int SHARE_TRACK = 4;
    private static final int PLAY_IN_BACKGROUND = 11;
    private static final int DOWNLOAD_IN_BACKGROUND = 12;
    private static final int CANCEL_DOWNLOAD = 13;
    private static final int PLAY_TRACK = 14;
    private static final int PLAY_SELECTED_TRACK = 15;
    private static final int PAUSE_TRACK = 16;
    private static final int STOP_TRACK = 17;
    private static final int REWIND_TRACK = 18;
    private static final int REMOVE_DOWNLOAD = 19;
    /**
     * Compared with a stream's uri by isNewUrl and saved under the LastBad7Html key; volatile
     * makes a write visible to other threads.
     */
    volatile String lastMetadataHtml;

    // Creates the audio context menu for the list item.
    @Override
    public final void onCreateRowContextMenu(ContextMenu menu, int position) {

        // The row index rides in each item's id and the action in its group id, so
        // onContextItemSelected can recover both. An index the playlist rejects adds no items.
        if (playlist != null && playlist.isValidIndex(position)) {

            AudioItem item = playlist.getItem(position);
            if (item != null) {
                // A readable item gives its title as header and a track-info entry; a null item
                // gets the generic title and no track-info entry.
                menu.setHeaderTitle(item.title);
                menu.add(TRACK_INFO, position, Menu.NONE, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry also needs a phone service; hasPhoneService counts an unavailable
            // telephony manager as a phone.
            if (ringtoneEnabled && hasPhoneService()) {
                menu.add(SET_RINGTONE, position, Menu.NONE, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(SET_NOTIFICATION_SOUND, position, Menu.NONE, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(SET_ALARM_SOUND, position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(SHARE_TRACK, position, Menu.NONE, R.string.audio_context_menu_share);
            }

        }

    }


    /**
     * Dispatches a context action by group id, using the item id as row index. Id -1 and unknown
     * groups go to the base class; every handled group returns true even when nothing could be
     * done.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item) {

        int menuItemIndex = item.getItemId();

        if (menuItemIndex == -1) {
            return super.onContextItemSelected(item);
        }

        int groupId = item.getGroupId();

        switch (groupId) {
            case TRACK_INFO:
                // The item must be stored before showDialog, because onPrepareDialog starts the
                // lookup from pendingTrackInfoItem.
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(menuItemIndex);
                    if (audioItem != null) {
                        pendingTrackInfoItem = audioItem;
                        showDialog(DIALOG_STREAM_INFO);
                    }
                }
                break;

            case SET_RINGTONE:

                if (ringtoneEnabled) {
                    // Setting a sound needs the system write-settings grant first; without it the
                    // user is offered the settings screen and onActivityResult resumes the
                    // request.
                    if (canWriteSettings()) {
                        setSoundWithPermission(SET_RINGTONE, menuItemIndex);
                    } else {
                        requestWriteSettings(SET_RINGTONE, menuItemIndex);
                    }
                }

                break;

            case SET_NOTIFICATION_SOUND:

                if (notificationEnabled) {
                    if (canWriteSettings()) {
                        setSoundWithPermission(SET_NOTIFICATION_SOUND, menuItemIndex);
                    } else {
                        requestWriteSettings(SET_NOTIFICATION_SOUND, menuItemIndex);
                    }
                }

                break;

            case SET_ALARM_SOUND:

                if (alarmEnabled) {
                    if (canWriteSettings()) {
                        setSoundWithPermission(SET_ALARM_SOUND, menuItemIndex);
                    } else {
                        requestWriteSettings(SET_ALARM_SOUND, menuItemIndex);
                    }
                }

                break;

            case SHARE_TRACK:
                // Share for a row: getShareText builds the text with the app name as fallback; a
                // missing item or list shows an error toast and sends nothing.
                if (shareEnabled) {
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(menuItemIndex);
                        if (audioItem != null) {
                            String message = getShareText(audioItem);
                            if (message.length() == 0)
                                message = getString(R.string.listening_to,
                                        AppTextHelper.getAppName(this, appIndex));

                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, message);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) startActivity(intent);
                }

                break;

            // Download, remove and background play share one lookup of the item, then branch again
            // on the group.
            case DOWNLOAD_IN_BACKGROUND:
            case REMOVE_DOWNLOAD:
            case PLAY_IN_BACKGROUND:

                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(menuItemIndex);
                    if (audioItem != null) {
                        switch (groupId) {
                            case DOWNLOAD_IN_BACKGROUND:
                                // Only downloadable non-stream items are fetched. A bound cache
                                // service is called directly; otherwise a DOWNLOAD intent starts
                                // it with autoplay off.
                                if (audioItem.isDownloadable() && !audioItem.type.isStream()) {
                                    if (audioCacheService != null) {
                                        audioCacheService.download(audioItem.uri);
                                    } else {
                                        Intent intent = new Intent("com.ixlerel.dev14664.app832671.AudioCache.action.DOWNLOAD", null,
                                                getApplicationContext(), AudioCacheService.class);
                                        intent.putExtra("com.ixlerel.dev14664.app832671.extra.FROM_URI", audioItem.uri);
                                        intent.putExtra("com.ixlerel.dev14664.app832671.extra.AUTOPLAY", false);
                                        startService(intent);
                                    }
                                }
                                break;
                            case REMOVE_DOWNLOAD:
                                // Removal likewise goes straight to the bound cache service or
                                // through a DELETE intent.
                                if (audioCacheService != null) {
                                    audioCacheService.deleteCachedFile(audioItem.uri);
                                } else {
                                    Intent intent = new Intent("com.ixlerel.dev14664.app832671.AudioCache.action.DELETE", null,
                                            getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.ixlerel.dev14664.app832671.extra.FROM_URI", audioItem.uri);
                                    startService(intent);
                                }
                                break;
                            case PLAY_IN_BACKGROUND:
                                if (audioItem.isDownloadable() && !audioItem.type.isStream()) {
                                    // Two separate codes from IdGenerator.next() keep the play
                                    // and load PendingIntents apart. PendingIntents that match on
                                    // action, component and request code are treated as the same
                                    // one, and extras are not compared.
                                    int requestCode = IdGenerator.next();
                                    // The play intent names the row, player type 0, the list id
                                    // when a list exists, the manager's action prefix, the title
                                    // when non-empty, and the manager's load intent for the saved
                                    // playlist file wrapped in a PendingIntent.
                                    Playlist audioPlaylist = this.playlist;
                                    String title = audioItem.title;
                                    Intent intent = new Intent("com.ixlerel.dev14664.app832671.audio.action.PLAY", null,
                                            this, AudioService.class);
                                    intent.putExtra("com.ixlerel.dev14664.app832671.extra.TRACK_INDEX", menuItemIndex);
                                    intent.putExtra("com.ixlerel.dev14664.app832671.extra.PLAYER_TYPE", 0);
                                    if (audioPlaylist != null)
                                        intent.putExtra("com.ixlerel.dev14664.app832671.extra.PLAYLIST_ID", audioPlaylist.id);
                                    intent.putExtra("com.ixlerel.dev14664.app832671.extra.PLAYLIST_MANAGER_PREFIX",
                                            Audioplayer_1594723282_94f407ba64_PlaylistManager.getActionPrefix());
                                    if (title != null && !title.isEmpty())
                                        intent.putExtra("com.ixlerel.dev14664.app832671.extra.TITLE", title);
                                    Intent loadPlaylistIntent = Audioplayer_1594723282_94f407ba64_PlaylistManager.createLoadIntent(this,
                                            "Audioplayer_1594723282_94f407ba64_playlist.json");
                                    intent.putExtra("com.ixlerel.dev14664.app832671.extra.PLAYLIST_LOAD_INTENT",
                                            PendingIntent.getService(this, IdGenerator.next(), loadPlaylistIntent, 0));
                                    PendingIntent playIntent =
                                            PendingIntent.getService(this, requestCode, intent, 0);
                                    // The wrapped play intent goes to the cache service, directly
                                    // or inside a DOWNLOAD intent with autoplay on; a null
                                    // PendingIntent shows an error toast instead.
                                    if (playIntent != null) {
                                        if (audioCacheService != null) {
                                            audioCacheService.startDownload(audioItem.uri, false, true, playIntent);
                                        } else {
                                            Intent cacheIntent =
                                                    new Intent("com.ixlerel.dev14664.app832671.AudioCache.action.DOWNLOAD", null,
                                                            getApplicationContext(), AudioCacheService.class);
                                            cacheIntent.putExtra("com.ixlerel.dev14664.app832671.extra.FROM_URI", audioItem.uri);
                                            cacheIntent.putExtra("com.ixlerel.dev14664.app832671.extra.AUTOPLAY", true);
                                            cacheIntent.putExtra("com.ixlerel.dev14664.app832671.extra.AUTOPLAY_INTENT", playIntent);
                                            startService(cacheIntent);
                                        }
                                        getEventName();
                                        getActivityTitleForAnalytics();
                                    } else {
                                        Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                                                Toast.LENGTH_LONG).show();
                                    }
                                }
                                break;
                        }
                    }
                }
                break;

            case CANCEL_DOWNLOAD:
                // Cancelling needs the bound cache service; without it nothing happens.
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(menuItemIndex);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;

            case PLAY_TRACK:
            // Both play groups play the chosen row through playTrack.
            case PLAY_SELECTED_TRACK: {
                    playTrack(menuItemIndex);
                    getEventName();
                    getActivityTitleForAnalytics();
                    break;
                }

            case PAUSE_TRACK:

                // Pause and stop act only when the service holds this list and the chosen row is
                // its current track; otherwise the item is ignored.
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist())
                        && playlist.isCurrentTrack(menuItemIndex)){

                    audioService.retryCount = 0;
                    audioService.setStopAfterCurrent(false);

                    Intent intent = new Intent(audioService.getPauseAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }

                break;

            case STOP_TRACK:

                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist())
                        && playlist.isCurrentTrack(menuItemIndex)){

                    audioService.retryCount = 0;
                    audioService.setStopAfterCurrent(false);

                    Intent intent = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }

                break;

            case REWIND_TRACK:

                // Rewind on the current track seeks to 0 and resets the cached size; on another
                // row it only resets the cached size, which needs the cache service. The rows are
                // redrawn when anything changed.
                if (audioService != null && playlist != null) {
                    boolean changed = false;
                    if (playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentTrack(menuItemIndex)) {
                        audioService.retryCount = 0;
                        audioService.setStopAfterCurrent(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setItemSize(playlist.getTrackUri(menuItemIndex), 0);
                        }
                        changed = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setItemSize(playlist.getTrackUri(menuItemIndex), 0);
                        changed = true;
                    }

                    if (changed) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) adapter.notifyDataSetChanged();
                    }
                }

                break;

            default:
                return super.onContextItemSelected(item);
        }

        return true;
    }



    /**
     * Set when a refresh animation is asked for before the refresh menu item exists;
     * onCreateOptionsMenu starts it and startRefreshAnimation then clears the flag. Saved across
     * recreation.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the refresh item stays in the options menu; true for expandable lists.
     */
    private boolean needRefreshAction;

    /**
     * Runs a set-as-sound action once external storage can be written. The action and row are
     * stored first, because a permission answer arrives later in onRequestPermissionsResult with
     * the same code. With the grant already held the sound is set at once and the pending values
     * reset.
     */
    private void setSoundWithPermission(int requestCode, int trackIndex) {

        permissionRequestCode = requestCode;
        permissionTrackIndex = trackIndex;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // When the system says an explanation is due, a dialog comes first; OK requests
                // the permission with the stored code, while Cancel, any other button and
                // dismissal clear the pending values.
                showPermissionDialog(getString(R.string.file_save_permission_request),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    ActivityCompat.requestPermissions(Audioplayer_1594723282_94f407ba64.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            permissionRequestCode);
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    permissionRequestCode = -1;
                                    permissionTrackIndex = -1;
                                    break;
                                default:
                                    permissionRequestCode = -1;
                                    permissionTrackIndex = -1;
                                    break;
                            }
                        }
                    },
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            permissionRequestCode = -1;
                            permissionTrackIndex = -1;
                        }
                    });
                return;
            }

            // No explanation needed, we can request the permission.
            ActivityCompat.requestPermissions(this,
                    new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE  },
                    requestCode);
            // The answer arrives in onRequestPermissionsResult, which resets the pending values.
            return;

        }

        // Permission has already been granted
        switch (requestCode) {
            case SET_RINGTONE:
                setSystemSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            case SET_NOTIFICATION_SOUND:
                setSystemSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case SET_ALARM_SOUND:
                setSystemSound(trackIndex, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;
        }

        // reset pending permission request code & index
        permissionRequestCode = -1;
        permissionTrackIndex = -1;

    }

    /**
     * One click listener serves both buttons and tells them apart by the which argument; the
     * cancel listener covers back-press and touches outside the dialog.
     */
    private void showPermissionDialog(String message,
                                      DialogInterface.OnClickListener onClickListener,
                                      DialogInterface.OnCancelListener onCancelListener) {

        new AlertDialog.Builder(this)
            .setMessage(message)

            .setPositiveButton(android.R.string.ok, onClickListener)
            .setNegativeButton(android.R.string.cancel, onClickListener)

            .setOnCancelListener(onCancelListener)

            .create().show();

    }


    /**
     * Finishes a pending set-as-sound action for the row stored earlier when the first result is a
     * grant. The pending values are cleared after any request code, including those passed to the
     * base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        switch (requestCode) {

            case SET_RINGTONE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSystemSound(permissionTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case SET_NOTIFICATION_SOUND:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSystemSound(permissionTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case SET_ALARM_SOUND:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSystemSound(permissionTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        // reset pending permission request code & index
        permissionRequestCode = -1;
        permissionTrackIndex = -1;

    }

    /**
     * Stores the pending action and row, then asks the user to open the system write-settings
     * screen for this app. That screen is started for REQUEST_CODE_WRITE_SETTINGS_PERMISSION, so
     * onActivityResult can check the grant and continue.
     */
    private void requestWriteSettings(int requestCode, int trackIndex) {

        permissionRequestCode = requestCode;
        permissionTrackIndex = trackIndex;

        showPermissionDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.ixlerel.dev14664.app832671"));
                                startActivityForResult(intent, REQUEST_CODE_WRITE_SETTINGS_PERMISSION);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                permissionRequestCode = -1;
                                permissionTrackIndex = -1;
                                break;
                            default:
                                permissionRequestCode = -1;
                                permissionTrackIndex = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        permissionRequestCode = -1;
                        permissionTrackIndex = -1;
                    }
                });
    }

    /**
     * Below API 23 the write-settings grant does not exist, so writing counts as allowed.
     */
    private boolean canWriteSettings() {

        boolean canWrite;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            canWrite = true;
        } else {
            canWrite = Settings.System.canWrite(this);
        }

        return canWrite;

    }

    /**
     * Called when a stream lookup completes, or directly for an already-seen uri. The task and
     * pending item are cleared at once; the dialog swap is posted to the handler. Example: title
     * Radio with stream title Live Song gives Radio, a blank line, then Live Song; the status text
     * lists online state, listeners, peak, maximum and bitrate on separate lines.
     */
    void showTrackInfo(final AudioItem audioItem, final StreamMetadata md) {

        loadTask = null;
        pendingTrackInfoItem = null;

        if (handler != null) {
            handler.post(new Runnable() {

                @Override
                public void run() {

                    removeDialog(DIALOG_STREAM_INFO);

                    // Null or the shared empty metadata object shows only the item's title and no
                    // status section.
                    if (md != null && md != StreamMetadata.empty()) {
                        if (md.getStreamTitle().length() > 0) {
                            trackInfoTitle = audioItem.title + TEXT_LINE_SEPARATOR
                                    + TEXT_LINE_SEPARATOR + md.getStreamTitle();
                        } else {
                            trackInfoTitle = audioItem.title;
                        }
                        trackInfoShoutcast = getString(md.serverStatus != 0 ? R.string.metadata_status_online :
                                R.string.metadata_status_offline) + TEXT_LINE_SEPARATOR
                                + getString(R.string.metadata_current_listeners,
                                md.currentListeners, md.uniqueListeners)
                                + TEXT_LINE_SEPARATOR
                                + getString(R.string.metadata_peak_listeners, md.peakListeners)
                                + TEXT_LINE_SEPARATOR
                                + getString(R.string.metadata_max_listeners, md.maxListeners)
                                + TEXT_LINE_SEPARATOR
                                + getString(R.string.metadata_bitrate, md.bitrate);
                    } else {
                        trackInfoTitle = audioItem.title;
                        trackInfoShoutcast = "";
                    }

                    // Streams carry no artist, album or year here; the description comes from the
                    // item and the scroll starts at the top.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = audioItem.description;
                    trackInfoScrollY = 0;

                    showingTrackInfo = true;

                    showDialog(DIALOG_TRACK_INFO);

                    isNewUrl(audioItem.uri);

                }

            });

        }

    }

    /**
     * True for a non-null uri different from lastMetadataHtml. Example: a null uri gives false, so
     * such a stream is shown with empty metadata instead of being fetched.
     */
    private boolean isNewUrl(String url) {

        return (url != null && !url.equals(lastMetadataHtml));

    }

    /**
     * The lookup has answered: forget the task and the pending item, as the stream and non-stream
     * callbacks do, so a recreated screen does not start it again.
     */
    void clearTrackInfoRequest() {

        loadTask = null;
        pendingTrackInfoItem = null;

    }

    /**
     * The track-info layout has no artwork view; what new track info needs is the description
     * scrolled back to the top, as the other callbacks set it.
     */
    void resetTrackInfoScroll() {

        trackInfoScrollY = 0;

    }

    /**
     * Redraws the seek bar, times, title and play/pause from the service. The pending progress
     * tick is removed first, because updateSeekBar starts a new one while playing.
     */
    void updateControlsData() {

        if (seekBar != null) seekBar.removeCallbacks(progressRunnable);
        updateSeekBar();

    }

    /**
     * Creates the two managed dialogs. Track info inflates its view into trackInfoView for
     * onPrepareDialog to fill, and OK or cancel ends showingTrackInfo. The progress dialog's
     * cancel stops a running lookup and removes itself; with no task running, cancelling only
     * dismisses it.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        Dialog dialog;

        switch (id) {
            case DIALOG_TRACK_INFO:

                trackInfoView = LayoutInflater.from(this).inflate(
                        R.layout.audio_track_info, null);

                dialog = new AlertDialog.Builder(this)
                    .setCancelable(true)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showingTrackInfo = false;
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            showingTrackInfo = false;
                        }
                    })
                    .create();

                break;
            case DIALOG_STREAM_INFO:

                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;

                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);

                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (loadTask != null) {
                            // Cancel the load task
                            loadTask.cancel(true);
                            loadTask = null;
                            pendingTrackInfoItem = null;
                            removeDialog(DIALOG_STREAM_INFO);
                        }
                    }
                });

                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * Runs each time a managed dialog is shown, including when a recreated activity restores it.
     * For the progress dialog it starts the lookup for pendingTrackInfoItem; for the track-info
     * dialog it fills each section from the stored texts.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {

        super.onPrepareDialog(id, dialog);

        switch (id) {
            case DIALOG_STREAM_INFO: {
                final AudioItem audioItem = pendingTrackInfoItem;
                if (audioItem != null) {
                    // Start loading the track information
                    boolean isStream = audioItem.type.isStream();
                    // Three lookups: stream metadata by uri, tag data from an asset file
                    // descriptor, or tag data fetched by uri for other items.
                    if (isStream) {
                        // A stream whose uri equals lastMetadataHtml is shown at once with empty
                        // metadata instead of being fetched.
                        if (isNewUrl(audioItem.uri)) {
                            this.pendingTrackInfoItem = audioItem;
                            AsyncTaskCompleteListener<StreamMetadata> streamInfoListener =
                                    new AsyncTaskCompleteListener<StreamMetadata>() {
                                        @Override
                                        public void onTaskComplete(StreamMetadata result) {
                                            showTrackInfo(audioItem, result);
                                        }
                                    };
                            StreamInfoTask streamInfoTask = new StreamInfoTask(streamInfoListener);
                            loadTask = streamInfoTask;
                            streamInfoTask.execute(audioItem.uri);
                        } else {
                            showTrackInfo(audioItem, StreamMetadata.empty());
                        }
                    } else {
                        // Non-stream results arrive in the callback below. Example: an empty
                        // result title with item title Song shows Song; a null result leaves
                        // album, artist and year empty.
                        this.pendingTrackInfoItem = audioItem;
                        AsyncTaskCompleteListener<AudioItem> trackInfoListener =
                                new AsyncTaskCompleteListener<AudioItem>() {
                                    @Override
                                    public void onTaskComplete(AudioItem result) {
                                        loadTask = null;
                                        pendingTrackInfoItem = null;
                                        removeDialog(DIALOG_STREAM_INFO);
                                        trackInfoTitle = result != null && result.title != null
                                                && result.title.length() > 0 ? result.title : audioItem.title;
                                        trackInfoAlbum = result != null ? result.album : "";
                                        trackInfoArtist = result != null ? result.artist : "";
                                        trackInfoYear = result != null ? result.year : "";
                                        trackInfoShoutcast = "";
                                        trackInfoDescription = audioItem.description;
                                        trackInfoScrollY = 0;
                                        showingTrackInfo = true;
                                        showDialog(DIALOG_TRACK_INFO);
                                    }
                                };
                        if (audioItem.isAsset()) {
                            AssetLoadTask assetInfoTask = new AssetLoadTask(trackInfoListener);
                            loadTask = assetInfoTask;
                            try {
                                // Get file path from URI
                                String filePath = audioItem.uri;
                                // Asset uris are relative to the playlist's asset folder. Example:
                                // folder "sounds" and uri "a.mp3" open "sounds/a.mp3"; without a
                                // folder the uri is used as is. A lookup restarted by a recreation can
                                // come before the list is loaded again; the folder is then the one it
                                // is built for.
                                String assetDir = playlist != null ? playlist.audioFolder
                                        : "Audioplayer_1594723282_94f407ba64/playlist_3";
                                if (assetDir != null && !"".equals(assetDir)) {
                                    filePath = assetDir + "/" + filePath;
                                }

                                // Open audio file
                                AssetFileDescriptor assetFd = getAssets().openFd(filePath);
                                assetInfoTask.execute(assetFd);
                            } catch (IOException e) {
                                // An asset that cannot be opened clears the request and posts
                                // removal of the progress dialog with an error toast.
                                e.printStackTrace();

                                loadTask = null;
                                pendingTrackInfoItem = null;

                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(DIALOG_STREAM_INFO);
                                            Toast.makeText(Audioplayer_1594723282_94f407ba64.this,
                                                    R.string.error_could_not_get_selected_item,
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }

                            }
                        } else {
                            RemoteInfoTask remoteInfoTask = new RemoteInfoTask(trackInfoListener);
                            loadTask = remoteInfoTask;
                            remoteInfoTask.execute(audioItem.uri);
                        }

                    }
                } else {
                    // With no pending item the progress dialog is removed and an error toast
                    // shown, both posted so they run after the current show.
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(DIALOG_STREAM_INFO);
                                Toast.makeText(Audioplayer_1594723282_94f407ba64.this,
                                        R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            }
            break;
            case DIALOG_TRACK_INFO:
                // Each section's heading, divider and text show only when its text is non-empty
                // and hide otherwise; a missing title shows track_has_no_title.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView titleText =
                            (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            titleText.setText(trackInfoTitle);
                        } else {
                            titleText.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (heading != null) heading.setVisibility(View.VISIBLE);
                        if (line != null) line.setVisibility(View.VISIBLE);
                        if (artistText != null) {
                            artistText.setText(trackInfoArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) heading.setVisibility(View.GONE);
                        if (line != null) line.setVisibility(View.GONE);
                        if (artistText != null) artistText.setVisibility(View.GONE);
                    }

                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (heading != null) heading.setVisibility(View.VISIBLE);
                        if (line != null) line.setVisibility(View.VISIBLE);
                        if (albumText != null) {
                            albumText.setText(trackInfoAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) heading.setVisibility(View.GONE);
                        if (line != null) line.setVisibility(View.GONE);
                        if (albumText != null) albumText.setVisibility(View.GONE);
                    }

                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (heading != null) heading.setVisibility(View.VISIBLE);
                        if (line != null) line.setVisibility(View.VISIBLE);
                        if (yearText != null) {
                            yearText.setText(trackInfoYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) heading.setVisibility(View.GONE);
                        if (line != null) line.setVisibility(View.GONE);
                        if (yearText != null) yearText.setVisibility(View.GONE);
                    }

                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (heading != null) heading.setVisibility(View.VISIBLE);
                        if (line != null) line.setVisibility(View.VISIBLE);
                        if (shoutcastText != null) {
                            shoutcastText.setText(trackInfoShoutcast);
                            shoutcastText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) heading.setVisibility(View.GONE);
                        if (line != null) line.setVisibility(View.GONE);
                        if (shoutcastText != null) shoutcastText.setVisibility(View.GONE);
                    }

                    heading = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (heading != null) heading.setVisibility(View.VISIBLE);
                        if (line != null) line.setVisibility(View.VISIBLE);
                        if (descriptionText != null) {
                            descriptionText.setText(trackInfoDescription);
                            descriptionText.setVisibility(View.VISIBLE);
                            // If we have a scroll view make sure it goes
                            // to the saved scroll position
                            final ScrollView scrollView;
                            if ((scrollView = (ScrollView)
                                    trackInfoView.findViewById(R.id.scrollview)) != null) {
                                // Posted so the scroll runs after the view has been laid out, when
                                // the saved offset can take effect.
                                scrollView.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }

                                });

                            }
                        }
                    } else {
                        if (heading != null) heading.setVisibility(View.GONE);
                        if (line != null) line.setVisibility(View.GONE);
                        if (descriptionText != null) descriptionText.setVisibility(View.GONE);
                    }

                }
                break;
        }

    }


    /**
     * Back from the write-settings screen: a grant resumes the stored action, which may still ask
     * for storage permission; a refusal clears the pending values.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_CODE_WRITE_SETTINGS_PERMISSION) {

            if (canWriteSettings()) {
                if (permissionRequestCode != -1 && permissionTrackIndex != -1) {
                    setSoundWithPermission(permissionRequestCode, permissionTrackIndex);
                }
            } else {
                permissionRequestCode = -1;
                permissionTrackIndex = -1;
            }

        }

        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * A phone type other than NONE counts as a phone, and a null manager is treated as one too.
     */
    private boolean hasPhoneService() {

        TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        return (manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);

    }

    /**
     * Checks in order that external storage is mounted, a list exists, the row holds an item, the
     * item is not a live stream and, for a ringtone, the device has phone service; the first
     * failure shows its toast. When all pass, SetRingtoneService is started with the item, the
     * list's audio folder and the sound type.
     */
    private void setSystemSound(int position, int soundType) {

        boolean doIt = isExternalStorageMounted();

        if (doIt) {
            if (playlist != null) {
                AudioItem audioItem = playlist.isValidIndex(position) ? playlist.getItem(position) :  null;
                if (audioItem != null) {
                    if (audioItem.type.isStream()) {
                        doIt = false;
                        Toast.makeText(Audioplayer_1594723282_94f407ba64.this, getString(R.string.unable_to_set_live_stream,
                                getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
                    } else {
                        if (soundType == RingtoneManager.TYPE_RINGTONE) {
                            if (!hasPhoneService()) {
                                doIt = false;
                                Toast.makeText(Audioplayer_1594723282_94f407ba64.this, R.string.unable_to_set_ringtone_on_wifi,
                                        Toast.LENGTH_LONG).show();
                            }
                        }

                        if (doIt) {
                            Intent intent = new Intent(Audioplayer_1594723282_94f407ba64.this, SetRingtoneService.class);
                            intent.putExtra("com.ixlerel.dev14664.app832671.SetRingtoneService.AUDIO_ITEM", audioItem);
                            intent.putExtra("com.ixlerel.dev14664.app832671.SetRingtoneService.AUDIO_FOLDER", playlist.audioFolder);
                            intent.putExtra("com.ixlerel.dev14664.app832671.SetRingtoneService.RINGTONE_TYPE", soundType);
                            startService(intent);
                        }
                    }
                } else {
                    doIt = false;
                    Toast.makeText(Audioplayer_1594723282_94f407ba64.this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                doIt = false;
                Toast.makeText(Audioplayer_1594723282_94f407ba64.this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            doIt = false;
            Toast.makeText(Audioplayer_1594723282_94f407ba64.this, getString(R.string.unable_to_set_no_external_storage,
                    getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
        }


    }

    /**
     * Readable name of a RingtoneManager type for the error toasts; setSystemSound passes only the
     * ringtone, notification and alarm types, and any other value throws.
     */
    private String getSoundTypeName(int type) {
        // return the pretty name of the sound type
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE: {
                return getString(R.string.ringtone);
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                return getString(R.string.notification_sound);
            }
            case RingtoneManager.TYPE_ALARM: {
                return getString(R.string.alarm_sound);
            }
            default: {
                throw new IllegalArgumentException("Invalid type: " + type);
            }
        }
    }

    /**
     * MEDIA_MOUNTED is the only state accepted, so read-only media counts as unavailable.
     */
    private static boolean isExternalStorageMounted() {

        String state = Environment.getExternalStorageState();

        return Environment.MEDIA_MOUNTED.equals(state);

    }

    /**
     * Builds share text as the title, then album, artist and year in brackets, then the uri when
     * shareable. Example: title Song, album A, no artist, year 1999 gives Song (A, 1999); with no
     * title the uri alone is used. The result is wrapped in listening_to in every case.
     */
    private String getShareText(AudioItem item) {

        String message = "";

        if (item != null) {
            String trackTitle = item.title;

            if (trackTitle != null && trackTitle.length() > 0) {
                // assemble audio info: <title> (<album>, <artist>, <year>)
                String testString = item.album;
                boolean album = (testString != null && testString.length() > 0);
                testString = item.artist;
                boolean artist = (testString != null && testString.length() > 0);
                testString = item.year;
                boolean year = (testString != null && testString.length() > 0);
                if (album || artist || year) {
                    trackTitle += " (";
                    if (album) {
                        trackTitle += item.album;
                        if (artist) {
                            trackTitle += ", " + item.artist;
                        }
                        if (year) {
                            trackTitle += ", " + item.year;
                        }
                    } else if (artist) {
                        trackTitle += item.artist;
                        if (year) {
                            trackTitle += ", " + item.year;
                        }
                    } else if (year) {
                        trackTitle += item.year;
                    }
                    trackTitle += ")";
                }

                if (item.hasShareableUri()) {
                    if (trackTitle.length() > 0) trackTitle += " ";
                    trackTitle += item.uri;
                }

                message = trackTitle;
            } else if (item.uri != null && item.uri.length() > 0) {
                message = item.uri;
            }

        }

        return getString(R.string.listening_to, message);
    }

    /**
     * Routes transport buttons. Prev and next drive the service when it plays this list; otherwise
     * they only move the list's current track and redraw the rows, without starting playback.
     */
    @Override
    public void onClick(View v) {

        if (v != null) {

            int id = v.getId();


            if (id == R.id.play) {
                if (audioService != null && playlist != null) {

                    // Play hands our playlist to the service before sending the index, so the
                    // index refers to the list shown here. While the list is still loading there
                    // is nothing to hand over, and the service keeps its own.
                    audioService.setPlaylist(playlist);
                    audioService.retryCount = 0;

                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // The index is the list's current track, so Play starts at the row the list
                    // marks as current.
                    intent.putExtra("com.ixlerel.dev14664.app832671.extra.TRACK_INDEX", playlist != null ?
                            playlist.getCurrentTrack() :  0);
                    intent.putExtra("com.ixlerel.dev14664.app832671.extra.PLAYER_TYPE", 0);

                    startService(intent);

                    getEventName();
                    getActivityTitleForAnalytics();

                }
            } else if (id == R.id.pause) {
                if (audioService != null) {

                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);

                }
            } else if (id == R.id.stop) {
                if (audioService != null) {

                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);

                }
            } else if (id == R.id.prev) {
                if (isPlayingPlaylist()) {

                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);

                } else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {

                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);

                } else if (playlist != null) {
                    playlist.next(Playlist.PlaylistTrigger.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }

            } else if (id == R.id.indicator_shuffle) {

                // Shuffle toggles: SEQUENTIAL turns to SHUFFLE and any other mode back to
                // SEQUENTIAL, each with a toast.
                if (getPlaylistMode() == Playlist.PlaylistMode.SEQUENTIAL) {
                    applyPlaylistMode(Playlist.PlaylistMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    applyPlaylistMode(Playlist.PlaylistMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }

            } else if (id == R.id.indicator_repeat) {

                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast naming
                // the new mode.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                    case OFF: {
                        applyRepeatMode(Playlist.RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;
                    }
                    case ONE_TRACK: {
                        applyRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;
                    }
                    case ALL_TRACKS: {
                        applyRepeatMode(Playlist.RepeatMode.OFF,
                                getString(R.string.repeat_is_off));
                        break;
                    }
                    default: {
                        break;
                    }
                }

            }

        }

    }

    /**
     * Refresh item from the last menu creation, or null when there is no menu yet or the item was
     * removed.
     */
    private MenuItem refreshMenuItem;

    /**
     * Expands the refresh item's action view when the menu exists; otherwise marks the start so
     * onCreateOptionsMenu can do it.
     */
    private void startRefreshAnimation() {

        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }

    }

    /**
     * Collapses the action view and cancels any deferred start.
     */
    private void stopRefreshAnimation() {

        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }

        startProgressWhenReady = false;

    }

    /**
     * Progress tick: moves the seek bar and current time to the service's position and schedules
     * itself one second later only while playing, so ticks end on pause or stop. A position of -1
     * shows 0:00.
     */
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {

            if (audioService != null) {
                if (seekBar != null) {
                    int pos = audioService.getCurrentPosition();
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        setCurrentTime(TimeFormatter.format(pos));
                    } else {
                        seekBar.setProgress(pos);
                        setCurrentTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000L);
                    }
                }
            }

        }
    };

    /**
     * Repaints the transport bar from the service. Controls are live only when the service plays
     * this list: then max, title, position and total time come from it, a tick is scheduled while
     * playing and a drag seeks. Otherwise the bar is disabled and reset to 0:00 with the no_track
     * title, blinking stops and the rows are redrawn.
     */
    private void updateSeekBar() {

        // Looked up on each call, since onStop clears the field.
        seekBar = (SeekBar)findViewById(R.id.seekbar);

        if (seekBar != null) {
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    int total = audioService.getDuration();
                    seekBar.setMax(total);
                    // The title is replaced when the view was dropped, no status exists, or the
                    // status still shows the no_track placeholder; any other text already shown
                    // stays.
                    if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int pos = audioService.getCurrentPosition();
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        setCurrentTime(TimeFormatter.format(pos));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    // A duration of -1 shows 0:00 as total time.
                    total = audioService.getDuration();
                    if (total != -1)
                        setTotalTime(TimeFormatter.format(total));
                    else
                        setTotalTime("0:00");

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // Only user drags seek, and only while the service plays this list; during any
                // user drag with the service bound the current time follows the thumb.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar progressSeekBar, int progress, boolean fromUser) {
                        if (fromUser && audioService != null) {
                            if (isPlayingPlaylist()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTime(TimeFormatter.format(progress));
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });

                setPlayPauseVisible(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                setPlayPauseVisible(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopBlinking();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Asks the playlist manager to load the saved playlist file, passing the given maximum age in
     * milliseconds; the answer is PLAYLIST_LOADED, or PLAYLIST_NOT_LOADED, which the receiver
     * turns into an expansion.
     */
    private void loadPlaylist(long maxAgeMillis) {

        Intent load = new Intent("com.ixlerel.dev14664.app832671.Audioplayer_1594723282_94f407ba64.PlaylistManager.action.LOAD", null, this, Audioplayer_1594723282_94f407ba64_PlaylistManager.class);
        load.putExtra("com.ixlerel.dev14664.app832671.PlaylistManager.extra.FILENAME", "Audioplayer_1594723282_94f407ba64_playlist.json");
        load.putExtra("com.ixlerel.dev14664.app832671.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(load);

    }

    /**
     * Saves the shown list: the manager takes it through the static setter, set just before the
     * SAVE intent starts the service.
     */
    private void savePlaylist() {

        Intent save = new Intent("com.ixlerel.dev14664.app832671.Audioplayer_1594723282_94f407ba64.PlaylistManager.action.SAVE", null, this, Audioplayer_1594723282_94f407ba64_PlaylistManager.class);
        save.putExtra("com.ixlerel.dev14664.app832671.PlaylistManager.extra.FILENAME", "Audioplayer_1594723282_94f407ba64_playlist.json");
        Audioplayer_1594723282_94f407ba64_PlaylistManager.setCurrentPlaylist(playlist);
        startService(save);

    }

    /**
     * Pause shows and play hides only when playing is true and the service plays this list.
     * Example: playing true with the service on another list still shows play.
     */
    private void setPlayPauseVisible(boolean playing) {

        boolean visible = playing && isPlayingPlaylist();

        if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            if (visible)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }

        if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            if (visible)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }

    }

    /**
     * SHUFFLE only recolours to the active colour and keeps the current image; SEQUENTIAL and any
     * other mode set the plain shuffle icon in the inactive colour.
     */
    private void updateShuffleIndicator(Playlist.PlaylistMode shuffleMode) {

        ImageButton shuffleIndicator = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {

            switch (shuffleMode) {
                case SEQUENTIAL:

                    shuffleIndicator.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleIndicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);

                    break;
                case SHUFFLE:

                    shuffleIndicator.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);

                    break;
                default:

                    shuffleIndicator.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleIndicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);

                    break;
            }

        }

    }

    /**
     * ONE_TRACK uses the repeat-one icon and ALL_TRACKS the plain icon, both in the active colour;
     * OFF and other modes use the plain icon in the inactive colour.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {

        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (repeatMode) {
                case OFF:
                    repeatIndicator.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    repeatIndicator.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    repeatIndicator.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    repeatIndicator.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    repeatIndicator.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    repeatIndicator.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }

    }

    /**
     * Creates the shared toast on first use and reuses it afterwards; an empty or null message
     * shows nothing.
     */
    private void showToast(CharSequence msg) {

        if (msg != null && msg.length() > 0) {
            if (toast == null) toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(msg);
                toast.show();
            }
        }

    }


    /**
     * Names the shared preferences file holding shuffle and repeat. The dialog ids and the
     * settings request code are separate id spaces from the context-menu groups, so equal values
     * such as 2 do not clash.
     */
    private static final String AUDIO_PREFS_FILE = "com.ixlerel.dev14664.app832671.AudioActivity";
    private static final String LIST_INDEX_KEY = "listIndex";
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_STREAM_INFO = 3;
    private static final int REQUEST_CODE_WRITE_SETTINGS_PERMISSION = 50;

    /**
     * View fields filled lazily by the setters below; onStop clears the title view and seek bar so
     * they are looked up again.
     */
    private TextView trackTitleView;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;

    private void setTotalTime(CharSequence time) {

        if (totalTimeView == null) totalTimeView = (TextView) findViewById(R.id.time_total);
        if (totalTimeView != null) totalTimeView.setText(time);

    }

    private void setCurrentTime(CharSequence time) {

        if (currentTimeView == null) currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null) currentTimeView.setText(time);

    }

    /**
     * statusText is stored even when the view is absent, so saved state and later checks still see
     * the last title.
     */
    private void setTrackTitle(String title) {

        statusText = title;

        if (trackTitleView == null) trackTitleView = (TextView) findViewById(R.id.track_title);

        if (trackTitleView != null)
            trackTitleView.setText(title);

    }

    /**
     * Stops the blink and leaves the time visible, so a pause ending mid-blink does not leave it
     * hidden; nothing happens before the time view has been found.
     */
    private void stopBlinking() {

        if (blinkTimer != null && currentTimeView != null) {
            blinkTimer.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }

    }

    // True if the cache service knows a file for the given name and that file exists
    private static boolean isCachedFile(Audioplayer_1594723282_94f407ba64 activity, String fileName) {

        // Static with the activity passed in, so CacheStateTask can call it. Needs the bound cache
        // service and a non-empty name, and the path the service reports for that name must exist
        // on disk.
        return activity.audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(activity.audioCacheService.getCachedFilePath(fileName)).exists();

    }

    /**
     * Zeroes the seek bar and shows 0:00, looking the bar up again if onStop cleared it.
     */
    private void resetSeekBar() {

        if (seekBar == null) seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) seekBar.setProgress(0);
        setCurrentTime("0:00");

    }

    // Carries the service's current track and player state over to the given playlist
    // and hands that playlist to the service
    private void syncServicePlaylist(Playlist newPlaylist) {

        // With no service list the new list is handed over directly. It is called after the shown
        // list was set to the new one, so an identical service list only gets its state copied. A
        // different playlist in the service makes it return without handing anything over.
        // Otherwise the current row is the service's own index if it still points at its current
        // item, else that item is searched in the new list by item, then by uri.
        if (audioService != null && newPlaylist != null) {
            Playlist pl = audioService.getPlaylist();
            if (pl != null) {
                Playlist.noTrackIndex();
                if (!pl.isIdentical(playlist)) {
                    if (!pl.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int index = pl.getCurrentTrack();
                    if (index == -1 || !AudioItem.areSame(pl.getItem(index), audioService.getCurrentItem())) {
                        // search for the current track in the new playlist
                        AudioItem audioItem = audioService.getCurrentItem();
                        if (audioItem != null) {
                            index = newPlaylist.indexOf(audioItem);
                            if (index == -1) {
                                index = newPlaylist.indexOf(audioItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentTrack(index);
                    }
                }
                newPlaylist.playerState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.retryCount = 0;
        }

    }

    // Synchronizes the cache states of the playlist items with the cached files and the player
    final class CacheStateTask extends AsyncTask<Object, Void, Object> {

        /**
         * Owning screen; must be set before execute, because doInBackground reads its playlist and
         * services on a worker thread.
         */
        Audioplayer_1594723282_94f407ba64 activity;

        @Override
        protected final Object doInBackground(Object... data) {

            Playlist currentPlaylist = activity.playlist;
            boolean changed = false;

            // Without a list and a bound cache service nothing is checked and the result is false.
            if (currentPlaylist != null && activity.audioCacheService != null) {

                // With caching off every cached file counts as missing, so persistent items lose
                // persistence and downloaded items fall back to NONE.
                boolean cachingEnabled = CacheSettings.isCachingEnabled();
                boolean autoDownloadEnabled = CacheSettings.isAutoDownloadEnabled();

                // With the audio service bound, playback state joins the cache check; otherwise
                // only persistence is reconciled.
                if (activity.audioService != null) {

                    // currentAudio is the service's item only when it plays this list; otherwise a
                    // placeholder item is compared instead.
                    boolean playingThis = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    AudioItem currentAudio = playingThis ? activity.audioService.getCurrentItem() :  AudioItem.empty();

                    int playlistSize = activity.playlist.size();
                    for (int i = 0; i < playlistSize && !isCancelled(); i++) {
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem == null) continue;
                        String uri = audioItem.uri;
                        boolean currentItem = audioItem.matches(currentAudio);
                        // If item exists in cache
                        if (activity.audioCacheService.containsItem(uri)) {
                            // For a cached row: a persistent entry whose file is gone loses
                            // persistence; a DOWNLOADED entry becomes persistent if its file
                            // exists or drops to NONE otherwise. A QUEUED entry is downloaded when
                            // auto-download is on, and a PLAYING or STREAMING entry that is not
                            // this list's current item becomes STOPPED.
                            CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                            if (cacheItem.persistent) {
                                boolean fileExists = cachingEnabled && isCachedFile(activity, cacheItem.fileName);
                                if (!fileExists) {
                                    activity.audioCacheService.setItemPersistent(uri, false);
                                    changed = true;
                                }
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                boolean fileExists = cachingEnabled && isCachedFile(activity, cacheItem.fileName);
                                if (fileExists) {
                                    activity.audioCacheService.setItemPersistent(uri, true);
                                } else {
                                    activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                                }
                                changed = true;
                            }
                            CacheItem.CacheState status = cacheItem.state;
                            if (autoDownloadEnabled && status == CacheItem.CacheState.QUEUED) {
                                if (audioItem.isDownloadable() &&
                                        !audioItem.type.isStream())
                                    activity.audioCacheService.download(audioItem.uri);
                            } else if (status == CacheItem.CacheState.PLAYING ||
                                    status == CacheItem.CacheState.STREAMING) {
                                if (!playingThis || !currentItem) {
                                    activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }
                        // The current row of this list then takes STREAMING, PLAYING or PAUSED
                        // from the service, whether cached or not.
                        if (playingThis && currentItem) {
                            if (activity.audioService.isPlaying()) {
                                activity.audioCacheService.setItemStatus(uri, activity.audioService.isStreaming() ?
                                        CacheItem.CacheState.STREAMING : CacheItem.CacheState.PLAYING);
                                changed = true;
                            } else if (activity.audioService.isPaused()) {
                                activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }

                } else {

                    // Without the audio service only the persistence and DOWNLOADED checks run;
                    // continue skips entries already in order, so changed marks only real updates.
                    int playlistSize = activity.playlist.size();
                    for (int i = 0; i < playlistSize && !isCancelled(); i++) {
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem == null) continue;
                        String uri = audioItem.uri;
                        if (activity.audioCacheService.containsItem(uri)) {
                            CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                            if (cacheItem.persistent) {
                                if (cachingEnabled && isCachedFile(activity, cacheItem.fileName)) continue;
                                activity.audioCacheService.setItemPersistent(uri, false);
                            } else {
                                if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) continue;
                                if (cachingEnabled && isCachedFile(activity, cacheItem.fileName)) {
                                    activity.audioCacheService.setItemPersistent(uri, true);
                                } else {
                                    activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                                }
                            }
                            changed = true;
                        }
                    }

                }

            }

            // changed is boxed into an Object here and read back as a boolean in onPostExecute.
            return changed;
        }

        @Override
        protected final void onPostExecute(Object changed) {

            // Redraws all rows once when something changed and the task was not cancelled.
            if (!isCancelled() && (boolean) changed) {
                if (activity.recyclerView != null) {
                    RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                    if (adapter != null) adapter.notifyDataSetChanged();
                }
            }

        }

        @Override
        protected final void onCancelled() {
        }

    }


    // Receives the broadcasts coming from AudioService
    public class AudioServiceReceiver extends BroadcastReceiver {
        /**
         * Every broadcast is ignored unless the service plays this list, errors included.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String status;
            String action = intent.getAction();
            if (!isPlayingPlaylist()) return;
            if ("com.ixlerel.dev14664.app832671.broadcast.STATE_CHANGED".equals(action)) {
                status = intent.getStringExtra("com.ixlerel.dev14664.app832671.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev14664.app832671.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws on a missing or unknown state name.
                AudioService.PlayerState state = AudioService.PlayerState.valueOf(status);
                switch (state) {
                    // Preparing shows pause, resets the position to 0:00 and takes the now-playing
                    // title; Playing redraws from the service; Paused shows play and starts
                    // blinking; Stopped resets and clears a real title.
                    case Preparing:
                        if (audioService != null) setTrackTitle(audioService.getNowPlayingText());
                        setPlayPauseVisible(true);
                        stopBlinking();
                        if (seekBar != null) seekBar.setProgress(0);
                        setCurrentTime("0:00");
                        break;
                    case Stopped:
                        resetSeekBar();
                        setPlayPauseVisible(false);
                        stopBlinking();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track)))
                            setTrackTitle("");
                        break;
                    case Playing:
                        updateSeekBar();
                        setPlayPauseVisible(true);
                        stopBlinking();
                        break;
                    case Paused:
                        setPlayPauseVisible(false);
                        if (blinkTimer != null) blinkTimer.start();
                        break;
                    default:
                        break;
                }
                // Rows are redrawn after any state change so the row marks follow the service.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            } else if ("com.ixlerel.dev14664.app832671.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int pos = intent.getIntExtra("com.ixlerel.dev14664.app832671.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(pos);
                    setCurrentTime(TimeFormatter.format(pos));
                }
            } else if ("com.ixlerel.dev14664.app832671.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                status = intent.getStringExtra("com.ixlerel.dev14664.app832671.extra.NOW_PLAYING_TEXT");
                // An empty text becomes no_track; with the service stopped while a real title
                // shows, the title is cleared instead.
                if (status == null || status.length() == 0) {
                    status = getString(R.string.no_track);
                } else if (audioService != null) {
                    if (audioService.getState() == AudioService.PlayerState.Stopped &&
                            statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        status = "";
                    }
                }
                setTrackTitle(status);
            } else if ("com.ixlerel.dev14664.app832671.broadcast.TRACK_CHANGED".equals(action)) {
                // nothing to update when the track changes
            } else if ("com.ixlerel.dev14664.app832671.broadcast.ERROR".equals(action)) {
                status = intent.getStringExtra("com.ixlerel.dev14664.app832671.extra.ERROR_MESSAGE");
                if (status != null) setTrackTitle(status);
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    // Receives the broadcasts coming from SetRingtoneService
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!"com.ixlerel.dev14664.app832671.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.ixlerel.dev14664.app832671.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Applies the playlist manager's answers. Load and expansion install the manager's list with
     * the current modes, reconcile it with the service and refresh the list and indicators; a
     * failed load starts an expansion.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String playlistStatus;
            String action = intent.getAction();

            if ("com.ixlerel.dev14664.app832671.Audioplayer_1594723282_94f407ba64.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                Playlist pl;

                // Computed before the shown list is replaced, so it compares the service's list
                // with the list this screen had before the load.
                boolean updateService = audioService != null && (audioService.getPlaylist() == null ||
                        audioService.getPlaylist().isSamePlaylist(playlist));

                // get now current repeat&shuffle modes
                Playlist.RepeatMode repeatMode = getRepeatMode();
                // Modes are taken before the swap, so the loaded list's own modes give way to the
                // current settings.
                Playlist.PlaylistMode playlistMode = getPlaylistMode();
                // get the loaded playlist
                pl = Audioplayer_1594723282_94f407ba64_PlaylistManager.getCurrentPlaylist();
                if (pl != null) {
                    playlist = pl;
                    playlist.repeatMode = repeatMode;
                    playlist.playlistMode = playlistMode;
                    // Syncing comes before refreshAdapter, so the auto-play checks there compare
                    // against the list the service now holds.
                    syncServicePlaylist(playlist);

                    // refresh the adapter
                    refreshAdapter();
                    // update the indicators
                    updateShuffleIndicator(getPlaylistMode());
                    updateRepeatIndicator(getRepeatMode());
                    // save now playlist
                    savePlaylist();
                    // Also hands the list to the service when it had none or held the earlier
                    // version of this list; syncServicePlaylist may already have done so.
                    if (updateService) {
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                    }
                    // see if we need to update the seek bar
                    updateSeekBar();
                    // attempt to blink the current time if audio is paused
                    if (audioService != null && isPlayingPlaylist() && audioService.getState() ==
                            AudioService.PlayerState.Paused) {
                        if (blinkTimer != null) blinkTimer.start();
                    }
                }
            } else if ("com.ixlerel.dev14664.app832671.Audioplayer_1594723282_94f407ba64.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // PLAYLIST_NOT_LOADED leads to a fresh expansion.
                expandPlaylist();
            } else if ("com.ixlerel.dev14664.app832671.Audioplayer_1594723282_94f407ba64.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

                Playlist pl;

                boolean updateService = audioService != null && (audioService.getPlaylist() == null ||
                        audioService.getPlaylist().isSamePlaylist(playlist));

                // get now current repeat&shuffle modes
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.PlaylistMode playlistMode = getPlaylistMode();
                // get the expanded playlist
                pl = Audioplayer_1594723282_94f407ba64_PlaylistManager.getCurrentPlaylist();
                if (pl != null) {
                    playlist = pl;
                    playlist.repeatMode = repeatMode;
                    playlist.playlistMode = playlistMode;
                    // Expansion repeats the load steps except the save, the seek bar repaint and
                    // the blink check, and the refresh animation stops afterwards even when no
                    // list came back.
                    syncServicePlaylist(playlist);

                    // refresh the adapter
                    refreshAdapter();
                    // update the indicators
                    updateShuffleIndicator(getPlaylistMode());
                    updateRepeatIndicator(getRepeatMode());
                    if (updateService) {
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                    }
                }

                stopRefreshAnimation();

            } else if ("com.ixlerel.dev14664.app832671.Audioplayer_1594723282_94f407ba64.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.ixlerel.dev14664.app832671.Audioplayer_1594723282_94f407ba64.PlaylistManager.broadcast.ERROR".equals(action)) {
                playlistStatus = intent.getStringExtra("com.ixlerel.dev14664.app832671.PlaylistManager.extra.STATUS");
                if (playlistStatus != null) {
                    // Only ERROR_EXPANDING stops the refresh animation; load and save errors
                    // change nothing on screen. valueOf throws on an unknown status name.
                    PlaylistStatus status = PlaylistStatus.valueOf(playlistStatus);
                    switch (status) {
                        case ERROR_LOADING:
                            break;

                        case ERROR_SAVING:
                            break;

                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            break;

                        default:
                            break;

                    }
                }

            }

        }

    }

}
