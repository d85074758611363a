/*
 * Runs playlist work (load from a file, expand from string-array resources, save to a file) on the
 * IntentService worker thread, one intent at a time, chosen by action names built from
 * ACTION_PREFIX. Each step records its PlaylistStatus in a field and in shared preferences through
 * setStatus, so other components can poll it with the static getStatus helpers. Outcomes go out as
 * local broadcasts carrying that status, the filename or the playlist id. A successful load or
 * expand becomes the static currentPlaylist, which later EXPAND and SAVE intents read. A CANCEL
 * intent is acted on in onStartCommand on the main thread, where it flags the running loader or
 * expander; the worker checks those flags once its current step returns.
 */
package com.ixlerel.dev14664.app832671;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1594723142_9ca3da6f46_PlaylistManager extends IntentService
{
	/**
	 * With its trailing dot removed, this prefix also names the shared preferences file that
	 * saveStatus writes and getStatus reads.
	 */
	private static final String ACTION_PREFIX = "com.ixlerel.dev14664.app832671.Audioplayer_1594723142_9ca3da6f46.PlaylistManager.";
	private static final String EXTRA_PREFIX = "com.ixlerel.dev14664.app832671.PlaylistManager.extra.";

	/**
	 * These fields are volatile because the worker thread writes them while onStartCommand and
	 * onDestroy read them on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Once a CANCEL intent sets this, it stays true for this service instance, so any later LOAD
	 * or EXPAND handled by the same instance ends as cancelled.
	 */
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;

	public Audioplayer_1594723142_9ca3da6f46_PlaylistManager()
	{
		super("Audioplayer_1594723142_9ca3da6f46_PlaylistManager");
	}

	/**
	 * Static, so the playlist outlives the service instance. Successful LOAD and EXPAND intents
	 * and setCurrentPlaylist write it; EXPAND and SAVE read it.
	 */
	private static Playlist currentPlaylist;

	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy()
	{
		// savePlaylist replaces loader with one wrapping the playlist being written, so during
		// SAVING the loader's state is left alone.
		if ((status != PlaylistStatus.SAVING) && (loader != null))
		{
			// Cancel any running load, unless a save is in progress.
			if (loader.isPending() || loader.isRunning())
			{
				loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
			}
		}

		if ((expander != null) && (expander.isPending() || expander.isRunning()))
		{
			expander.cancel();
		}

		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			// onHandleIntent runs queued intents one by one, so a CANCEL that waited in the queue
			// would only be seen after the running LOAD or EXPAND had finished; it has to act here
			// instead.
			if ((ACTION_PREFIX + "action.CANCEL").equals(intent.getAction()))
			{
				cancelled = true;

				if (loader != null)
				{
					loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
				}

				if (expander != null)
				{
					expander.cancel();
				}

				stopSelf();
			}
		}

		// Every intent, CANCEL included, is still queued, and onHandleIntent ignores CANCEL.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		Playlist playlist = null;

		if (intent != null)
		{
			String action = intent.getAction();

			if ((ACTION_PREFIX + "action.LOAD").equals(action))
			{
				setStatus(PlaylistStatus.LOADING);

				String filename = intent.getStringExtra(EXTRA_PREFIX + "FILENAME");
				// The default maximum age is one day. Zero or less turns the age check off.
				long maxAgeMillis = intent.getLongExtra(EXTRA_PREFIX + "MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);

				if (filename != null && !"".equals(filename))
				{
					playlist = loadPlaylist(filename, maxAgeMillis);

					// Cancellation is checked only after loadPlaylist returns. A playlist loaded
					// in the meantime is neither stored as current nor broadcast.
					if (cancelled || ((loader != null) && loader.isCancelled()) || ((expander != null) && expander.isCancelled()))
					{
						// Cancel after load operation.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						sendError(filename, null);
					}
					else
					{
						if (playlist != null)
						{
							if (playlist != null)
							{
								Intent loadedIntent = new Intent();
								loadedIntent.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_LOADED");
								loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
								currentPlaylist = playlist;
								loadedIntent.putExtra(EXTRA_PREFIX + "FILENAME", filename);
								loadedIntent.putExtra(EXTRA_PREFIX + "PLAYLIST_ID", playlist.id);
								broadcastManager.sendBroadcast(loadedIntent);
							}
						}
						else
						{
							Intent notLoadedIntent = new Intent();
							notLoadedIntent.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED");
							notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The status here is the one loadPlaylist left: STALE, NOT_FOUND or
							// ERROR_LOADING, or still LOADING when the loader reported failure
							// without throwing.
							notLoadedIntent.putExtra(EXTRA_PREFIX + "STATUS", status.name());
							notLoadedIntent.putExtra(EXTRA_PREFIX + "FILENAME", filename);
							broadcastManager.sendBroadcast(notLoadedIntent);
						}
					}
				}
				else
				{
					// This branch handles a null or empty filename.
					setStatus(PlaylistStatus.ERROR_LOADING);
					sendError(filename, null);
				}
			}
			else if ((ACTION_PREFIX + "action.EXPAND").equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);

				Playlist playlistToExpand = getCurrentPlaylist();

				if (playlistToExpand != null)
				{
					String playlistId = playlistToExpand.id;

					// All four ids must be supplied. The default 0 is never a valid resource id,
					// so getStringArray would throw Resources.NotFoundException.
					int filesResId = intent.getIntExtra(EXTRA_PREFIX + "FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra(EXTRA_PREFIX + "TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_PREFIX + "DESCRIPTIONS_RES_ID", 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_PREFIX + "TRACK_TYPES_RES_ID", 0);

					String filename = intent.getStringExtra(EXTRA_PREFIX + "FILENAME");
					// Only an empty filename forces this off. A null filename keeps the extra's
					// value, and savePlaylist then ends in ERROR_SAVING.
					boolean saveAfterExpanding = "".equals(filename) ? false : intent.getBooleanExtra(EXTRA_PREFIX + "SAVE_AFTER_EXPANDING", false);

					if (cancelled)
					{
						playlist = null;

						// Cancel immediately.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendError(null, playlistToExpand.id);
						return;
					}
					else if (playlistToExpand != null)
					{
						Resources resources = getResources();

						if ((resources != null))
						{
							// The expander is stored in the field before expanding, so a CANCEL or
							// onDestroy on the main thread can cancel it while expand runs.
							expander = new Playlist.PlaylistExpander(playlistToExpand.id,
								playlistToExpand.name);

							if (expander != null)
							{
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] desc = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);

								// The constructor takes only the id and name, so the remaining
								// playlist metadata is copied over by hand before expanding.
								expander.description = playlistToExpand.description;
								expander.attributes = playlistToExpand.attributes;
								expander.author = playlistToExpand.author;
								expander.artwork = playlistToExpand.artwork;

								playlist = expander.expand(files, titles, desc, trackTypes).build();
							}
						}
					}

					// A cancel that arrives during expand is seen only here, after it returns, and
					// the built playlist is then dropped.
					if ((expander != null) && expander.isCancelled())
					{
						// Cancel immediately.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendError(null, playlistId);
					}
					else
					{
						if (playlist != null)
						{
							setStatus(PlaylistStatus.EXPANDED);
							// AudioService is told before the broadcast goes out and before any
							// save.
							AudioService.onPlaylistExpanded(playlist);

							if (playlist != null)
							{
								Intent doneIntent = new Intent();
								doneIntent.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED");
								doneIntent.addCategory(Intent.CATEGORY_DEFAULT);
								currentPlaylist = playlist;
								doneIntent.putExtra(EXTRA_PREFIX + "PLAYLIST_ID", playlist.id);
								broadcastManager.sendBroadcast(doneIntent);
							}

							// The save runs on this same worker, after the EXPANDED broadcast, and
							// moves the status on to SAVED or ERROR_SAVING.
							if (saveAfterExpanding)
							{
								savePlaylist(playlist, filename);
							}
						}
						else
						{
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							sendError(null, playlistId);
						}
					}
				}
				else
				{
					// With no current playlist there is nothing to expand, so the error carries
					// neither a filename nor an id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					sendError(null, null);
				}
			}
			else if ((ACTION_PREFIX + "action.SAVE").equals(action))
			{
				setStatus(PlaylistStatus.SAVING);
				// SAVE writes whatever the static currentPlaylist holds at this moment. If that is
				// null, savePlaylist reports ERROR_SAVING.
				savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_PREFIX + "FILENAME"));
			}
			else if ((ACTION_PREFIX + "action.CANCEL").equals(action))
			{
				// Handled in onStartCommand.
			}
		}
	}

	/**
	 * Returns a playlist only when the load neither fails nor is cancelled and the age check
	 * passes, and sets the status to FRESH, STALE, NOT_FOUND or ERROR_LOADING. The loader goes
	 * into the field first so that cancel paths can reach it.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis)
	{
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();

		if (loader != null)
		{
			try
			{
				// Immediately save a check moment's timestamp so it can be used later.
				long checkTimeStamp = System.currentTimeMillis();

				loader.load(this, filename);

				if (!(loader.isCancelled() || loader.isFailed()))
				{
					// Example: with maxAgeMillis at one day (86,400,000) and a saved timestamp
					// 90,000,000 ms before the check, the age is over the limit, so the status is
					// STALE. A timestamp later than the check gives a negative age, which is also
					// STALE.
					long playlistAge = checkTimeStamp - loader.timestamp;

					if ((maxAgeMillis <= 0)
						||
						((playlistAge >= 0)
						&&
						(playlistAge <= maxAgeMillis)))
					{
						playlist = loader.createPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					}
					else
					{
						setStatus(PlaylistStatus.STALE);
					}
				}
			}
			catch (FileNotFoundException e)
			{
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	/**
	 * Wraps the playlist in a new loader, which replaces the loader field. A null playlist, a null
	 * or empty filename, or an IOException each lead to ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		boolean saved = false;

		if ((playlist != null) && (filename != null) && !"".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);

			if (loader != null)
			{
				try
				{
					loader.save(this, filename);
					saved = true;
					setStatus(PlaylistStatus.SAVED);
					sendPlaylistSaved(filename);
				}
				catch (IOException e)
				{
					saved = false;
					e.printStackTrace();
				}
			}
		}

		if (saved == false)
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			sendError(filename, null);
		}
	}

	private void setStatus(PlaylistStatus status)
	{
		// The field and the preference are updated together. commit writes synchronously, so
		// getStatus in another component sees the new value as soon as this returns.
		this.status = status;
		saveStatus("STATUS", status);
	}

	private void saveStatus(String key, PlaylistStatus status)
	{
		SharedPreferences preferences = getSharedPreferences(ACTION_PREFIX.substring(0, ACTION_PREFIX.length() - 1), Context.MODE_PRIVATE);

		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();

			if (editor != null)
			{
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Returns UNKNOWN when no status has been stored yet. valueOf would throw for a stored string
	 * that is not a PlaylistStatus name.
	 */
	static PlaylistStatus getStatus(ContextWrapper wrapper)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences preferences = wrapper.getSharedPreferences(ACTION_PREFIX.substring(0, ACTION_PREFIX.length() - 1), Context.MODE_PRIVATE);

		if (preferences != null)
		{
			if (preferences.contains("STATUS"))
			{
				status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}

		return status;
	}

	static boolean isExpanding(ContextWrapper wrapper)
	{
		return getStatus(wrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper wrapper)
	{
		PlaylistStatus status = getStatus(wrapper);

		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}

	static boolean isSavingOrExpanding(ContextWrapper wrapper)
	{
		PlaylistStatus status = getStatus(wrapper);

		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}

	static Intent createLoadIntent(Context context, String filename)
	{
		Intent intent = new Intent(ACTION_PREFIX + "action.LOAD", null, context, Audioplayer_1594723142_9ca3da6f46_PlaylistManager.class);
		intent.putExtra(EXTRA_PREFIX + "FILENAME", filename);
		intent.putExtra(EXTRA_PREFIX + "MAX_AGE_MILLISECS", 0L);
		return intent;
	}

	private void sendPlaylistSaved(String filename)
	{
		Intent intent = new Intent();
		intent.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_PREFIX + "FILENAME", filename);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * The status is read from the field when the intent is built, so callers call setStatus first.
	 * Filename and id are added only when they are non-null.
	 */
	private void sendError(String filename, String playlistId)
	{
		Intent intent = new Intent();
		intent.setAction(ACTION_PREFIX + "broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_PREFIX + "STATUS", status.name());

		if (filename != null)
		{
			intent.putExtra(EXTRA_PREFIX + "FILENAME", filename);
		}

		if (playlistId != null)
		{
			intent.putExtra(EXTRA_PREFIX + "PLAYLIST_ID", playlistId);
		}

		broadcastManager.sendBroadcast(intent);
	}

	public static String getActionPrefix()
	{
		return ACTION_PREFIX;
	}
}
