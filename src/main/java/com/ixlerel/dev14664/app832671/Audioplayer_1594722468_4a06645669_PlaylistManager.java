/*
 * Runs playlist jobs one at a time on the IntentService worker thread: loading a playlist from a
 * file, expanding the current playlist from string-array resources, and saving a playlist to a
 * file. Each outcome is reported through local broadcasts. Every step records a PlaylistStatus in
 * a volatile field and also commits it to private shared preferences, so other components can poll
 * it through the static getStatus helpers. A loaded or expanded playlist becomes the static
 * current playlist, which later expand and save requests read unless it was set through
 * setCurrentPlaylist. A cancel intent is caught in onStartCommand on the main thread, which flags
 * the loader or expander the worker is running.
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

public class Audioplayer_1594722468_4a06645669_PlaylistManager extends IntentService {
    private static final String ACTION_PREFIX = "com.ixlerel.dev14664.app832671.Audioplayer_1594722468_4a06645669.PlaylistManager.";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    /**
     * Broadcasts go through LocalBroadcastManager, so only receivers registered inside this app's
     * process get them.
     */
    private static final String BROADCAST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
    private static final String EXTRAS_PREFIX = "com.ixlerel.dev14664.app832671.PlaylistManager.extra.";
    private static final String EXTRAS_FILENAME = EXTRAS_PREFIX + "FILENAME";
    private static final String EXTRAS_PLAYLIST_ID = EXTRAS_PREFIX + "PLAYLIST_ID";
    private static final String EXTRAS_FILES_RES_ID = EXTRAS_PREFIX + "FILES_RES_ID";
    private static final String EXTRAS_TITLES_RES_ID = EXTRAS_PREFIX + "TITLES_RES_ID";
    private static final String EXTRAS_DESCRIPTIONS_RES_ID = EXTRAS_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRAS_TRACK_TYPES_RES_ID = EXTRAS_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String EXTRAS_SAVE_AFTER_EXPANDING = EXTRAS_PREFIX + "SAVE_AFTER_EXPANDING";
    /**
     * Maximum age in milliseconds a stored playlist may have and still be accepted; zero or a
     * negative value turns the age check off.
     */
    private static final String EXTRAS_MAX_AGE_MILLISECS = EXTRAS_PREFIX + "MAX_AGE_MILLISECS";
    private static final String EXTRAS_STATUS = EXTRAS_PREFIX + "STATUS";
    private static final String PREFS_NAME = "com.ixlerel.dev14664.app832671.Audioplayer_1594722468_4a06645669.PlaylistManager";
    private static final String PREFS_STATUS_KEY = "STATUS";
    /**
     * Static so the playlist outlives each service instance, which stops once its queue is empty,
     * and stays readable by later requests and by getCurrentPlaylist callers.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
     * writes these fields from the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set by a cancel intent and checked by the load and expand paths between their steps.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;

    public Audioplayer_1594722468_4a06645669_PlaylistManager() {
        super("Audioplayer_1594722468_4a06645669_PlaylistManager");
    }

    static void setCurrentPlaylist(final Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Every broadcast helper uses this manager, so it must exist before the first intent is
        // handled.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // The loader field also holds the saving loader, so it is left running during a save; a
        // pending or running expander is always cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null) {
                if (loader.isPending() || loader.isRunning()) {
                    loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
            }
        }

        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            // The worker thread handles intents one after another, so a cancel queued behind a
            // running load would only arrive after that load had finished. Handling it here flags
            // the job that is running right now. The intent is still passed to super, so it is
            // also queued, and onHandleIntent then ignores it.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;

                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }

                if (expander != null) {
                    expander.cancel();
                }

                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRAS_FILENAME);
                // defaults to one day
                final long maxAge = intent.getLongExtra(EXTRAS_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);

                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                // loadPlaylist sets FRESH, STALE, NOT_FOUND or ERROR_LOADING; the playlist only
                // becomes current in broadcastLoaded.
                final Playlist playlist = loadPlaylist(filename, maxAge);

                // A cancel takes priority over a successful load: the result is reported as
                // CANCELLED_LOADING and the playlist is never published.
                if (cancelled
                        || loader != null && loader.isCancelled()
                        || expander != null && expander.isCancelled()) { // cancelled while loading
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                if (playlist != null) {
                    broadcastLoaded(playlist, filename);
                    return;
                }

                // Reached for stale, missing or unreadable files; the broadcast carries whatever
                // status loadPlaylist left, for example STALE.
                broadcastNotLoaded(filename);
            }
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist p = currentPlaylist;

                if (p == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                final String playlistId = p.id;
                // These ids default to 0, which names no resource, and getStringArray throws for
                // an unknown id, so callers must supply all four ids.
                final int filesArrayResId = intent.getIntExtra(EXTRAS_FILES_RES_ID, 0);
                final int titlesArrayResId = intent.getIntExtra(EXTRAS_TITLES_RES_ID, 0);
                final int descriptArrayResId = intent.getIntExtra(EXTRAS_DESCRIPTIONS_RES_ID, 0);
                final int typesArrayResId = intent.getIntExtra(EXTRAS_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRAS_FILENAME);
                // An empty filename turns saving off even when the flag is true. A missing (null)
                // filename with the flag set still goes to savePlaylist, which then reports
                // ERROR_SAVING.
                final boolean saveAfterExpanding = (!"".equals(filename)) && intent.getBooleanExtra(EXTRAS_SAVE_AFTER_EXPANDING, false);
                Playlist expandedPlaylist = null;
                final Resources res;

                if (cancelled) { // cancel requested
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }
                else if (p != null && (res = getResources()) != null) {
                    // The expanded playlist takes the source's id, name, description, author,
                    // artwork and attributes; only its tracks come from the four resource arrays.
                    expander = new Playlist.PlaylistExpander(p.id, p.name);

                    if (expander != null) {
                        final String[] files = res.getStringArray(filesArrayResId);
                        final String[] titles = res.getStringArray(titlesArrayResId);
                        final String[] descriptions = res.getStringArray(descriptArrayResId);
                        final String[] types = res.getStringArray(typesArrayResId);
                        expander.description = p.description;
                        expander.author = p.author;
                        expander.artwork = p.artwork;
                        expander.attributes = p.attributes;
                        expandedPlaylist = expander.expand(files, titles, descriptions, types).build();
                    }
                }

                // Checked after expand returns, so a cancel that arrives during expansion discards
                // the result.
                if (expander != null && expander.isCancelled()) { // expansion was cancelled
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }

                if (expandedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService is told before the broadcast goes out, and broadcastExpanded
                    // also makes the expanded playlist the current one.
                    AudioService.onPlaylistExpanded(expandedPlaylist);
                    broadcastExpanded(expandedPlaylist);

                    if (saveAfterExpanding) {
                        savePlaylist(expandedPlaylist, filename);
                        return;
                    }
                    return;
                }

                // Reached when no expanded playlist was built, for example when getResources
                // returned null.
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            }
            else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRAS_FILENAME);
                // Saves whichever playlist is current; a null playlist or a null or empty filename
                // ends in ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
            }
            else if (ACTION_CANCEL.equals(action)) {
                // handled in onStartCommand
            }
        }
    }

    /**
     * Example with the one-day default: maxAge is 86,400,000 ms, and a file stamped two days ago
     * gives an age of 172,800,000, which is greater than maxAge, so the status is STALE and the
     * method returns null. A timestamp later than now gives a negative age, which also counts as
     * stale unless maxAge is 0 or less.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist p = null;
        // Kept in a field so onStartCommand and onDestroy can cancel it while load runs.
        loader = new Playlist.PlaylistLoader();

        if (loader != null) {
            // Taken before load so the age is measured from the moment the request started.
            final long now = System.currentTimeMillis();

            try {
                loader.load(this, filename);

                if (!loader.isCancelled() && !loader.isFailed()) {
                    final long age = now - loader.timestamp;

                    if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
                        p = loader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(p);
                    }
                    else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            }
            catch (FileNotFoundException e) {
                // A missing file is reported as NOT_FOUND, kept separate from other read errors.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return p;
    }

    private void savePlaylist(final Playlist p, final String filename) {
        if (p == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);
        // Saving reuses the loader field; this is why onDestroy does not cancel the loader while
        // the status is SAVING.
        loader = new Playlist.PlaylistLoader(p);

        if (loader == null) {
            return;
        }

        try {
            loader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastSaved(filename);
        }
        catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * commit writes synchronously, so the new status is stored before the next step; other
     * components read it from the preferences, not from this field.
     */
    private void setStatus(final PlaylistStatus newStatus) {
        status = newStatus;
        persistStatus(PREFS_STATUS_KEY, newStatus);
    }

    private void persistStatus(final String key, final PlaylistStatus value) {
        final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString(key, value.name());
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when no status has been stored yet; valueOf throws if the stored string is
     * not the name of a constant.
     */
    static PlaylistStatus getStatus(final ContextWrapper ctx) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        if (prefs != null) {
            if (prefs.contains(PREFS_STATUS_KEY)) {
                status = PlaylistStatus.valueOf(prefs.getString(PREFS_STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
            }
        }

        return status;
    }

    /**
     * These helpers read the persisted status, so they show the last recorded step even after the
     * service has stopped.
     */
    static boolean isExpanding(final ContextWrapper ctx) {
        return getStatus(ctx) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(final ContextWrapper ctx) {
        final PlaylistStatus status = getStatus(ctx);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(final ContextWrapper ctx) {
        final PlaylistStatus status = getStatus(ctx);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * A max age of 0 turns the age check off, so loads started with this intent accept a file of
     * any age.
     */
    static Intent createLoadIntent(final Context ctx, final String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, ctx,
                Audioplayer_1594722468_4a06645669_PlaylistManager.class);
        intent.putExtra(EXTRAS_FILENAME, filename);
        intent.putExtra(EXTRAS_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    private void broadcastLoaded(final Playlist p, final String filename) {
        if (p != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The playlist is made current before the broadcast, so receivers that call
            // getCurrentPlaylist see it.
            currentPlaylist = p;
            intent.putExtra(EXTRAS_FILENAME, filename);
            intent.putExtra(EXTRAS_PLAYLIST_ID, p.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastNotLoaded(final String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status lets receivers tell STALE, NOT_FOUND and ERROR_LOADING apart.
        intent.putExtra(EXTRAS_STATUS, status.name());
        intent.putExtra(EXTRAS_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastExpanded(final Playlist p) {
        if (p != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = p;
            intent.putExtra(EXTRAS_PLAYLIST_ID, p.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRAS_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * The status is always attached; the filename and playlist id are added only when they are not
     * null.
     */
    private void broadcastError(final String filename, final String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRAS_STATUS, status.name());

        if (filename != null) {
            intent.putExtra(EXTRAS_FILENAME, filename);
        }

        if (playlistId != null) {
            intent.putExtra(EXTRAS_PLAYLIST_ID, playlistId);
        }

        broadcastManager.sendBroadcast(intent);
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }
}
