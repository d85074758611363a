/*
 * Drives the audio cache through its services under Robolectric and checks the results from
 * outside. AudioCacheUpdater requests go through AppHarness.start or a direct onStartCommand.
 * Their outcome is read two ways: from the local broadcasts that receiver collects into
 * broadcasts, and from the map file re-read with AudioCacheMap.load. AudioCacheService requests
 * fetch from StandInServer, and the test polls the main looper until the service stops itself.
 * SlowUpdater pauses its worker thread at a file open, so a CANCEL or a destroy can arrive while a
 * request is in progress.
 */
package com.ixlerel.dev14664.app832671;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The audio cache: AudioCacheUpdater's SET_DOWNLOADED / CANCEL requests on the map file, and
 * AudioCacheService's DOWNLOAD / DELETE intents against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheTest {
    /**
     * Every action and extra name is the package name plus a suffix; IntentFilter and extra
     * lookups match by exact string, so these must equal what the services use.
     */
    private static final String PFX = "com.ixlerel.dev14664.app832671.";
    private static final String SET_DOWNLOADED = PFX + "AudioCacheUpdater.action.SET_DOWNLOADED";
    private static final String CANCEL = PFX + "AudioCacheUpdater.action.CANCEL";
    private static final String SAVED = PFX + "AudioCacheUpdater.broadcast.SAVED";
    private static final String CANCELLED = PFX + "AudioCacheUpdater.broadcast.CANCELLED";
    private static final String ERROR = PFX + "AudioCacheUpdater.broadcast.ERROR";
    private static final String EXTRA_FILENAME = PFX + "extra.AUDIO_CACHE_FILENAME";
    private static final String EXTRA_KEY = PFX + "extra.KEY";
    private static final String EXTRA_PATH = PFX + "extra.PATH";
    /**
     * The map file the updater tests seed and read under the app's files directory; the download
     * tests read audio_cache.dat instead, the file AudioCacheService records into.
     */
    private static final String MAP_FILE = "Audioplayer_1594723142_9ca3da6f46_cache.dat";
    /**
     * OLD_KEY is only ever put in the map by seedMapFile, while KEY is the entry each
     * SET_DOWNLOADED request adds.
     */
    private static final String OLD_KEY = "http://localhost:18089/audio/old.wav";
    private static final String KEY = "http://localhost:18089/audio/new.wav";

    private Application app;
    /**
     * LocalBroadcastManager posts delivery to the main looper, so this list fills only when a test
     * idles that looper.
     */
    private final List<Intent> broadcasts = new ArrayList<Intent>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            broadcasts.add(intent);
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        IntentFilter filter = new IntentFilter();
        filter.addAction(SAVED);
        filter.addAction(CANCELLED);
        filter.addAction(ERROR);
        // An intent with no categories still matches, because only the intent's own categories
        // must all appear in the filter.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
    }

    @After
    public void tearDown() {
        // LocalBroadcastManager.getInstance hands back a shared instance, so the receiver is
        // removed here to keep later tests from collecting into this list.
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
    }

    @Test
    public void setDownloadedAddsEntryToMapFileAndBroadcastsSaved() throws Exception {
        seedMapFile();
        // The unrelated "tag" extra checks that SAVED carries the request's extras back, not just
        // the three the updater reads.
        Intent request = setDownloaded(MAP_FILE, KEY, "/data/cache/new.wav").putExtra("tag", 7);

        AppHarness.start(request);
        // Delivers the queued local broadcast to receiver.
        shadowOf(Looper.getMainLooper()).idle();

        Intent saved = only(SAVED);
        assertEquals(MAP_FILE, saved.getStringExtra(EXTRA_FILENAME));
        assertEquals(KEY, saved.getStringExtra(EXTRA_KEY));
        assertEquals("/data/cache/new.wav", saved.getStringExtra(EXTRA_PATH));
        assertEquals(7, saved.getIntExtra("tag", 0));

        // Reading the file back shows what was written, not what the updater held in memory.
        AudioCacheMap map = readMap(MAP_FILE);
        CacheItem added = map.get(KEY);
        assertEquals("/data/cache/new.wav", added.fileName);
        assertTrue(added.cached);
        assertEquals(CacheItem.CacheState.DOWNLOADED, added.state);
        // What the file held before is still there, unchanged.
        CacheItem old = map.get(OLD_KEY);
        // The seeded values from seedMapFile, checked field by field.
        assertEquals("/data/cache/old.wav", old.fileName);
        assertTrue(old.persistent);
        assertEquals(CacheItem.CacheState.STOPPED, old.state);
        assertEquals(1234, old.size);
    }

    @Test
    public void setDownloadedWithoutFilenameKeyOrPathBroadcastsError() throws Exception {
        seedMapFile();
        byte[] before = mapBytes(MAP_FILE);
        // Each request lacks one extra. The empty key counts as missing too.
        Intent[] requests = {
                setDownloaded(null, KEY, "/data/cache/new.wav"),
                setDownloaded(MAP_FILE, "", "/data/cache/new.wav"),
                setDownloaded(MAP_FILE, KEY, null),
                // nothing at all: the error still carries the (absent) extras back
                new Intent(SET_DOWNLOADED, null, app, AudioCacheUpdater.class),
        };
        for (Intent request : requests) {
            broadcasts.clear();
            AppHarness.start(request);
            shadowOf(Looper.getMainLooper()).idle();
            // Each request yields exactly one ERROR. Its key and path equal the request's, which
            // is null when the request lacked that extra.
            Intent error = only(ERROR);
            assertEquals(request.getStringExtra(EXTRA_KEY), error.getStringExtra(EXTRA_KEY));
            assertEquals(request.getStringExtra(EXTRA_PATH), error.getStringExtra(EXTRA_PATH));
        }
        // A byte-for-byte match proves none of the four requests wrote the file.
        assertArrayEquals("the map file is left alone", before, mapBytes(MAP_FILE));
    }

    @Test
    public void cancelStopsUpdaterAndBroadcastsCancelledWhileSaving() throws Exception {
        // Nothing under way: the updater stops, and there is nothing to report.
        ServiceController<AudioCacheUpdater> idle = Robolectric.buildService(AudioCacheUpdater.class).create();
        Intent cancel = new Intent(CANCEL, null, app, AudioCacheUpdater.class);
        // Called directly so CANCEL meets an updater with no work queued; isStoppedBySelf then
        // shows it called stopSelf.
        idle.get().onStartCommand(cancel, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(idle.get()).isStoppedBySelf());
        assertTrue(broadcasts.isEmpty());

        // A request on the worker thread is reading the map file when CANCEL arrives.
        seedMapFile();
        byte[] before = mapBytes(MAP_FILE);
        // SlowUpdater runs the request on a real worker thread, which blocks in hold() until
        // proceed is released.
        ServiceController<SlowUpdater> controller = Robolectric.buildService(SlowUpdater.class).create();
        SlowUpdater updater = controller.get();
        Intent request = setDownloaded(MAP_FILE, KEY, "/data/cache/new.wav");
        updater.onStartCommand(request, 0, 1);
        // reached counts down inside openFileInput, so when this returns the worker is blocked
        // reading the map file and CANCEL lands mid-request.
        assertTrue("the request reached the map file", updater.reached.await(5, TimeUnit.SECONDS));
        updater.onStartCommand(cancel, 0, 2);
        // Stopped by itself, the service is destroyed while the request still reads.
        controller.destroy();
        // Lets the blocked read go on after the destroy.
        updater.proceed.countDown();
        // done counts down in a finally, so this also returns if onHandleIntent throws.
        assertTrue("the request ended", updater.done.await(5, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();

        // A cancelled request reports exactly one CANCELLED, carrying its key and map file name.
        Intent cancelled = only(CANCELLED);
        assertEquals(KEY, cancelled.getStringExtra(EXTRA_KEY));
        assertEquals(MAP_FILE, cancelled.getStringExtra(EXTRA_FILENAME));
        assertTrue(shadowOf(updater).isStoppedBySelf());
        assertArrayEquals("nothing is written back", before, mapBytes(MAP_FILE));

        // Destroyed while the request writes the map file: it still ends with one broadcast.
        broadcasts.clear();
        // A fresh updater, since the previous one was destroyed.
        controller = Robolectric.buildService(SlowUpdater.class).create();
        updater = controller.get();
        // Set before the start so the worker sees it; the field is volatile for that cross-thread
        // read. The pause moves to openFileOutput, after the map has been read.
        updater.holdWrite = true;
        updater.onStartCommand(request, 0, 1);
        assertTrue("the request reached the map file", updater.reached.await(5, TimeUnit.SECONDS));
        controller.destroy();
        updater.proceed.countDown();
        assertTrue("the request ended", updater.done.await(5, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        // only() also proves no SAVED or ERROR came alongside the CANCELLED.
        assertEquals(KEY, only(CANCELLED).getStringExtra(EXTRA_KEY));
    }

    @Test
    public void missingMapFileStartsAnEmptyMap() throws Exception {
        AudioCacheMap map = new AudioCacheMap();
        try {
            // No map file exists yet here: this test never calls seedMapFile.
            map.load(app, MAP_FILE, new CancelFlag());
            fail("a map file that does not exist yet is reported as FileNotFoundException");
        } catch (FileNotFoundException expected) {
            // A failed load leaves the map empty.
            assertFalse(map.contains(KEY));
        }

        // AudioCacheUpdater takes it as an empty map and creates the file with the one entry.
        AppHarness.start(setDownloaded(MAP_FILE, KEY, "/data/cache/new.wav"));
        shadowOf(Looper.getMainLooper()).idle();
        only(SAVED);
        AudioCacheMap written = readMap(MAP_FILE);
        assertEquals(CacheItem.CacheState.DOWNLOADED, written.get(KEY).state);
        // Nothing was seeded, so the new file holds only KEY.
        assertFalse(written.contains(OLD_KEY));
    }

    @Test
    public void downloadFetchesFileIntoCacheAndSendsAutoplayIntent() throws Exception {
        // Stopped in the finally block, so the port is free for the next test.
        StandInServer server = StandInServer.start(StandInServer.DEFAULT_PORT);
        ServiceController<AudioCacheService> controller = null;
        try {
            String uri = "http://localhost:" + StandInServer.DEFAULT_PORT + "/audio/cached.wav";
            Intent play = new Intent(PFX + "audio.action.PLAY", null, app, AudioService.class)
                    .putExtra(PFX + "extra.TRACK_INDEX", 2);
            // When AudioCacheService sends this PendingIntent, Robolectric records it as a started
            // service; it is read back at the end of the test.
            PendingIntent autoplay = PendingIntent.getService(app, 1, play, PendingIntent.FLAG_IMMUTABLE);
            // Built with the DOWNLOAD intent, so startCommand hands that intent to the service
            // with start id 1.
            controller = Robolectric.buildService(AudioCacheService.class, download(uri)
                    .putExtra(PFX + "extra.AUTOPLAY", true)
                    .putExtra(PFX + "extra.AUTOPLAY_INTENT", autoplay));
            AudioCacheService service = controller.create().get();
            controller.startCommand(0, 1);
            awaitStop(service, 1);

            CacheItem item = service.getItem(uri);
            assertEquals(CacheItem.CacheState.DOWNLOADED, item.state);
            assertTrue(item.cached);
            // The stored fileName is turned into a path by the service itself, so the test checks
            // the file where the service would look.
            File file = new File(service.getCachedFilePath(item.fileName));
            // The downloaded bytes must equal exactly what StandInServer serves.
            assertArrayEquals(StandInServer.silentWav(), Files.readAllBytes(file.toPath()));
            // Recorded in the cache file, so the entry outlives the service.
            AudioCacheMap saved = readMap("audio_cache.dat");
            assertEquals(CacheItem.CacheState.DOWNLOADED, saved.get(uri).state);
            assertEquals(item.fileName, saved.get(uri).fileName);

            // The PLAY intent with its track index proves the autoplay PendingIntent itself was
            // sent.
            Intent started = shadowOf(app).getNextStartedService();
            assertNotNull("the autoplay intent was sent", started);
            assertEquals(PFX + "audio.action.PLAY", started.getAction());
            assertEquals(2, started.getIntExtra(PFX + "extra.TRACK_INDEX", -1));
        } finally {
            // The service is destroyed before the server stops, while any download it still runs
            // can finish against a live server.
            if (controller != null) controller.destroy();
            server.stop();
        }
    }

    @Test
    public void deleteRemovesCachedFileAndEntry() throws Exception {
        StandInServer server = StandInServer.start(StandInServer.DEFAULT_PORT);
        ServiceController<AudioCacheService> controller = null;
        try {
            String uri = "http://localhost:" + StandInServer.DEFAULT_PORT + "/audio/gone.wav";
            controller = Robolectric.buildService(AudioCacheService.class, download(uri));
            AudioCacheService service = controller.create().get();
            controller.startCommand(0, 1);
            awaitStop(service, 1);
            File file = new File(service.getCachedFilePath(service.getItem(uri).fileName));
            assertTrue(file.exists());
            // The intent carried no AUTOPLAY extra, so no service start may be recorded.
            assertNull("no autoplay was asked", shadowOf(app).getNextStartedService());

            // DELETE names the entry by the same FROM_URI extra as DOWNLOAD.
            Intent delete = new Intent(PFX + "AudioCache.action.DELETE", null, app, AudioCacheService.class)
                    .putExtra(PFX + "extra.FROM_URI", uri);
            // Start id 2. awaitStop then waits for stopSelf(2), because isStoppedBySelf is already
            // true from request 1.
            service.onStartCommand(delete, 0, 2);
            awaitStop(service, 2);

            assertFalse(file.exists());
            assertFalse(service.containsItem(uri));
            // The entry is gone from the cache file as well, not only from the running service.
            assertFalse(readMap("audio_cache.dat").contains(uri));
        } finally {
            if (controller != null) controller.destroy();
            server.stop();
        }
    }

    /**
     * An AudioCacheUpdater whose map file read (or, with holdWrite, write) waits for the test, so
     * a CANCEL or a destroy can arrive while the request is under way on the worker thread.
     */
    public static class SlowUpdater extends AudioCacheUpdater {
        /**
         * reached counts down when the worker reaches the held file open, proceed is released by
         * the test, and done counts down after onHandleIntent ends.
         */
        final CountDownLatch reached = new CountDownLatch(1);
        final CountDownLatch proceed = new CountDownLatch(1);
        final CountDownLatch done = new CountDownLatch(1);
        volatile boolean holdWrite;

        @Override
        public FileInputStream openFileInput(String name) throws FileNotFoundException {
            // Without holdWrite the pause is at the read; with it, openFileOutput pauses instead.
            if (!holdWrite) hold();
            return super.openFileInput(name);
        }

        @Override
        public FileOutputStream openFileOutput(String name, int mode) throws FileNotFoundException {
            if (holdWrite) hold();
            return super.openFileOutput(name, mode);
        }

        private void hold() {
            reached.countDown();
            try {
                // Bounded at 5 s, so a test that never releases proceed cannot block the worker
                // forever.
                proceed.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that catching the exception cleared.
                Thread.currentThread().interrupt();
            }
        }

        @Override
        protected void onHandleIntent(Intent intent) {
            try {
                super.onHandleIntent(intent);
            } finally {
                done.countDown();
            }
        }
    }

    private Intent setDownloaded(String filename, String key, String path) {
        // A null argument leaves that extra out entirely, so a request can lack any one of them.
        Intent intent = new Intent(SET_DOWNLOADED, null, app, AudioCacheUpdater.class);
        if (filename != null) intent.putExtra(EXTRA_FILENAME, filename);
        if (key != null) intent.putExtra(EXTRA_KEY, key);
        if (path != null) intent.putExtra(EXTRA_PATH, path);
        return intent;
    }

    private Intent download(String uri) {
        return new Intent(PFX + "AudioCache.action.DOWNLOAD", null, app, AudioCacheService.class)
                .putExtra(PFX + "extra.FROM_URI", uri);
    }

    /** Writes a map file holding one entry for OLD_KEY. */
    private void seedMapFile() throws Exception {
        // One fully set entry, so later checks can tell whether the updater kept every field of an
        // existing entry.
        AudioCacheMap map = new AudioCacheMap();
        map.setPath(OLD_KEY, "/data/cache/old.wav");
        map.setPersistent(OLD_KEY, true);
        map.setState(OLD_KEY, CacheItem.CacheState.STOPPED);
        map.setSize(OLD_KEY, 1234);
        // Written with AudioCacheMap.save, the same format the updater loads.
        map.save(app, MAP_FILE, new CancelFlag());
    }

    private AudioCacheMap readMap(String name) throws Exception {
        AudioCacheMap map = new AudioCacheMap();
        map.load(app, name, new CancelFlag());
        return map;
    }

    private byte[] mapBytes(String name) throws Exception {
        // getFileStreamPath is the files-directory path that openFileInput and openFileOutput use
        // for this name.
        return Files.readAllBytes(app.getFileStreamPath(name).toPath());
    }

    /** The one broadcast received, which must have the given action. */
    private Intent only(String action) {
        // The message lists every broadcast received, which shows what arrived when the count is
        // not one.
        assertEquals("broadcasts " + broadcasts, 1, broadcasts.size());
        assertEquals(action, broadcasts.get(0).getAction());
        return broadcasts.get(0);
    }

    /** Runs the main looper until the service has stopped itself for startId (its work is done). */
    private static void awaitStop(AudioCacheService service, int startId) throws InterruptedException {
        // Polls for up to 10 s, idling the looper so results the service posts there are handled.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Both checks are needed: after request 1 stops the service, isStoppedBySelf stays
            // true, and only getStopSelfId == 2 shows request 2 finished too.
            if (shadowOf(service).isStoppedBySelf() && shadowOf(service).getStopSelfId() == startId) return;
            Thread.sleep(20);
        }
        fail("the service did not finish request " + startId);
    }
}
