/*
 * Marks one audio cache entry as downloaded on a background worker: it checks the filename, key
 * and path extras, loads the cache map from that file, sets the entry's path, cached flag and
 * DOWNLOADED state, then saves the map back. Each outcome goes to in-process listeners as a SAVED,
 * CANCELLED or ERROR broadcast that copies the request's extras. On Android O and later every
 * start first puts the service in the foreground with a quiet notification, and the foreground
 * flag lets each exit path drop it. onStartCommand runs on the main thread and onHandleIntent on
 * the worker; they share downloadTask so a CANCEL request can stop a load or save that is running.
 */
package com.ixlerel.dev14664.app832671;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class AudioCacheUpdater extends IntentService {

    /**
     * Created in onCreate, so every broadcast helper relies on onCreate having run first.
     */
    private LocalBroadcastManager broadcaster;
    /**
     * Cancel handle for the load or save phase now running; null when no phase is active.
     */
    private CancelableTask downloadTask;
    private static String channelId = "audio_cache";
    private static int notificationId = com.ixlerel.dev14664.app832671.R.id.audio_cache_save_notification;
    /**
     * True while this service holds foreground status; exit paths test it before calling
     * stopForeground.
     */
    private boolean foreground;

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        broadcaster = LocalBroadcastManager.getInstance(this);

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from O onward, which is why onStartCommand uses the
        // same version check before posting to channelId.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, getString(com.ixlerel.dev14664.app832671.R.string.audio_manager_notification_channel), NotificationManager.IMPORTANCE_LOW);
            // Keeps the progress notification silent and unobtrusive: hidden on the lock screen,
            // with no badge, light or vibration.
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);
            manager.createNotificationChannel(channel);
        }
    }

    @Override
    public void onDestroy() {
        // Stops any load or save still running when the service is torn down.
        if (downloadTask != null) {
            downloadTask.cancel();
            downloadTask = null;
        }
        if (foreground)
        {
            stopForeground(true);
            foreground = false;
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Every start, CANCEL included, posts the notification, titled from a resource, with
            // empty text and no timestamp.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Notification notification = new NotificationCompat.Builder(getApplicationContext(), channelId)
                        .setContentTitle(getResources().getString(com.ixlerel.dev14664.app832671.R.string.audio_notification_saving))
                        .setContentText("")
                        .setCategory(Notification.CATEGORY_SERVICE)
                        .setSmallIcon(com.ixlerel.dev14664.app832671.R.drawable.ic_save_white_24dp)
                        .setShowWhen(false)
                        .build();
                foreground = true;
                startForeground(notificationId, notification);
            }

            String action = intent.getAction();
            if (action != null) {
                // CANCEL is acted on here, on the main thread, because the worker may be busy with
                // an earlier request and queued intents only run after it; the running phase then
                // sees its flag set and reports CANCELLED.
                if (action.equals("com.ixlerel.dev14664.app832671.AudioCacheUpdater.action.CANCEL")) {
                    if (downloadTask != null) downloadTask.cancel();
                    stopForeground(true);
                    foreground = false;
                    stopSelf();
                }
            }
        }

        // The base class still queues the intent for onHandleIntent, CANCEL too, where it does
        // nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // Only this action changes the cache; any other action falls through to the foreground
            // cleanup below.
            if ("com.ixlerel.dev14664.app832671.AudioCacheUpdater.action.SET_DOWNLOADED".equals(action)) {
                String filename = intent.getStringExtra("com.ixlerel.dev14664.app832671.extra.AUDIO_CACHE_FILENAME");
                // All three extras must be non-empty; for example a key of "" sends ERROR before
                // any file is read.
                if (filename == null || filename.length() <= 0) {
                    sendErrorBroadcast(intent);
                    if (foreground) {
                        stopForeground(true);
                        foreground = false;
                    }
                    return;
                }
                String key = intent.getStringExtra("com.ixlerel.dev14664.app832671.extra.KEY");
                if (key == null || key.length() <= 0) {
                    sendErrorBroadcast(intent);
                    if (foreground) {
                        stopForeground(true);
                        foreground = false;
                    }
                    return;
                }
                String path = intent.getStringExtra("com.ixlerel.dev14664.app832671.extra.PATH");
                if (path == null || path.length() <= 0) {
                    sendErrorBroadcast(intent);
                    if (foreground) {
                        stopForeground(true);
                        foreground = false;
                    }
                    return;
                }
                AudioCacheMap audioCacheMap = new AudioCacheMap();
                // Each phase gets its own CancelFlag. It is kept in the field so onStartCommand
                // and onDestroy can cancel it from the main thread; the worker keeps its own
                // reference, as onDestroy clears the field.
                CancelableTask task = downloadTask = new CancelFlag();
                try {
                    // The task is passed in so a CANCEL arriving mid-load can interrupt the read.
                    audioCacheMap.load(this, filename, task);
                    // A cancelled load may leave the map incomplete, so it is neither updated nor
                    // saved.
                    if (task.isCancelled()) {
                        sendCancelledBroadcast(intent);
                        downloadTask = null;
                        if (foreground) {
                            stopForeground(true);
                            foreground = false;
                        }
                        return;
                    }
                    downloadTask = null;
                } catch (FileNotFoundException e) {
                    // a missing cache file is not an error, the map is filled from scratch
                } catch (IOException e) {
                    e.printStackTrace();
                    sendErrorBroadcast(intent);
                    downloadTask = null;
                    if (foreground) {
                        stopForeground(true);
                        foreground = false;
                    }
                    return;
                }
                // Reached after a good load or a missing file; these changes live only in memory
                // until save writes them.
                audioCacheMap.setPath(key, path); // update map
                audioCacheMap.setCached(key, true);
                audioCacheMap.setState(key, CacheItem.CacheState.DOWNLOADED);
                if (filename != null && filename.length() > 0)
                {
                    // A fresh flag for the save phase, so a cancel aimed at the finished load
                    // cannot affect it.
                    task = downloadTask = new CancelFlag();
                    try {
                        audioCacheMap.save(this, filename, task);
                        // A save stopped by CANCEL reports CANCELLED instead of SAVED.
                        if (task.isCancelled()) {
                            sendCancelledBroadcast(intent);
                            if (foreground) {
                                stopForeground(true);
                                foreground = false;
                            }
                            return;
                        }
                        downloadTask = null;
                        // The request's extras travel with SAVED so listeners can tell which key
                        // and path were stored.
                        Intent bi = new Intent();
                        bi.setAction("com.ixlerel.dev14664.app832671.AudioCacheUpdater.broadcast.SAVED");
                        bi.addCategory(Intent.CATEGORY_DEFAULT);
                        if (intent != null) {
                            bi.putExtras(intent.getExtras());
                        }
                        broadcaster.sendBroadcast(bi);
                        if (foreground) {
                            stopForeground(true);
                            foreground = false;
                        }
                        return;
                    } catch (IOException e) {
                        // A failed save falls through to the ERROR broadcast below.
                        e.printStackTrace();
                    }
                }
                sendErrorBroadcast(intent);
            } else if ("com.ixlerel.dev14664.app832671.AudioCacheUpdater.action.CANCEL".equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
        // Reached after a failed save and for CANCEL or unknown actions, so the notification never
        // outlives the request.
        if (foreground) {
            stopForeground(true);
            foreground = false;
        }
    }

    /**
     * Notifies local listeners that saving was cancelled.
     */
    private void sendCancelledBroadcast(Intent i) {
        Intent bi = new Intent();
        bi.setAction("com.ixlerel.dev14664.app832671.AudioCacheUpdater.broadcast.CANCELLED");
        bi.addCategory(Intent.CATEGORY_DEFAULT);
        if (i != null) {
            bi.putExtras(i.getExtras());
        }
        broadcaster.sendBroadcast(bi);
    }

    /**
     * Sends ERROR for invalid extras, a failed load or a failed save, carrying the request's
     * extras.
     */
    private void sendErrorBroadcast(Intent i) {
        Intent bi = new Intent();
        bi.setAction("com.ixlerel.dev14664.app832671.AudioCacheUpdater.broadcast.ERROR");
        bi.addCategory(Intent.CATEGORY_DEFAULT);
        if (i != null) {
            bi.putExtras(i); // copies nothing when the request has no extras at all
        }
        broadcaster.sendBroadcast(bi);
    }

}
