package com.ixlerel.dev14664.app832671;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Plays the tracks of one playlist with MediaPlayer. The screens bind to it (START) to read its
 * state and hand it their playlist, and start it with the PLAY, PAUSE, STOP, NEXT and PREVIOUS
 * actions it hands out. It reports to them through local broadcasts and stays in the foreground
 * with a notification while a track is loaded.
 */
public class AudioService extends Service {

    /** The names are sent as the STATE extra and parsed back by the screens with valueOf. */
    public enum PlayerState { Preparing, Playing, Paused, Stopped }

    private static final String PREFIX = "com.ixlerel.dev14664.app832671.";
    private static final String ACTION_PLAY = PREFIX + "audio.action.PLAY";
    private static final String ACTION_PAUSE = PREFIX + "audio.action.PAUSE";
    private static final String ACTION_STOP = PREFIX + "audio.action.STOP";
    private static final String ACTION_NEXT = PREFIX + "audio.action.NEXT";
    private static final String ACTION_PREVIOUS = PREFIX + "audio.action.PREVIOUS";
    private static final String EXTRA_TRACK_INDEX = PREFIX + "extra.TRACK_INDEX";

    private static final String CHANNEL_ID = "audio_playback";
    private static final int NOTIFICATION_ID = 1;
    private static final long POSITION_INTERVAL_MS = 1000L;

    /**
     * The running instance, for the playlist managers' static calls. Set in onCreate and cleared
     * in onDestroy on the main thread; volatile because the managers read it from their worker.
     */
    private static volatile AudioService instance;

    /**
     * The screens reset this to 0 whenever they hand over a list or send a command. The service
     * does not retry a failed track, so it never counts up.
     */
    public int retryCount;

    private final ServiceBinder binder = new ServiceBinder(this);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocalBroadcastManager broadcaster;

    private Playlist playlist;
    private PlayerState state = PlayerState.Stopped;
    private MediaPlayer mediaPlayer;
    /** The item handed to mediaPlayer; null while stopped. */
    private AudioItem currentItem;
    private boolean stopAfterCurrent;

    private final Runnable positionTicker = new Runnable() {
        @Override
        public void run() {
            Intent intent = broadcastIntent("broadcast.POSITION_CHANGED");
            intent.putExtra(PREFIX + "extra.SEEK_POSITION", mediaPlayer.getCurrentPosition());
            broadcaster.sendBroadcast(intent);
            handler.postDelayed(this, POSITION_INTERVAL_MS);
        }
    };

    private final MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            mp.start();
            setState(PlayerState.Playing);
        }
    };

    private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // A screen that had no list yet may have handed over null while this track played.
            if (stopAfterCurrent || playlist == null) {
                stopAfterCurrent = false;
                stop();
                return;
            }
            // The playlist decides the next track from its repeat and shuffle modes; it has none
            // (-1) at the end of the list when repeat is off.
            playlist.next(Playlist.PlaylistTrigger.AUTOMATIC);
            playCurrentOrStop();
        }
    };

    private final MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            fail("Unable to play " + currentItem.title + " (error " + what + ", " + extra + ")");
            // Handled: without true MediaPlayer would call the completion listener as well.
            return true;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
        // Notification channels exist only from API 26; older releases ignore the builder's id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Playback",
                    NotificationManager.IMPORTANCE_LOW));
        }
        instance = this;
    }

    @Override
    public void onDestroy() {
        instance = null;
        handler.removeCallbacks(positionTicker);
        releasePlayer();
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** START needs no handling here: it only binds. */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if (ACTION_PLAY.equals(action)) {
            play(intent.getIntExtra(EXTRA_TRACK_INDEX, -1));
        } else if (ACTION_PAUSE.equals(action)) {
            pause();
        } else if (ACTION_STOP.equals(action)) {
            stop();
        } else if (ACTION_NEXT.equals(action)) {
            if (playlist != null) {
                playlist.next(Playlist.PlaylistTrigger.MANUAL);
                playCurrentOrStop();
            }
        } else if (ACTION_PREVIOUS.equals(action)) {
            if (playlist != null) {
                playlist.previous();
                playCurrentOrStop();
            }
        }
        // Not sticky: after the system kills it nothing is restarted until a screen asks again.
        return START_NOT_STICKY;
    }

    public String getPlayAction() {
        return ACTION_PLAY;
    }

    public String getPauseAction() {
        return ACTION_PAUSE;
    }

    public String getStopAction() {
        return ACTION_STOP;
    }

    public String getNextAction() {
        return ACTION_NEXT;
    }

    public String getPreviousAction() {
        return ACTION_PREVIOUS;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    /**
     * Takes the list the next commands refer to. A track already loaded keeps playing; the
     * screens hand over a list that holds it, with its index set.
     */
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /** With true, the service stops when the current track ends instead of advancing. */
    public void setStopAfterCurrent(boolean stopAfterCurrent) {
        this.stopAfterCurrent = stopAfterCurrent;
    }

    public PlayerState getState() {
        return state;
    }

    /** A track is prepared, so position, duration and seeking mean something. */
    public boolean hasTrack() {
        return state == PlayerState.Playing || state == PlayerState.Paused;
    }

    public boolean isPlaying() {
        return state == PlayerState.Playing;
    }

    public boolean isPaused() {
        return state == PlayerState.Paused;
    }

    public boolean isStopped() {
        return state == PlayerState.Stopped;
    }

    /** The loaded track is a live stream. */
    public boolean isStreaming() {
        return currentItem != null && currentItem.type.isStream();
    }

    public AudioItem getCurrentItem() {
        return currentItem;
    }

    /** The loaded track's title, null while stopped. */
    public String getNowPlayingText() {
        return currentItem != null ? currentItem.title : null;
    }

    /** Milliseconds into the track, -1 without a prepared track. */
    public int getCurrentPosition() {
        return hasTrack() ? mediaPlayer.getCurrentPosition() : -1;
    }

    /** The track's length in milliseconds, -1 without a prepared track. */
    public int getDuration() {
        return hasTrack() ? mediaPlayer.getDuration() : -1;
    }

    public void seekTo(int ms) {
        if (hasTrack()) mediaPlayer.seekTo(ms);
    }

    public Playlist.PlaylistMode getPlaylistMode() {
        return playlist != null ? playlist.playlistMode : Playlist.PlaylistMode.SEQUENTIAL;
    }

    public Playlist.RepeatMode getRepeatMode() {
        return playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
    }

    public void setRepeatMode(Playlist.RepeatMode repeatMode) {
        if (playlist != null) playlist.repeatMode = repeatMode;
    }

    /** Called by a playlist manager's worker after it loaded a list from its file. */
    public static void onPlaylistLoaded(Playlist playlist) {
        takeOver(playlist);
    }

    /** Called by a playlist manager's worker after it expanded a list. */
    public static void onPlaylistExpanded(Playlist playlist) {
        takeOver(playlist);
    }

    /** Moves to the main thread, where the service's fields are used. */
    private static void takeOver(final Playlist newList) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AudioService service = instance;
                if (service != null) service.replacePlaylist(newList);
            }
        });
    }

    /**
     * A fresh copy of the list the service plays replaces it, its current track set to the loaded
     * uri. A copy that no longer holds the loaded track (or another list) is ignored, so the
     * service keeps a list that matches what it plays; with nothing loaded the copy is taken.
     */
    private void replacePlaylist(Playlist newList) {
        if (playlist == null || newList == null || !playlist.isSamePlaylist(newList)) return;
        if (currentItem != null) {
            int index = newList.indexOf(currentItem.uri);
            if (index == -1) return;
            newList.setCurrentTrack(index);
        }
        newList.playerState = state;
        newList.repeatMode = playlist.repeatMode;
        newList.playlistMode = playlist.playlistMode;
        playlist = newList;
    }

    /**
     * PLAY with an index plays that track, except that the paused current track resumes. Without
     * an index (-1) a paused track resumes, otherwise the current track or the first one plays.
     */
    private void play(int index) {
        if (playlist == null || playlist.size() == 0) return;
        if (state == PlayerState.Paused && (index == -1 || index == playlist.getCurrentTrack())) {
            mediaPlayer.start();
            setState(PlayerState.Playing);
            return;
        }
        if (!playlist.isValidIndex(index)) {
            index = playlist.isValidIndex(playlist.getCurrentTrack()) ? playlist.getCurrentTrack() : 0;
        }
        playlist.setCurrentTrack(index);
        startTrack(playlist.getItem(index));
    }

    private void pause() {
        if (state != PlayerState.Playing) return;
        mediaPlayer.pause();
        setState(PlayerState.Paused);
    }

    private void stop() {
        releasePlayer();
        currentItem = null;
        setState(PlayerState.Stopped);
        stopForeground(true);
        // A screen still bound keeps the service; once none is, it goes.
        stopSelf();
    }

    /** After next or previous moved the current track: play it, or stop when there is none. */
    private void playCurrentOrStop() {
        int index = playlist.getCurrentTrack();
        if (playlist.isValidIndex(index)) {
            startTrack(playlist.getItem(index));
        } else {
            stop();
        }
    }

    /**
     * Loads a track into a new MediaPlayer and prepares it asynchronously; onPrepared starts it.
     * An asset is opened from the playlist's folder in the APK, anything else is a URL.
     */
    private void startTrack(AudioItem item) {
        releasePlayer();
        currentItem = item;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(preparedListener);
        mediaPlayer.setOnCompletionListener(completionListener);
        mediaPlayer.setOnErrorListener(errorListener);

        setState(PlayerState.Preparing);
        broadcaster.sendBroadcast(broadcastIntent("broadcast.TRACK_CHANGED"));
        Intent text = broadcastIntent("broadcast.NOW_PLAYING_TEXT_CHANGED");
        text.putExtra(PREFIX + "extra.NOW_PLAYING_TEXT", item.title);
        broadcaster.sendBroadcast(text);
        startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(item.title)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setShowWhen(false)
                .build());

        try {
            if (item.isAsset()) {
                AssetFileDescriptor afd = getAssets().openFd(playlist.audioFolder + "/" + item.uri);
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                // MediaPlayer keeps its own duplicate of the descriptor.
                afd.close();
            } else {
                mediaPlayer.setDataSource(item.uri);
            }
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // IOException for a missing asset or unreadable source, IllegalArgumentException or
            // IllegalStateException for a source MediaPlayer rejects: all end this track the same.
            fail("Unable to play " + item.title + ": " + e.getMessage());
        }
    }

    /**
     * Stops on a failed track and reports it. ERROR goes after STATE_CHANGED because the screens
     * blank the title on Stopped and show the error text in its place.
     */
    private void fail(String message) {
        stop();
        Intent intent = broadcastIntent("broadcast.ERROR");
        intent.putExtra(PREFIX + "extra.ERROR_MESSAGE", message);
        broadcaster.sendBroadcast(intent);
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Records the state on the service and its playlist, reports it, and runs the position
     * updates only while playing.
     */
    private void setState(PlayerState newState) {
        state = newState;
        if (playlist != null) playlist.playerState = newState;
        handler.removeCallbacks(positionTicker);
        if (newState == PlayerState.Playing) handler.post(positionTicker);
        Intent intent = broadcastIntent("broadcast.STATE_CHANGED");
        intent.putExtra(PREFIX + "extra.STATE", newState.name());
        broadcaster.sendBroadcast(intent);
    }

    /** The screens' receivers filter on category DEFAULT. */
    private Intent broadcastIntent(String name) {
        Intent intent = new Intent(PREFIX + name);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }
}
