package com.ixlerel.dev14664.app832671;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps downloaded copies of remote tracks in getFilesDir()/audio_cache and their entries in an
 * AudioCacheMap saved to the current cache file (default "audio_cache.dat").
 * <p>
 * Bound, the screens call it directly; started, it takes DOWNLOAD (FROM_URI, AUTOPLAY,
 * AUTOPLAY_INTENT) and DELETE (FROM_URI). Loads, downloads, deletes and saves run one at a time,
 * in the order asked, on a single worker thread, so a save always follows the change it records.
 */
public class AudioCacheService extends Service {

    private static final String ACTION_DOWNLOAD = "com.ixlerel.dev14664.app832671.AudioCache.action.DOWNLOAD";
    private static final String ACTION_DELETE = "com.ixlerel.dev14664.app832671.AudioCache.action.DELETE";
    private static final String EXTRA_FROM_URI = "com.ixlerel.dev14664.app832671.extra.FROM_URI";
    private static final String EXTRA_AUTOPLAY = "com.ixlerel.dev14664.app832671.extra.AUTOPLAY";
    private static final String EXTRA_AUTOPLAY_INTENT = "com.ixlerel.dev14664.app832671.extra.AUTOPLAY_INTENT";

    private final AudioCacheMap cacheMap = new AudioCacheMap();
    // The running or waiting download of each uri, so cancelDownload can reach it.
    private final Map<String, CancelFlag> downloads = new HashMap<String, CancelFlag>();
    // Cancelled in onDestroy; stops loads that are still waiting.
    private final CancelFlag stopFlag = new CancelFlag();
    private ExecutorService worker;
    private Handler mainHandler;
    private volatile String currentFile = "audio_cache.dat";

    @Override
    public void onCreate() {
        super.onCreate();
        worker = Executors.newSingleThreadExecutor();
        mainHandler = new Handler(Looper.getMainLooper());
        // A started service saves after each download or delete, so it must hold what the file
        // already has or the save would drop it.
        loadFile(currentFile);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        String action = intent.getAction();
        String uri = intent.getStringExtra(EXTRA_FROM_URI);
        if (ACTION_DOWNLOAD.equals(action)) {
            startDownload(uri, false, intent.getBooleanExtra(EXTRA_AUTOPLAY, false),
                    (PendingIntent) intent.getParcelableExtra(EXTRA_AUTOPLAY_INTENT));
        } else if (ACTION_DELETE.equals(action)) {
            deleteCachedFile(uri);
        }
        // Queued behind the request's work: the service stops once the last request is done and
        // no screen is bound.
        worker.execute(new Runnable() {
            @Override
            public void run() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        stopSelf(startId);
                    }
                });
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        stopFlag.cancel();
        synchronized (downloads) {
            for (CancelFlag flag : downloads.values()) flag.cancel();
        }
        // Waiting saves still run, so a finished download or delete is written down.
        worker.shutdown();
        super.onDestroy();
    }

    /**
     * Makes name the file the map is saved to, and adds the entries it holds to the map.
     */
    public void setCurrentFile(String name) {
        currentFile = name;
        loadFile(name);
    }

    /**
     * Adds the entries of another cache file to the map; the next save writes them to the current
     * file.
     */
    public void loadForMerge(String name) {
        loadFile(name);
    }

    /** Downloads uri into the cache, without autoplay. */
    public void download(String uri) {
        startDownload(uri, false, false, null);
    }

    /**
     * Queues a download of uri. When it is done the entry is DOWNLOADED with the local path,
     * marked persistent as asked, the map is saved, and autoplayIntent is sent when autoplay is
     * true. A second request for the same uri cancels the first.
     */
    public void startDownload(final String uri, final boolean persistent, final boolean autoplay,
                              final PendingIntent autoplayIntent) {
        final CancelFlag flag = new CancelFlag();
        synchronized (downloads) {
            CancelFlag previous = downloads.put(uri, flag);
            if (previous != null) previous.cancel();
        }
        cacheMap.setState(uri, CacheItem.CacheState.QUEUED);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                fetch(uri, flag, persistent, autoplay, autoplayIntent);
            }
        });
    }

    /** Stops the download of uri; its entry goes back to NONE. */
    public void cancelDownload(String uri) {
        CancelFlag flag;
        synchronized (downloads) {
            flag = downloads.get(uri);
        }
        if (flag != null) flag.cancel();
    }

    /** Removes the cached file of uri and its entry, and saves the map. */
    public void deleteCachedFile(final String uri) {
        cancelDownload(uri);
        // On the worker, after a cancelled download has cleaned up.
        worker.execute(new Runnable() {
            @Override
            public void run() {
                CacheItem item = cacheMap.get(uri);
                if (item != null) {
                    if (item.fileName != null) new File(getCachedFilePath(item.fileName)).delete();
                    cacheMap.remove(uri);
                    save();
                }
            }
        });
    }

    public boolean containsItem(String uri) {
        return cacheMap.contains(uri);
    }

    /** The live entry of uri, or null. */
    public CacheItem getItem(String uri) {
        return cacheMap.get(uri);
    }

    /**
     * The path of a cached file from an entry's fileName. This service records absolute paths,
     * which come back as they are; a bare name is taken to be in the cache folder.
     */
    public String getCachedFilePath(String fileName) {
        File file = new File(fileName);
        return file.isAbsolute() ? fileName : new File(cacheDir(), fileName).getPath();
    }

    // The setters below change the map in memory; the next download or delete saves them.

    public void setItemPersistent(String uri, boolean persistent) {
        cacheMap.setPersistent(uri, persistent);
    }

    public void setItemSize(String uri, int size) {
        cacheMap.setSize(uri, size);
    }

    public void setItemStatus(String uri, CacheItem.CacheState state) {
        cacheMap.setState(uri, state);
    }

    private File cacheDir() {
        return new File(getFilesDir(), "audio_cache");
    }

    private void loadFile(final String name) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    cacheMap.load(AudioCacheService.this, name, stopFlag);
                } catch (FileNotFoundException e) {
                    // no cache file yet: nothing to add
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /** Runs on the worker. */
    private void save() {
        try {
            // A flag of its own, never cancelled: a save queued before onDestroy still completes.
            cacheMap.save(this, currentFile, new CancelFlag());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Runs on the worker: downloads uri and records the outcome. */
    private void fetch(String uri, CancelFlag flag, boolean persistent, boolean autoplay,
                       final PendingIntent autoplayIntent) {
        File dir = cacheDir();
        dir.mkdirs();
        // The uri's hash keeps same-named files of different servers apart.
        File file = new File(dir, Integer.toHexString(uri.hashCode()) + "_" + new File(Uri.parse(uri).getPath()).getName());
        boolean done = false;
        try {
            done = copyUrl(uri, file, flag);
        } catch (IOException e) {
            e.printStackTrace();
        }
        synchronized (downloads) {
            if (downloads.get(uri) == flag) downloads.remove(uri);
        }
        if (!done) {
            file.delete();
            cacheMap.setState(uri, CacheItem.CacheState.NONE);
            return;
        }
        cacheMap.setPath(uri, file.getPath());
        cacheMap.setCached(uri, true);
        cacheMap.setState(uri, CacheItem.CacheState.DOWNLOADED);
        cacheMap.setPersistent(uri, persistent);
        save();
        if (autoplay) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        autoplayIntent.send();
                    } catch (PendingIntent.CanceledException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Copies the body of url into file. Returns false when cancelled before the end; throws on
     * an HTTP status other than 200 or a network failure. SetRingtoneService uses it too.
     */
    static boolean copyUrl(String url, File file, CancelableTask task) throws IOException {
        if (task.isCancelled()) return false;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (task.isCancelled()) return false;
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            return true;
        } finally {
            connection.disconnect();
        }
    }
}
