/*
 * Runs an audio player screen: a track list in a RecyclerView plus play, pause, previous, next,
 * shuffle and repeat controls, all driving a bound AudioService that is bound in onStart and
 * unbound in onStop. The list is either built at once from resource arrays or, when
 * Playlist.isExpandable says so, loaded, expanded and saved through the PlaylistManager service,
 * whose replies come back as local broadcasts to PlaylistManagerReceiver. Playback state,
 * position, now-playing text and errors arrive at AudioServiceReceiver, which updates the controls
 * only while the service plays this activity's list. Row context menus open track info through
 * managed dialogs, set a track as ringtone, notification or alarm after a settings-then-storage
 * permission chain, share it, or send download and cache commands. Shuffle and repeat choices go
 * to shared preferences and to both the local and the service playlists.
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

public class Audioplayer_1594723142_9ca3da6f46 extends AndromoActivity implements
		View.OnClickListener, TrackAdapter.RowClickListener,
		TrackAdapter.RowContextMenuListener {

	/**
	 * Set by playerConnection once the bind completes, which happens some time after onStart.
	 * Until then it is null, so every playback action checks it first. onStop unbinds but keeps
	 * the reference; only onDestroy clears it.
	 */
	private AudioService audioService;
	private AudioCacheService cacheService;
	/**
	 * serviceBound is true once the connection has arrived, and serviceBinding is true from the
	 * bindService call on. onStart binds only when both are false, which prevents a double bind.
	 * onStop unbinds when either is true, so a bind still waiting for its connection is released
	 * as well.
	 */
	private boolean serviceBound = false;
	private boolean serviceBinding = false;
	private boolean cacheBound;
	private AudioServiceReceiver audioStateReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	private LocalBroadcastManager broadcastManager;
	/**
	 * When true, the first track is played as soon as both the service and the list are ready.
	 * onCreate clears it, and each path that acts on it clears it again.
	 */
	private boolean playFirstOnConnect;
	/**
	 * True when the list comes from PlaylistManager instead of resource arrays. It is kept in the
	 * instance state, makes onRestart reload or re-expand the list, and makes onStop save it.
	 */
	private boolean playlistExpandable;
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	private MenuItem refreshItem;
	/**
	 * Holds a spinner request made before the refresh menu item exists. onCreateOptionsMenu starts
	 * the spinner once the item is found.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item. It is true only for expandable
	 * lists.
	 */
	private boolean needRefreshAction;
	/**
	 * The activity's list. onServiceConnected may swap it for the service's own object when both
	 * are the same playlist, so that both sides share one current-track position.
	 */
	private Playlist playlist;
	private CacheControl cacheRequest;
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Flipped on each timeBlinker tick. The run shows the time label when this is true, then
	 * inverts it.
	 */
	private boolean blinkVisible = false;
	/**
	 * Created once and reused, so a new message replaces the one on screen instead of queuing
	 * behind it.
	 */
	private Toast toast = null;
	private int toolbarColor;
	/**
	 * These hold a fixed starting value until applyToolbarColors replaces them from the toolbar
	 * theme or the toolbar swatch. The shuffle and repeat indicators use primary for an active
	 * mode and secondary for an inactive one.
	 */
	private int primaryColor = -536870913;
	private int secondaryColor = -536870913;
	/**
	 * The last text passed to setTrackTitle, kept even when no title view exists. Other code
	 * compares it with the no_track string to decide whether the title may be overwritten or
	 * cleared. It is saved and restored with the instance state.
	 */
	private String statusText;
	/**
	 * These flags gate the ringtone, notification, alarm and share rows of the context menu and
	 * their handlers. All of them start true.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuVisible = true;

	/**
	 * True while the track info dialog is up. It is cleared by the dialog's OK and cancel
	 * listeners, and onPrepareDialog fills the dialog only while it is set.
	 */
	boolean showingTrackInfo;
	/**
	 * Saved and restored with the instance state. isNewMetadata treats a stream uri equal to this
	 * value as already seen, and onPrepareDialog then skips the network lookup.
	 */
	volatile String lastMetadataHtml;
	/**
	 * The track whose info is being fetched. It is saved as a parcelable so that a recreated
	 * activity starts the lookup again.
	 */
	AudioItem pendingTrackItem;
	/**
	 * The running info lookup. Completion callbacks check it before acting, so clearing or
	 * cancelling it makes a late result do nothing.
	 */
	LoadTask infoTask;
	private View trackInfoView;
	/**
	 * These track info fields are shown by onPrepareDialog, and a null or empty field hides that
	 * row. The title row is the exception: an empty title shows the track_has_no_title string
	 * instead.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Vertical scroll of the info dialog's description. It is read from the live view in
	 * onSaveInstanceState and applied again by onPrepareDialog.
	 */
	int trackInfoScrollY;
	private CacheSyncTask cacheSyncTask;
	/**
	 * A value of -1 means the app index has not been read yet. onCreate then loads it from
	 * AppTextHelper, and the share texts use it to get the app name.
	 */
	int themeIndex = -1;
	/**
	 * The context menu group and track index that are waiting on a permission, where -1 means
	 * none. Every grant, denial or cancel path puts both back to -1.
	 */
	private int pendingPermissionRequest = -1;
	private int pendingPermissionArg = -1;
	/**
	 * The track index from the launch intent's AutoPlayTrack extra, or -1. It is played at most
	 * once, by refreshAdapter or by onServiceConnected, whichever runs first with both a list and
	 * a service.
	 */
	private int autoPlayTrack = -1;
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * Created while the activity is being constructed on the main thread, so posts run there. Task
	 * callbacks use it to change dialogs on the UI thread.
	 */
	private final Handler handler = new Handler();
	private boolean configChanging;
	private int rotation = -1;

	private static boolean firstRun = true;
	private static AndromoActivity.SharedHelper themeChecker = new AndromoActivity.SharedHelper();

	/**
	 * Delegates to the shared static helper using the "material" key.
	 */
	@Override
	protected boolean isParentReachable() {
		return themeChecker.isReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(
				R.array.activity_000_classes);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Audio";
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Audioplayer_1594723142_9ca3da6f46_activity_title);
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
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Inflates the controls, wires the click listeners and sets up the list. It restores the saved
	 * UI state, then builds or requests the playlist. The order matters: recyclerView must exist
	 * before refreshAdapter runs in the non-expandable branch.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		broadcastManager = LocalBroadcastManager.getInstance(this);
		Intent intent;
		setToolbarTitle(R.string.Audioplayer_1594723142_9ca3da6f46_activity_title);

		// inflate the music playback controls if possible
		final ViewStub playerStub = (ViewStub) findViewById(R.id.music_controls);
		// With the inflated id set to NO_ID, the inflated view keeps the id from its own layout.
		// If the stub is missing the controls are not inflated, and every lookup below copes with
		// a null view.
		if (playerStub != null) {
			playerStub.setLayoutResource(R.layout.music_controls);
			playerStub.setInflatedId(View.NO_ID);
			final View playerView = playerStub.inflate();
			if (playerView == null) {
				playerStub.setVisibility(View.GONE);
			}
		}

		// The fields are still null here, so these lookups always run. Caching the buttons lets
		// updatePlayPauseButtons reuse them.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		final ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		final ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		final ImageButton shuffle = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (shuffle != null) {
			shuffle.setOnClickListener(this);
		}
		final ImageButton repeat = (ImageButton) findViewById(R.id.indicator_repeat);
		if (repeat != null) {
			repeat.setOnClickListener(this);
		}

		// set up the list view
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		// load theme if necessary
		if (themeIndex == -1) {
			themeIndex = AppTextHelper.getAppIndex(this);
		}

		// true while the track info dialog or its loading step has to be restored
		boolean trackInfoRequested;
		// The keys must match the ones written in onSaveInstanceState. A saved pending track also
		// counts as a track info request even when the dialog was not showing yet.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState
					.getBoolean("ShowingTrackInfo");
			trackInfoRequested = showingTrackInfo;
			lastMetadataHtml = savedInstanceState
					.getString("LastBad7Html");

			pendingTrackItem = savedInstanceState
					.getParcelable("GettingTrackInfo");
			if (pendingTrackItem != null) {
				trackInfoRequested = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			// Puts the last title back at once, so the text survives a rotation before the service
			// reconnects.
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			startProgressWhenReady = savedInstanceState.getBoolean(
					"StartProgressWhenActionReady", false);
			needRefreshAction = savedInstanceState.getBoolean(
					"NeedRefreshAction", false);
			playlistExpandable = savedInstanceState.getBoolean(
					"PlaylistIsExpandable", false);
		} else {
			trackInfoRequested = false;
		}

		intent = getIntent();

		if (intent != null) {
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}

		playFirstOnConnect = false;

		// When the manager is idle, this code decides how to obtain the list. When the manager is
		// already loading or expanding, its broadcast will deliver the list, so only the spinner
		// state is restored.
		if (!Audioplayer_1594723142_9ca3da6f46_PlaylistManager
				.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist
					.isExpandable(this,
							R.array.Audioplayer_1594723142_9ca3da6f46_track_types,
							R.array.Audioplayer_1594723142_9ca3da6f46_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// The age limit is 0 while track info is showing or being requested, and otherwise
				// PLAYLIST_MAX_AGE_MILLISECS (86400000 ms, which is 24 hours). The value goes to
				// the manager as the MAX_AGE_MILLISECS extra.
				loadPlaylist((showingTrackInfo || trackInfoRequested) ? 0
						: PLAYLIST_MAX_AGE_MILLISECS);
			} else {
				// A fixed list is built directly from the four resource arrays, using the saved
				// shuffle and repeat modes. refreshAdapter then shows it, and it plays a
				// launch-requested track if the service is already connected.
				Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(
						this);
				expander.audioFolder = "Audioplayer_1594723142_9ca3da6f46/playlist_2";
				Playlist.PlaylistExpander tracks = expander.addTracks(
						this,
						R.array.Audioplayer_1594723142_9ca3da6f46_track_files,
						R.array.Audioplayer_1594723142_9ca3da6f46_track_titles,
						R.array.Audioplayer_1594723142_9ca3da6f46_track_descriptions,
						R.array.Audioplayer_1594723142_9ca3da6f46_track_types);
				tracks.playbackMode = Playlist.PlaybackMode.AUTOMATIC;
				tracks.playlistMode = getPlaylistMode();
				tracks.repeatMode = getRepeatMode();
				tracks.clientId = getClass().getName();
				playlist = tracks.build();
				refreshAdapter();
			}
		} else {
			// This runs on a fresh start only; after a recreation both flags come from the bundle
			// instead.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist
						.isExpandable(this,
								R.array.Audioplayer_1594723142_9ca3da6f46_track_types,
								R.array.Audioplayer_1594723142_9ca3da6f46_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audioplayer_1594723142_9ca3da6f46_PlaylistManager
					.isExpanding(this)) {
				startRefreshSpinner();
			}
		}

		// Volume keys on this screen change the music stream rather than the ringer.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		loadAds();

		Display disp = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (disp != null) {
			rotation = disp.getRotation();
		}

		// WHITE tells applyToolbarColors to take its colours from the toolbar theme.
		applyToolbarColors(android.graphics.Color.WHITE);
	}

	/**
	 * WHITE means no explicit colour was given, so the primary colour comes from the toolbar
	 * theme's control colour. If the theme attribute does not resolve, the previous primary value
	 * stays. The secondary colour is the theme's inactive shade of the primary, or the primary
	 * itself when there is no toolbar theme. The transport buttons, title and time labels get the
	 * primary colour, and the shuffle and repeat indicators start with the secondary colour.
	 */
	private void applyToolbarColors(int toolbarPrimaryColor) {
		int toolbarTheme;

		if (toolbarPrimaryColor == android.graphics.Color.WHITE) {
			toolbarTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
			if (toolbarTheme != 0) {
				primaryColor = ThemeUtils.getControlColor(ThemeUtils.obtainTheme(this,
								toolbarTheme));
			}
		} else {
			primaryColor = toolbarPrimaryColor;
		}
		secondaryColor = primaryColor;
		toolbarTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
		if (toolbarTheme != 0) {
			secondaryColor = ThemeUtils.getInactiveColor(ThemeUtils.obtainTheme(this, toolbarTheme),
					primaryColor);
		}

		final ImageView playButton = (ImageView) findViewById(R.id.play);
		if (playButton != null) {
			playButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}
		final ImageView pauseButton = (ImageView) findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}

		final TextView title = (TextView) findViewById(R.id.track_title);
		if (title != null) {
			title.setTextColor(primaryColor);
		}
		final TextView current = (TextView) findViewById(R.id.time_current);
		if (current != null) {
			current.setTextColor(primaryColor);
		}

		final ImageView prevButton = (ImageView) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}
		final ImageView nextButton = (ImageView) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}

		final ImageView shuffle = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffle != null) {
			shuffle.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
		}
		final ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeat != null) {
			repeat.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
		}

		final TextView total = (TextView) findViewById(R.id.time_total);
		if (total != null) {
			total.setTextColor(primaryColor);
		}
	}

	/**
	 * A non-white swatch becomes the background of the controls bar. The heading text colour then
	 * drives the control tint, and a white heading colour falls back to the theme colours.
	 */
	@Override
	protected void onToolbarSwatchReady(final int toolbarColor,
			final int headingTextColor) {
		if (toolbarColor != android.graphics.Color.WHITE) {
			this.toolbarColor = toolbarColor;
			final LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
			if (controls != null) {
				controls.setBackgroundColor(this.toolbarColor);
			}
		}
		applyToolbarColors(headingTextColor);
	}

	/**
	 * Returns "audio_event".
	 */
	private static String getEventName() {
		return "Audio".toLowerCase() + "_event";
	}

	/**
	 * Reads the player type, starts the service bind once, and registers the three local
	 * receivers. Each receiver field is non-null only while registered, which lets onStop
	 * unregister exactly what was registered. LocalBroadcastManager only delivers broadcasts sent
	 * inside this process.
	 */
	@Override
	public void onStart() {
		super.onStart();
		playerType = PodcastPreferences.getPlayerType(this);

		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;

			// intent to start the audio player service
			final Intent intent = new Intent(
					"com.ixlerel.dev14664.app832671.audio.action.START", null, this, AudioService.class);
			// The player type extra is always 0 here.
			intent.putExtra("com.ixlerel.dev14664.app832671.extra.PLAYER_TYPE", 0);

			// connect the service
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioStateReceiver == null) {
			final IntentFilter f = new IntentFilter(
					"com.ixlerel.dev14664.app832671.broadcast.STATE_CHANGED");
			f.addAction("com.ixlerel.dev14664.app832671.broadcast.NOW_PLAYING_TEXT_CHANGED");
			f.addAction("com.ixlerel.dev14664.app832671.broadcast.POSITION_CHANGED");
			f.addAction("com.ixlerel.dev14664.app832671.broadcast.TRACK_CHANGED");
			f.addAction("com.ixlerel.dev14664.app832671.broadcast.ERROR");
			f.addCategory(Intent.CATEGORY_DEFAULT);
			audioStateReceiver = new AudioServiceReceiver();
			if (audioStateReceiver != null) {
				broadcastManager.registerReceiver(audioStateReceiver, f);
			}
		}
		if (ringtoneReceiver == null) {
			final IntentFilter f;
			f = new IntentFilter("com.ixlerel.dev14664.app832671.SetRingtoneService.RINGTONE_SET");
			f.addAction("com.ixlerel.dev14664.app832671.SetRingtoneService.ERROR");
			f.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null) {
				broadcastManager.registerReceiver(ringtoneReceiver, f);
			}
		}
		if (playlistReceiver == null) {
			final IntentFilter f;
			f = new IntentFilter(
					"com.ixlerel.dev14664.app832671.Audioplayer_1594723142_9ca3da6f46.PlaylistManager.broadcast.PLAYLIST_LOADED");
			f.addAction("com.ixlerel.dev14664.app832671.Audioplayer_1594723142_9ca3da6f46.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			f.addAction("com.ixlerel.dev14664.app832671.Audioplayer_1594723142_9ca3da6f46.PlaylistManager.broadcast.PLAYLIST_SAVED");
			f.addAction("com.ixlerel.dev14664.app832671.Audioplayer_1594723142_9ca3da6f46.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			f.addAction("com.ixlerel.dev14664.app832671.Audioplayer_1594723142_9ca3da6f46.PlaylistManager.broadcast.ERROR");
			f.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null) {
				broadcastManager.registerReceiver(playlistReceiver, f);
			}
		}

		// This uses whatever service reference is held, which after a restart may be the previous
		// one. onServiceConnected refreshes the controls again once the new bind completes.
		updatePlayerUi();
	}

	/**
	 * For expandable lists this asks the manager for the list again. An EXPANDED status triggers a
	 * new expansion, and SAVED loads the saved copy up to a day old. Any other status does nothing
	 * here.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// get the playlist
		if (playlistExpandable) {
			AdHelper.refresh();

			final PlaylistStatus status = Audioplayer_1594723142_9ca3da6f46_PlaylistManager
					.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
				return;
			}
			if (status == PlaylistStatus.SAVED) {
				loadPlaylist(PLAYLIST_MAX_AGE_MILLISECS);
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
	 * Persists the list scroll position and playback position to the activity's own preferences
	 * before the screen may go away.
	 */
	@Override
	public void onPause() {
		super.onPause();
		saveListState();
		configChanging = false;
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		loadAds();
	}

	/**
	 * Saves an expandable list unless the manager is already saving or expanding it. It then stops
	 * the cache sync, unbinds, unregisters the receivers and drops the cached views. Clearing
	 * trackTitleView makes updatePlayerUi rewrite the title after a restart.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (playlistExpandable
				&& !Audioplayer_1594723142_9ca3da6f46_PlaylistManager
						.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		// Unbinding is also needed while a bind is only pending, because bindService was already
		// called with this connection.
		if (serviceBound || serviceBinding) {
			unbindService(playerConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		if (audioStateReceiver != null) {
			broadcastManager.unregisterReceiver(audioStateReceiver);
			audioStateReceiver = null;
		}
		if (ringtoneReceiver != null) {
			broadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			broadcastManager.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		trackTitleView = null;
		seekBar = null;
		stopRefreshSpinner();
	}

	/**
	 * Cancels a running info lookup so its callback cannot show dialogs on a destroyed activity.
	 */
	@Override
	public void onDestroy() {
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingTrackItem = null;
		audioService = null;
		super.onDestroy();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		configChanging = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	/**
	 * The dialog's scroll offset is taken from the live view only while it is showing, so a hidden
	 * dialog does not overwrite the stored value. Every key written here is read back in onCreate.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (pendingTrackItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}
		outState.putString("LastBad7Html", lastMetadataHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View content = trackInfoView.findViewById(R.id.scrollview);
			if (content != null) {
				trackInfoScrollY = content.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady",
				startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onRestoreInstanceState(Bundle saved) {
		super.onRestoreInstanceState(saved);
	}

	/**
	 * Makes an expander-based list the manager's current list. It carries only the folder, modes
	 * and client id, since no tracks are added here. The EXPAND intent then carries the four
	 * resource array ids and the JSON file name. The manager replies with PLAYLIST_EXPANDED or an
	 * ERROR, and with SAVE_AFTER_EXPANDING it also writes the result to that file.
	 */
	private void expandPlaylist() {
		final Intent intent = new Intent(
				"com.ixlerel.dev14664.app832671.Audioplayer_1594723142_9ca3da6f46.PlaylistManager.action.EXPAND", null,
				getApplicationContext(),
				Audioplayer_1594723142_9ca3da6f46_PlaylistManager.class);
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		expander.audioFolder = "Audioplayer_1594723142_9ca3da6f46/playlist_2";
		expander.playbackMode = Playlist.PlaybackMode.AUTOMATIC;
		expander.playlistMode = getPlaylistMode();
		expander.repeatMode = getRepeatMode();
		expander.clientId = getClass().getName();
		Audioplayer_1594723142_9ca3da6f46_PlaylistManager
				.setCurrentPlaylist(expander.build());
		intent.putExtra("com.ixlerel.dev14664.app832671.PlaylistManager.extra.FILES_RES_ID",
				R.array.Audioplayer_1594723142_9ca3da6f46_track_files);
		intent.putExtra("com.ixlerel.dev14664.app832671.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Audioplayer_1594723142_9ca3da6f46_track_titles);
		intent.putExtra("com.ixlerel.dev14664.app832671.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Audioplayer_1594723142_9ca3da6f46_track_descriptions);
		intent.putExtra("com.ixlerel.dev14664.app832671.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Audioplayer_1594723142_9ca3da6f46_track_types);
		intent.putExtra("com.ixlerel.dev14664.app832671.PlaylistManager.extra.FILENAME",
				"Audioplayer_1594723142_9ca3da6f46_playlist.json");
		intent.putExtra("com.ixlerel.dev14664.app832671.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
		startRefreshSpinner();
	}

	/**
	 * Creates the adapter on first use and hands it the new list afterwards, then scrolls to the
	 * saved position. A launch request in autoPlayTrack takes precedence over playFirstOnConnect.
	 * Either one plays only when the service is stopped, or is paused on a different list. For
	 * example, with autoPlayTrack 3 and a stopped service, track 3 plays and the field is reset to
	 * -1.
	 */
	private void refreshAdapter() {
		if (recyclerView == null) {
			return;
		}

		// set up adapter
		if (recyclerView.getAdapter() == null) {
			recyclerView
					.setAdapter(new TrackAdapter(
							this, this, this, playlist,
							R.layout.audio_list_row_audioplayer_1594723142_9ca3da6f46));
		} else {
			TrackAdapter adapter = (TrackAdapter) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}

		restoreListIndex();

		// Without a connected service nothing is consumed, so a pending autoplay request is still
		// there when onServiceConnected runs.
		if (playlist != null && audioService != null) {
			if (autoPlayTrack >= 0) {
				final boolean isPlayingCurrentList = playlist
						.isSamePlaylist(audioService.getPlaylist());

				if (audioService.isStopped()
						|| (audioService.isPaused() && !isPlayingCurrentList)) {
					playTrack(autoPlayTrack);
				}

				autoPlayTrack = -1;
			} else if (!playFirstOnConnect) {
                return;
            } else {
				final boolean isPlayingCurrentList = playlist
						.isSamePlaylist(audioService.getPlaylist());

				if (audioService.isStopped()
						|| (audioService.isPaused() && !isPlayingCurrentList)) {
					playTrack(0);
				}
			}
			playFirstOnConnect = false;
		}
	}

	/**
	 * Stores the service, refreshes the controls, and resumes blinking when the service is paused
	 * on this list. It then reconciles the two playlists before carrying out any pending autoplay
	 * request.
	 */
	private ServiceConnection playerConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(final ComponentName name,
				final IBinder binder) {
			// called when the audio player service is connected

			// get the service reference
			audioService = (AudioService) ((ServiceBinder) binder)
					.serviceReference.get();
			serviceBound = true;
			updatePlayerUi();
			shouldTrackSeekBar();
			if (audioService != null && isPlayingCurrentPlaylist()
					&& audioService.getState() == AudioService.PlayerState.Paused) {
				// start the playback info blinker
				if (timeBlinker != null) {
					timeBlinker.start();
				}
			}

			if (playlist != null && audioService != null) {
				final Playlist newPlaylist = audioService.getPlaylist();
				// If the service already holds this same playlist, its object is adopted so that
				// track position and state come from the service. A different non-empty list in
				// the service is left untouched. An empty or missing list is replaced by the
				// activity's list.
				if (newPlaylist != null && newPlaylist.size() != 0) {
					if (playlist.isSamePlaylist(newPlaylist)) {
						playlist = newPlaylist;
						// The retry counter is reset whenever a list is handed to the service.
						audioService.retryCount = 0;
						audioService.setStopAfterCurrent(isCacheActive());
						isCacheActive();
						final TrackAdapter adapter = (TrackAdapter) recyclerView
								.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(newPlaylist);
						}
					}
				} else {
					audioService.setPlaylist(playlist);
					audioService.retryCount = 0;
					audioService.setStopAfterCurrent(isCacheActive());
				}
				isCacheActive();
				// A track index from the launch intent takes precedence over playing the first
				// track. Each request is carried out once, and as in refreshAdapter it plays only
				// when the service is stopped or paused on a different list.
				if (autoPlayTrack >= 0) {
					if (audioService.isStopped()
							|| (audioService.isPaused() && !isPlayingCurrentPlaylist())) {
						playTrack(autoPlayTrack);
					}
					autoPlayTrack = -1;
					playFirstOnConnect = false;
				} else if (playFirstOnConnect) {
					playTrack(0);
					playFirstOnConnect = false;
				}
			}

			updateShuffleIndicator(getPlaylistMode());
			updateRepeatIndicator(getRepeatMode());
		}

		@Override
		public void onServiceDisconnected(final ComponentName name) {
			// called when the audio player service is disconnected
			serviceBound = false;
		}
	};

	/**
	 * Stores the cache service and points it at its data file, then loads this player's cache file
	 * for merging. Disconnection clears the bound flag and the cache request.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(final ComponentName name,
				final IBinder binder) {
			cacheService = (AudioCacheService) ((ServiceBinder) binder)
					.serviceReference.get();
			cacheBound = true;
			cacheService.setCurrentFile("audio_cache.dat");
			cacheService.loadForMerge("Audioplayer_1594723142_9ca3da6f46_cache.dat");
			isCacheActive();
		}

		@Override
		public void onServiceDisconnected(final ComponentName name) {
			cacheBound = false;
			cacheRequest = null;
			isCacheActive();
		}
	};

	/**
	 * Receives the manager's results. LOADED and EXPANDED install the manager's current list,
	 * NOT_LOADED falls back to expanding from resources, and ERROR stops the spinner only when an
	 * expansion failed.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.ixlerel.dev14664.app832671.Audioplayer_1594723142_9ca3da6f46.PlaylistManager.broadcast.PLAYLIST_LOADED"
					.equals(action)) {
				// Computed before the playlist field is replaced, because it compares the
				// service's list with the list shown so far. The new list goes to the service only
				// if the service had no list or was on that same list.
				final boolean playNow = audioService != null
						&& (audioService.getPlaylist() == null
								|| audioService.getPlaylist().isSamePlaylist(
										playlist));
				final Playlist.RepeatMode repeatMode = getRepeatMode();
				final Playlist.PlaylistMode playlistMode = getPlaylistMode();
				final Playlist loadedPlaylist = Audioplayer_1594723142_9ca3da6f46_PlaylistManager
						.getCurrentPlaylist();
				if (loadedPlaylist != null) {
					// The stored shuffle and repeat modes override the ones in the loaded file, so
					// the user's latest choice wins.
					playlist = loadedPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.playlistMode = playlistMode;
					syncPlaylist(playlist);
					refreshAdapter();
					updateShuffleIndicator(getPlaylistMode());
					updateRepeatIndicator(getRepeatMode());
					savePlaylist();
					// update player if appropriate
					if (playNow) {
						audioService.setPlaylist(playlist);
						audioService.retryCount = 0;
					}
					shouldRefreshOnPlay();
					updatePlayerUi();
					shouldTrackSeekBar();
					if (audioService != null && isPlayingCurrentPlaylist()
							&& audioService.getState() == AudioService.PlayerState.Paused) {
						// start the playback info blinker
						if (timeBlinker != null) {
							timeBlinker.start();
						}
					}
					isCacheActive();
				}
			} else if ("com.ixlerel.dev14664.app832671.Audioplayer_1594723142_9ca3da6f46.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
					.equals(action)) {
				// With no saved copy available, the list is rebuilt from the resource arrays.
				expandPlaylist();
			} else if ("com.ixlerel.dev14664.app832671.Audioplayer_1594723142_9ca3da6f46.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
					.equals(action)) {
				final boolean playNow = audioService != null
						&& (audioService.getPlaylist() == null
								|| audioService.getPlaylist().isSamePlaylist(
										playlist));
				final Playlist.RepeatMode repeatMode = getRepeatMode();
				final Playlist.PlaylistMode playlistMode = getPlaylistMode();
				final Playlist expandedPlaylist = Audioplayer_1594723142_9ca3da6f46_PlaylistManager
						.getCurrentPlaylist();
				if (expandedPlaylist != null) {
					playlist = expandedPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.playlistMode = playlistMode;
					syncPlaylist(playlist);
					refreshAdapter();
					updateShuffleIndicator(getPlaylistMode());
					updateRepeatIndicator(getRepeatMode());
					if (playNow) {
						audioService.setPlaylist(playlist);
						audioService.retryCount = 0;
					}
					isCacheActive();
				}
				// The spinner stops whether or not a list came back.
				stopRefreshSpinner();
			} else if ("com.ixlerel.dev14664.app832671.Audioplayer_1594723142_9ca3da6f46.PlaylistManager.broadcast.ERROR"
					.equals(action)) {
				final String statusString = intent
						.getStringExtra("com.ixlerel.dev14664.app832671.PlaylistManager.extra.STATUS");
				if (statusString != null) {
					// Enum.valueOf throws IllegalArgumentException for a status name that is not
					// in PlaylistStatus.
					final PlaylistStatus status = PlaylistStatus
							.valueOf(statusString);
					switch (status) {
						case ERROR_SAVING :
							break;
						case ERROR_LOADING :
							break;
						case ERROR_EXPANDING :
							stopRefreshSpinner();
							break;
						default :
							break;
					}
				}
			}
		}
	}

	public class SetRingtoneReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.ixlerel.dev14664.app832671.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.ixlerel.dev14664.app832671.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}

	/**
	 * Every broadcast is ignored while the service plays a different list, so another screen's
	 * playback does not show up here. The STATE_CHANGED state name must match an
	 * AudioService.PlayerState constant, or valueOf throws.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context intentContext, final Intent intent) {
			// called when the playback state changes
			final String action = intent.getAction();
			if (!isPlayingCurrentPlaylist()) {
				return;
			}
			if ("com.ixlerel.dev14664.app832671.broadcast.STATE_CHANGED".equals(action)) {
				final String stateString = intent
						.getStringExtra("com.ixlerel.dev14664.app832671.extra.STATE");
				intent.getIntExtra("com.ixlerel.dev14664.app832671.extra.PLAYER_TYPE", 0);

				final AudioService.PlayerState state = AudioService.PlayerState
						.valueOf(stateString);

				switch (state) {
					case Preparing :
						// Preparing resets the time display to zero and shows the pause button,
						// because playback is about to start.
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
					case Stopped :
						if (seekBar == null) {
							seekBar = (SeekBar) findViewById(R.id.seekbar);
						}
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setCurrentTime("0:00");
						updatePlayPauseButtons(false);
						stopBlinking();
						// A stopped player clears a real track title. The no_track text, or a null
						// title, is left as it is.
						if (!(statusText == null || statusText.equals(getString(R.string.no_track)))) {
							setTrackTitle("");
						}
						break;
					case Playing :
						shouldRefreshOnPlay();
						updatePlayerUi();
						updatePlayPauseButtons(true);
						stopBlinking();
						break;
					case Paused :
						updatePlayPauseButtons(false);
						// start the playback info blinker
						if (timeBlinker != null) {
							timeBlinker.start();
						}
						break;
					default :
						break;
				}
				// Each state change redraws the rows so that the per-row playing state follows the
				// service.
				final RecyclerView.Adapter adapter = recyclerView
						.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.ixlerel.dev14664.app832671.broadcast.POSITION_CHANGED"
					.equals(action)) {
				// The position uses the same units as the seek bar maximum, which updatePlayerUi
				// sets from getDuration.
				if (seekBar != null) {
					final int position = intent.getIntExtra(
							"com.ixlerel.dev14664.app832671.extra.SEEK_POSITION", 0);
					seekBar.setProgress(position);
					setCurrentTime(TimeFormatter.format(position));
				} else {
					shouldTrackSeekBar();
				}
			} else if ("com.ixlerel.dev14664.app832671.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				shouldShowNowPlaying();
				String text = intent
						.getStringExtra("com.ixlerel.dev14664.app832671.extra.NOW_PLAYING_TEXT");
				// Empty text shows the no_track string. While the player is stopped and a real
				// title is shown, the new text is blanked instead, which matches the Stopped case
				// above.
				if (text == null || text.length() == 0) {
					text = getString(R.string.no_track);
				} else if (audioService != null
						&& audioService.getState() == AudioService.PlayerState.Stopped
						&& statusText != null
						&& !statusText.equals(getString(R.string.no_track))) {
					text = "";
				}
				setTrackTitle(text);
			} else if ("com.ixlerel.dev14664.app832671.broadcast.ERROR".equals(action)) {
				final String errorMsg = intent
						.getStringExtra("com.ixlerel.dev14664.app832671.extra.ERROR_MESSAGE");
				if (errorMsg != null) {
					setTrackTitle(errorMsg);
				}
			}
		}
	}

	/**
	 * The request code is the menu group that ensureStoragePermission passed, and
	 * pendingPermissionArg holds the track index. If the first result is a grant, the track is set
	 * as that sound type. The pending pair is cleared afterwards on every path.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case MENU_GROUP_RINGTONE :
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAudioAs(pendingPermissionArg,
							RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case MENU_GROUP_NOTIFICATION :
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAudioAs(pendingPermissionArg,
							RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case MENU_GROUP_ALARM :
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAudioAs(pendingPermissionArg,
							RingtoneManager.TYPE_ALARM);
				}
				break;
			default :
				super
						.onRequestPermissionsResult(requestCode, permissions,
								grantResults);
				break;
		}
		pendingPermissionRequest = -1;
		pendingPermissionArg = -1;
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context intentContext, final Intent intent) {
			isCacheActive();
		}
	}

	/**
	 * True only when a service is bound, a list exists, and Playlist.isSamePlaylist matches the
	 * service's list.
	 */
	private boolean isPlayingCurrentPlaylist() {
		return audioService != null
				&& playlist != null
				&& playlist.isSamePlaylist(audioService
						.getPlaylist());
	}

	/**
	 * Negative row indexes are ignored.
	 */
	@Override
	public final void onRowClick(final int index) {
		if (index < 0) {
            return;
        }
		playTrack(index);
		getEventName();
		getActivityTitleForAnalytics();
	}

	/**
	 * Moves the local list to the track, looks up the row through the adapter, and hands the list
	 * to the service with stop-after-current off. It then starts the service's play action with
	 * the track index. Nothing is sent when the adapter has no item at that index or no service is
	 * connected.
	 */
	private void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentTrack(index);
		}
		AudioItem nextItem = null;
		TrackAdapter adapter = (TrackAdapter) recyclerView
				.getAdapter();
		if (adapter != null) {
			nextItem = (AudioItem) adapter.getItem(index);
		}

		if (nextItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.retryCount = 0;
			audioService.setStopAfterCurrent(false);

			// intent to start the audio player service
			Intent intent = new Intent(audioService.getPlayAction(),
					null, this, audioService.getClass());
			// pass the index of the selected track
			intent.putExtra("com.ixlerel.dev14664.app832671.extra.TRACK_INDEX", index);

			// start the selected track
			startService(intent);
			// cause title to reset on receiving "preparing" broadcast
			this.trackTitleView = null;
			// connect the service
			if (!serviceBound) {
				// If the service is not bound, the same play intent is used to bind it, and
				// onServiceConnected then refreshes the UI.
				serviceBinding = true;
				bindService(intent, playerConnection,
						Context.BIND_AUTO_CREATE);
			} else {
				updatePlayerUi();
			}
		}
	}

	/**
	 * Named preferences that hold the shuffle and repeat modes. These are separate from
	 * getPreferences, which is private to this activity and holds the list scroll state.
	 */
	private SharedPreferences getPrefs() {
		return getSharedPreferences("com.ixlerel.dev14664.app832671.AudioActivity",
				Context.MODE_PRIVATE);
	}

	/**
	 * Applies the mode to the service and the local list, updates the indicator, and saves the
	 * mode name with a synchronous commit. The toast shows only for a non-empty message.
	 */
	private void setRepeatMode(Playlist.RepeatMode mode, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.repeatMode = mode;
		}
		updateRepeatIndicator(mode);
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString(PREF_REPEAT_MODE, mode.name());
				edit.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Shuffles the local list first. The service's list is shuffled only if its order then differs
	 * from the local one. So when both hold the same object, hasSameOrder is true and the list is
	 * shuffled just once.
	 */
	private void setPlaylistMode(Playlist.PlaylistMode mode, String toastMessage) {
		if (playlist != null) {
			playlist.playlistMode = mode;
			if (mode == Playlist.PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		final Playlist audioServicePlaylist = audioService != null ? audioService
				.getPlaylist() : null;
		if (audioServicePlaylist != null) {
			audioServicePlaylist.playlistMode = mode;
			if (mode == Playlist.PlaylistMode.SHUFFLE
					&& (playlist == null || !audioServicePlaylist
							.hasSameOrder(playlist))) {
				audioServicePlaylist.shuffle();
			}
		}
		updateShuffleIndicator(mode);
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString(PREF_PLAYLIST_MODE, mode.name());
				edit.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * The saved preference wins. Because getSavedRepeatMode defaults to OFF, the fallbacks to the
	 * playlist and then the service are reached only when getPrefs returns null.
	 */
	private Playlist.RepeatMode getRepeatMode() {
		Playlist.RepeatMode mode = getSavedRepeatMode();
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.repeatMode;
			} else if (audioService != null) {
				mode = audioService.getRepeatMode();
			} else {
				mode = Playlist.RepeatMode.OFF;
			}
		}
		return mode;
	}

	/**
	 * Same lookup order as getRepeatMode, with SEQUENTIAL as the stored default.
	 */
	private Playlist.PlaylistMode getPlaylistMode() {
		Playlist.PlaylistMode mode = getSavedPlaylistMode();
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.playlistMode;
			} else if (audioService != null) {
				mode = audioService.getPlaylistMode();
			} else {
				mode = Playlist.PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	private Playlist.RepeatMode getSavedRepeatMode() {
		SharedPreferences prefs = getPrefs();
		Playlist.RepeatMode mode = null;
		if (prefs != null) {
			// Enum.valueOf throws if the stored string is not a RepeatMode name.
			mode = Playlist.RepeatMode.valueOf(prefs.getString(
					PREF_REPEAT_MODE, Playlist.RepeatMode.OFF.name()));
		}
		return mode;
	}

	private Playlist.PlaylistMode getSavedPlaylistMode() {
		SharedPreferences prefs = getPrefs();
		Playlist.PlaylistMode mode = null;
		if (prefs != null) {
			mode = Playlist.PlaylistMode.valueOf(prefs.getString(
					PREF_PLAYLIST_MODE,
					Playlist.PlaylistMode.SEQUENTIAL.name()));
		}
		return mode;
	}

	/**
	 * Scrolls to the index stored by saveListState, or to 0 when none was saved.
	 */
	private void restoreListIndex() {
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			int scrollIndex = prefs.getInt(PREF_LIST_INDEX, 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(scrollIndex);
			}
		}
	}

	/**
	 * Records the first fully visible row. NO_POSITION, for example with an empty list, is stored
	 * as 0. The list's player state name and current track are saved with it when a list exists.
	 */
	private void saveListState() {
		// get the index the list is currently scrolled to
		if (layoutManager != null) {
			int scrollIndex = layoutManager
					.findFirstCompletelyVisibleItemPosition();
			if (scrollIndex == RecyclerView.NO_POSITION) {
				scrollIndex = 0;
			}
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				SharedPreferences.Editor edit = prefs.edit();
				if (edit != null) {
					// save the index
					edit.putInt(PREF_LIST_INDEX, scrollIndex);
					if (playlist != null) {
						edit.putString(PREF_PLAYER_STATE,
								playlist.playerState.name());
						edit.putInt(PREF_CURRENT_TRACK, playlist.getCurrentTrack());
					}
					edit.commit();
				}
			}
		}
	}

	/**
	 * The share item is pinned to the toolbar or removed. The refresh item is kept only for
	 * expandable lists, and a spinner requested before the menu existed is started now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareMenuVisible) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				shareItem.setIcon(R.drawable.ic_share_black_24dp);
			}
		} else {
			menu.removeItem(R.id.share);
		}
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				startRefreshSpinner();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(inflater, menu, false);
	}

	/**
	 * Checks the submenu entry that matches the current modes. Any playlist mode other than
	 * SEQUENTIAL checks "shuffle on", and any repeat mode other than ONE_TRACK or ALL_TRACKS
	 * checks "off".
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffle = menu.findItem(R.id.shuffle_mode);
		if (shuffle != null) {
			SubMenu shuffleMenu = shuffle.getSubMenu();
			if (shuffleMenu != null) {
				Playlist.PlaylistMode mode = getPlaylistMode();
				int id = mode == Playlist.PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on;
				MenuItem item = shuffleMenu.findItem(id);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		MenuItem repeat = menu.findItem(R.id.repeat_mode);
		if (repeat != null) {
			SubMenu repeatMenu = repeat.getSubMenu();
			if (repeatMenu != null) {
				Playlist.RepeatMode mode = getRepeatMode();
				int id;
				switch (mode) {
					case ONE_TRACK :
						id = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS :
						id = R.id.repeat_mode_all;
						break;
					default :
						id = R.id.repeat_mode_off;
						break;
				}
				MenuItem item = repeatMenu.findItem(id);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * The shuffle entries apply the mode and still report unhandled, so the superclass also sees
	 * them. The repeat entries act only when a list exists, and are otherwise passed on unchanged.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled;
		Intent intent;
		switch (item.getItemId()) {
			case R.id.refresh :
				saveListState();
				expandPlaylist();
				getEventName();
				getActivityTitleForAnalytics();
				handled = true;
				break;
			case R.id.shuffle_mode_on :
				handled = false;
				setPlaylistMode(Playlist.PlaylistMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off :
				handled = false;
				setPlaylistMode(Playlist.PlaylistMode.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off :
				handled = playlist != null;
				if (handled) {
					setRepeatMode(Playlist.RepeatMode.OFF, null);
				}
				break;
			case R.id.repeat_mode_single :
				handled = playlist != null;
				if (handled) {
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
				}
				break;
			case R.id.repeat_mode_all :
				handled = playlist != null;
				if (handled) {
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
				}
				break;
			case R.id.stop :
				handled = true;
				if (audioService != null) {
					intent = new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
				break;
			case R.id.goto_current_track :
				handled = true;
				Toast.makeText(this, R.string.no_current_track,
						Toast.LENGTH_LONG).show();
				break;
			case R.id.share :
				handled = true;
				// Share text is built from the service's now-playing title plus a shareable uri.
				// Without a service track it comes from the local current item, and as a last
				// resort from the app name. For example, title "Song" with a shareable uri gives
				// the listening_to text for "Song", a space, then the uri.
				String shareText = "";
				if (audioService != null && audioService.hasTrack()) {
					String title = audioService.getNowPlayingText();
					if (title != null && title.length() > 0
							&& !title.equals(getString(R.string.no_track))) {
						shareText = getString(R.string.listening_to, title);
					}
					AudioItem currentItem = audioService.getCurrentItem();
					if (currentItem != null && currentItem.hasShareableUri()) {
						if (shareText.length() > 0) {
							shareText += " ";
						}
						shareText += currentItem.uri;
					}
				} else if (playlist != null && playlist.getCurrentTrack() != -1) {
					shareText = buildShareText(playlist.getCurrentItem());
				}
				if (shareText.length() == 0) {
					shareText = getString(R.string.listening_to,
							AppTextHelper.getAppName(this, themeIndex));
				}
				intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, shareText);
				startActivity(intent);
				break;
			default :
				handled = false;
				break;
		}
		if (!handled) {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Each entry's item id is the row position and its group id names the action, which is how
	 * onContextItemSelected decodes the choice. The ringtone entry appears only on devices with a
	 * phone radio.
	 */
	@Override
	public final void onCreateRowContextMenu(final ContextMenu menu,
			final int position) {
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.title);
				menu.add(MENU_GROUP_TRACK_INFO, position, Menu.NONE,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && isPhoneCapable()) {
				menu
						.add(MENU_GROUP_RINGTONE, position, Menu.NONE,
								R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu
						.add(MENU_GROUP_NOTIFICATION,
								position, Menu.NONE,
								R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu
						.add(MENU_GROUP_ALARM, position, Menu.NONE,
								R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(MENU_GROUP_SHARE, position, Menu.NONE,
						R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		// The item id holds the track position that onCreateRowContextMenu passed to menu.add, and the
		// group id picks the action. An id of -1 is left to the superclass.
		final int index = item.getItemId();
		if (index == -1) {
			return super.onContextItemSelected(item);
		}

		AudioItem audioItem;
		final int groupId = item.getGroupId();
		// The lookup itself starts in onPrepareDialog, which reads pendingTrackItem when the wait
		// dialog is shown.
		if (groupId == MENU_GROUP_TRACK_INFO) {
			if (playlist != null) {
				audioItem = playlist.getItem(index);
				if (audioItem != null) {
					pendingTrackItem = audioItem;
					showDialog(DIALOG_WAIT_FOR_TRACK_INFO);
				}
			}
			return true;
		}

		Intent intent = null;
		switch (groupId) {
			// Setting a sound needs two steps: the write-settings permission first, then storage.
			// Whichever step is missing starts the chain, and the index is carried through the
			// pending fields.
			case MENU_GROUP_RINGTONE :
				if (ringtoneEnabled) {
					if (canWriteSettings()) {
						ensureStoragePermission(MENU_GROUP_RINGTONE, index);
					} else {
						ensureWriteSettingsPermission(MENU_GROUP_RINGTONE, index);
					}
				}
				break;
			case MENU_GROUP_NOTIFICATION :
				if (notificationEnabled) {
					if (canWriteSettings()) {
						ensureStoragePermission(MENU_GROUP_NOTIFICATION, index);
					} else {
						ensureWriteSettingsPermission(MENU_GROUP_NOTIFICATION, index);
					}
				}
				break;
			case MENU_GROUP_ALARM :
				if (alarmEnabled) {
					if (canWriteSettings()) {
						ensureStoragePermission(MENU_GROUP_ALARM, index);
					} else {
						ensureWriteSettingsPermission(MENU_GROUP_ALARM, index);
					}
				}
				break;
			case MENU_GROUP_SHARE :
				if (shareEnabled) {
					if (playlist != null) {
						audioItem = playlist.getItem(index);
						if (audioItem != null) {
							String shareText = buildShareText(audioItem);
							if (shareText.length() == 0) {
								shareText = getString(R.string.listening_to,
										AppTextHelper.getAppName(this,
												themeIndex));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, shareText);
						} else {
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			case MENU_GROUP_CACHE :
				if (playlist != null) {
					audioItem = playlist.getItem(index);
					if (audioItem != null && audioItem.isDownloadable()
							&& !audioItem.type.isStream()) {
						// Both PendingIntents get fresh request codes from IdGenerator. Android
						// matches PendingIntents with equal intents and the same request code, so
						// distinct codes stop an older request from being reused.
						final int playIntentId = IdGenerator.next();
						String title = audioItem.title;
						intent = new Intent(
								"com.ixlerel.dev14664.app832671.audio.action.PLAY",
								null,
								this,
								AudioService.class);
						intent.putExtra("com.ixlerel.dev14664.app832671.extra.TRACK_INDEX",
								index);
						intent.putExtra("com.ixlerel.dev14664.app832671.extra.PLAYER_TYPE",
								0);
						if (playlist != null) {
							intent
									.putExtra(
											"com.ixlerel.dev14664.app832671.extra.PLAYLIST_ID",
											playlist.id);
						}
						intent
								.putExtra(
										"com.ixlerel.dev14664.app832671.extra.PLAYLIST_MANAGER_PREFIX",
										Audioplayer_1594723142_9ca3da6f46_PlaylistManager
												.getActionPrefix());
						if (title != null && !title.isEmpty()) {
							intent.putExtra("com.ixlerel.dev14664.app832671.extra.TITLE", title);
						}
						final Intent loadIntent = Audioplayer_1594723142_9ca3da6f46_PlaylistManager
								.createLoadIntent(
										this,
										"Audioplayer_1594723142_9ca3da6f46_playlist.json");
						intent
								.putExtra(
										"com.ixlerel.dev14664.app832671.extra.PLAYLIST_LOAD_INTENT",
										PendingIntent.getService(this,
												IdGenerator.next(),
												loadIntent, 0));
						PendingIntent autoPlayIntent = PendingIntent
								.getService(
										this,
										playIntentId,
										intent, 0);
						// The cached play intent is handed to the bound cache service when one
						// exists. Otherwise it goes in a DOWNLOAD intent so that the service plays
						// the file once it arrives.
						if (autoPlayIntent != null) {
							if (cacheService != null) {
								cacheService.startDownload(
										audioItem.uri,
										false, true, autoPlayIntent);
							} else {
								final Intent downloadIntent = new Intent(
										"com.ixlerel.dev14664.app832671.AudioCache.action.DOWNLOAD",
										null,
										getApplicationContext(),
										AudioCacheService.class);
								downloadIntent
										.putExtra(
												"com.ixlerel.dev14664.app832671.extra.FROM_URI",
												audioItem.uri);
								downloadIntent
										.putExtra(
												"com.ixlerel.dev14664.app832671.extra.AUTOPLAY",
												true);
								downloadIntent
										.putExtra(
												"com.ixlerel.dev14664.app832671.extra.AUTOPLAY_INTENT",
												autoPlayIntent);
								startService(downloadIntent);
							}
							getEventName();
							getActivityTitleForAnalytics();
						} else {
							Toast
									.makeText(
											this,
											R.string.error_unable_to_start_audio_service,
											Toast.LENGTH_LONG)
									.show();
						}
					}
				}
				break;
			case MENU_GROUP_DOWNLOAD :
				if (playlist != null) {
					audioItem = playlist.getItem(index);
					if (audioItem != null && audioItem.isDownloadable()
							&& !audioItem.type.isStream()) {
						// With no bound cache service, the download is requested by intent without
						// autoplay.
						if (cacheService != null) {
							cacheService.download(audioItem.uri);
						} else {
							intent = new Intent(
									"com.ixlerel.dev14664.app832671.AudioCache.action.DOWNLOAD",
									null,
									getApplicationContext(),
									AudioCacheService.class);
							intent
									.putExtra(
											"com.ixlerel.dev14664.app832671.extra.FROM_URI",
											audioItem.uri);
							intent
									.putExtra(
											"com.ixlerel.dev14664.app832671.extra.AUTOPLAY",
											false);
							startService(intent);
						}
					}
				}
				break;
			case MENU_GROUP_CACHE_CANCEL :
				if (playlist != null && cacheService != null) {
					audioItem = playlist.getItem(index);
					if (audioItem != null) {
						cacheService.cancelDownload(audioItem.uri);
					}
				}
				break;
			case MENU_GROUP_PLAY :
				playTrack(index);
				getEventName();
				getActivityTitleForAnalytics();
				break;
			case MENU_GROUP_PLAY_NOW :
				playTrack(index);
				getEventName();
				getActivityTitleForAnalytics();
				break;
			case MENU_GROUP_PAUSE :
				// Pause and stop act only when the service is on this list and the row is its
				// current track.
				if (audioService != null && playlist != null
						&& playlist.isSamePlaylist(audioService.getPlaylist())
						&& playlist.isCurrentTrack(index)) {
					audioService.retryCount = 0;
					audioService.setStopAfterCurrent(false);
					intent = new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
				break;
			case MENU_GROUP_STOP :
				if (audioService != null && playlist != null
						&& playlist.isSamePlaylist(audioService.getPlaylist())
						&& playlist.isCurrentTrack(index)) {
					audioService.retryCount = 0;
					audioService.setStopAfterCurrent(false);
					intent = new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
				break;
			case MENU_GROUP_RESET :
				if (audioService != null && playlist != null) {
					boolean changed = false;
					// Reset rewinds the current track and zeroes the cached size for that uri. For
					// other tracks only the cached size is zeroed, and only when a cache service
					// is bound. The rows are redrawn only if something changed.
					if (playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentTrack(index)) {
						audioService.retryCount = 0;
						audioService.setStopAfterCurrent(false);
						audioService.seekTo(0);
						if (cacheService != null) {
							cacheService.setItemSize(playlist.getTrackUri(index),
									0);
						}
						changed = true;
					} else if (cacheService != null) {
						cacheService.setItemSize(playlist.getTrackUri(index), 0);
						changed = true;
					}
					if (changed) {
						final RecyclerView.Adapter adapter = recyclerView
								.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case MENU_GROUP_CACHE_DELETE :
				if (playlist != null) {
					audioItem = playlist.getItem(index);
					if (audioItem != null) {
						if (cacheService != null) {
							// Deletion goes through the bound cache service when there is one, and
							// otherwise through a DELETE intent.
							cacheService.deleteCachedFile(audioItem.uri);
						} else {
							intent = new Intent(
									"com.ixlerel.dev14664.app832671.AudioCache.action.DELETE",
									null,
									getApplicationContext(),
									AudioCacheService.class);
							intent
									.putExtra(
											"com.ixlerel.dev14664.app832671.extra.FROM_URI",
											audioItem.uri);
							startService(intent);
						}
					}
				}
				break;
			default :
				return super.onContextItemSelected(item);
		}
		return true;
	}

	/**
	 * Before API 23 (M) there is no runtime write-settings permission, so this is always true
	 * there.
	 */
	private boolean canWriteSettings() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(this);
	}

	/**
	 * Maps a RingtoneManager type to its label. Any other type throws IllegalArgumentException.
	 */
	private String getTypeLabel(final int type) {
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE :
				return getString(R.string.ringtone);
			case RingtoneManager.TYPE_NOTIFICATION :
				return getString(R.string.notification_sound);
			case RingtoneManager.TYPE_ALARM :
				return getString(R.string.alarm_sound);
			default :
				throw new IllegalArgumentException(
						"Invalid type: " + String.valueOf(type));
		}
	}

	/**
	 * A device whose phone type is PHONE_TYPE_NONE cannot ring for calls. When no TelephonyManager
	 * is available, the device is treated as capable.
	 */
	private boolean isPhoneCapable() {
		final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			int phoneType = tm.getPhoneType();
			return phoneType != TelephonyManager.PHONE_TYPE_NONE;
		} else {
			return true;
		}
	}

	/**
	 * Checks, in order, that storage is mounted, that a list exists, that the index is valid, that
	 * the track is not a stream, and that a ringtone is only set on a phone-capable device. Each
	 * failure shows its own toast. On success SetRingtoneService receives the item, the list's
	 * audio folder and the type, and it replies with the broadcasts that SetRingtoneReceiver
	 * listens for.
	 */
	private void setAudioAs(final int index, final int type) {
		if (isStorageMounted()) {
			if (playlist != null) {
				AudioItem audioItem;
				if (playlist.isValidIndex(index)) {
					audioItem = playlist.getItem(index);
				} else {
					audioItem = null;
				}
				if (audioItem != null) {
					if (audioItem.type.isStream()) {
						Toast
								.makeText(
										this,
										getString(
												R.string.unable_to_set_live_stream,
												getTypeLabel(type)),
										Toast.LENGTH_LONG).show();
					} else if (!isPhoneCapable()
							&& type == RingtoneManager.TYPE_RINGTONE) {
						Toast
								.makeText(
										this,
										R.string.unable_to_set_ringtone_on_wifi,
										Toast.LENGTH_LONG).show();
					} else {
						// Set ringtone, notification or alarm
						final Intent intent = new Intent(this,
								SetRingtoneService.class);
						intent.putExtra("com.ixlerel.dev14664.app832671.SetRingtoneService.AUDIO_ITEM",
								audioItem);
						intent.putExtra("com.ixlerel.dev14664.app832671.SetRingtoneService.AUDIO_FOLDER",
								playlist.audioFolder);
						intent.putExtra("com.ixlerel.dev14664.app832671.SetRingtoneService.RINGTONE_TYPE",
								type);
						startService(intent);
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast
					.makeText(
							this,
							getString(
									R.string.unable_to_set_no_external_storage,
									getTypeLabel(type)),
							Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Only MEDIA_MOUNTED counts as mounted, so read-only or removed storage returns false.
	 */
	private static boolean isStorageMounted() {
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}

	/**
	 * Builds the share text for an audio item.
	 *
	 * @param item audio item to share
	 * @return a formatted string representing title, details and source of
	 *         the audio item
	 */
	private String buildShareText(final AudioItem item) {
		String result = "";
		if (item != null) {
			String title = item.title;
			if (title != null && title.length() > 0) {
				String artist = item.artist;
				String album = item.album;
				String year = item.year;
				boolean haveArtist = artist != null
						&& artist.length() > 0;
				boolean haveAlbum = album != null && album.length() > 0;
				boolean haveYear = year != null && year.length() > 0;
				// Details are joined with commas inside brackets. For example, artist "A", album
				// "B" and year "1999" give "Song (A, B, 1999)", while album and year alone give
				// "Song (B, 1999)".
				if (haveArtist || haveAlbum || haveYear) {
					title = title + " (";
					if (haveArtist) {
						title += artist;
						if (haveAlbum) {
							title += ", " + album;
						}
						if (haveYear) {
							title += ", " + year;
						}
					} else if (haveAlbum) {
						title += album;
						if (haveYear) {
							title += ", " + year;
						}
					} else if (haveYear) {
						title += year;
					}
					title += ")";
				}
				result = title;
				if (item.hasShareableUri()) {
					if (result.length() > 0) {
						result += " ";
					}
					result += item.uri;
				}
			} else {
				// Without a title the uri is used alone, even when hasShareableUri would be false.
				String filename = item.uri;
				if (filename != null && filename.length() > 0) {
					result = item.uri;
				}
			}
		}
		// The result is always wrapped in listening_to, even when empty, so callers never get an
		// empty string back.
		return getString(R.string.listening_to, result);
	}

	/**
	 * Handle button clicks and update the corresponding menu selections
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		if (v == null) {
            return;
        }
		int id = v.getId();
		if (id == R.id.play) {
			// While the list is still loading there is nothing to play, and the service keeps
			// its own list.
			if (audioService != null && playlist != null) {
				// Plays the playlist's current track.
				audioService.setPlaylist(playlist);
				audioService.retryCount = 0;
				// intent to start the audio player service
				intent = new Intent(audioService.getPlayAction(),
						null, this, audioService.getClass());
				// pass the index of the current track
				intent.putExtra("com.ixlerel.dev14664.app832671.extra.TRACK_INDEX",
						playlist != null ? playlist.getCurrentTrack() : 0);
				intent.putExtra("com.ixlerel.dev14664.app832671.extra.PLAYER_TYPE", 0);
				// start the playback service
				startService(intent);
				getEventName();
				getActivityTitleForAnalytics();
			}
		} else if (id == R.id.pause) {
			if (audioService != null) {
				// intent to pause the audio player service
				intent = new Intent(audioService.getPauseAction(),
						null, this, audioService.getClass());
				startService(intent);
			}
		} else if (id == R.id.stop) {
			if (audioService != null) {
				intent = new Intent(audioService.getStopAction(),
						null, this, audioService.getClass());
				startService(intent);
			}
		} else if (id == R.id.prev) {
			// Previous and next go to the service only while it plays this list. Otherwise they
			// just move the local selection and redraw the rows.
			if (isPlayingCurrentPlaylist()) {
				intent = new Intent(audioService.getPreviousAction(),
						null, this, audioService.getClass());
				startService(intent);
			} else if (playlist != null) {
				playlist.previous();
				final RecyclerView.Adapter adapter = recyclerView
						.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.next) {
			if (isPlayingCurrentPlaylist()) {
				intent = new Intent(audioService.getNextAction(),
						null, this, audioService.getClass());
				startService(intent);
			} else if (playlist != null) {
				playlist.next(Playlist.PlaylistTrigger.MANUAL);
				final RecyclerView.Adapter adapter = recyclerView
						.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.indicator_shuffle) {
			Playlist.PlaylistMode mode = getPlaylistMode();
			// The shuffle button toggles between the two modes. The repeat button cycles OFF, then
			// ONE_TRACK, then ALL_TRACKS, then back to OFF.
			if (mode == Playlist.PlaylistMode.SEQUENTIAL) {
				setPlaylistMode(Playlist.PlaylistMode.SHUFFLE,
						getString(R.string.audio_shuffle_is_on));
			} else {
				setPlaylistMode(Playlist.PlaylistMode.SEQUENTIAL,
						getString(R.string.audio_shuffle_is_off));
			}
		} else if (id == R.id.indicator_repeat) {
			Playlist.RepeatMode mode = getRepeatMode();
			switch (mode) {
				case OFF :
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK :
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS :
					setRepeatMode(Playlist.RepeatMode.OFF,
							getString(R.string.repeat_is_off));
					break;
				default :
					break;
			}
		}
	}

	/**
	 * Expands the refresh item's action view if the menu exists. Otherwise the request is
	 * remembered for onCreateOptionsMenu.
	 */
	private void startRefreshSpinner() {
		if (refreshItem != null) {
			MenuItemCompat.expandActionView(refreshItem);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	private void stopRefreshSpinner() {
		if (refreshItem != null) {
			MenuItemCompat.collapseActionView(refreshItem);
		}
		startProgressWhenReady = false;
	}

	/**
	 * Looks up the seek bar again each time. With no service, or with the service on another list,
	 * everything is reset to the no-track state. Otherwise the maximum, position and total time
	 * come from the service, where -1 means unknown and is shown as 0:00. The title is written
	 * only if it was not set yet, and a one-second progress update is scheduled while playing.
	 */
	private void updatePlayerUi() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);

		if (seekBar != null) {
			if (audioService == null || !isPlayingCurrentPlaylist()) {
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
			} else {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null
							|| statusText == null
							|| statusText.equals(getString(R.string.no_track))) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int seek = audioService.getCurrentPosition();
					if (seek != -1) {
						seekBar.setProgress(seek);
						setCurrentTime(TimeFormatter.format(seek));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int total = audioService.getDuration();
					if (total != -1) {
						setTotalTime(TimeFormatter.format(total));
					} else {
						setTotalTime("0:00");
					}
					// keep up to date with playback progress
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				// allow user to update the seekbar
				seekBar
						.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

							@Override
							public void onStartTrackingTouch(final SeekBar bar) {
							}

							@Override
							public void onStopTrackingTouch(final SeekBar bar) {
							}

							@Override
							public void onProgressChanged(final SeekBar bar,
									final int position,
									final boolean isTrackingTouch) {
								// Only changes made by the user's touch seek the service, so the
								// programmatic setProgress calls do not cause seeks.
								if (isTrackingTouch
										&& audioService != null) {
									if (isPlayingCurrentPlaylist()) {
										audioService.seekTo(position);
									}
									setCurrentTime(TimeFormatter.format(position));
								}
							}
						});
				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}

	/**
	 * The manager replies with PLAYLIST_LOADED when a saved copy within the age limit exists, or
	 * with PLAYLIST_NOT_LOADED otherwise.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		final Intent intent = new Intent(
				"com.ixlerel.dev14664.app832671.Audioplayer_1594723142_9ca3da6f46.PlaylistManager.action.LOAD",
				null, this,
				Audioplayer_1594723142_9ca3da6f46_PlaylistManager.class);
		intent.putExtra("com.ixlerel.dev14664.app832671.PlaylistManager.extra.FILENAME",
				"Audioplayer_1594723142_9ca3da6f46_playlist.json");
		intent.putExtra("com.ixlerel.dev14664.app832671.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMillis);
		startService(intent);
	}

	/**
	 * The manager's current list must be set before the SAVE intent is started, because the save
	 * writes that list.
	 */
	private void savePlaylist() {
		final Intent intent = new Intent(
				"com.ixlerel.dev14664.app832671.Audioplayer_1594723142_9ca3da6f46.PlaylistManager.action.SAVE",
				null, this,
				Audioplayer_1594723142_9ca3da6f46_PlaylistManager.class);
		intent.putExtra("com.ixlerel.dev14664.app832671.PlaylistManager.extra.FILENAME",
				"Audioplayer_1594723142_9ca3da6f46_playlist.json");
		Audioplayer_1594723142_9ca3da6f46_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	private void updatePlayPauseButtons(final boolean isPlaying) {
		// The pause button shows only when playing is reported and the service is on this list. In
		// every other case the play button shows.
		final boolean playing = isPlaying && isPlayingCurrentPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playing) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Sequential mode shows the shuffle icon in the inactive colour. Shuffle keeps the current
	 * drawable and tints it with the primary colour.
	 */
	private void updateShuffleIndicator(Playlist.PlaylistMode mode) {
		// update the icon used for the shuffle button
		final ImageButton shuffle = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (shuffle != null) {
			switch (mode) {
				case SEQUENTIAL :
					shuffle.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_shuffle_black_24dp));
					shuffle.setColorFilter(secondaryColor,
							PorterDuff.Mode.SRC_IN);
					break;
				case SHUFFLE :
					shuffle.setColorFilter(primaryColor,
							PorterDuff.Mode.SRC_IN);
					break;
				default :
					shuffle.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_shuffle_black_24dp));
					shuffle.setColorFilter(secondaryColor,
							PorterDuff.Mode.SRC_IN);
					break;
			}
		}
	}

	/**
	 * ONE_TRACK uses the repeat-one icon. Both active modes are tinted with the primary colour and
	 * OFF with the secondary colour.
	 */
	private void updateRepeatIndicator(Playlist.RepeatMode mode) {
		// update the icon used for the repeat button
		final ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeat != null) {
			switch (mode) {
				case OFF :
					repeat.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_repeat_black_24dp));
					repeat.setColorFilter(secondaryColor,
							PorterDuff.Mode.SRC_IN);
					break;
				case ONE_TRACK :
					repeat.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_repeat_one_black_24dp));
					repeat.setColorFilter(primaryColor,
							PorterDuff.Mode.SRC_IN);
					break;
				case ALL_TRACKS :
					repeat.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_repeat_black_24dp));
					repeat.setColorFilter(
							ThemeUtils.resolveColor(this, R.attr.colorPrimary));
					repeat.setColorFilter(primaryColor,
							PorterDuff.Mode.SRC_IN);
					break;
				default :
					repeat.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_repeat_black_24dp));
					repeat.setColorFilter(secondaryColor,
							PorterDuff.Mode.SRC_IN);
					break;
			}
		}
	}

	/**
	 * A null or empty message is ignored.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	private void setTotalTime(String time) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(time);
		}
	}

	private void setCurrentTime(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}
	
	/**
	 * statusText is updated even when the title view cannot be found, so later comparisons still
	 * see the latest text.
	 */
	private void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	// stops the time display blinker and leaves the time visible
	private void stopBlinking() {
		// Nothing happens until the time label has been looked up at least once.
		if (timeBlinker != null && currentTimeView != null) {
			timeBlinker.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	// setup the time display blinker
	private BlinkTimer timeBlinker = new BlinkTimer(new Runnable() {

		@Override
		public void run() {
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

	// helper to update the seekbar based on playback progress
	private Runnable progressUpdater = new Runnable() {

		@Override
		public void run() {

			if (audioService != null) {
				if (seekBar != null) {
					int current = audioService.getCurrentPosition();
					if (current != -1) {
						seekBar.setProgress(current);
						setCurrentTime(TimeFormatter.format(current));
					} else {
						seekBar.setProgress(current);
						setCurrentTime("0:00");
					}
					// keep up to date with playback progress if player is
					// playing
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000);
					}
					return;
				}
				shouldTrackSeekBar();
			}

		}
	};

	/**
	 * A null value is never new. Otherwise the value is new when it differs from lastMetadataHtml.
	 */
	private boolean isNewMetadata(String metadataHtml) {
		return (metadataHtml != null)
				&& !metadataHtml.equals(lastMetadataHtml);
	}

	/**
	 * Called once the wait dialog is removed: the lookup behind it is over, so the task and the
	 * pending item are cleared and onSaveInstanceState no longer saves a finished request.
	 */
	void clearTrackInfoRequest() {
		infoTask = null;
		pendingTrackItem = null;
	}

	/**
	 * Restarts the one-second seek bar updates while the service plays. Any update already
	 * posted is taken off first, so only one chain of updates runs.
	 */
	void resumeProgressAnimation() {
		if (seekBar != null && audioService != null && audioService.isPlaying()) {
			seekBar.removeCallbacks(progressUpdater);
			seekBar.postDelayed(progressUpdater, 1000);
		}
	}

	/**
	 * onPrepareDialog shows only the rows whose field is non-empty. What is left is the scroll
	 * offset: new track info is shown from the top.
	 */
	void resetTrackInfoScroll() {
		trackInfoScrollY = 0;
	}

	/**
	 * May be called from a task's completion callback, so the dialog work is posted to the
	 * main-thread handler. With stream metadata, the title gets the stream title after two line
	 * separators. For example, "Radio" with stream title "Now" becomes "Radio", a blank line, then
	 * "Now". The server block shows online status when serverStatus is non-zero.
	 */
	void showTrackInfo(final AudioItem item,
			final StreamMetadata metadata) {
		infoTask = null;
		pendingTrackItem = null;
		if (handler != null) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					removeDialog(DIALOG_WAIT_FOR_TRACK_INFO);
					if (metadata != null && metadata != StreamMetadata.empty()) {
						String newLine = System.getProperty("line.separator");
						if (metadata.getStreamTitle().length() > 0) {
							trackInfoTitle = item.title + newLine
									+ newLine + metadata.getStreamTitle();
						} else {
							trackInfoTitle = item.title;
						}
						trackInfoShoutcast = getString(
								metadata.serverStatus != 0 ? R.string.metadata_status_online
										: R.string.metadata_status_offline)
								+ newLine
								+ getString(R.string.metadata_current_listeners,
										metadata.currentListeners, metadata.uniqueListeners)
								+ newLine
								+ getString(R.string.metadata_peak_listeners,
										metadata.peakListeners)
								+ newLine
								+ getString(R.string.metadata_max_listeners,
										metadata.maxListeners)
								+ newLine
								+ getString(R.string.metadata_bitrate,
										metadata.bitrate);
					} else {
						trackInfoTitle = item.title;
						trackInfoShoutcast = "";
					}
					// Artist, album and year are blanked, so onPrepareDialog hides those rows.
					// Only the title, the server block and the description can show.
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = item.description;
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(DIALOG_TRACK_INFO);
					isNewMetadata(item.uri);
				}
			});
		}
	}

	/**
	 * Managed dialogs are created once per id and cached by the Activity until removeDialog.
	 * onPrepareDialog then runs on every showDialog. The info view is kept in trackInfoView so
	 * that onPrepareDialog and onSaveInstanceState can reach its rows and scroll view.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case DIALOG_TRACK_INFO : {
				LayoutInflater inflater = LayoutInflater.from(this);
				trackInfoView = inflater.inflate(R.layout.audio_track_info,
						null);
				dialog = new AlertDialog.Builder(this).setCancelable(true)
						.setView(trackInfoView).setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											final DialogInterface dialog,
											final int button) {
										showingTrackInfo = false;
									}
								})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								showingTrackInfo = false;
							}
						}).create();
			}
				break;
			case DIALOG_WAIT_FOR_TRACK_INFO : {
				final ProgressDialog progress = new ProgressDialog(this);
				dialog = progress;
				progress.setMessage(getString(R.string.getting_track_info));
				progress.setIndeterminate(true);
				progress
						.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								// Cancelling the wait dialog cancels the lookup and removes the
								// dialog, so the next request builds it fresh.
								if (infoTask != null) {
									infoTask.cancel(true);
									infoTask = null;
									pendingTrackItem = null;
									removeDialog(DIALOG_WAIT_FOR_TRACK_INFO);
								}
							}
						});
			}
				break;
			default :
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
			case DIALOG_TRACK_INFO : {
				// Each optional row has a heading, a divider line and a text view, and all three
				// are shown or hidden together depending on whether the field is empty.
				if (showingTrackInfo && trackInfoView != null) {
					int visibility;
					View view1;
					View view2;
					TextView textView1 = (TextView) trackInfoView
							.findViewById(R.id.title_text);
					if (textView1 != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							textView1.setText(trackInfoTitle);
						} else {
							textView1.setText(getString(R.string.track_has_no_title));
						}
					}
					view1 = trackInfoView.findViewById(R.id.artist_heading);
					view2 = trackInfoView.findViewById(R.id.artist_line);
					textView1 = (TextView) trackInfoView
							.findViewById(R.id.artist_text);
					String artist = trackInfoArtist;
					if (artist != null && artist.length() > 0) {
						visibility = View.VISIBLE;
						if (view1 != null) {
							view1.setVisibility(visibility);
						}
						if (view2 != null) {
							view2.setVisibility(visibility);
						}
						if (textView1 != null) {
							textView1.setText(trackInfoArtist);
							textView1.setVisibility(visibility);
						}
					} else {
						visibility = View.GONE;
						if (view1 != null) {
							view1.setVisibility(visibility);
						}
						if (view2 != null) {
							view2.setVisibility(visibility);
						}
						if (textView1 != null) {
							textView1.setVisibility(visibility);
						}
					}
					view1 = trackInfoView.findViewById(R.id.album_heading);
					view2 = trackInfoView.findViewById(R.id.album_line);
					textView1 = (TextView) trackInfoView
							.findViewById(R.id.album_text);
					String album = trackInfoAlbum;
					if (album != null && album.length() > 0) {
						visibility = View.VISIBLE;
						if (view1 != null) {
							view1.setVisibility(visibility);
						}
						if (view2 != null) {
							view2.setVisibility(visibility);
						}
						if (textView1 != null) {
							textView1.setText(trackInfoAlbum);
							textView1.setVisibility(visibility);
						}
					} else {
						visibility = View.GONE;
						if (view1 != null) {
							view1.setVisibility(visibility);
						}
						if (view2 != null) {
							view2.setVisibility(visibility);
						}
						if (textView1 != null) {
							textView1.setVisibility(visibility);
						}
					}
					view1 = trackInfoView.findViewById(R.id.year_heading);
					view2 = trackInfoView.findViewById(R.id.year_line);
					textView1 = (TextView) trackInfoView
							.findViewById(R.id.year_text);
					String year = trackInfoYear;
					if (year != null && year.length() > 0) {
						visibility = View.VISIBLE;
						if (view1 != null) {
							view1.setVisibility(visibility);
						}
						if (view2 != null) {
							view2.setVisibility(visibility);
						}
						if (textView1 != null) {
							textView1.setText(trackInfoYear);
							textView1.setVisibility(visibility);
						}
					} else {
						visibility = View.GONE;
						if (view1 != null) {
							view1.setVisibility(visibility);
						}
						if (view2 != null) {
							view2.setVisibility(visibility);
						}
						if (textView1 != null) {
							textView1.setVisibility(visibility);
						}
					}
					view1 = trackInfoView.findViewById(R.id.shoutcast_heading);
					view2 = trackInfoView.findViewById(R.id.shoutcast_line);
					textView1 = (TextView) trackInfoView
							.findViewById(R.id.shoutcast_text);
					String shoutcast = trackInfoShoutcast;
					if (shoutcast != null && shoutcast.length() > 0) {
						visibility = View.VISIBLE;
						if (view1 != null) {
							view1.setVisibility(visibility);
						}
						if (view2 != null) {
							view2.setVisibility(visibility);
						}
						if (textView1 != null) {
							textView1.setText(trackInfoShoutcast);
							textView1.setVisibility(visibility);
						}
					} else {
						visibility = View.GONE;
						if (view1 != null) {
							view1.setVisibility(visibility);
						}
						if (view2 != null) {
							view2.setVisibility(visibility);
						}
						if (textView1 != null) {
							textView1.setVisibility(visibility);
						}
					}
					view1 = trackInfoView
							.findViewById(R.id.description_heading);
					view2 = trackInfoView.findViewById(R.id.description_line);
					textView1 = (TextView) trackInfoView
							.findViewById(R.id.description_text);
					String description = trackInfoDescription;
					if (description != null && description.length() > 0) {
						visibility = View.VISIBLE;
						if (view1 != null) {
							view1.setVisibility(visibility);
						}
						if (view2 != null) {
							view2.setVisibility(visibility);
						}
						if (textView1 != null) {
							textView1.setText(trackInfoDescription);
							textView1.setVisibility(visibility);
							final ScrollView scroll = (ScrollView) trackInfoView
									.findViewById(R.id.scrollview);
							if (scroll != null) {
								// The scroll is posted so that it runs after the new text has been
								// laid out. Scrolling before layout would be limited to the old
								// content height.
								scroll.post(new Runnable() {

									@Override
									public void run() {
										scroll.scrollTo(0, trackInfoScrollY);
									}
								});
							}
						}
					} else {
						visibility = View.GONE;
						if (view1 != null) {
							view1.setVisibility(visibility);
						}
						if (view2 != null) {
							view2.setVisibility(visibility);
						}
						if (textView1 != null) {
							textView1.setVisibility(visibility);
						}
					}
				}
			}
				break;
			case DIALOG_WAIT_FOR_TRACK_INFO : {
				// Starts the lookup for the pending track. Streams are queried only when the uri
				// counts as new, and otherwise show empty metadata at once. Files are read as
				// assets or remotely. With no pending item, for example after the lookup already
				// finished before a recreation, the dialog is just removed.
				final AudioItem item = pendingTrackItem;
				if (item != null) {
					if (item.type.isStream()) {
						if (isNewMetadata(item.uri)) {
							pendingTrackItem = item;
							final AsyncTaskCompleteListener<StreamMetadata> listener = new AsyncTaskCompleteListener<StreamMetadata>() {

								@Override
								public void onTaskComplete(StreamMetadata metadata) {
									LoadTask task = infoTask;
									// A result from a task that was cancelled or replaced is
									// dropped.
									if (task != null && !task.isCancelled()) {
										showTrackInfo(item, metadata);
									}
								}
							};
							StreamInfoTask task = new StreamInfoTask(listener);
							infoTask = task;
							task.execute(item.uri);
						} else {
							showTrackInfo(item,
									StreamMetadata.empty());
						}
					} else {
						pendingTrackItem = item;
						final AsyncTaskCompleteListener<AudioItem> callback = new AsyncTaskCompleteListener<AudioItem>() {

							@Override
							public void onTaskComplete(AudioItem result) {
								if (infoTask != null) {
									infoTask = null;
									pendingTrackItem = null;
									// The tags read from the file are not shown: the dialog holds
									// the title and description only. A failed lookup (null)
									// just removes the wait dialog.
									if (result != null) {
										showTrackInfo(item, StreamMetadata.empty());
									} else if (handler != null) {
										handler.post(new Runnable() {

											@Override
											public void run() {
												removeDialog(DIALOG_WAIT_FOR_TRACK_INFO);
											}
										});
									}
								}
							}

						};
						if (item.isAsset()) {
							final AssetLoadTask task = new AssetLoadTask(
									callback);
							infoTask = task;
							try {
								String assetPath = item.uri;
								// Assets are opened relative to the playlist's audio folder, for
								// example folder "x/playlist_2" and uri "a.mp3" give
								// "x/playlist_2/a.mp3". With an empty folder the uri is used as
								// is. A lookup restarted by a recreation can come before the
								// list is loaded again; the folder is then the one it is built for.
								final String audioFolder = playlist != null ? playlist.audioFolder
										: "Audioplayer_1594723142_9ca3da6f46/playlist_2";
								if (audioFolder != null && !"".equals(audioFolder)) {
									assetPath = audioFolder + "/" + assetPath;
								}
								task.execute(getAssets().openFd(assetPath));
							} catch (IOException e) {
								e.printStackTrace();
								infoTask = null;
								pendingTrackItem = null;
								if (handler != null) {
									handler.post(new Runnable() {

										@Override
										public void run() {
											removeDialog(DIALOG_WAIT_FOR_TRACK_INFO);
										}

									});
								}
							}
						} else {
							final RemoteInfoTask task = new RemoteInfoTask(
									callback);
							infoTask = task;
							task.execute(item.uri);
						}
					}
				} else {
					if (handler != null) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								removeDialog(DIALOG_WAIT_FOR_TRACK_INFO);
							}

						});
					}
				}
			}
				break;
			default :
				break;
		}
	}

	/**
	 * After the user returns from the write-settings screen, a grant moves the pending request on
	 * to the storage step. A refusal clears it.
	 */
	@Override
	public void onActivityResult(final int requestCode,
			final int resultCode,
			final Intent intent) {
		switch (requestCode) {
			case REQUEST_WRITE_SETTINGS : {
				boolean canWrite = canWriteSettings();
				if (canWrite) {
					if (pendingPermissionRequest != -1
							&& pendingPermissionArg != -1) {
						ensureStoragePermission(
								pendingPermissionRequest,
								pendingPermissionArg);
					}
				} else {
					pendingPermissionRequest = -1;
					pendingPermissionArg = -1;
				}
			}
				break;
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Records the request, then shows a rationale dialog. OK opens the system write-settings
	 * screen for this package, and the result comes back in onActivityResult. Any other button, or
	 * cancelling the dialog, clears the pending request.
	 */
	private void ensureWriteSettingsPermission(final int request,
			final int arg) {
		pendingPermissionRequest = request;
		pendingPermissionArg = arg;
		final DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int button) {
				switch (button) {
					case DialogInterface.BUTTON_POSITIVE :
						Intent intent = new Intent(
								Settings.ACTION_MANAGE_WRITE_SETTINGS);
						intent.setData(Uri
								.parse("package:com.ixlerel.dev14664.app832671"));
						startActivityForResult(intent,
								REQUEST_WRITE_SETTINGS);
						break;
					default :
						pendingPermissionRequest = -1;
						pendingPermissionArg = -1;
						break;
				}
			}
		};
		final DialogInterface.OnCancelListener cancel = new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				pendingPermissionRequest = -1;
				pendingPermissionArg = -1;
			}
		};
		final String message = getString(R.string.write_settings_permission_request);
		showPermissionDialog(message, l, cancel);
	}

	/**
	 * If storage permission is already granted, the sound is set at once and the pending pair is
	 * cleared. Otherwise the permission is requested with the menu group as request code, either
	 * directly or after a rationale dialog, and onRequestPermissionsResult finishes the job.
	 */
	private void ensureStoragePermission(final int request, final int arg) {
		pendingPermissionRequest = request;
		pendingPermissionArg = arg;
		if (ContextCompat
				.checkSelfPermission(this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat
					.shouldShowRequestPermissionRationale(
							this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				final DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int button) {
						switch (button) {
							case DialogInterface.BUTTON_POSITIVE :
								ActivityCompat
										.requestPermissions(
												Audioplayer_1594723142_9ca3da6f46.this,
												new String[]{
														Manifest.permission.WRITE_EXTERNAL_STORAGE},
												pendingPermissionRequest);
								break;
							case DialogInterface.BUTTON_NEGATIVE :
								pendingPermissionRequest = -1;
								pendingPermissionArg = -1;
								break;
							default :
								pendingPermissionRequest = -1;
								pendingPermissionArg = -1;
								break;
						}
					}
				};
				final DialogInterface.OnCancelListener cancel = new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						pendingPermissionRequest = -1;
						pendingPermissionArg = -1;
					}
				};
				final String message = getString(R.string.file_save_permission_request);
				showPermissionDialog(message, l, cancel);
			} else {
				ActivityCompat
						.requestPermissions(this, new String[]{
										Manifest.permission.WRITE_EXTERNAL_STORAGE},
								request);
			}
		} else {
			switch (request) {
				case MENU_GROUP_RINGTONE :
					setAudioAs(arg, RingtoneManager.TYPE_RINGTONE);
					break;
				case MENU_GROUP_NOTIFICATION :
					setAudioAs(arg, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case MENU_GROUP_ALARM :
					setAudioAs(arg, RingtoneManager.TYPE_ALARM);
					break;
				default :
					break;
			}
			pendingPermissionRequest = -1;
			pendingPermissionArg = -1;
		}
	}

	/**
	 * Both buttons share one listener, which tells them apart by the button argument. Cancelling
	 * goes to the separate cancel listener.
	 */
	private void showPermissionDialog(String message,
			DialogInterface.OnClickListener listener,
			DialogInterface.OnCancelListener cancel) {
		new AlertDialog.Builder(this).setMessage(message)
				.setPositiveButton(android.R.string.ok, listener)
				.setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancel)
				.create().show();
	}

	private void loadAds() {
		final LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdHelper.loadAd(this, layout);
	}

	/**
	 * Requires a bound cache service and a non-empty path, and checks that the file the service
	 * maps the path to exists.
	 */
	private boolean hasCachedFile(String path) {
		return cacheService != null && path != null && path.length() > 0
				&& new File(cacheService.getCachedFilePath(path)).exists();
	}

	// aligns the given playlist with the one held by the audio service
	private void syncPlaylist(Playlist target) {
		// When the service holds a list that is not the same playlist as the target, nothing is
		// handed over. Otherwise the service's index is kept while it still points at the
		// service's current item. If it does not, the item is searched in the target, first by
		// object and then by uri. A valid index is applied, the player state is copied, and the
		// target is handed to the service.
		if (audioService != null && target != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.noTrackIndex();
				if (!servicePlaylist.isIdentical(playlist)) {
					if (!servicePlaylist.isSamePlaylist(target)) {
						return;
					}
					int currentTrack = servicePlaylist.getCurrentTrack();
					if (currentTrack == -1
							|| !AudioItem.areSame(servicePlaylist
							.getItem(currentTrack), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							currentTrack = target.indexOf(currentItem);
							if (currentTrack == -1) {
								currentTrack = target
										.indexOf(currentItem.uri);
							}
						} else {
							currentTrack = -1;
						}
					}
					if (target.isValidIndex(currentTrack)) {
						target.setCurrentTrack(currentTrack);
					}
				}
				target.playerState = audioService.getState();
			}
			audioService.setPlaylist(target);
			audioService.retryCount = 0;
		}
	}

	private static boolean shouldRefreshOnPlay() {
		return true;
	}

	private static boolean shouldTrackSeekBar() {
		return false;
	}

	private static boolean shouldShowNowPlaying() {
		return true;
	}

	private static boolean isCacheActive() {
		return false;
	}

	/**
	 * The list age limit is 86400000 ms, which is 24 hours. The two dialog ids must stay distinct
	 * for the managed dialog calls.
	 */
	private static final long PLAYLIST_MAX_AGE_MILLISECS = 86400000L;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_WAIT_FOR_TRACK_INFO = 3;
	private static final String PREF_LIST_INDEX = "listIndex";
	private static final String PREF_PLAYER_STATE = "playerState";
	private static final String PREF_CURRENT_TRACK = "currentTrack";
	private static final String PREF_REPEAT_MODE = "REPEAT_MODE";
	private static final String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final int REQUEST_WRITE_SETTINGS = 50;
	/**
	 * The menu group ids also serve as permission request codes, so they must not collide with
	 * each other or with REQUEST_WRITE_SETTINGS.
	 */
	private static final int MENU_GROUP_RINGTONE = 1;
	private static final int MENU_GROUP_NOTIFICATION = 2;
	private static final int MENU_GROUP_ALARM = 3;
	private static final int MENU_GROUP_TRACK_INFO = 6;
	private static final int MENU_GROUP_SHARE = 4;
	private static final int MENU_GROUP_CACHE = 11;
	private static final int MENU_GROUP_DOWNLOAD = 12;
	private static final int MENU_GROUP_CACHE_CANCEL = 13;
	private static final int MENU_GROUP_PLAY = 14;
	private static final int MENU_GROUP_PLAY_NOW = 15;
	private static final int MENU_GROUP_PAUSE = 16;
	private static final int MENU_GROUP_STOP = 17;
	private static final int MENU_GROUP_RESET = 18;
	private static final int MENU_GROUP_CACHE_DELETE = 19;

	/**
	 * Reconciles the cache service's item states with the playlist on a background thread, reading
	 * everything through the activity field, which must be set before execute. It returns whether
	 * anything changed, and onPostExecute then redraws the rows unless the task was cancelled.
	 * Cancellation is checked before each item.
	 */
	final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {
		Audioplayer_1594723142_9ca3da6f46 activity;

		@Override
		protected final void onPostExecute(Boolean changed) {
			if (!isCancelled() && changed && activity.recyclerView != null) {
				RecyclerView.Adapter adapter = activity.recyclerView
						.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		protected final void onCancelled() {
		}

		@Override
		protected final Boolean doInBackground(final Void... params) {
			final Playlist currentList = activity.playlist;
			boolean changed = false;

			if (currentList != null && activity.cacheService != null) {
				boolean cacheEnabled = CacheSettings.isCachingEnabled();
				boolean autoDownloadTracks = CacheSettings.isAutoDownloadEnabled();
				if (activity.audioService != null) {
					final boolean playingThisList = activity.playlist
							.isSamePlaylist(activity.audioService.getPlaylist());
					final AudioItem currentTrackItem = playingThisList ? activity.audioService
							.getCurrentItem() : AudioItem.empty();
					final int size = activity.playlist.size();
					for (int i = 0; i < size && !isCancelled(); i++) {
						final AudioItem item = activity.playlist.getItem(i);
						if (item != null) {
							final String originURI = item.uri;
							final boolean isCurrentTrack = item.matches(currentTrackItem);
							if (activity.cacheService.containsItem(originURI)) {
								final CacheItem cacheItem = activity.cacheService
										.getItem(originURI);
								// A persistent item loses persistence when caching is off or its
								// file is missing. A downloaded, non-persistent item becomes
								// persistent if its file exists, and is otherwise reset to NONE.
								if (cacheItem.persistent) {
									if (!(cacheEnabled && activity.hasCachedFile(cacheItem.fileName))) {
										activity.cacheService.setItemPersistent(
												originURI, false);
										changed = true;
									}
								} else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
									if (cacheEnabled && activity.hasCachedFile(cacheItem.fileName)) {
										activity.cacheService.setItemPersistent(
												originURI, true);
									} else {
										activity.cacheService.setItemStatus(
												originURI, CacheItem.CacheState.NONE);
									}
									changed = true;
								}
								final CacheItem.CacheState state = cacheItem.state;
								// Queued items are downloaded when auto-download is on. Playing or
								// streaming marks are changed to STOPPED for every track that is
								// not the service's current track on this list.
								if (autoDownloadTracks
										&& state == CacheItem.CacheState.QUEUED) {
									if (item.isDownloadable() && !item.type.isStream()) {
										activity.cacheService.download(item.uri);
									}
								} else if ((state == CacheItem.CacheState.PLAYING
										|| state == CacheItem.CacheState.STREAMING)
										&& (!playingThisList || !isCurrentTrack)) {
									activity.cacheService.setItemStatus(
											originURI, CacheItem.CacheState.STOPPED);
									changed = true;
								}
							}
							// The current track is marked STREAMING, PLAYING or PAUSED to match
							// the service. A current track that is stopped is skipped and does not
							// count as a change.
							if (playingThisList && isCurrentTrack) {
								if (activity.audioService.isPlaying()) {
									if (activity.audioService.isStreaming()) {
										activity.cacheService.setItemStatus(
												originURI,
												CacheItem.CacheState.STREAMING);
									} else {
										activity.cacheService.setItemStatus(
												originURI, CacheItem.CacheState.PLAYING);
									}
								} else {
									if (!activity.audioService.isPaused()) {
										continue;
									}
									activity.cacheService.setItemStatus(
											originURI, CacheItem.CacheState.PAUSED);
								}
								changed = true;
							}
						}
					}
				} else {
					// Without a service only the persistence rules apply. Items whose state needs
					// no change are skipped with continue, so they do not count as changes.
					final int size = activity.playlist.size();
					for (int i = 0; i < size && !isCancelled(); i++) {
						final AudioItem item = activity.playlist.getItem(i);
						if (item != null) {
							final String originURI = item.uri;
							if (activity.cacheService.containsItem(originURI)) {
								final CacheItem cacheItem = activity.cacheService
										.getItem(originURI);
								if (cacheItem.persistent) {
									if (cacheEnabled && activity.hasCachedFile(cacheItem.fileName)) {
										continue;
									}
									activity.cacheService.setItemPersistent(
											originURI, false);
								} else {
									if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
										continue;
									}
									if (cacheEnabled && activity.hasCachedFile(cacheItem.fileName)) {
										activity.cacheService.setItemPersistent(
												originURI, true);
									} else {
										activity.cacheService.setItemStatus(
												originURI, CacheItem.CacheState.NONE);
									}
								}
								changed = true;
							}
						}
					}
				}
			}
			return changed;
		}
	}
}
