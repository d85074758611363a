/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome to in-process receivers through local broadcasts. A load reads a stored
 * playlist through Playlist.PlaylistLoader and keeps it in the static loadedPlaylist only if it is
 * fresh enough. Expand and save work on that stored playlist, so they depend on an earlier
 * successful load. Every status change is written both to a field and to private shared
 * preferences, which the static query methods read from other components. A cancel intent is
 * handled in onStartCommand on the main thread, so it can reach a job that is already running on
 * the worker thread.
 */
package com.ixlerel.dev14664.app832671;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1594722821_49924cb070_PlaylistManager extends IntentService {
	private static final String ACTION_PREFIX = "com.ixlerel.dev14664.app832671.Audioplayer_1594722821_49924cb070.PlaylistManager.";
	/**
	 * All action and broadcast names start with this prefix, so a caller can build matching
	 * actions or receiver filters from it.
	 */
	public static String getActionPrefix() {return ACTION_PREFIX;}

	/**
	 * Name of the preferences file whose "STATUS" key holds the last PlaylistStatus name written
	 * by setStatus.
	 */
	private static final String PREFS_NAME = "com.ixlerel.dev14664.app832671.Audioplayer_1594722821_49924cb070.PlaylistManager";

	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";

	private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev14664.app832671.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILENAME = "com.ixlerel.dev14664.app832671.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_STATUS = "com.ixlerel.dev14664.app832671.PlaylistManager.extra.STATUS";
	private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev14664.app832671.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev14664.app832671.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev14664.app832671.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev14664.app832671.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev14664.app832671.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev14664.app832671.PlaylistManager.extra.MAX_AGE_MILLISECS";

	/**
	 * Default freshness limit used when a load intent has no max-age extra: 24 × 60 × 60 × 1000 =
	 * 86,400,000 ms.
	 */
	private static final long PLAYLIST_MAX_AGE = 24 * 60 * 60 * 1000L; // 24 hours

	/**
	 * Static, so it outlives a single service instance within the process; set by a successful
	 * load or expansion and read by expand and save.
	 */
	private static Playlist loadedPlaylist = null;

	private LocalBroadcastManager broadcastManager;

	/**
	 * Volatile because onStartCommand writes these on the main thread while onHandleIntent reads
	 * them on the worker thread.
	 */
	private volatile boolean cancelled;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;

	// Playlist status
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	static void setLoadedPlaylist(Playlist pl) {loadedPlaylist = pl;}
	static Playlist getLoadedPlaylist() {return loadedPlaylist;}

	public Audioplayer_1594722821_49924cb070_PlaylistManager() {
		super("Audioplayer_1594722821_49924cb070_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// If this is being destroyed and it's not because we're saving a playlist and loader exists and it's loading or downloading, then cancel it
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
			// Skipped while SAVING because savePlaylist puts its own save loader in this field.
			loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
		}

		// If this is being destroyed and the expander exists and it's downloading or working, then cancel it
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}

		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// Queued intents wait for onHandleIntent, so cancel acts here at once by flagging the
			// current loader and expander.
			if (ACTION_CANCEL.equals(intent.getAction())) {
				cancelled = true;

				if (loader != null) {loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;}

				if (expander != null) {expander.cancel();}

				stopSelf();
			}
		}

		// The cancel intent is still queued, but the empty branch in onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A value of 0 or less turns off the age check in loadPlaylist.
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, PLAYLIST_MAX_AGE);

				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}

				final Playlist playlist = loadPlaylist(filename, maxAge);
				// A cancel may have arrived while load was running, so its result is dropped and
				// CANCELLED_LOADING is reported instead.
				if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}

				broadcastLoadedOrNotLoaded(playlist, filename);
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				// Expansion needs a playlist from an earlier load or expansion; without one it
				// reports ERROR_EXPANDING.
				final Playlist playlist = loadedPlaylist;
				if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				final String playlistId = playlist.id;

				// A missing resource id defaults to 0.
				final int filesRes = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesRes = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descriptionsRes = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesRes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// An empty filename disables the save; a null filename passes this check, and
				// savePlaylist then reports ERROR_SAVING.
				final boolean shouldSave = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

				final Playlist expandedResult = expandPlaylist(playlist, filesRes, titlesRes, descriptionsRes, trackTypesRes);
				// A cancel that came before the expansion started is already reported.
				if (status == PlaylistStatus.CANCELLED_EXPANDING) return;

				// A cancel during expand() is reported with the playlist id, so receivers can tell
				// which playlist it was.
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}

				if (expandedResult != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService, the broadcast and the save all get the expanded result.
					AudioService.onPlaylistExpanded(expandedResult);
					broadcastExpanded(expandedResult);
					// The expanded playlist is saved only after it has been broadcast and stored
					// as loadedPlaylist.
					if (shouldSave) {savePlaylist(expandedResult, filename);}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);

				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saves whatever load or expansion stored last; if that is null, savePlaylist
				// reports ERROR_SAVING.
				final Playlist playlist = loadedPlaylist;

				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {}
		}
	}

	/**
	 * Returns a playlist only when the file loads without cancel or failure and is fresh enough;
	 * otherwise it returns null, and the status written here gives the reason.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAge) {
		Playlist result = null;

		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// The time is taken before loading, so age is measured from the start of the
				// request. Example: with maxAge 86,400,000 and a timestamp 90,000,000 ms before
				// now, age exceeds maxAge, so the result is STALE and null.
				final long now = System.currentTimeMillis();

				loader.load(this, filename);
				if (!loader.isCancelled() && !loader.isFailed()) {
					final long age = now - loader.timestamp;
					// A negative age, meaning a timestamp later than now, counts as stale unless
					// maxAge is 0 or less.
					if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
						result = loader.createPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(result);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (final FileNotFoundException e) {
				// Caught before IOException because FileNotFoundException is its subclass.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (final IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return result;
	}

	/**
	 * Broadcasts SAVED on success; a null playlist, a null or empty filename, or an IOException
	 * all end in ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);

			// The save loader replaces the load loader in the shared field, which is why onDestroy
			// checks for SAVING.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) {
				return;
			}
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);

				return;
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}

		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	private void broadcastSaved(final String filename) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);

		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Returns null if a cancel came first or if resources are unavailable. Otherwise it builds a
	 * new playlist from four string-array resources and the source playlist's id, name, author,
	 * description and artwork.
	 */
	private Playlist expandPlaylist(final Playlist playlist, final int filesRes, final int titlesRes, final int descriptionsRes, final int trackTypesRes) {
		Playlist result = null;

		if (cancelled) {
			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			broadcastError(null, playlist.id);
		} else if (playlist != null) {
			final Resources resources = getResources();
			if (resources != null) {
				expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
				if (expander != null) {
					final String[] files = resources.getStringArray(filesRes);
					final String[] titles = resources.getStringArray(titlesRes);
					final String[] descriptions = resources.getStringArray(descriptionsRes);
					final String[] trackTypes = resources.getStringArray(trackTypesRes);

					expander.name = playlist.name;
					expander.author = playlist.author;
					expander.description = playlist.description;
					expander.artwork = playlist.artwork;

					// The four arrays are passed as read and are not checked against each other's
					// lengths.
					result = expander.expand(files, titles, descriptions, trackTypes).build();
				}
			}
		}

		return result;
	}

	/**
	 * The field serves this instance; the preference lets getStatus read the state from any
	 * context.
	 */
	private void setStatus(final PlaylistStatus status) {
		this.status = status;
		writeStatusPref("STATUS", status);
	}

	private void writeStatusPref(final String key, final PlaylistStatus status) {
		final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so a getStatus call right after setStatus sees the
				// new value.
				editor.commit();
			}
		}
	}

	/**
	 * Returns UNKNOWN when no status has been written yet.
	 */
	static PlaylistStatus getStatus(final ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}

		return status;
	}

	static boolean isExpanding(final ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(final ContextWrapper context) {
		PlaylistStatus status = getStatus(context);

		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus status = getStatus(context);

		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Passes a max age of 0, so a playlist loaded through this intent is accepted at any age.
	 */
	static Intent createLoadIntent(final Context context, final String filename) {
		final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1594722821_49924cb070_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

		return intent;
	}

	private void broadcastLoadedOrNotLoaded(final Playlist playlist, final String filename) {
		if (playlist != null) {
			final Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);

			// Stored before sending, so a receiver can call getLoadedPlaylist as soon as it gets
			// the broadcast.
			loadedPlaylist = playlist;
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

			broadcastManager.sendBroadcast(intent);
		} else {
			final Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// The status name tells receivers why nothing was loaded, for example NOT_FOUND or
			// STALE.
			intent.putExtra(EXTRA_STATUS, status.name());
			intent.putExtra(EXTRA_FILENAME, filename);

			broadcastManager.sendBroadcast(intent);
		}
	}

	private void broadcastExpanded(final Playlist playlist) {
		if (playlist != null) {
			final Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);

			loadedPlaylist = playlist;
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

			broadcastManager.sendBroadcast(intent);
		}
	}

	/**
	 * Always carries the current status; the filename and playlist id are added only when given,
	 * so receivers must handle either one missing.
	 */
	private void broadcastError(final String filename, final String playlistId) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {intent.putExtra(EXTRA_FILENAME, filename);}
		if (playlistId != null) {intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);}

		broadcastManager.sendBroadcast(intent);
	}
}
