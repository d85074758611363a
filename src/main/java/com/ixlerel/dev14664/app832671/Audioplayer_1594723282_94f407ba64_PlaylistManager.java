/*
 * Runs playlist load, expand and save requests one at a time on a background worker thread, driven
 * by intents whose actions carry a fixed prefix. Each step records a PlaylistStatus both in a
 * volatile field and in private shared preferences, so other components can poll it through the
 * static read helpers. Each outcome goes out as a local broadcast carrying the file name, the
 * playlist id or the status name. A successful load or expand replaces the static current playlist
 * just before its broadcast, and an expand starts from that playlist, so a load or
 * setCurrentPlaylist must come first. A cancel intent is handled on the main thread and flags the
 * running loader or expander, and the worker checks those flags after the step returns.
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

public class Audioplayer_1594723282_94f407ba64_PlaylistManager extends IntentService {

    // Actions
    private static final String ACTION_LOAD = "action.LOAD";
    private static final String ACTION_EXPAND = "action.EXPAND";
    private static final String ACTION_SAVE = "action.SAVE";
    private static final String ACTION_CANCEL = "action.CANCEL";

    // Broadcast actions
    private static final String BROADCAST_PLAYLIST_LOADED = "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "broadcast.ERROR";

    // Extras
    private static final String EXTRA_FILENAME = "com.ixlerel.dev14664.app832671.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev14664.app832671.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev14664.app832671.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev14664.app832671.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev14664.app832671.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev14664.app832671.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_STATUS = "com.ixlerel.dev14664.app832671.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev14664.app832671.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev14664.app832671.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    // Shared preference keys
    private static final String PREF_NAME = "com.ixlerel.dev14664.app832671.Audioplayer_1594723282_94f407ba64.PlaylistManager";
    private static final String PREF_KEY_STATUS = "STATUS";

    // Current playlist
    private static Playlist currentPlaylist;

    /**
     * These fields are volatile because onStartCommand and onDestroy run on the main thread while
     * onHandleIntent runs on the worker thread, and both sides read and write them.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistLoader playlistStore;
    private volatile Playlist.PlaylistExpander playlistExpander;
    private volatile boolean cancelled;

    /**
     * Set in onCreate; every broadcast method relies on it, so none may be called before onCreate.
     */
    private LocalBroadcastManager broadcastManager;

    public Audioplayer_1594723282_94f407ba64_PlaylistManager() {
        super("Audioplayer_1594723282_94f407ba64_PlaylistManager");
    }

    static void setCurrentPlaylist(Playlist pl) {
        currentPlaylist = pl;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While status is SAVING the store is not marked cancelled, so a write already under way
        // is not interrupted by the service going down.
        if (status != PlaylistStatus.SAVING && playlistStore != null) {
            if (playlistStore.isPending() || playlistStore.isRunning()) {
                playlistStore.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
            }
        }
        if (playlistExpander != null) {
            if (playlistExpander.isPending() || playlistExpander.isRunning()) {
                playlistExpander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // A cancel has to act here rather than in onHandleIntent, because the worker is busy
            // with the request being cancelled and would only reach a queued cancel intent after
            // that request finishes.
            if ((getActionPrefix() + ACTION_CANCEL).equals(action)) {
                cancelled = true;
                if (playlistStore != null) {
                    playlistStore.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                stopSelf();
            }
        }
        // The cancel intent is still passed on and queued; in onHandleIntent it matches no action
        // and does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ((getActionPrefix() + ACTION_LOAD).equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // When the extra is absent, a stored playlist older than one day counts as stale;
                // createLoadIntent passes 0, which turns the age check off.
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // The flags are checked after loadPlaylist returns, so a cancel that arrives
                    // during the load turns even a successful result into CANCELLED_LOADING.
                    if (cancelled || (playlistStore != null && playlistStore.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (playlist != null) {
                        broadcastPlaylistLoaded(filename, playlist);
                    }
                    else {
                        broadcastPlaylistNotLoaded(filename);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if ((getActionPrefix() + ACTION_EXPAND).equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                // The base playlist is read once into a local, so a setCurrentPlaylist from
                // another thread during the expansion cannot change which list is expanded.
                final Playlist baselist = currentPlaylist;
                if (baselist != null) {
                    final String playlistId = baselist.id;
                    // Each id defaults to 0, and Resources.getStringArray throws
                    // Resources.NotFoundException for an id that does not exist, so callers must
                    // supply all four array resources.
                    final int files_res_id = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titles_res_id = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptions_res_id = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int track_types_res_id = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename turns off saving after expansion even when the boolean
                    // extra is true.
                    final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    if (!cancelled) {
                        if (baselist != null) {
                            final Resources res = getResources();
                            if (res != null) {
                                playlistExpander = new Playlist.PlaylistExpander(baselist.id, baselist.name);
                                if (playlistExpander != null) {
                                    final String[] fileItems = res.getStringArray(files_res_id);
                                    final String[] titleItems = res.getStringArray(titles_res_id);
                                    final String[] descrItems = res.getStringArray(descriptions_res_id);
                                    final String[] trackTypeItems = res.getStringArray(track_types_res_id);
                                    playlistExpander.description = baselist.description;
                                    playlistExpander.author = baselist.author;
                                    playlistExpander.artwork = baselist.artwork;
                                    playlistExpander.attributes = baselist.attributes;
                                    // The expanded playlist keeps the base id and name and copies
                                    // its description, author, artwork and attributes.
                                    playlist = playlistExpander.expand(fileItems, titleItems, descrItems, trackTypeItems).build();
                                }
                            }
                        }
                    }
                    else {
                        // Reached when a cancel came in before the expansion began; the method
                        // returns at once, so no expanded playlist is built or broadcast.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, baselist.id);
                        return;
                    }
                    // The expander may have been cancelled from the main thread while expand ran;
                    // in that case the built playlist is dropped rather than broadcast.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else {
                        if (playlist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            // AudioService is told about the expanded list before the broadcast
                            // swaps currentPlaylist for it; saving starts only after receivers
                            // have seen EXPANDED.
                            AudioService.onPlaylistExpanded(playlist);
                            broadcastPlaylistExpanded(filename, playlist);
                            if (saveAfterExpanding) {
                                savePlaylist(playlist, filename);
                            }
                        }
                        else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if ((getActionPrefix() + ACTION_SAVE).equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever playlist is current at this moment; if none has been loaded or
                // set, savePlaylist reports ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
            }
        }
    }

    private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
        Playlist playlist = null;
        playlistStore = new Playlist.PlaylistLoader();
        if (playlistStore != null) {
            try {
                // The time is taken before the load starts, so the time spent reading the file
                // does not add to the playlist's age.
                final long now = System.currentTimeMillis();
                playlistStore.load(this, filename);
                if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
                    final long age = now - playlistStore.timestamp;
                    // For example, with the default one-day limit of 86,400,000 ms, a file stamped
                    // 25 hours ago has an age of 90,000,000 ms and is STALE. A timestamp in the
                    // future gives a negative age and is also STALE. A stale playlist is never
                    // returned, so the caller broadcasts NOT_LOADED with status STALE.
                    if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        playlist = playlistStore.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService hears about the loaded playlist before it becomes current,
                        // because currentPlaylist changes only later, in broadcastPlaylistLoaded.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    private void savePlaylist(final Playlist playlist, final String filename) {
        boolean saved = false;
        // A null playlist, a null filename or an empty filename skips the write and falls through
        // to ERROR_SAVING, with the filename as given.
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            playlistStore = new Playlist.PlaylistLoader(playlist);
            if (playlistStore != null) {
                try {
                    playlistStore.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    saved = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (saved) {
            broadcastPlaylistSaved(filename);
        }
        else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * The status is persisted on every change because the static helpers read preferences, not
     * this field, so they work without a reference to the running service.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        writeStatus(PREF_KEY_STATUS, status);
    }

    private void writeStatus(final String key, final PlaylistStatus value) {
        final SharedPreferences sp = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        if (sp != null) {
            final SharedPreferences.Editor spedit = sp.edit();
            if (spedit != null) {
                spedit.putString(key, value.name());
                // commit writes synchronously, so a readStatus call made right after setStatus
                // returns already sees the new value.
                spedit.commit();
            }
        }
    }

    /**
     * The status defaults to UNKNOWN when nothing has been stored yet; valueOf throws
     * IllegalArgumentException if the stored string is not the name of a PlaylistStatus constant.
     */
    static PlaylistStatus readStatus(ContextWrapper ctx) {
        PlaylistStatus res = PlaylistStatus.UNKNOWN;
        final SharedPreferences sp = ctx.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        if (sp != null) {
            if (sp.contains(PREF_KEY_STATUS)) {
                res = PlaylistStatus.valueOf(sp.getString(PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return res;
    }

    /**
     * Each of these checks reads the last persisted status. If the service stopped in the middle
     * of a step, they keep reporting that step until a new status is written.
     */
    static boolean isExpanding(ContextWrapper ctx) {
        return readStatus(ctx) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        final PlaylistStatus status = readStatus(ctx);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        final PlaylistStatus status = readStatus(ctx);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }


    /**
     * Builds an explicit intent for this service. Its max age of 0 makes loadPlaylist accept a
     * stored playlist of any age.
     */
    static Intent createLoadIntent(final Context ctx, final String filename) {
        Intent res = new Intent(getActionPrefix() + ACTION_LOAD, null, ctx, Audioplayer_1594723282_94f407ba64_PlaylistManager.class);
        res.putExtra(EXTRA_FILENAME, filename);
        res.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return res;
    }

    private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
        final Intent intent = new Intent();
        intent.setAction(getActionPrefix() + BROADCAST_PLAYLIST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The current playlist is replaced before sending, so a receiver calling
        // getCurrentPlaylist sees the list named by EXTRA_PLAYLIST_ID.
        currentPlaylist = playlist;
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistNotLoaded(String filename) {
        final Intent intent = new Intent();
        intent.setAction(getActionPrefix() + BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the last status that was set, such as STALE or NOT_FOUND, so receivers can tell
        // why nothing was loaded.
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistExpanded(String filename, Playlist playlist) {
        final Intent intent = new Intent();
        intent.setAction(getActionPrefix() + BROADCAST_PLAYLIST_EXPANDED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Unlike the loaded broadcast, this one sends no filename, only the id of the expanded
        // playlist, which is now current.
        currentPlaylist = playlist;
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistSaved(String filename) {
        final Intent intent = new Intent();
        intent.setAction(getActionPrefix() + BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Every failure and cancel path uses this broadcast; EXTRA_STATUS tells them apart, and the
     * filename and id extras are added only when they are non-null.
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent intent = new Intent();
        intent.setAction(getActionPrefix() + BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Every action and broadcast name is this prefix followed by its short suffix, so senders and
     * receivers must build names through this method to match.
     */
    public static String getActionPrefix() {
        return "com.ixlerel.dev14664.app832671.Audioplayer_1594723282_94f407ba64.PlaylistManager.";
    }
}
