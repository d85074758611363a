/*
 * Shows an audio playlist in a RecyclerView with transport, shuffle and repeat controls, and
 * drives playback through an AudioService bound in onStart and released in onStop along with its
 * broadcast receivers. The playlist is built at once from resource arrays or, when expandable,
 * loaded, expanded and saved by a playlist manager service whose broadcasts replace the activity's
 * list and merge it into the audio service. Shuffle and repeat choices live in shared preferences
 * and are read back through getShuffleMode and getRepeatMode. Row context menus lead to track
 * info, ringtone setting after permission checks, cache actions and sharing.
 */
package com.ixlerel.dev14664.app832671;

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

public class Audioplayer_1594722821_49924cb070
extends AndromoActivity
implements View.OnClickListener, TrackAdapter.RowClickListener, TrackAdapter.RowContextMenuListener {

    /**
     * Contents of the track info dialog (2). fetchTrackInfo fills them, onPrepareDialog shows each
     * non-empty one, and they pass through the saved state so the dialog can be rebuilt after
     * recreation. trackInfoScrollY is the description's scroll offset; it is captured in
     * onSaveInstanceState only while the dialog is open and applied after layout.
     */
    int    trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
	/**
	 * Track whose info lookup is due or running. onPrepareDialog for dialog 3 starts a task for
	 * it. It is saved as a parcelable, so a recreated activity keeps the request and onCreate
	 * loads the playlist with max age 0. fetchTrackInfo, clearTrackInfoRequest, the loading
	 * dialog's cancel handler and onDestroy clear it.
	 */
	AudioItem   pendingTrack;
	/**
	 * The running info task, a StreamInfoTask, AssetLoadTask or RemoteInfoTask. It is cancelled
	 * when the loading dialog is cancelled or the activity is destroyed.
	 */
	LoadTask    metadataTask;
    /**
     * html of the last successful stream metadata, saved across recreation. isNewTrackInfo
     * compares against it to decide whether a stream lookup is started or empty metadata is shown
     * at once. Being volatile, a write from one thread is seen by reads on others.
     */
    volatile String lastHtml;
	/**
	 * True while the track info dialog is meant to be open. fetchTrackInfo sets it and the
	 * dialog's OK and cancel handlers clear it. onPrepareDialog fills the dialog only when it is
	 * set, and onCreate picks a playlist max age of 0 when it was saved as true.
	 */
	boolean     showingTrackInfo;

    private static boolean enabled = true;
    /**
     * Static, so one helper serves all instances of this activity; isParentReachable delegates to
     * it.
     */
    private static AndromoActivity.SharedHelper parentReachability = new AndromoActivity.SharedHelper();
	/**
	 * True for an expandable playlist. onCreateOptionsMenu keeps the refresh item only while it is
	 * set. Saved across recreation.
	 */
	private boolean refreshNeeded;
	/**
	 * Set by showRefresh when the refresh item does not exist yet, so onCreateOptionsMenu expands
	 * it once the menu is built. hideRefresh clears it.
	 */
	private boolean startProgressOnReady;
	/**
	 * Whether the track resources go through the playlist manager instead of being built at once.
	 * It decides the load path in onCreate, onRestart and onStop.
	 */
	private boolean playlistExpandable;
	/**
	 * The refresh menu item. It is null before the menu is built and when refresh is removed;
	 * showRefresh and hideRefresh touch it only when non-null.
	 */
	private MenuItem refreshItem;
	/**
	 * Set in onRetainCustomNonConfigurationInstance during a configuration change and reset in
	 * onPause.
	 */
	private boolean configChanging;
	/**
	 * Last text given to setTrackTitle, kept even when the title view is missing. Code compares it
	 * with the no_track string to tell whether a track title is showing. It is saved so onCreate
	 * can restore the title.
	 */
	private String  statusText;
    /**
     * -1 until onCreate asks AppTextHelper for it. It selects which app name appears in the
     * fallback share text.
     */
    private int     shareSourceId = -1;
    /**
     * Request to play the first track once the service connects. onCreate clears it, and
     * refreshList and onServiceConnected consume it.
     */
    private boolean playOnConnect;

    /**
     * Content view of the track info dialog, inflated in onCreateDialog. onPrepareDialog fills it
     * and onSaveInstanceState reads its scroll offset.
     */
    private View trackInfoView;

    /**
     * Set when playerConnection connects and dropped only in onDestroy. Most methods check it for
     * null because the binding completes asynchronously after onStart.
     */
    private AudioService      audioService;
    private AudioServiceReceiver audioReceiver;
    private Playlist          playlist;
    private TextView          currentTimeView;
    private TextView          totalTimeView;
    private TextView          trackTitleView;
    private ImageButton       playButton;
    private ImageButton       pauseButton;
    private SeekBar           seekBar;
	/**
	 * Set by cacheConnection. When it is null, cache actions fall back to starting
	 * AudioCacheService with an intent.
	 */
	private AudioCacheService audioCacheService;
    /**
     * Row and menu type (1 ringtone, 2 notification, 3 alarm) waiting on a permission answer, -1
     * when none. The type doubles as the permission request code. Negative buttons, cancels and
     * permission results reset both to -1.
     */
    private int               pendingItemIndex = -1;
    private int               pendingRingtoneType = -1;
    /**
     * Read from PodcastPreferences on every start.
     */
    private PlayerType        playerType = PlayerType.STREAM;
    private Toast             toast = null;
    /**
     * Tints for the controls, replaced by applyToolbarColors from the toolbar theme or the swatch.
     * Shuffle and repeat indicators use activeColor when on and inactiveColor when off.
     */
    private int               activeColor = -536870913;
    private int               inactiveColor = -536870913;
    /**
     * serviceBinding is set when bindService is called and serviceBound when the connection
     * arrives. onStart binds only when both are false and onStop unbinds when either is set, so
     * each bind is matched by one unbind.
     */
    private boolean           serviceBound = false;
    private boolean           serviceBinding = false;
    /**
     * Set by cacheConnection. cacheSession is cleared when that service disconnects.
     */
    private boolean           cacheBound;
    private CacheControl      cacheSession;
    /**
     * Switches for the row context menu entries and the share action; all start enabled.
     */
    private boolean           ringtoneMenuEnabled = true;
    private boolean           notificationMenuEnabled = true;
    private boolean           alarmMenuEnabled = true;
    private boolean           shareMenuEnabled = true;
    private boolean           shareActionEnabled = true;
    /**
     * Visibility that the blinker applies to the current time on its next tick. It is flipped
     * after each tick.
     */
    private boolean           blinkVisible = false;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * Cancelled and dropped in onStop. doInBackground checks isCancelled between tracks, so the
     * cancel ends its pass early.
     */
    private Audioplayer_1594722821_49924cb070.CacheUpdateTask cacheUpdateTask;
    /**
     * Created with the activity on the main thread, so runnables that fetchTrackInfo and
     * onPrepareDialog post to it run there and may touch views and dialogs.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation when the activity was created, or -1 when no display was found.
     */
    private int initialRotation = -1;
    /**
     * Track index from the launching intent's AutoPlayTrack extra, -1 when absent. It is played
     * once both the playlist and the service are ready, then reset to -1 so it plays at most once.
     */
    private int autoPlayTrack = -1;

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1594722821_49924cb070_activity_title);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return parentReachability.isReachable(this, "material");
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    /**
     * Left empty without calling super, so the base class's own handling of this hint does not
     * run.
     */
    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1594722821_49924cb070_activity_title);

        View v;
        // Inflates the controls layout from a stub when one is present. NO_ID lets the inflated
        // root keep the id given in its own layout instead of an id set on the stub. A null result
        // hides the stub.
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            v = stub.inflate();
            if (v == null) {
                stub.setVisibility(View.GONE);
            }
        }

        // Play and pause are cached in fields because updatePlayPauseButtons toggles their
        // visibility. The other buttons only need a click listener.
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        ImageButton button = (ImageButton)findViewById(R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }

        button = (ImageButton)findViewById(R.id.next);
        if (button != null) {
            button.setOnClickListener(this);
        }

        button = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (button != null) {
            button.setOnClickListener(this);
        }

        button = (ImageButton)findViewById(R.id.indicator_repeat);
        if (button != null) {
            button.setOnClickListener(this);
        }

		// The list is used without a null check here and in later calls, so the layout must
		// provide R.id.recycler. Fixed size tells RecyclerView that its own size does not depend
		// on the adapter contents.
		recyclerView = (RecyclerView)findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

        // Resolved once per instance; the -1 sentinel keeps any existing value.
        if (shareSourceId == -1) {
            shareSourceId = AppTextHelper.getAppIndex(this);
        }

        // True when the track info dialog was open or a lookup was pending; either selects max age
        // 0 below.
        boolean trackInfoOpenOrPending = false;

        // Restores what onSaveInstanceState wrote. A saved pending track counts as open info, so
        // the playlist below is loaded with max age 0. The track stays in pendingTrack for the
        // next onPrepareDialog of dialog 3.
        if (savedInstanceState != null) {
            trackInfoOpenOrPending = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo  = trackInfoOpenOrPending;
            lastHtml          = savedInstanceState.getString("LastBad7Html");
            pendingTrack      = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrack != null) {
                trackInfoOpenOrPending = true;
            }
            trackInfoTitle       = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum       = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist      = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear        = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast   = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY     = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText           = savedInstanceState.getString("StatusText");
            // The saved title is shown at once; a later refreshPlayerUi may replace it.
            if (statusText != null) {
                setTrackTitle(statusText);
            }

			startProgressOnReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshNeeded        = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable   = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        if (intent != null) {
            // A launcher can ask for a track to play; -1 means none.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        // Cleared on each create. With it false, only autoPlayTrack can start playback from
        // refreshList or onServiceConnected.
        playOnConnect = false;

        // When the manager is already loading or expanding, nothing new is started here, and its
        // result arrives through PlaylistManagerReceiver. Otherwise an expandable list is loaded
        // from its saved file through the manager, and a plain one is built now from the resource
        // arrays.
        if (!Audioplayer_1594722821_49924cb070_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1594722821_49924cb070_track_types, R.array.Audioplayer_1594722821_49924cb070_track_files);

            if (playlistExpandable) {
                refreshNeeded        = true;
                // The cache age is one day. It is 0 when the track info dialog was open or a lookup
                // was pending before recreation.
                loadPlaylist(!showingTrackInfo && !trackInfoOpenOrPending ? 24*60*60*1000 : 0);
            } else {
				// Tracks are added from the files, titles, descriptions and track types arrays.
				// The modes come from stored preferences and the client id is this class's name.
				Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
				builder.audioFolder = "Audioplayer_1594722821_49924cb070/playlist_1";
				builder = builder.addTracks(this, R.array.Audioplayer_1594722821_49924cb070_track_files, R.array.Audioplayer_1594722821_49924cb070_track_titles, R.array.Audioplayer_1594722821_49924cb070_track_descriptions, R.array.Audioplayer_1594722821_49924cb070_track_types);
				builder.playbackMode = Playlist.PlaybackMode.AUTOMATIC;
				builder.playlistMode = getShuffleMode();
				builder.repeatMode = getRepeatMode();
				builder.clientId = getClass().getName();
				playlist = builder.build();

				// audioService is still null in onCreate, since binding starts in onStart. So this
				// only attaches the adapter and restores the scroll position.
				refreshList();
            }
        } else {
            // Only a fresh start computes these; after recreation the saved values stand.
            if (savedInstanceState == null) {
                playlistExpandable   = Playlist.isExpandable(this, R.array.Audioplayer_1594722821_49924cb070_track_types, R.array.Audioplayer_1594722821_49924cb070_track_files);
				refreshNeeded        = playlistExpandable;
            }

			// An expansion in progress shows the refresh progress at once, or as soon as the menu
			// is built.
			if (Audioplayer_1594722821_49924cb070_PlaylistManager.isExpanding(this)) {
				showRefresh();
			}
        }

        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
		AdHelper.loadAd(this, adLayout);

        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            initialRotation = display.getRotation();
        }

        // -1 asks applyToolbarColors to take the colour from the toolbar theme.
        applyToolbarColors(-1);
	}

    /**
     * Recolours the controls. A defPrimaryTintColor of -1 reads the control colour from the
     * toolbar theme, and keeps the old activeColor when the theme does not resolve; any other
     * value becomes the active colour. inactiveColor is derived from activeColor through the
     * theme, or else equals it. Transport buttons and texts get the active tint, while shuffle and
     * repeat start inactive until their indicators are updated.
     */
    private void applyToolbarColors(int defPrimaryTintColor) {
        if (defPrimaryTintColor == -1) {
            int theme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (theme != 0) {
                activeColor = ThemeUtils.getControlColor(ThemeUtils.obtainTheme(this, theme));
            }
        } else {
            activeColor = defPrimaryTintColor;
        }

        inactiveColor = activeColor;

        int theme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (theme != 0) {
            inactiveColor = ThemeUtils.getInactiveColor(ThemeUtils.obtainTheme(this, theme), activeColor);
        }

        final ImageView play = (ImageView)findViewById(R.id.play);
        if (play != null) {
            play.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        final ImageView pause = (ImageView)findViewById(R.id.pause);
        if (pause != null) {
            pause.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        final TextView title = (TextView)findViewById(R.id.track_title);
        if (title != null) {
            title.setTextColor(activeColor);
        }

        final TextView current = (TextView)findViewById(R.id.time_current);
        if (current != null) {
            current.setTextColor(activeColor);
        }

        final ImageView prev = (ImageView)findViewById(R.id.prev);
        if (prev != null) {
            prev.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        final ImageView next = (ImageView)findViewById(R.id.next);
        if (next != null) {
            next.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        final ImageView shuffle = (ImageView)findViewById(R.id.indicator_shuffle);
        if (shuffle != null) {
            shuffle.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }

        final ImageView repeat = (ImageView)findViewById(R.id.indicator_repeat);
        if (repeat != null) {
            repeat.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }

		final TextView time = (TextView)findViewById(R.id.time_total);
		if (time != null) {
			time.setTextColor(activeColor);
		}
    }

    @Override
    protected void onToolbarSwatchReady(int primary700Color, int defPrimaryTintColor) {
        // -1 means no swatch colour, so the controls background is left as it was.
        if (primary700Color != -1) {
            backgroundColor = primary700Color;
            final LinearLayout musicControlsLayout = (LinearLayout)findViewById(R.id.music_controls);
            if (musicControlsLayout != null) {
                musicControlsLayout.setBackgroundColor(backgroundColor);
            }
        }
        applyToolbarColors(defPrimaryTintColor);
    }

    /**
     * Background of the controls bar once a swatch colour arrives; 0 until then.
     */
    private int backgroundColor;

    /**
     * Lowercases "Audio" and appends "_event", giving "audio_event".
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

	@Override
	public void onStart() {
		super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        // The guard stops a start that comes while a bind is still pending from binding twice. The
        // extra PLAYER_TYPE 0 matches the value used in the play intents.
        if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
            Intent intent = new Intent("com.ixlerel.dev14664.app832671.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.ixlerel.dev14664.app832671.extra.PLAYER_TYPE", 0);
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}

        // Each receiver is registered only while its field is null, and onStop unregisters and
        // nulls it, so a start and stop cycle leaves no duplicate registrations. These are local
        // broadcasts, so only senders in this app's process reach them.
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev14664.app832671.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev14664.app832671.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev14664.app832671.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev14664.app832671.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev14664.app832671.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                broadcastManager.registerReceiver(audioReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev14664.app832671.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev14664.app832671.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }

		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.ixlerel.dev14664.app832671.Audioplayer_1594722821_49924cb070.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.ixlerel.dev14664.app832671.Audioplayer_1594722821_49924cb070.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.ixlerel.dev14664.app832671.Audioplayer_1594722821_49924cb070.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.ixlerel.dev14664.app832671.Audioplayer_1594722821_49924cb070.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.ixlerel.dev14664.app832671.Audioplayer_1594722821_49924cb070.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null) {
				broadcastManager.registerReceiver(playlistReceiver, filter);
			}
		}

		// The service has usually not connected yet, so this typically shows the idle state.
		// onServiceConnected calls it again.
		refreshPlayerUi();
	}

    @Override
	protected void onRestart() {
		super.onRestart();

		// Only an expandable playlist is reloaded on return. An EXPANDED manager status starts a
		// new expansion, and a SAVED status reloads the saved file with a max age of one day
		// (24*60*60*1000 = 86,400,000 ms). Any other status does nothing.
		if (playlistExpandable) {
			AdHelper.refresh();
			PlaylistStatus status = Audioplayer_1594722821_49924cb070_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(24*60*60*1000);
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

    @Override
    public void onPause() {
        super.onPause();
        // Saves the first fully visible row and, when a playlist exists, its player state and
        // current track, so restoreListPosition can scroll back to that row.
        saveListPosition();
        configChanging = false;
    }

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();

		LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
		AdHelper.loadAd(this, adLayout);
	}

	/**
	 * Teardown mirrors onStart. An expandable playlist is handed to the manager for saving unless
	 * the manager is already saving or expanding. Then the cache pass is cancelled, the service is
	 * unbound and the three receivers are unregistered.
	 */
	@Override
	public void onStop() {
		super.onStop();

		if (playlistExpandable) {
            if (!Audioplayer_1594722821_49924cb070_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
		}

        if (cacheUpdateTask != null) {
            cacheUpdateTask.cancel(true);
            cacheUpdateTask = null;
        }

		if (serviceBound || serviceBinding) {
			unbindService(playerConnection);
			serviceBound = false;
			serviceBinding = false;
		}

        if (audioReceiver != null) {
            broadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

		if (playlistReceiver != null) {
			broadcastManager.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

        // Dropping the cached views makes later calls look them up again. With seekBar null,
        // progressUpdater and POSITION_CHANGED stop touching the seek bar.
        trackTitleView = null;
        seekBar = null;
		// Collapses the refresh item and forgets any progress request.
		hideRefresh();
	}

	@Override
	public void onDestroy() {
        // A lookup still running is cancelled. On a configuration change onSaveInstanceState has
        // already stored pendingTrack, so clearing it here does not lose the request for the new
        // instance.
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }

        pendingTrack = null;
        audioService = null;
		super.onDestroy();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Called during a configuration change; onPause clears the flag again.
		configChanging = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // pendingTrack is stored only when it is set, so a missing key restores null.
        if (pendingTrack != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrack);
        }

        outState.putString("LastBad7Html", lastHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The scroll offset is taken live from the open dialog. When the dialog is closed the key
        // is absent and onCreate restores 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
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
		outState.putBoolean("StartProgressWhenActionReady", startProgressOnReady);
		outState.putBoolean("NeedRefreshAction", refreshNeeded);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

	/**
	 * Starts the manager's EXPAND action. A playlist built without calling addTracks, carrying
	 * this activity's folder, modes and client id, is handed to the manager first. The intent
	 * passes resource ids of the track arrays, the json file name and SAVE_AFTER_EXPANDING. The
	 * result comes back as PLAYLIST_EXPANDED in PlaylistManagerReceiver, which hides the progress
	 * shown here.
	 */
	private void expandPlaylist() {
		final Intent intent = new Intent("com.ixlerel.dev14664.app832671.Audioplayer_1594722821_49924cb070.PlaylistManager.action.EXPAND",
			null, getApplicationContext(), Audioplayer_1594722821_49924cb070_PlaylistManager.class);

		final Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
		builder.audioFolder = "Audioplayer_1594722821_49924cb070/playlist_1";
		builder.playbackMode = Playlist.PlaybackMode.AUTOMATIC;
		builder.playlistMode = getShuffleMode();
		builder.repeatMode = getRepeatMode();
		builder.clientId = getClass().getName();
		Audioplayer_1594722821_49924cb070_PlaylistManager.setLoadedPlaylist(builder.build());

		// Resource ids go into the intent instead of the arrays themselves; the manager reads the
		// arrays.
		intent.putExtra("com.ixlerel.dev14664.app832671.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1594722821_49924cb070_track_files);
		intent.putExtra("com.ixlerel.dev14664.app832671.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1594722821_49924cb070_track_titles);
		intent.putExtra("com.ixlerel.dev14664.app832671.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1594722821_49924cb070_track_descriptions);
		intent.putExtra("com.ixlerel.dev14664.app832671.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1594722821_49924cb070_track_types);
		intent.putExtra("com.ixlerel.dev14664.app832671.PlaylistManager.extra.FILENAME", "Audioplayer_1594722821_49924cb070_playlist.json");
		intent.putExtra("com.ixlerel.dev14664.app832671.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);

		showRefresh();
	}

    /**
     * Puts playlist into the adapter, creating the adapter on the first call, and restores the
     * saved scroll position. With both playlist and service present it may start playback. An
     * autoPlayTrack plays when the service is stopped, or paused on a different list, and is then
     * consumed. Without one, playOnConnect plays track 0 under the same test. Example:
     * autoPlayTrack 2 with the service paused on this same list leaves the pause in place and
     * still resets the index to -1.
     */
    private void refreshList() {
        if (recyclerView == null) {
            return;
        }

		if (recyclerView.getAdapter() == null) {
            TrackAdapter adapter = new TrackAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1594722821_49924cb070);
            recyclerView.setAdapter(adapter);
        } else {
            TrackAdapter adapter = (TrackAdapter)recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

		restoreListPosition();

        if (playlist == null || audioService == null) {
            return;
        }

        if (autoPlayTrack >= 0) {
            Playlist serviceList = audioService.getPlaylist();
            boolean willPlayService = playlist.isSamePlaylist(serviceList);

            if (audioService.isStopped() ||
                (audioService.isPaused() && !willPlayService)
            ) {
                playTrack(autoPlayTrack);
            }

            autoPlayTrack = -1;
        } else {
            // With nothing requested, playOnConnect is left as it is.
            if (!playOnConnect) {
                return;
            }

            Playlist serviceList = audioService.getPlaylist();
            boolean willPlayService = playlist.isSamePlaylist(serviceList);

            if (audioService.isStopped() ||
                (audioService.isPaused() && !willPlayService)
            ) {
                playTrack(0);
            }
        }

        playOnConnect = false;
    }

    @Override
    public final void onRowClick(int index) {
        if (index < 0) {
            return;
        }

        playTrack(index);

        getEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Marks index as current in the activity's list, then asks the service to play it. The service
     * also gets this playlist, a reset retry count and stop-after-current turned off. Nothing is
     * sent when the adapter has no item at index or the service is not connected. When the service
     * is not yet bound, the same intent binds it; otherwise the UI refreshes at once.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentTrack(index);
        }

        // recyclerView is taken as set, as onCreate does.
        TrackAdapter adapter = (TrackAdapter)recyclerView.getAdapter();
        AudioItem track = (adapter != null) ? (AudioItem)adapter.getItem(index) : null;

        if (track != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.retryCount = 0;
            audioService.setStopAfterCurrent(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.ixlerel.dev14664.app832671.extra.TRACK_INDEX", index);
            startService(intent);

            // Forces setTrackTitle to look the view up again, which lets refreshPlayerUi replace
            // the title with the new track's text.
            trackTitleView = null;

            if (!serviceBound) {
                serviceBinding = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshPlayerUi();
            }
        }
    }

    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder hands over the service instance through serviceReference.
            ServiceBinder binder = (ServiceBinder)service;
            audioService = (AudioService)binder.serviceReference.get();
            serviceBound = true;
            // Refreshes before any list adoption so the controls reflect the service's current
            // state. A paused service on this list starts the time blinking.
            refreshPlayerUi();

            if (audioService != null && isPlayingPlaylist() && audioService.getState() == AudioService.PlayerState.Paused) {
                blinkCurrentTime();
            }

            // If the service holds a non-empty list that isSamePlaylist matches, the activity
            // adopts the service's instance so both work on one object. A null or empty service
            // list is replaced by the activity's list. A non-empty different list is left to keep
            // playing.
            if (playlist != null && audioService != null) {
                Playlist serviceList = audioService.getPlaylist();
				if (serviceList != null && serviceList.size() != 0) {
					boolean sameList = playlist.isSamePlaylist(serviceList);
					if (sameList) {
						playlist = serviceList;
						audioService.retryCount = 0;
						audioService.setStopAfterCurrent(false);
                        TrackAdapter adapter = (TrackAdapter)recyclerView.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(playlist);
						}
					}
				} else {
					audioService.setPlaylist(playlist);
                    audioService.retryCount = 0;
                    audioService.setStopAfterCurrent(false);
                }

                // An explicit autoPlayTrack wins over playOnConnect, and either flag is consumed
                // here. As in refreshList, autoPlayTrack plays only when the service is stopped
                // or paused on a different list.
                if (autoPlayTrack >= 0) {
                    if (audioService.isStopped() || (audioService.isPaused() && !isPlayingPlaylist())) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    playOnConnect = false;
                } else if (playOnConnect) {
                    playTrack(0);
                    playOnConnect = false;
                }
            }

            // The indicators reflect the stored modes after any list change.
            applyPlaylistModeAndRepeat();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the bound flag is cleared; audioService keeps its reference until onDestroy.
            serviceBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Once connected, the cache service is pointed at audio_cache.dat and asked to merge
            // entries from this activity's cache file.
            ServiceBinder binder = (ServiceBinder)service;
            audioCacheService = (AudioCacheService)binder.serviceReference.get();
            cacheBound = true;

            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.loadForMerge("Audioplayer_1594722821_49924cb070_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            cacheSession = null;
        }
    };

    /**
     * Named preferences file holding REPEAT_MODE and PLAYLIST_MODE. The scroll position lives in
     * getPreferences, a separate file for this activity.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.ixlerel.dev14664.app832671.AudioActivity", MODE_PRIVATE);
    }

    /**
     * Applies repeatMode to the service, the activity's list and the indicator, then stores its
     * enum name; commit writes synchronously. A null or empty message shows no toast.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
		updateRepeatIndicator(repeatMode);

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Sets the mode on the activity's list and shuffles it for SHUFFLE, then sets it on the
     * service's list. The service's list is shuffled only when hasSameOrder finds its order
     * differs from the activity's, so a list that already matches is not shuffled again. The
     * indicator and stored preference follow, with an optional toast.
     */
    private void setShuffleMode(Playlist.PlaylistMode shuffleMode, String message) {
        if (playlist != null) {
            playlist.playlistMode = shuffleMode;

            if (shuffleMode == Playlist.PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist serviceList = (audioService != null) ? audioService.getPlaylist() : null;
        if (serviceList != null) {
            serviceList.playlistMode = shuffleMode;

            if (shuffleMode == Playlist.PlaylistMode.SHUFFLE) {
                boolean listsAreEqual = (playlist != null) ? serviceList.hasSameOrder(playlist) : false;

                if (!listsAreEqual) {
                    serviceList.shuffle();
                }
            }
        }
		updateShuffleIndicator(shuffleMode);

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * getSavedRepeatMode returns OFF when nothing is stored. So the list, service and OFF
     * fallbacks below are reached only when getPrefs returns null.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode = getSavedRepeatMode();

        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.repeatMode;
            } else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }

        return repeatMode;
    }

    /**
     * As with repeat, the stored value or its SEQUENTIAL default wins. The fallbacks apply only
     * when there are no preferences.
     */
    private Playlist.PlaylistMode getShuffleMode() {
        Playlist.PlaylistMode shuffleMode = getSavedShuffleMode();

        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.playlistMode;
            } else if (audioService != null) {
                shuffleMode = audioService.getPlaylistMode();
            } else {
                shuffleMode = Playlist.PlaylistMode.SEQUENTIAL;
            }
        }

        return shuffleMode;
    }

    /**
     * Reads the stored enum name, with OFF when absent. valueOf throws IllegalArgumentException if
     * the stored text is not a RepeatMode name.
     */
    private Playlist.RepeatMode getSavedRepeatMode() {
        Playlist.RepeatMode repeatMode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            repeatMode = Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        }
        return repeatMode;
    }

    /**
     * Reads the stored enum name, with SEQUENTIAL when absent. valueOf throws
     * IllegalArgumentException for text that is not a PlaylistMode name.
     */
    private Playlist.PlaylistMode getSavedShuffleMode() {
        Playlist.PlaylistMode shuffleMode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            shuffleMode = Playlist.PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.PlaylistMode.SEQUENTIAL.name()));
        }
        return shuffleMode;
    }

	/**
	 * Scrolls to the row index that saveListPosition stored, or to row 0 when nothing was stored.
	 */
	private void restoreListPosition() {
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			final int firstVisibleItem = prefs.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(firstVisibleItem);
			}
		}
	}

    /**
     * Saves the first completely visible row. NO_POSITION, returned when no row is fully visible,
     * is stored as 0.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == RecyclerView.NO_POSITION) {
                listIndex = 0;
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", listIndex);

                    if (playlist != null) {
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentTrack());
                    }

                    editor.commit();
                }
            }
        }
    }

    /**
     * Builds the options menu. Share is pinned as an always-visible action with its icon, or
     * removed when disabled. Refresh stays only for an expandable playlist.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareActionEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

		// Keeps the refresh item so showRefresh and hideRefresh can expand and collapse it. A
		// progress request made before the menu existed is replayed here through
		// startProgressOnReady.
		if (refreshNeeded) {
			refreshItem = menu.findItem(R.id.refresh);
			if (startProgressOnReady) {
				showRefresh();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Checks the shuffle entry that matches the stored mode. SEQUENTIAL checks
        // shuffle_mode_off and any other mode checks shuffle_mode_on.
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu shuffleMenu = item.getSubMenu();
            if (shuffleMenu != null) {
                Playlist.PlaylistMode shuffleMode = getShuffleMode();

                int id = R.id.shuffle_mode_on;

                if (shuffleMode == Playlist.PlaylistMode.SEQUENTIAL) {
                    id = R.id.shuffle_mode_off;
                }

                item = shuffleMenu.findItem(id);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu repeatMenu = item.getSubMenu();
            if (repeatMenu != null) {
                // Maps OFF, ONE_TRACK and ALL_TRACKS to their submenu items; anything else leaves
                // repeat_mode_off checked.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                int id = R.id.repeat_mode_off;

                switch (repeatMode) {
                    case OFF:
                        id = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                }
                item = repeatMenu.findItem(id);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // true means handled here. false falls through to super, and the shuffle cases do that
        // even after acting.
        boolean result = false;

        switch (item.getItemId()) {
            case R.id.refresh: {
                // The position is saved first so the rebuilt list can scroll back to it.
                saveListPosition();
				expandPlaylist();

				getEventName();
				getActivityTitleForAnalytics();

                result = true;
                break;
            }

            // Reports that there is no current track, whatever is playing.
            case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                result = true;
                break;

            // Stop is sent to the service as a started action, and only while it is connected.
            case R.id.stop: {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }

                result = true;
                break;
            }

            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.PlaylistMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.PlaylistMode.SEQUENTIAL, null);
                break;

            case R.id.repeat_mode_off:
                // Repeat changes need a playlist; without one the item goes to super.
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    result = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    result = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    result = true;
                }
                break;

            case R.id.share: {
                // Share text prefers the service's now-playing text plus the current item's uri
                // when shareable. Next comes the activity's current item through buildShareText,
                // and last the app name. Example: now playing "Song" with a shareable uri u gives
                // the listening_to text for "Song", then a space and u.
                String listening = "";

				if ((audioService != null) && audioService.hasTrack()) {
					String trackTitle = audioService.getNowPlayingText();
					// The no_track placeholder does not count as a title.
					if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
						listening = getString(R.string.listening_to, trackTitle);
					}

                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.hasShareableUri()) {
                        if (listening.length() > 0) {
                            listening += " ";
                        }
                        listening += currentItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentTrack() != -1) {
                    listening = buildShareText(playlist.getCurrentItem());
                }

                if (listening.length() == 0) {
                    listening = getString(R.string.listening_to, AppTextHelper.getAppName(this, shareSourceId));
                }

                // Sent as a plain text ACTION_SEND intent.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, listening);
                startActivity(intent);

                result = true;
                break;
            }
        }

        return result || super.onOptionsItemSelected(item);
    }

    /**
     * True only when the service is connected and its list is the same playlist as the activity's,
     * as isSamePlaylist decides. The prev and next buttons and AudioServiceReceiver act on the
     * service only then.
     */
    private boolean isPlayingPlaylist() {
        return (audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * Entries encode the action in the group id and the row index in the item id, and
     * onContextItemSelected decodes both. Only valid rows get a menu. The ringtone entry also
     * needs telephony hardware.
     */
    @Override
    public final void onCreateRowContextMenu(ContextMenu menu, int itemIndex) {
        if (playlist != null && playlist.isValidIndex(itemIndex)) {
            AudioItem item = playlist.getItem(itemIndex);

            if (item != null) {
                menu.setHeaderTitle(item.title);
				menu.add(6, itemIndex, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneMenuEnabled && isPhone()) {
                menu.add(1, itemIndex, 0, R.string.audio_context_menu_ringtone);
            }

            if (notificationMenuEnabled) {
                menu.add(2, itemIndex, 0, R.string.audio_context_menu_notification_sound);
            }

            if (alarmMenuEnabled) {
                menu.add(3, itemIndex, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareMenuEnabled) {
                menu.add(4, itemIndex, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id carries the row index. -1 is not a row, so it goes to super.
        int index = item.getItemId();
        if (index == -1) {
            return super.onContextItemSelected(item);
        }

        int groupId = item.getGroupId();

        switch (groupId) {
            // track info
            case 6:
                // Remembers the track and shows the loading dialog; onPrepareDialog for dialog 3
                // starts the lookup.
                if (playlist != null) {
                    AudioItem track = playlist.getItem(index);
                    if (track != null) {
                        pendingTrack = track;
                        showDialog(3);
                    }
                }
                break;

            // Groups 14 and 15 both play the row.
            case 14:
				playTrack(index);

				getEventName();
				getActivityTitleForAnalytics();
                break;

            case 15: {
                playTrack(index);

				getEventName();
				getActivityTitleForAnalytics();

				break;
            }

			// download
			case 12:
				// Only downloadable non-stream tracks are fetched. The bound cache service is used
				// when connected; otherwise the service is started with a DOWNLOAD intent that
				// does not autoplay.
				if (playlist != null) {
					AudioItem track = playlist.getItem(index);

					if (track != null && track.isDownloadable() && !track.type.isStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(track.uri);
						} else {
							Intent intent = new Intent("com.ixlerel.dev14664.app832671.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.ixlerel.dev14664.app832671.extra.FROM_URI", track.uri);
							intent.putExtra("com.ixlerel.dev14664.app832671.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;

            // download and play
            case 11: {
                // Download and play. A play intent carrying this row, the playlist id, the manager
                // prefix, an optional title and a pending intent that reloads the saved list is
                // wrapped in a PendingIntent. It is handed to the cache service as the autoplay
                // intent. Each PendingIntent gets a new IdGenerator request code, so ones made for
                // different rows do not replace each other, since extras are not part of
                // PendingIntent matching.
                if (playlist != null) {
                    AudioItem track = playlist.getItem(index);

                    if (track != null && track.isDownloadable() && !track.type.isStream()) {
                        int customId = IdGenerator.next();
                        String trackTitle = track.title;
                        Intent playIntent = new Intent("com.ixlerel.dev14664.app832671.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.ixlerel.dev14664.app832671.extra.TRACK_INDEX", index);
                        playIntent.putExtra("com.ixlerel.dev14664.app832671.extra.PLAYER_TYPE", 0);

                        if (playlist != null) {
                            playIntent.putExtra("com.ixlerel.dev14664.app832671.extra.PLAYLIST_ID", playlist.id);
                        }

                        playIntent.putExtra("com.ixlerel.dev14664.app832671.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1594722821_49924cb070_PlaylistManager.getActionPrefix());

                        if (trackTitle != null && !trackTitle.isEmpty()) {
                            playIntent.putExtra("com.ixlerel.dev14664.app832671.extra.TITLE", trackTitle);
                        }

                        Intent loadIntent = Audioplayer_1594722821_49924cb070_PlaylistManager.createLoadIntent(this, "Audioplayer_1594722821_49924cb070_playlist.json");
                        playIntent.putExtra("com.ixlerel.dev14664.app832671.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));

                        PendingIntent autoplayIntent = PendingIntent.getService(this, customId, playIntent, 0);
                        if (autoplayIntent != null) {
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(track.uri, false, true, autoplayIntent);
                            } else {
                                Intent intent = new Intent("com.ixlerel.dev14664.app832671.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.ixlerel.dev14664.app832671.extra.FROM_URI", track.uri);
                                intent.putExtra("com.ixlerel.dev14664.app832671.extra.AUTOPLAY", true);
                                intent.putExtra("com.ixlerel.dev14664.app832671.extra.AUTOPLAY_INTENT", autoplayIntent);
                                startService(intent);
                            }

                            getEventName();
                            getActivityTitleForAnalytics();
                        } else {
                            // A null PendingIntent means nothing was started, so the user is told
                            // instead.
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            }

            // cancel download
            case 13: {
                // Cancelling needs the bound cache service; without it nothing happens.
                if (playlist != null && audioCacheService != null) {
                    AudioItem track = playlist.getItem(index);
                    if (track != null) {
                        audioCacheService.cancelDownload(track.uri);
                    }
                }
                break;
            }

            // delete download
            case 19: {
                // Deletes the cached copy directly when the cache service is bound, and otherwise
                // through a DELETE intent.
                if (playlist != null) {
                    AudioItem track = playlist.getItem(index);
                    if (track != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteCachedFile(track.uri);
                        } else {
                            Intent intent = new Intent("com.ixlerel.dev14664.app832671.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev14664.app832671.extra.FROM_URI", track.uri);
                            startService(intent);
                        }
                    }
                }
                break;
            }

            // Pause acts only when the row is the service's current track in this list; other rows
            // do nothing.
            case 16:
                if (audioService != null && playlist != null) {
                    boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (sameList && playlist.isCurrentTrack(index)) {
                        audioService.retryCount = 0;
                        audioService.setStopAfterCurrent(false);

                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;

            // Stop follows the same rule as pause.
            case 17:
                if (audioService != null && playlist != null) {
                    boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (sameList && playlist.isCurrentTrack(index)) {
                        audioService.retryCount = 0;
                        audioService.setStopAfterCurrent(false);

                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;

            // For the service's current track in this list, playback rewinds to 0 and the cached
            // size is reset. For any other row only the cached size is reset. The rows redraw when
            // something changed.
            case 18:
                if (audioService != null && playlist != null) {
                    boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (sameList && playlist.isCurrentTrack(index)) {
                        boolean listUpdated = false;

                        if (audioService != null) {
                            audioService.retryCount = 0;
                            audioService.setStopAfterCurrent(false);
                            audioService.seekTo(0);
                            listUpdated = true;
                        }

                        if (audioCacheService != null) {
                            audioCacheService.setItemSize(playlist.getTrackUri(index), 0);
                            listUpdated = true;
                        }

                        if (listUpdated) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        if (audioCacheService != null) {
                            audioCacheService.setItemSize(playlist.getTrackUri(index), 0);
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                break;

            // ringtone
            case 1:
				// Setting a sound needs two permissions, write settings first and storage second.
				// With write settings allowed, the flow goes straight to the storage check.
				// Otherwise the settings screen comes first and onActivityResult continues the
				// chain.
				if (ringtoneMenuEnabled) {
					if (canWriteSettings()) {
						requestStoragePermission(1, index);
					} else {
						requestWriteSettings(1, index);
					}
				}
                break;

            // notification sound
            case 2:
				if (notificationMenuEnabled) {
					if (canWriteSettings()) {
						requestStoragePermission(2, index);
					} else {
						requestWriteSettings(2, index);
					}
				}
                break;

            // alarm sound
            case 3:
				if (alarmMenuEnabled) {
					if (canWriteSettings()) {
						requestStoragePermission(3, index);
					} else {
						requestWriteSettings(3, index);
					}
				}
                break;

            // share
            case 4: {
				// Shares the row's buildShareText as plain text, or the app name when that text is
				// empty.
				if (shareMenuEnabled) {
					Intent intent = null;
					AudioItem track = null;
					if (playlist != null) {
						track = playlist.getItem(index);
						if (track != null) {
							String listening = buildShareText(track);
							if (listening.length() == 0) {
								listening = getString(R.string.listening_to, AppTextHelper.getAppName(this, shareSourceId));
							}

							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, listening);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}

					if (intent != null) {
						startActivity(intent);
                    }
				}
                break;
            }

            default:
                return super.onContextItemSelected(item);
        }

        // Every handled group consumes the item, even when nothing was done.
        return true;
    }

    /**
     * Records the request first. When storage permission is missing, it is requested, after an
     * explanation dialog if the system says to show one. When it is already held, the sound is set
     * at once. The type 1, 2 or 3 is the request code, which onRequestPermissionsResult maps to
     * TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM.
     */
    private void requestStoragePermission(int ringtoneType, int rowId) {
        pendingRingtoneType = ringtoneType;
        pendingItemIndex = rowId;

        if (ContextCompat.checkSelfPermission(this,
            "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                "android.permission.WRITE_EXTERNAL_STORAGE")) {
                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Requests with the recorded type as the request code; the pending
                                // fields stay set for the result.
                                ActivityCompat.requestPermissions(Audioplayer_1594722821_49924cb070.this,
                                    new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                                    pendingRingtoneType);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingRingtoneType = -1;
                                pendingItemIndex = -1;
                                break;

                            default:
                                pendingRingtoneType = -1;
                                pendingItemIndex = -1;
                                break;
                        }
                    }
                };

                final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        pendingRingtoneType = -1;
                        pendingItemIndex = -1;
                    }
                };

                showPermissionDialog(getString(R.string.file_save_permission_request), listener, cancelListener);
            } else {
                ActivityCompat.requestPermissions(Audioplayer_1594722821_49924cb070.this,
                    new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                    ringtoneType);
            }
        } else {
            // We already have permission so it's business as usual.
            switch (ringtoneType) {
                // Same mapping of 1, 2 and 3 as in onRequestPermissionsResult; any other type sets
                // nothing.
                case 1:
                    setRingtoneOrSound(rowId, RingtoneManager.TYPE_RINGTONE);
                    break;

                case 2:
                    setRingtoneOrSound(rowId, RingtoneManager.TYPE_NOTIFICATION);
                    break;

                case 3:
                    setRingtoneOrSound(rowId, RingtoneManager.TYPE_ALARM);
                    break;
            }

            pendingRingtoneType = -1;
            pendingItemIndex = -1;
        }
    }

    /**
     * Both buttons share one handler, which tells them apart by which. Cancelling the dialog goes
     * to cancelHandler.
     */
    private void showPermissionDialog(String message,
                                      DialogInterface.OnClickListener clickHandler,
                                      DialogInterface.OnCancelListener cancelHandler) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, clickHandler)
            .setNegativeButton(android.R.string.cancel, clickHandler)
            .setOnCancelListener(cancelHandler);
        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Codes 1 to 3 are this activity's sound requests, and a grant sets the pending row's sound.
     * Pending state is cleared afterwards for any code, including codes handed to super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneOrSound(pendingItemIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneOrSound(pendingItemIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneOrSound(pendingItemIndex, RingtoneManager.TYPE_ALARM);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        pendingRingtoneType = -1;
        pendingItemIndex = -1;
    }

    /**
     * Records the request and asks, through a dialog, to open the system screen where this package
     * can be allowed to modify system settings. The result returns with request code 50.
     */
    private void requestWriteSettings(int ringtoneType, int rowId) {
        pendingRingtoneType = ringtoneType;
        pendingItemIndex = rowId;

        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // The package: uri selects this app's entry on that screen.
                        intent.setData(Uri.parse("package:com.ixlerel.dev14664.app832671"));
                        startActivityForResult(intent, 50);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        pendingRingtoneType = -1;
                        pendingItemIndex = -1;
                        break;

                    default:
                        pendingRingtoneType = -1;
                        pendingItemIndex = -1;
                        break;
                }
            }
        };

        final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                pendingRingtoneType = -1;
                pendingItemIndex = -1;
            }
        };

        showPermissionDialog(getString(R.string.write_settings_permission_request), listener, cancelListener);
    }

    /**
     * Before Android M there is no runtime check, so the result is true. From M on,
     * Settings.System.canWrite decides.
     */
    private boolean canWriteSettings() {
        boolean canWrite = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWrite = Settings.System.canWrite(this);
        }

        return canWrite;
    }

    /**
     * Receives the lookup result from a task callback or from the asset error path. Request state
     * is cleared at once, so another onPrepareDialog(3) does not restart the lookup. The dialog
     * work is posted to the main thread, where the loading dialog is removed and the info dialog
     * shown.
     */
    void fetchTrackInfo(final AudioItem track, final StreamMetadata metadata) {
        metadataTask = null;
        pendingTrack = null;

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);

                    // No metadata, or the object that StreamMetadata.empty() returns (compared by
                    // reference), shows just the title. Otherwise a non-empty stream title follows
                    // two line separators: track "Radio" with stream title "Song" gives "Radio",
                    // two separators, then "Song". The stream section lists status, listeners,
                    // peak, maximum and bitrate on five lines.
                    if (metadata == null || metadata == StreamMetadata.empty()) {
                        trackInfoTitle = track.title;
                        trackInfoShoutcast = "";
                    } else {
                        String nl = System.getProperty("line.separator");

                        if (metadata.getStreamTitle().length() > 0) {
                            trackInfoTitle = track.title + nl + nl + metadata.getStreamTitle();
                        } else {
                            trackInfoTitle = track.title;
                        }

                        trackInfoShoutcast =
                            getString(metadata.serverStatus != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + nl +
                                getString(R.string.metadata_current_listeners, metadata.currentListeners, metadata.uniqueListeners) + nl +
                                getString(R.string.metadata_peak_listeners, metadata.peakListeners) + nl +
                                getString(R.string.metadata_max_listeners, metadata.maxListeners) + nl +
                                getString(R.string.metadata_bitrate, metadata.bitrate);
                    }

                    // Artist, album and year are blanked here, so their sections stay hidden; the
                    // description comes from the track.
                    trackInfoArtist      = "";
                    trackInfoAlbum       = "";
                    trackInfoYear        = "";
                    trackInfoDescription = track.description;

                    // A new result opens scrolled to the top.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewTrackInfo(track.uri);
                }
            });
        }
    }

    /**
     * True when html is non-null and differs from lastHtml. With lastHtml null, any non-null value
     * counts as new.
     */
    private boolean isNewTrackInfo(String html) {
        return html != null && !html.equals(lastHtml);
    }

    /**
     * Ends the lookup behind the loading dialog (3), as fetchTrackInfo does, so a later
     * onPrepareDialog for dialog 3 does not start it again.
     */
    void clearTrackInfoRequest() {
        metadataTask = null;
        pendingTrack = null;
    }

    /**
     * Nothing to set: onCreateDialog gives dialog 3 a new cancel handler each time it is shown
     * after removeDialog(3).
     */
    void setLoadingDialogHandler() {
    }

    /**
     * A new info result opens scrolled to the top, as in fetchTrackInfo.
     */
    void resetTrackInfoScroll() {
        trackInfoScrollY = 0;
    }

    /**
     * Managed dialogs: showDialog calls this once per id until removeDialog drops the instance.
     * Dialog 3 is the indeterminate loading spinner and dialog 2 the info view.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            // progress while loading track info
            case 3: {
                dialog = new ProgressDialog(this);
                ((ProgressDialog)dialog).setMessage(getString(R.string.getting_track_info));
                ((ProgressDialog)dialog).setIndeterminate(true);

                // Cancelling stops a running lookup and removes the dialog, so the next
                // showDialog(3) builds it anew. With no task running, only the default dismissal
                // happens.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (metadataTask != null) {
                            metadataTask.cancel(true);
                            metadataTask = null;
                            pendingTrack = null;
                            removeDialog(3);
                        }
                    }
                });
                break;
            }

            // track info
            case 2: {
                // The inflated view is kept in trackInfoView for onPrepareDialog and
                // onSaveInstanceState.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                    .setCancelable(true)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Closing by OK or cancel clears showingTrackInfo, so a later save
                            // records the dialog as closed.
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
            }

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * Runs on every showDialog. For dialog 2 it fills the sections from the trackInfo fields, and
     * for dialog 3 it starts the lookup for pendingTrack.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case 2:
                // Each section's heading, divider line and text are shown only for non-empty text
                // and hidden otherwise. An empty title shows the track_has_no_title string
                // instead.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            titleText.setText(trackInfoTitle);
                        } else {
                            titleText.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    View artistHeader = trackInfoView.findViewById(R.id.artist_heading);
                    View artistDiv    = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeader != null) {
                            artistHeader.setVisibility(View.VISIBLE);
                        }
                        if (artistDiv != null) {
                            artistDiv.setVisibility(View.VISIBLE);
                        }

                        if (artistText != null) {
                            artistText.setText(trackInfoArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeader != null) {
                            artistHeader.setVisibility(View.GONE);
                        }
                        if (artistDiv != null) {
                            artistDiv.setVisibility(View.GONE);
                        }

                        if (artistText != null) {
                            artistText.setVisibility(View.GONE);
                        }
                    }

                    View albumHeader = trackInfoView.findViewById(R.id.album_heading);
                    View albumDiv    = trackInfoView.findViewById(R.id.album_line);
                    TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeader != null) {
                            albumHeader.setVisibility(View.VISIBLE);
                        }
                        if (albumDiv != null) {
                            albumDiv.setVisibility(View.VISIBLE);
                        }

                        if (albumText != null) {
                            albumText.setText(trackInfoAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeader != null) {
                            albumHeader.setVisibility(View.GONE);
                        }
                        if (albumDiv != null) {
                            albumDiv.setVisibility(View.GONE);
                        }

                        if (albumText != null) {
                            albumText.setVisibility(View.GONE);
                        }
                    }

                    View yearHeader = trackInfoView.findViewById(R.id.year_heading);
                    View yearDiv    = trackInfoView.findViewById(R.id.year_line);
                    TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeader != null) {
                            yearHeader.setVisibility(View.VISIBLE);
                        }
                        if (yearDiv != null) {
                            yearDiv.setVisibility(View.VISIBLE);
                        }

                        if (yearText != null) {
                            yearText.setText(trackInfoYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeader != null) {
                            yearHeader.setVisibility(View.GONE);
                        }
                        if (yearDiv != null) {
                            yearDiv.setVisibility(View.GONE);
                        }

                        if (yearText != null) {
                            yearText.setVisibility(View.GONE);
                        }
                    }

                    View shoutHeader = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutDiv    = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutHeader != null) {
                            shoutHeader.setVisibility(View.VISIBLE);
                        }
                        if (shoutDiv != null) {
                            shoutDiv.setVisibility(View.VISIBLE);
                        }

                        if (shoutText != null) {
                            shoutText.setText(trackInfoShoutcast);
                            shoutText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutHeader != null) {
                            shoutHeader.setVisibility(View.GONE);
                        }
                        if (shoutDiv != null) {
                            shoutDiv.setVisibility(View.GONE);
                        }

                        if (shoutText != null) {
                            shoutText.setVisibility(View.GONE);
                        }
                    }

                    View descHeader = trackInfoView.findViewById(R.id.description_heading);
                    View descDiv    = trackInfoView.findViewById(R.id.description_line);
                    TextView descText = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descHeader != null) {
                            descHeader.setVisibility(View.VISIBLE);
                        }
                        if (descDiv != null) {
                            descDiv.setVisibility(View.VISIBLE);
                        }

                        if (descText != null) {
                            descText.setText(trackInfoDescription);
                            descText.setVisibility(View.VISIBLE);

                            // Posted so the scroll runs after layout. It happens only when there
                            // is a description to show.
                            final ScrollView scroll = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (scroll != null) {
                                scroll.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scroll.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (descHeader != null) {
                            descHeader.setVisibility(View.GONE);
                        }
                        if (descDiv != null) {
                            descDiv.setVisibility(View.GONE);
                        }
                        if (descText != null) {
                            descText.setVisibility(View.GONE);
                        }
                    }
                }
                break;

            // Streams start a metadata lookup only when isNewTrackInfo reports the uri as new;
            // otherwise empty metadata is shown at once. Other tracks run an asset or remote task,
            // and its callback builds the dialog from the track itself with null metadata.
            case 3:
                if (pendingTrack != null) {
                    final AudioItem track = pendingTrack;

                    if (track != null) {
						if (track.type.isStream()) {
							if (isNewTrackInfo(track.uri)) {
								pendingTrack = track;
								final AsyncTaskCompleteListener<StreamMetadata> callback = new AsyncTaskCompleteListener<StreamMetadata>() {
									@Override
									public void onTaskComplete(StreamMetadata result) {
										// lastHtml is updated on a successful result, which is
										// shown even when its html has not changed. Any failure
										// (null) still opens the info dialog, just without stream
										// details.
										if (result != null) {
											lastHtml = result.html;
											fetchTrackInfo(track, result);
										} else {
											fetchTrackInfo(track, null);
										}
									}
								};

								// The task is kept in metadataTask so the loading dialog's cancel
								// handler and onDestroy can stop it.
								metadataTask = new StreamInfoTask(callback);
								metadataTask.execute(track.uri);
							} else {
								fetchTrackInfo(track, StreamMetadata.empty());
							}
                        } else {
							pendingTrack = track;
							final AsyncTaskCompleteListener<AudioItem> callback = new AsyncTaskCompleteListener<AudioItem>() {
								@Override
								public void onTaskComplete(AudioItem result) {
									fetchTrackInfo(track, null);
								}
							};

                            // Assets are opened as file descriptors here, on the calling thread,
                            // and the descriptor is passed to the task.
                            if (track.isAsset()) {
								metadataTask = new AssetLoadTask(callback);

                                try {
                                    String file = track.uri;
                                    // Asset paths are relative to the playlist folder when one is
                                    // set. For example, folder "audio" and uri "a.mp3" open
                                    // "audio/a.mp3". A lookup restarted by a recreation can come
                                    // before the list is loaded again; the folder is then the one
                                    // it is built for.
                                    String folder = playlist != null ? playlist.audioFolder
                                            : "Audioplayer_1594722821_49924cb070/playlist_1";

                                    if (folder != null && !"".equals(folder)) {
                                        file = folder + "/" + file;
                                    }

									AssetFileDescriptor afd = getAssets().openFd(file);
									metadataTask.execute(afd);
								} catch (IOException ex) {
                                    ex.printStackTrace();
                                    metadataTask = null;
                                    pendingTrack = null;
                                    if (handler != null) {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                fetchTrackInfo(track, null);
                                            }
                                        });
                                    }
                                }
                            } else {
								metadataTask = new RemoteInfoTask(callback);
								metadataTask.execute(track.uri);
                            }
                        }
                    }
                } else {
                    // No track is pending, as after a cancel or a finished lookup. The loading
                    // dialog is removed in a posted runnable so the removal happens after
                    // showDialog returns.
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(3);
                            }
                        });
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 50 is the write settings request. If permission was granted there, the chain continues
		// to the storage check with the recorded row and type; if not, the request is dropped.
		if (requestCode == 50) {
			if (canWriteSettings()) {
                if (pendingRingtoneType != -1 && pendingItemIndex != -1) {
                    requestStoragePermission(pendingRingtoneType, pendingItemIndex);
                }
            } else {
                pendingRingtoneType = -1;
                pendingItemIndex = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

    /**
     * A device without telephony reports PHONE_TYPE_NONE; a missing TelephonyManager is treated as
     * a phone.
     */
    private boolean isPhone() {
		boolean isPhone = true;

		TelephonyManager mgr = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		if (mgr != null) {
			int type = mgr.getPhoneType();
			isPhone = type != TelephonyManager.PHONE_TYPE_NONE;
		}

		return isPhone;
	}

    /**
     * Checks in order that external storage is mounted, a playlist exists, the row is valid, the
     * track is not a live stream, and for ringtones that the device is a phone. Each failure shows
     * a toast naming the problem. Success sends the track, its folder and the RingtoneManager type
     * to SetRingtoneService; SetRingtoneReceiver listens for its RINGTONE_SET and ERROR
     * broadcasts.
     */
    private void setRingtoneOrSound(int itemIndex, int ringtoneType) {
        if (isStorageMounted()) {
            if (playlist != null) {
                AudioItem track = null;
                if (playlist.isValidIndex(itemIndex)) {
                    track = playlist.getItem(itemIndex);
                }

                if (track != null) {
					if (track.type.isStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
					} else {
						boolean isPhone = isPhone();
						if (!isPhone && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.ixlerel.dev14664.app832671.SetRingtoneService.AUDIO_ITEM", track);
							intent.putExtra("com.ixlerel.dev14664.app832671.SetRingtoneService.AUDIO_FOLDER", playlist.audioFolder);
							intent.putExtra("com.ixlerel.dev14664.app832671.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(intent);
						}
					}
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Label used in error toasts. Only the three RingtoneManager types are valid; anything else
     * throws.
     */
    private String getTypeLabel(int ringtoneType) {
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);

            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);

            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);

            default: {
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
            }
        }
    }

    /**
     * True only when external storage is mounted with read and write access (MEDIA_MOUNTED).
     */
    private static boolean isStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Both results are received without further handling.
            if ("com.ixlerel.dev14664.app832671.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.ixlerel.dev14664.app832671.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Applies results from the playlist manager. LOADED and EXPANDED both adopt the manager's list
     * with the stored modes, merge in the service's track and state, refresh the rows and
     * indicators and push the list to the service. LOADED also saves the list and refreshes the
     * controls. NOT_LOADED falls back to expanding, and an expansion error hides the progress.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.ixlerel.dev14664.app832671.Audioplayer_1594722821_49924cb070.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Decided against the old list, before playlist is replaced: true when the service
                // has no list or plays the same playlist.
                boolean shouldRestartAudioService = (audioService != null) && ((audioService.getPlaylist() == null) ||
                    (audioService.getPlaylist() != null && audioService.getPlaylist().isSamePlaylist(playlist)));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.PlaylistMode shuffleMode = getShuffleMode();

                // The manager hands the list over through a static field instead of the intent.
                Playlist loaded = Audioplayer_1594722821_49924cb070_PlaylistManager.getLoadedPlaylist();
                if (loaded != null) {
                    playlist = loaded;
                    playlist.repeatMode = repeatMode;
                    playlist.playlistMode = shuffleMode;
                    mergePlaylist(playlist);
                    refreshList();
					applyPlaylistModeAndRepeat();
                	// Hands the merged list back to the manager to save.
                	savePlaylist();

                    if (shouldRestartAudioService) {
                        audioService.setPlaylist(playlist);
    					audioService.retryCount = 0;
                    }

                    refreshPlayerUi();

                    // Paused playback of this list starts the time blinking again.
                    if (audioService != null && isPlayingPlaylist() && audioService.getState() == AudioService.PlayerState.Paused) {
                        blinkCurrentTime();
                    }
                }
            } else if ("com.ixlerel.dev14664.app832671.Audioplayer_1594722821_49924cb070.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
            } else if ("com.ixlerel.dev14664.app832671.Audioplayer_1594722821_49924cb070.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean shouldRestartAudioService = (audioService != null) && ((audioService.getPlaylist() == null) ||
                    (audioService.getPlaylist() != null && audioService.getPlaylist().isSamePlaylist(playlist)));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.PlaylistMode shuffleMode = getShuffleMode();
                Playlist loaded = Audioplayer_1594722821_49924cb070_PlaylistManager.getLoadedPlaylist();

                if (loaded != null) {
                    playlist = loaded;
                    playlist.repeatMode = repeatMode;
                    playlist.playlistMode = shuffleMode;
                    mergePlaylist(playlist);
                    refreshList();
					applyPlaylistModeAndRepeat();

                    if (shouldRestartAudioService) {
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                    }
                }

				// Progress is hidden even when no list was delivered.
				hideRefresh();
            } else if ("com.ixlerel.dev14664.app832671.Audioplayer_1594722821_49924cb070.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

            } else if ("com.ixlerel.dev14664.app832671.Audioplayer_1594722821_49924cb070.PlaylistManager.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.ixlerel.dev14664.app832671.PlaylistManager.extra.STATUS");

                if (message != null) {
                    // STATUS holds a PlaylistStatus name, and valueOf throws for any other text.
                    // Only ERROR_EXPANDING has a visible effect.
                    PlaylistStatus status = PlaylistStatus.valueOf(message);
                    switch (status) {
                        case ERROR_EXPANDING:
							hideRefresh();
							break;

                        case ERROR_LOADING:

                            break;

                        case ERROR_SAVING:

                            break;
                    }
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) { }
    }

    /**
     * Reflects AudioService broadcasts in the controls, and ignores all of them while the service
     * plays a different list.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!isPlayingPlaylist()) {
                return;
            }

            if ("com.ixlerel.dev14664.app832671.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.ixlerel.dev14664.app832671.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev14664.app832671.extra.PLAYER_TYPE", 0);

                // STATE must hold a PlayerState name; valueOf throws otherwise, including for
                // null.
                AudioService.PlayerState playerState = AudioService.PlayerState.valueOf(state);
                switch (playerState) {
                    // Preparing shows the new title, the pause button and a zeroed seek bar before
                    // any position arrives.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopBlinking();

                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;

                    case Playing:
                        refreshPlayerUi();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;

                    // Paused keeps the position and blinks the time.
                    case Paused:
                        updatePlayPauseButtons(false);
                        blinkCurrentTime();
                        break;

                    // Stopped zeroes the progress. The title is blanked only when something other
                    // than no_track is showing.
                    case Stopped:
                        resetProgress();
                        updatePlayPauseButtons(false);
                        stopBlinking();

                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                }

                // The rows redraw so they can show the new state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev14664.app832671.broadcast.POSITION_CHANGED".equals(action)) {
                // Skipped after onStop, when seekBar is null.
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.ixlerel.dev14664.app832671.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                }
            } else if ("com.ixlerel.dev14664.app832671.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.ixlerel.dev14664.app832671.extra.NOW_PLAYING_TEXT");

                // Empty text means no track. While stopped with a title showing, the new text is
                // blanked instead, so a stopped player does not show a new title.
                if (nowPlaying == null || nowPlaying.length() == 0) {
                    nowPlaying = getString(R.string.no_track);
                } else {
                    if (audioService != null &&
                        audioService.getState() == AudioService.PlayerState.Stopped &&
                        statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        nowPlaying = "";
                    }
                }
                setTrackTitle(nowPlaying);
            } else if ("com.ixlerel.dev14664.app832671.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.ixlerel.dev14664.app832671.broadcast.ERROR".equals(action)) {
                // Errors replace the title text.
                String message = intent.getStringExtra("com.ixlerel.dev14664.app832671.extra.ERROR_MESSAGE");
                if (message != null) {
                    setTrackTitle(message);
                }
            }
        }
    }

    /**
     * Background pass that reconciles cache entries for the playlist's tracks with the files on
     * disk and with the service's current track. It returns whether anything changed so
     * onPostExecute can redraw the rows. activity must be assigned before execute, as
     * doInBackground reads it without a check.
     */
    final class CacheUpdateTask extends AsyncTask {
        Audioplayer_1594722821_49924cb070 activity;

        @Override
        protected Object doInBackground(Object[] objects) {
            boolean result = false;

            // Needs both a playlist and the bound cache service; otherwise nothing changes and
            // false is returned.
            if (activity.playlist != null && activity.audioCacheService != null) {
                boolean cachingEnabled = CacheSettings.isCachingEnabled();
                boolean autoDownloadEnabled = CacheSettings.isAutoDownloadEnabled();

                if (activity.audioService != null) {
                    boolean sameList = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    // When the service plays another list, serviceTrack is AudioItem.empty()
                    // instead of its current item. sameTrack is only used together with sameList
                    // below.
                    AudioItem serviceTrack = (sameList) ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int len = activity.playlist.size();

                    // isCancelled is checked before each track, so cancel(true) in onStop ends the
                    // pass early.
                    for (int i = 0; i < len && !isCancelled(); ++i) {
                        AudioItem track = activity.playlist.getItem(i);
                        if (track != null) {
                            String trackUri = track.uri;
                            boolean sameTrack = track.matches(serviceTrack);

                            if (activity.audioCacheService.containsItem(trackUri)) {
                                CacheItem ci = activity.audioCacheService.getItem(trackUri);

                                if (ci.persistent) {
                                    // When cachingEnabled is false, this is always
                                    // false. Every persistent entry then loses its persistent
                                    // flag, whether or not its file exists.
                                    boolean isDownloaded = cachingEnabled && activity.isCachedFilePresent(ci.fileName);

                                    if (!isDownloaded) {
                                        activity.audioCacheService.setItemPersistent(trackUri, false);
                                        result = true;
                                    }
                                } else if (ci.state == CacheItem.CacheState.DOWNLOADED) {
                                    // A downloaded entry whose file exists becomes persistent. One
                                    // whose file is gone, or any entry when caching is off, drops
                                    // back to NONE. Example: caching on, state DOWNLOADED and file
                                    // present: persistent is set and result becomes true.
                                    boolean isCached = cachingEnabled && activity.isCachedFilePresent(ci.fileName);

                                    if (isCached) {
                                        activity.audioCacheService.setItemPersistent(trackUri, true);
                                    } else {
                                        activity.audioCacheService.setItemStatus(trackUri, CacheItem.CacheState.NONE);
                                    }

                                    result = true;
                                }

                                CacheItem.CacheState state = ci.state;

                                // With auto download on, queued tracks that are downloadable and
                                // not streams are started. A PLAYING or STREAMING mark on any
                                // track other than the service's current one in this list becomes
                                // STOPPED.
                                if (autoDownloadEnabled && (state == CacheItem.CacheState.QUEUED)) {
                                    if (track.isDownloadable() && !track.type.isStream()) {
                                        activity.audioCacheService.download(track.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING) || (state == CacheItem.CacheState.STREAMING)) {
                                    if (!sameList || !sameTrack) {
                                        activity.audioCacheService.setItemStatus(trackUri, CacheItem.CacheState.STOPPED);
                                        result = true;
                                    }
                                }
                            }

                            // The service's current track gets STREAMING or PLAYING while it plays
                            // and PAUSED while paused. A stopped service leaves its entry as set
                            // above.
                            if (sameList && sameTrack) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.audioCacheService.setItemStatus(trackUri, CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity.audioCacheService.setItemStatus(trackUri, CacheItem.CacheState.PLAYING);
                                    }
                                    result = true;
                                } else if (activity.audioService.isPaused()) {
                                    activity.audioCacheService.setItemStatus(trackUri, CacheItem.CacheState.PAUSED);
                                    result = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without the audio service only file presence is reconciled, and playback
                    // marks are left alone.
                    int len = activity.playlist.size();

                    for (int i = 0; i < len && !isCancelled(); ++i) {
                        AudioItem track = activity.playlist.getItem(i);
                        if (track != null) {
                            String trackUri = track.uri;

                            if (activity.audioCacheService.containsItem(trackUri)) {
                                CacheItem ci = activity.audioCacheService.getItem(trackUri);

                                if (ci.persistent) {
                                    boolean isCached = cachingEnabled && activity.isCachedFilePresent(ci.fileName);

                                    if (!isCached) {
                                        activity.audioCacheService.setItemPersistent(trackUri, false);
                                        result = true;
                                    }
                                } else if (ci.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean isCached = cachingEnabled && activity.isCachedFilePresent(ci.fileName);

                                    if (isCached) {
                                        activity.audioCacheService.setItemPersistent(trackUri, true);
                                    } else {
                                        activity.audioCacheService.setItemStatus(trackUri, CacheItem.CacheState.NONE);
                                    }

                                    result = true;
                                }
                            }
                        }
                    }
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            // doInBackground returns a Boolean on its only return, so the cast holds.
            boolean refresh = (Boolean)result;

            if (!isCancelled()) {
                if (refresh && (activity.recyclerView != null)) {
                    RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

	/**
	 * Expands the refresh item's action view when the menu exists; otherwise it remembers the
	 * request for onCreateOptionsMenu.
	 */
	private void showRefresh() {
		if (refreshItem != null) {
			MenuItemCompat.expandActionView(refreshItem);
			startProgressOnReady = false;
		} else {
			startProgressOnReady = true;
		}
	}

	/**
	 * Collapses the action view and drops any remembered request.
	 */
	private void hideRefresh() {
		if (refreshItem != null) {
			MenuItemCompat.collapseActionView(refreshItem);
		}
		startProgressOnReady = false;
	}

	/**
	 * Looks the seek bar up again and syncs all controls with the service. When the service is
	 * absent or plays another list it shows the idle state: disabled seek bar at 0, play button,
	 * 0:00 times, the no_track title, no blinking. Otherwise it sets the range to the duration,
	 * sets the title when none is showing, shows position and total times, starts progressUpdater
	 * while playing and wires user seeking.
	 */
	private void refreshPlayerUi() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);

		if (seekBar != null) {
			if (audioService == null || !isPlayingPlaylist()) {
				seekBar.setEnabled(false);
				seekBar.setProgress(0);
				updatePlayPauseButtons(false);
				setCurrentTime("0:00");
				setTotalTime("0:00");
				setTrackTitle(getString(R.string.no_track));
				stopBlinking();

				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

				return;
			}

            seekBar.setEnabled(true);

            if (audioService.hasTrack()) {
				seekBar.setMax(audioService.getDuration());
                // The title is replaced only when the view must be looked up again, no title is
                // recorded, or the no_track text is showing. A title already set by a broadcast is
                // kept.
                if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int pos = audioService.getCurrentPosition();
				// A position or duration of -1 shows 0:00.
				if (pos != -1) {
					seekBar.setProgress(pos);
					setCurrentTime(TimeFormatter.format(pos));
				} else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}

				int duration = audioService.getDuration();
				if (duration != -1) {
					setTotalTime(TimeFormatter.format(duration));
				} else {
					setTotalTime("0:00");
				}

				// Starts the once-per-second ticker; progressUpdater reposts itself while playback
				// continues.
				if (audioService.isPlaying()) {
					seekBar.postDelayed(progressUpdater, 1000);
				}
            } else {
                seekBar.setProgress(0);
            }

			// Only user drags act. They seek when the service plays this list and update the time
			// label even when it does not.
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					if (fromUser && (audioService != null)) {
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

			// Play or pause visibility follows the service's playing state.
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Asks the manager to load the saved json list, passing maxAgeMillis as the max age. One day
	 * is 24*60*60*1000 = 86,400,000 ms, and 0 is used after a recreation with track info open.
	 * PlaylistManagerReceiver handles both PLAYLIST_LOADED and PLAYLIST_NOT_LOADED, the latter by
	 * expanding.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		final Intent intent = new Intent("com.ixlerel.dev14664.app832671.Audioplayer_1594722821_49924cb070.PlaylistManager.action.LOAD", null, this, Audioplayer_1594722821_49924cb070_PlaylistManager.class);
		intent.putExtra("com.ixlerel.dev14664.app832671.PlaylistManager.extra.FILENAME", "Audioplayer_1594722821_49924cb070_playlist.json");
		intent.putExtra("com.ixlerel.dev14664.app832671.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * The list is handed over through the manager's static setter before the SAVE action starts,
	 * since the intent carries only the file name.
	 */
	private void savePlaylist() {
		final Intent intent = new Intent("com.ixlerel.dev14664.app832671.Audioplayer_1594722821_49924cb070.PlaylistManager.action.SAVE", null, this, Audioplayer_1594722821_49924cb070_PlaylistManager.class);
		intent.putExtra("com.ixlerel.dev14664.app832671.PlaylistManager.extra.FILENAME", "Audioplayer_1594722821_49924cb070_playlist.json");
		Audioplayer_1594722821_49924cb070_PlaylistManager.setLoadedPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Ticks once per second. It shows the service's position, or 0:00 for -1, and reposts itself
	 * only while the service plays. It stops once the service or seekBar is null, and onStop
	 * clears seekBar.
	 */
	private final Runnable progressUpdater = new Runnable() {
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
                        seekBar.postDelayed(this, 1000);
                    }
                }
            }
        }
    };

    private void updatePlayPauseButtons(boolean playing) {
		// Pause shows only when playing and the service plays this list; otherwise play shows.
		// When both views exist, exactly one of them is visible.
		boolean showPause = playing && isPlayingPlaylist();

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * SHUFFLE tints the current icon with activeColor. SEQUENTIAL and any other mode reset the
     * shuffle icon and use inactiveColor.
     */
    private void updateShuffleIndicator(Playlist.PlaylistMode playlistMode) {
        ImageButton indicator = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
			switch (playlistMode) {
                case SHUFFLE:
                    indicator.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;

                case SEQUENTIAL:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    indicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;

                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    indicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * OFF shows the repeat icon in the inactive tint, ONE_TRACK the repeat-one icon in the active
     * tint, and ALL_TRACKS the repeat icon in the active tint.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
        ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            switch (repeatMode) {
                case OFF:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;

                case ONE_TRACK:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    indicator.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;

                case ALL_TRACKS:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    indicator.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;

                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Brings both indicators in line with the stored modes.
     */
    private void applyPlaylistModeAndRepeat() {
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }

    // Carries the service's current track and state over to a newly loaded playlist
    private void mergePlaylist(Playlist loaded) {
        // Both callers assign playlist = loaded just before calling, so playlist and loaded are
        // the same object here. With no service list, the service simply takes loaded. Otherwise,
        // unless the method returns early, loaded gets the service's player state before the
        // service takes it.
        if (audioService != null && loaded != null) {
            Playlist serviceList = audioService.getPlaylist();
            if (serviceList != null) {
                Playlist.noTrackIndex();
                // When the service's list does not match the activity's playlist, the current
                // position is carried over only if isSamePlaylist says it is the same list; any other
                // list returns early and the service keeps its own playlist.
                if (!serviceList.isIdentical(playlist)) {
                    if (!serviceList.isSamePlaylist(loaded)) {
                        return;
                    }

                    // Starts from the service's own index. If that is -1, or the item there is not
                    // the service's current item, the current item is searched for in loaded,
                    // first as an item and then by uri. Example: the service plays uri u and
                    // loaded holds u at row 5, giving index 5. An index still -1 or out of range
                    // leaves loaded's current track unchanged.
                    int index = serviceList.getCurrentTrack();
                    if (index == -1 || !AudioItem.areSame(serviceList.getItem(index), audioService.getCurrentItem())) {
                        AudioItem current = audioService.getCurrentItem();
                        if (current != null) {
                            index = loaded.indexOf(current);
                            if (index == -1) {
                                index = loaded.indexOf(current.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }

                    if (loaded.isValidIndex(index)) {
                        loaded.setCurrentTrack(index);
                    }
                }
                loaded.playerState = audioService.getState();
            }
            audioService.setPlaylist(loaded);
            audioService.retryCount = 0;
        }
    }

    /**
     * False for a null or empty key or an unbound cache service; otherwise true when the cache
     * file for key exists.
     */
    private boolean isCachedFilePresent(String key) {
        return audioCacheService != null && key != null && key.length() > 0
            && new File(audioCacheService.getCachedFilePath(key)).exists();
    }

    /**
     * One Toast is created lazily and reused, with its text replaced on each call. Null or empty
     * text shows nothing.
     */
    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * The view is looked up lazily and cached, and a missing view makes the call a no-op.
     * setCurrentTime works the same way.
     */
    private void setTotalTime(String time) {
        if (totalTimeView == null) {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }

        if (totalTimeView != null) {
            totalTimeView.setText(time);
        }
    }

    private void setCurrentTime(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    /**
     * statusText is recorded even when the view cannot be found, so later comparisons and the
     * saved state see the latest title.
     */
    private void setTrackTitle(String title) {
        statusText = title;

        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Looks the seek bar up again if needed, then zeroes it and the current time.
     */
    private void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }

        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Stops the blinker and leaves the current time visible.
     */
    private void stopBlinking() {
        // Does nothing, not even stopping the blinker, while currentTimeView has not been looked
        // up.
        if (blinker != null && currentTimeView != null) {
            blinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts the blinker; stopBlinking undoes it.
     */
    private void blinkCurrentTime() {
        if (blinker != null) {
            blinker.start();
        }
    }

    /**
     * Each tick applies blinkVisible to the current time view and then flips it. Ticks do nothing
     * until currentTimeView has been found.
     */
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                if (blinkVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                // Flipped on each tick, so visibility alternates. The tick after stopBlinking may
                // begin with either state.
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Without a title the uri alone is used; with neither, the listening_to text gets an empty
     * value. Example: title "Song" with album "B" and year "C" but no artist gives "Song (B, C)".
     */
    private String buildShareText(AudioItem item) {
        String listening = "";

        if (item != null) {
            String itemTitle = item.title;

            if (itemTitle != null && itemTitle.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);

                // Details are joined inside parentheses. For example, title "Song" with artist
                // "A" and year "C" gives "Song (A, C)", followed by " " and the uri when it is
                // shareable.
                if (hasArtist || hasAlbum || hasYear) {
                    itemTitle += " (";

                    if (hasArtist) {
                        itemTitle += artist;

                        if (hasAlbum) {
                            itemTitle += ", " + album;
                        }

                        if (hasYear) {
                            itemTitle += ", " + year;
                        }
                    } else if (hasAlbum) {
                        itemTitle += album;

                        if (hasYear) {
                            itemTitle += ", " + year;
                        }
                    } else if (hasYear) {
                        itemTitle += year;
                    }

                    itemTitle += ")";
                }

                if (item.hasShareableUri()) {
                    if (itemTitle.length() > 0) {
                        itemTitle += " ";
                    }
                    itemTitle += item.uri;
                }

                listening = itemTitle;
            } else {
                String itemUri = item.uri;

                if (itemUri != null && itemUri.length() > 0) {
                    listening = item.uri;
                }
            }
        }

        return getString(R.string.listening_to, listening);
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        int id = v.getId();

        if (id == R.id.play) {
            // Play hands the activity's list to the service and starts at its current track, or at
            // 0 when no playlist exists.
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.retryCount = 0;

                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.ixlerel.dev14664.app832671.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentTrack() : 0);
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
            // When the service plays this list, the service moves. Otherwise only the activity's
            // list moves and the rows redraw, with no sound.
            if (isPlayingPlaylist()) {
                Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                startService(intent);
            } else if (playlist != null) {
                playlist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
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
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.indicator_shuffle) {
            // Shuffle toggles between SEQUENTIAL and SHUFFLE and shows a toast.
            if (getShuffleMode() == Playlist.PlaylistMode.SEQUENTIAL) {
                setShuffleMode(Playlist.PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(Playlist.PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {
            // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast for each
            // step.
            Playlist.RepeatMode repeatMode = getRepeatMode();

            switch (repeatMode) {
                case OFF:
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;

                case ONE_TRACK:
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;

                case ALL_TRACKS:
                    setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
            }
        }
    }
}
