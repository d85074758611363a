/*
 * Tests how screens get their lists and how the four manager services handle their intents. setUp
 * binds services, clears each manager's list and registers recorder for every broadcast a manager
 * can send. recorder stores each broadcast as a short name such as PLAYLIST_NOT_LOADED:STALE in
 * events, which expect and run compare against and then clear. Managers are reached through
 * reflection via call, and method names differ by index in MANAGERS. Worker threads leave failures
 * in workerFailure, which join rethrows after waiting, before settle delivers what the workers
 * broadcast.
 */
package com.ixlerel.dev14664.app832671;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Playlists: the screens' built, loaded and expanded lists, and the four playlist managers'
 * LOAD / EXPAND / SAVE / CANCEL intents, broadcasts and status queries. A manager runs on the
 * test thread through AppHarness, or on a worker thread where a job must be caught while it runs:
 * its feed request held by a socket of the test, or its playlist file a named pipe.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    /**
     * Package prefix with a trailing dot; prefix and EXTRA build the action, broadcast and extra
     * names from it.
     */
    private static final String PKG = "com.ixlerel.dev14664.app832671.";
    private static final String EXTRA = PKG + "PlaylistManager.extra.";
    private static final Class<?>[] FEED_SCREENS = {Audioplayer_1594723142_9ca3da6f46.class,
            Audioplayer_1594723282_94f407ba64.class};
    /**
     * The order matters: setList, list, status, screenOf and statusQueriesAnswerWhatTheManagerDoes
     * pick methods or screens by index.
     */
    private static final Class<?>[] MANAGERS = {Audioplayer_1594722821_49924cb070_PlaylistManager.class,
            Audioplayer_1594723142_9ca3da6f46_PlaylistManager.class, Audioplayer_1594723282_94f407ba64_PlaylistManager.class,
            Audioplayer_1594722468_4a06645669_PlaylistManager.class};
    /** The Classics tracks: saved as a feed screen's file, they tell a load from an expansion. */
    private static final List<String> SAVED_ROWS = asList("Intro", "Sonata", "Classics Live");
    /**
     * One hour in milliseconds, used to date saved files.
     */
    private static final long HOUR = 3600000L;

    /**
     * Short broadcast names in the order recorder received them, since the last expect, run, open
     * or close.
     */
    private final List<String> events = new ArrayList<String>();
    /**
     * Screens still open, so tearDown can destroy any that a failing test left behind; close
     * removes the newest.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();
    private final BroadcastReceiver recorder = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String status = intent.getStringExtra(EXTRA + "STATUS");
            // Keeps only the text after the action's last dot. Example: a broadcast.ERROR with
            // STATUS CANCELLED_LOADING is recorded as ERROR:CANCELLED_LOADING.
            events.add(action.substring(action.lastIndexOf('.') + 1) + (status != null ? ":" + status : ""));
        }
    };
    private StandInServer server;
    /**
     * Written by worker threads and read on the test thread in join, hence volatile.
     */
    private volatile Throwable workerFailure;

    @Before
    public void setUp() {
        AppHarness.bindServices();
        IntentFilter filter = new IntentFilter();
        for (Class<?> m : MANAGERS) {
            // Clears the list each manager holds statically, so no list from an earlier test
            // carries over.
            setList(m, null);
            for (String b : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "ERROR"}) {
                filter.addAction(prefix(m) + "broadcast." + b);
            }
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app()).registerReceiver(recorder, filter);
    }

    @After
    public void tearDown() {
        // LocalBroadcastManager outlives the test: a screen left registered would answer the next one.
        for (ActivityController<? extends Activity> c : screens) c.pause().stop().destroy();
        LocalBroadcastManager.getInstance(app()).unregisterReceiver(recorder);
        if (server != null) server.stop();
    }

    @Test
    public void listWithoutFeedShowsItsRowsAtOnce() {
        Activity a = open(Audioplayer_1594722821_49924cb070.class);
        // This screen builds its list from its own arrays, so the rows are there as soon as setup
        // returns and no manager is started.
        assertEquals(SAVED_ROWS, rows(a));
        assertEquals(asList(), startedManagers());
        assertNull("no refresh without a feed", menu(a).findItem(R.id.refresh));
    }

    @Test
    public void feedScreenExpandsAndSavesThenLoadsItsFile() throws Exception {
        server = StandInServer.start(StandInServer.DEFAULT_PORT);
        for (Class<?> screen : FEED_SCREENS) {
            Activity a = open(screen);
            // Only the LOAD has been started at this point, and the list stays empty until settle
            // runs it.
            assertEquals(asList(prefix(screen) + "action.LOAD"), startedManagers());
            assertTrue(rows(a).isEmpty());
            AppHarness.settle();
            // There is no file yet, so the load fails with NOT_FOUND; the expansion that follows
            // is then saved.
            expect("PLAYLIST_NOT_LOADED:NOT_FOUND", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED");
            assertEquals(expandedRows(screen), rows(a));
            Playlist.PlaylistLoader saved = new Playlist.PlaylistLoader();
            saved.load(app(), screen.getSimpleName() + "_playlist.json");
            // Reloads what was saved to the screen's file and compares it with the manager's
            // current list.
            assertTrue(saved.createPlaylist(app()).isIdentical(list(Class.forName(screen.getName() + "_PlaylistManager"))));
            close();
        }
    }

    @Test
    public void fileOlderThanADayOrDatedAheadIsExpandedAgain() throws Exception {
        server = StandInServer.start(StandInServer.DEFAULT_PORT);
        for (Class<?> screen : FEED_SCREENS) {
            // 25 hours old is more than a day; one hour ahead is dated in the future. Both are
            // reported as STALE.
            for (long age : new long[] {25 * HOUR, -HOUR}) {
                Files.write(file(screen), savedJson(System.currentTimeMillis() - age));
                Activity a = open(screen);
                AppHarness.settle();
                expect("PLAYLIST_NOT_LOADED:STALE", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED");
                assertEquals(expandedRows(screen), rows(a));
                close();
            }
        }
    }

    @Test
    public void refreshExpandsTheFeedAgain() throws Exception {
        server = StandInServer.start(StandInServer.DEFAULT_PORT);
        for (Class<?> screen : FEED_SCREENS) {
            // 23 hours old is still under a day, so the file loads and shows SAVED_ROWS instead of
            // the feed's rows.
            Files.write(file(screen), savedJson(System.currentTimeMillis() - 23 * HOUR));
            Activity a = open(screen);
            AppHarness.settle();
            assertEquals(SAVED_ROWS, rows(a));
            assertNotNull(menu(a).findItem(R.id.refresh));
            events.clear();
            a.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
            // The refresh only starts an EXPAND; settle runs it.
            assertEquals(asList(prefix(screen) + "action.EXPAND"), startedManagers());
            AppHarness.settle();
            expect("PLAYLIST_EXPANDED", "PLAYLIST_SAVED");
            assertEquals(expandedRows(screen), rows(a));
            close();
        }
    }

    @Test
    public void eachManagerExpandsSavesAndLoadsByItsIntents() throws Exception {
        server = StandInServer.start(StandInServer.DEFAULT_PORT);
        for (Class<?> m : MANAGERS) {
            String name = m.getSimpleName() + ".json";
            // No file of this name exists yet, so this first LOAD reports NOT_FOUND.
            run(load(m, name), "PLAYLIST_NOT_LOADED:NOT_FOUND");

            setList(m, seed());
            // The service gets the seed as well, so the assertSame below shows that the manager
            // handed over its expanded list.
            AppHarness.audioService.setPlaylist(seed());
            run(expand(m, name, false), "PLAYLIST_EXPANDED");
            assertFalse("saved only when asked", app().getFileStreamPath(name).exists());
            Playlist expanded = list(m);
            assertSame("the service takes the expanded list", expanded, AppHarness.audioService.getPlaylist());
            // Four rows: the screen's two from its arrays followed by the feed's two episodes, as
            // expandedRows lists them.
            assertEquals(4, expanded.size());
            assertEquals(expandedRows(screenOf(m)).get(1), expanded.getItem(1).title);
            assertEquals("Episode Two", expanded.getItem(3).title);
            assertEquals("http://localhost:18089/audio/episode2.wav", expanded.getTrackUri(3));
            // The expansion keeps the seed's id.
            assertEquals(seed().id, expanded.id);

            setList(m, seed());
            run(expand(m, name, true), "PLAYLIST_EXPANDED", "PLAYLIST_SAVED");
            Playlist saved = list(m);
            setList(m, null);
            run(load(m, name), "PLAYLIST_LOADED");
            assertTrue(list(m).isIdentical(saved));
            // Equal in content but a different object, which shows the list was read back from the
            // file.
            assertNotSame(saved, list(m));
            assertEquals(PlaylistStatus.FRESH, status(m));

            // Sleeping 5 ms makes the file older than the 1 ms maximum age passed next, so that
            // load reports STALE.
            Thread.sleep(5);
            run(load(m, name).putExtra(EXTRA + "MAX_AGE_MILLISECS", 1L), "PLAYLIST_NOT_LOADED:STALE");
        }
    }

    @Test
    public void statusQueriesAnswerWhatTheManagerDoes() throws Exception {
        byte[] json = savedJson(System.currentTimeMillis());
        for (Class<?> m : MANAGERS) {
            String name = m.getSimpleName() + ".json";
            // Nothing has run yet for this manager in this test: no status is known and every
            // query answers false.
            assertQueries(m, PlaylistStatus.UNKNOWN, false, false, false);

            // A load held open on a named pipe.
            File file = pipe(name);
            Thread worker = work(manager(m), load(m, name));
            // Polls until the worker has set LOADING while it is blocked opening the pipe.
            awaitStatus(m, PlaylistStatus.LOADING);
            assertQueries(m, PlaylistStatus.LOADING, true, false, false);
            // Writing the other end of the pipe lets the blocked load finish.
            join(pipeEnd(file, json, null));
            join(worker);
            assertQueries(m, PlaylistStatus.FRESH, false, false, false);
            file.delete();

            // An expansion waiting for its feed.
            ServerSocket feedHost = holdFeed();
            try {
                setList(m, seed());
                worker = work(manager(m), expand(m, "", false));
                // accept returns once the manager has sent its feed request, so it is
                // mid-expansion; the request stays unanswered until answerFeed.
                Socket request = feedHost.accept();
                // EXPANDING is the only status for which all three queries answer true.
                assertQueries(m, PlaylistStatus.EXPANDING, true, true, true);
                // A screen opened now sends no LOAD of its own and takes the list when it is ready.
                Activity a = m == MANAGERS[1] || m == MANAGERS[2] ? open(screenOf(m)) : null;
                assertEquals(asList(), startedManagers());
                answerFeed(request);
                join(worker);
                assertQueries(m, PlaylistStatus.EXPANDED, false, false, false);
                if (a != null) {
                    // The screen's own two rows, followed by the single item in answerFeed's feed.
                    List<String> rows = new ArrayList<String>(expandedRows(screenOf(m)).subList(0, 2));
                    rows.add("Held");
                    assertEquals(rows, rows(a));
                    close();
                }
            } finally {
                feedHost.close();
            }

            // A save held open on a named pipe.
            pipe(name);
            worker = work(manager(m), action(m, "SAVE").putExtra(EXTRA + "FILENAME", name));
            awaitStatus(m, PlaylistStatus.SAVING);
            // SAVING counts as saving but not as loading.
            assertQueries(m, PlaylistStatus.SAVING, false, true, false);
            List<byte[]> written = new ArrayList<byte[]>();
            join(pipeEnd(file, null, written));
            join(worker);
            assertQueries(m, PlaylistStatus.SAVED, false, false, false);
            // The saved list holds the three rows of the expansion above.
            assertEquals(3, new JSONObject(new String(written.get(0), "UTF-8")).getJSONArray("items").length());
        }
    }

    @Test
    public void cancelStopsARunningLoadOrExpansion() throws Exception {
        byte[] json = savedJson(System.currentTimeMillis());
        for (Class<?> m : MANAGERS) {
            String name = m.getSimpleName() + ".json";
            File file = pipe(name);
            IntentService manager = manager(m);
            Thread worker = work(manager, load(m, name));
            awaitStatus(m, PlaylistStatus.LOADING);
            // CANCEL is delivered through onStartCommand on the test thread while the worker is
            // blocked in the load.
            manager.onStartCommand(action(m, "CANCEL"), 0, 2);
            // The pipe is written anyway so the worker can return; the load then reports the
            // cancellation instead of a list.
            join(pipeEnd(file, json, null));
            join(worker);
            expect("ERROR:CANCELLED_LOADING");
            assertNull(list(m));
            file.delete();

            ServerSocket feedHost = holdFeed();
            try {
                setList(m, seed());
                worker = work(manager = manager(m), expand(m, name, true));
                Socket request = feedHost.accept();
                manager.onStartCommand(action(m, "CANCEL"), 0, 2);
                answerFeed(request);
                join(worker);
            } finally {
                feedHost.close();
            }
            expect("ERROR:CANCELLED_EXPANDING");
            assertEquals(PlaylistStatus.CANCELLED_EXPANDING, status(m));
            // The cancelled expansion saved nothing, even though SAVE_AFTER_EXPANDING was true.
            assertFalse(file.exists());

            // A CANCEL that comes before a queued expansion is reported once.
            manager = manager(m);
            // A new instance, so the CANCEL arrives before the EXPAND that follows it is handled.
            manager.onStartCommand(action(m, "CANCEL"), 0, 1);
            join(work(manager, expand(m, name, true)));
            expect("ERROR:CANCELLED_EXPANDING");
            assertEquals(PlaylistStatus.CANCELLED_EXPANDING, status(m));
        }
    }

    @Test
    public void unreadableFeedGivesErrorExpanding() throws Exception {
        server = StandInServer.start(StandInServer.DEFAULT_PORT);
        // From here on, every feed request the server gets fails.
        server.feedFails = true;
        for (Class<?> m : MANAGERS) {
            setList(m, seed());
            run(expand(m, "x.json", true), "ERROR:ERROR_EXPANDING");
            assertEquals(PlaylistStatus.ERROR_EXPANDING, status(m));
            // A failed expansion saves nothing.
            assertFalse(app().getFileStreamPath("x.json").exists());
        }
        for (Class<?> screen : FEED_SCREENS) {
            Activity a = open(screen);
            AppHarness.settle();
            // The screen's own load and expand chain ends in the same error and leaves its list
            // empty.
            expect("PLAYLIST_NOT_LOADED:NOT_FOUND", "ERROR:ERROR_EXPANDING");
            assertTrue(rows(a).isEmpty());
            close();
        }
    }

    @Test
    public void corruptFileGivesErrorLoading() throws Exception {
        // Not JSON, and JSON with a mode that is no constant.
        String[] corrupt = {"not json", new String(savedJson(1), "UTF-8").replace("\"OFF\"", "\"SOMETIMES\"")};
        for (Class<?> m : MANAGERS) {
            for (String text : corrupt) {
                Files.write(app().getFileStreamPath("c.json").toPath(), text.getBytes("UTF-8"));
                run(load(m, "c.json"), "PLAYLIST_NOT_LOADED:ERROR_LOADING");
                assertEquals(PlaylistStatus.ERROR_LOADING, status(m));
            }
        }
    }

    @Test
    public void shuffleKeepsTheCurrentTrackAndPlaysEachOtherOnce() {
        // Twenty rounds, because the shuffled order is drawn afresh each time. Even rounds shuffle
        // up front, and odd rounds leave the draw to next().
        for (int round = 0; round < 20; round++) {
            Playlist p = classics();
            p.setCurrentTrack(1);
            p.playlistMode = Playlist.PlaylistMode.SHUFFLE;
            if (round % 2 == 0) p.shuffle(); // else next() draws the order itself
            assertEquals(1, p.getCurrentTrack());
            p.next(Playlist.PlaylistTrigger.MANUAL);
            int second = p.getCurrentTrack();
            p.next(Playlist.PlaylistTrigger.MANUAL);
            // The two next() calls visit rows 0 and 2 in some order, and never row 1 again.
            assertEquals(new HashSet<Integer>(asList(0, 2)), new HashSet<Integer>(asList(second, p.getCurrentTrack())));
            p.previous();
            p.previous();
            // Two previous() calls walk back to the track that shuffling started from.
            assertEquals(1, p.getCurrentTrack());
        }
    }

    // ---- helpers ----

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private Activity open(Class<?> screen) {
        events.clear();
        // Built and set up with no intent, and kept so that close and tearDown can end it.
        screens.add(Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup());
        return screens.get(screens.size() - 1).get();
    }

    /** Stops the last screen (it saves its list then) and lets that settle. */
    private void close() {
        // Removes the newest screen, so screens opened one inside another close in reverse order.
        screens.remove(screens.size() - 1).pause().stop().destroy();
        AppHarness.settle();
        events.clear();
    }

    /** Asserts the broadcasts since the last check, then forgets them. */
    private void expect(String... broadcasts) {
        assertEquals(asList(broadcasts), events);
        events.clear();
    }

    /** Runs the intent through its manager and asserts the broadcasts it sent. */
    private void run(Intent intent, String... broadcasts) {
        events.clear();
        // The intent is started and then settled, so the manager's work and broadcasts are done
        // before events is checked; the action labels any failure.
        AppHarness.start(intent);
        AppHarness.settle();
        assertEquals(intent.getAction(), asList(broadcasts), events);
    }

    private static MenuBuilder menu(Activity a) {
        MenuBuilder menu = new MenuBuilder(a);
        a.onCreateOptionsMenu(menu);
        return menu;
    }

    /** The actions of the started, not yet delivered intents that go to a playlist manager. */
    private static List<String> startedManagers() {
        List<String> actions = new ArrayList<String>();
        // Robolectric's shadow keeps every intent the application started; only those for a class
        // ending in PlaylistManager are kept here.
        for (Intent i : shadowOf(app()).getAllStartedServices()) {
            if (i.getComponent().getClassName().endsWith("PlaylistManager")) actions.add(i.getAction());
        }
        return actions;
    }

    private static List<String> rows(Activity a) {
        TrackAdapter adapter = (TrackAdapter) ((RecyclerView) a.findViewById(R.id.recycler)).getAdapter();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) titles.add(((AudioItem) adapter.getItem(i)).title);
        return titles;
    }

    private static List<String> expandedRows(Class<?> screen) {
        // The first two rows come from the screen's arrays and the last two from the feed that
        // StandInServer serves.
        return asList(screen == FEED_SCREENS[0] ? "Welcome" : "Jingle", screen == FEED_SCREENS[0] ? "Podcast Live" : "Radio Live",
                "Episode One", "Episode Two");
    }

    /** The screen whose arrays a manager expands here: Radio's for its own, else Podcasts'. */
    private static Class<?> screenOf(Class<?> m) {
        return m == MANAGERS[2] ? FEED_SCREENS[1] : FEED_SCREENS[0];
    }

    /** A manager's action prefix, from its class or its screen's. */
    private static String prefix(Class<?> c) {
        // Example: Audioplayer_1594723142_9ca3da6f46_PlaylistManager and
        // Audioplayer_1594723142_9ca3da6f46 both give PKG +
        // "Audioplayer_1594723142_9ca3da6f46.PlaylistManager.".
        return PKG + c.getSimpleName().replace("_PlaylistManager", "") + ".PlaylistManager.";
    }

    private static java.nio.file.Path file(Class<?> screen) {
        return app().getFileStreamPath(screen.getSimpleName() + "_playlist.json").toPath();
    }

    /** The empty list a screen hands its manager before EXPAND. */
    private static Playlist seed() {
        Playlist.PlaylistExpander e = new Playlist.PlaylistExpander(app());
        e.audioFolder = "Audioplayer_1594723142_9ca3da6f46/playlist_2";
        return e.build();
    }

    private static Playlist classics() {
        Playlist.PlaylistExpander e = new Playlist.PlaylistExpander(app());
        e.audioFolder = "Audioplayer_1594723142_9ca3da6f46/playlist_2";
        // Built from the first screen's arrays, whose titles are SAVED_ROWS.
        return e.addTracks(app(), R.array.Audioplayer_1594722821_49924cb070_track_files,
                R.array.Audioplayer_1594722821_49924cb070_track_titles,
                R.array.Audioplayer_1594722821_49924cb070_track_descriptions,
                R.array.Audioplayer_1594722821_49924cb070_track_types).build();
    }

    /** A playlist file of the Classics tracks, dated savedAt. */
    private static byte[] savedJson(long savedAt) throws Exception {
        // Saved through PlaylistLoader to get the real file format, then read back so that only
        // the timestamp is replaced.
        new Playlist.PlaylistLoader(classics()).save(app(), "tmp.json");
        File tmp = app().getFileStreamPath("tmp.json");
        JSONObject json = new JSONObject(new String(Files.readAllBytes(tmp.toPath()), "UTF-8"));
        tmp.delete();
        return json.put("timestamp", savedAt).toString().getBytes("UTF-8");
    }

    private static Intent action(Class<?> m, String action) {
        // An explicit intent to the manager class, with no data.
        return new Intent(prefix(m) + "action." + action, null, app(), m);
    }

    private static Intent load(Class<?> m, String name) {
        return (Intent) call(m, "createLoadIntent", app(), name);
    }

    /** The EXPAND intent the screens send, with the arrays of screenOf(m). */
    private static Intent expand(Class<?> m, String name, boolean save) {
        Intent intent = action(m, "EXPAND");
        for (String array : new String[] {"FILES", "TITLES", "DESCRIPTIONS", "TRACK_TYPES"}) {
            // Example: TRACK_TYPES becomes <screen>_track_types and FILES becomes
            // <screen>_track_files, each looked up as an array resource.
            String res = screenOf(m).getSimpleName() + "_track_" + array.replace("TRACK_", "").toLowerCase();
            intent.putExtra(EXTRA + array + "_RES_ID", app().getResources().getIdentifier(res, "array", app().getPackageName()));
        }
        return intent.putExtra(EXTRA + "FILENAME", name).putExtra(EXTRA + "SAVE_AFTER_EXPANDING", save);
    }

    private static Object call(Class<?> m, String name, Object... args) {
        for (Method method : m.getDeclaredMethods()) {
            // Matched by name and argument count only; the first match is invoked as a static
            // method.
            if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                try {
                    method.setAccessible(true);
                    return method.invoke(null, args);
                } catch (ReflectiveOperationException e) {
                    // Any reflective failure fails the test, including an exception thrown inside
                    // the method itself.
                    throw new AssertionError(e);
                }
            }
        }
        throw new AssertionError(m.getSimpleName() + " has no " + name);
    }

    private static void setList(Class<?> m, Playlist p) {
        // MANAGERS[0] calls its list setLoadedPlaylist, and the other managers call it
        // setCurrentPlaylist.
        call(m, m == MANAGERS[0] ? "setLoadedPlaylist" : "setCurrentPlaylist", p);
    }

    private static Playlist list(Class<?> m) {
        return (Playlist) call(m, m == MANAGERS[0] ? "getLoadedPlaylist" : "getCurrentPlaylist");
    }

    private static PlaylistStatus status(Class<?> m) {
        return (PlaylistStatus) call(m, m == MANAGERS[2] ? "readStatus" : "getStatus", app());
    }

    private static void assertQueries(Class<?> m, PlaylistStatus status, boolean loadingOrExpanding,
            boolean savingOrExpanding, boolean expanding) {
        String name = m.getSimpleName() + " " + status;
        assertEquals(name, status, status(m));
        assertEquals(name, loadingOrExpanding, call(m, "isLoadingOrExpanding", app()));
        assertEquals(name, savingOrExpanding, call(m, "isSavingOrExpanding", app()));
        assertEquals(name, expanding, call(m, "isExpanding", app()));
    }

    private static void awaitStatus(Class<?> m, PlaylistStatus status) throws InterruptedException {
        // Polls every 10 ms for up to about 10 s; the assertion then reports whatever status was
        // reached.
        for (int i = 0; i < 1000 && status(m) != status; i++) Thread.sleep(10);
        assertEquals(status, status(m));
    }

    private static IntentService manager(Class<?> m) {
        // A new instance that has been created but not started; work runs its jobs.
        return Robolectric.buildService(m.asSubclass(IntentService.class)).create().get();
    }

    /** Runs onHandleIntent on a worker thread, as IntentService does. */
    private Thread work(final IntentService manager, final Intent intent) {
        return start(new Runnable() {
            @Override
            public void run() {
                try {
                    // onHandleIntent is protected, so it is reached through reflection, and invoke
                    // runs the manager's override.
                    Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                    handle.setAccessible(true);
                    handle.invoke(manager, intent);
                } catch (Throwable e) {
                    // Kept so that join can rethrow it on the test thread, where JUnit sees it.
                    workerFailure = e;
                }
            }
        });
    }

    private static Thread start(Runnable r) {
        Thread t = new Thread(r);
        // A daemon thread, so a worker still stuck after join's wait does not keep the JVM alive.
        t.setDaemon(true);
        t.start();
        return t;
    }

    /** Waits for the thread, then delivers the broadcasts it sent. */
    private void join(Thread t) throws InterruptedException {
        // Waits at most 20 s; a thread still alive after that fails the test.
        t.join(20000);
        assertFalse("worker still running", t.isAlive());
        if (workerFailure != null) throw new AssertionError(workerFailure);
        AppHarness.settle();
    }

    /** Makes the playlist file a named pipe: opening it blocks until the other end opens. */
    private static File pipe(String name) throws Exception {
        File f = app().getFileStreamPath(name);
        // Needs the mkfifo command; a non-zero exit code fails the test.
        assertEquals(0, new ProcessBuilder("mkfifo", f.getPath()).start().waitFor());
        return f;
    }

    /** Opens the pipe's other end: writes data, or reads what comes into read. */
    private static Thread pipeEnd(final File f, final byte[] data, final List<byte[]> read) {
        return start(new Runnable() {
            @Override
            public void run() {
                try {
                    // Opening the pipe in either direction blocks until the manager opens its end.
                    if (data != null) Files.write(f.toPath(), data);
                    else read.add(Files.readAllBytes(f.toPath()));
                } catch (Exception e) {
                    // A cancelled load may close its end unread, which breaks the pipe.
                }
            }
        });
    }

    /** Listens where the feeds are fetched, so the test answers a request when it likes. */
    private static ServerSocket holdFeed() throws Exception {
        // Binds the port StandInServer uses, on loopback only with a backlog of 50, so no server
        // may be running in the tests that call this.
        ServerSocket s = new ServerSocket(StandInServer.DEFAULT_PORT, 50, InetAddress.getLoopbackAddress());
        // accept throws after 10 s instead of waiting forever.
        s.setSoTimeout(10000);
        return s;
    }

    /** Reads the request's head, then answers with a one-episode feed. */
    private static void answerFeed(Socket request) throws Exception {
        BufferedReader head = new BufferedReader(new InputStreamReader(request.getInputStream(), "UTF-8"));
        String line;
        while ((line = head.readLine()) != null && !line.isEmpty()) continue;
        String feed = "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><item><title>Held</title>"
                + "<enclosure url=\"http://localhost:18089/audio/held.wav\" type=\"audio/wav\"/></item></channel></rss>";
        // Content-Length uses feed.length(), the count of chars, which equals the byte count here
        // because the feed is plain ASCII. Connection: close and closing the socket end the
        // response.
        request.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + feed.length()
                + "\r\nConnection: close\r\n\r\n" + feed).getBytes("UTF-8"));
        request.close();
    }
}
