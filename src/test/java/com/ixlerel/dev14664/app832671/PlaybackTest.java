/*
 * Runs every test over each of the three SCREENS in turn. open binds a fresh AudioService through
 * AppHarness, builds the activity and lets its list load. The test then taps rows, clicks buttons
 * or picks menu items, and each of these helpers calls AppHarness.settle so that posted work runs
 * before the assertions. close tears the activity down and then destroys the service.
 * StandInServer runs for the length of each test, and every source given to Robolectric's
 * MediaPlayer shadow lasts DURATION ms with no error unless a test installs provider with an
 * offset.
 */
package com.ixlerel.dev14664.app832671;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;

/**
 * Playback on each of the three screens: rows, player buttons, seek bar and options menu run
 * through AudioService, with Robolectric's MediaPlayer standing in for the device's audio.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    /**
     * Every test repeats its steps on each of these activity classes, in this order.
     */
    private static final Class<?>[] SCREENS = {Audioplayer_1594722821_49924cb070.class,
            Audioplayer_1594723142_9ca3da6f46.class, Audioplayer_1594723282_94f407ba64.class};
    /** Every track the fake MediaPlayer is handed lasts this long and prepares at once. */
    private static final int DURATION = 3000;

    /**
     * Started in setUp and stopped in tearDown, which JUnit runs even after a failing test, so the
     * port is free for the next test.
     */
    private StandInServer server;
    /**
     * The controller of the screen opened last; close and the AutoPlayTrack test drive its
     * lifecycle through it.
     */
    private ActivityController<? extends Activity> controller;

    @Before
    public void setUp() throws IOException {
        server = StandInServer.start(StandInServer.DEFAULT_PORT);
        // -1 keeps the error branch of provider off, so each track plays through to its end.
        ShadowMediaPlayer.setMediaInfoProvider(provider(-1));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Media info for any source; with errorAt >= 0 the player reports error (1, -1004) there. */
    private static ShadowMediaPlayer.MediaInfoProvider provider(final int errorAt) {
        return new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                // The track lasts DURATION ms and has a preparation delay of 0.
                ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(DURATION, 0);
                // Example: provider(500) gives tracks that fail 500 ms in, and
                // failingTrackShowsTheError reaches that point by advancing 600 ms.
                if (errorAt >= 0) info.scheduleErrorAtOffset(errorAt, 1, -1004);
                return info;
            }
        };
    }

    /** A fresh AudioService, then the screen started and its list loaded. */
    private Activity open(Class<?> screen, Intent intent) {
        // Called on every open, before the activity exists, so each loop round works with the
        // service that service() returns.
        AppHarness.bindServices();
        // setup takes the activity through create, start, postCreate, resume and visible.
        controller = Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup();
        // Lets the list load and lets any posted service callbacks run before the test reads rows.
        AppHarness.settle();
        return controller.get();
    }

    private Activity open(Class<?> screen) {
        return open(screen, null);
    }

    private void close() {
        // The screen is paused and stopped before it is destroyed, and settle runs whatever that
        // posts.
        controller.pause().stop().destroy();
        AppHarness.settle();
        // The service is destroyed only after the screen's teardown has run, so that teardown
        // still finds it.
        service().onDestroy();
    }

    private static AudioService service() {
        return AppHarness.audioService;
    }

    private static TrackAdapter adapter(Activity a) {
        // There is no null check, unlike in Launch: every screen here is expected to have a
        // TrackAdapter on R.id.recycler.
        return (TrackAdapter) ((RecyclerView) a.findViewById(R.id.recycler)).getAdapter();
    }

    private static String rowTitle(Activity a, int row) {
        return ((AudioItem) adapter(a).getItem(row)).title;
    }

    private static int lastRow(Activity a) {
        // On an empty list this is -1, which row() would then reject through its assertNotNull.
        return adapter(a).getItemCount() - 1;
    }

    /** Lays the list out and taps the row's view, as a user would. */
    private static View row(Activity a, int row) {
        RecyclerView list = (RecyclerView) a.findViewById(R.id.recycler);
        // RecyclerView creates view holders only during layout. A viewport 480 by 4000 px lets the
        // rows the tests use all be laid out in one pass.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        // Null when the row was not laid out; the assertion turns that into a failure naming the
        // row.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(row);
        assertNotNull("row " + row, holder);
        return holder.itemView;
    }

    private static void tapRow(Activity a, int row) {
        // performClick runs the row's click listener, and settle then runs what that listener
        // posted.
        row(a, row).performClick();
        AppHarness.settle();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        AppHarness.settle();
    }

    private static void menu(Activity a, int id) {
        // The screen's handler gets a bare item carrying only this id; no menu is inflated for it.
        a.onOptionsItemSelected(new RoboMenuItem(id));
        AppHarness.settle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void advance(long ms) {
        // Moves the main looper's clock, which also moves the fake player's position, and runs
        // anything due in that span, such as completion at DURATION.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        AppHarness.settle();
    }

    /**
     * The fake player's position follows the clock, which Robolectric also moves by a frame
     * (15 ms) whenever a view asked for one, so positions are compared within 200 ms.
     */
    private static void assertNear(int expected, int actual) {
        // Example: for an expected value of 1000, any result from 1000 to 1199 passes; 999 fails,
        // and so does 1200.
        assertTrue("expected about " + expected + " but was " + actual, actual >= expected && actual < expected + 200);
    }

    private static String playing() {
        AudioItem item = service().getCurrentItem();
        // Null when no item is current, as after stop.
        return item != null ? item.title : null;
    }

    @Test
    public void tapRowPlaysItAndTheControlsFollow() {
        for (Class<?> screen : SCREENS) {
            Activity a = open(screen);
            // Row 1 rather than 0, so the activated checks below can tell the tapped row from the
            // first.
            tapRow(a, 1);
            String title = rowTitle(a, 1);
            assertTrue(screen.getSimpleName(), service().isPlaying());
            assertEquals(title, playing());
            assertEquals(title, text(a, R.id.track_title));
            // Reads the content title of the last foreground notification the service posted,
            // through the service's shadow.
            assertEquals(title, shadowOf(shadowOf(service()).getLastForegroundNotification()).getContentTitle());
            // DURATION of 3000 ms is shown as 0:03.
            assertEquals("0:03", text(a, R.id.time_total));
            SeekBar seekBar = (SeekBar) a.findViewById(R.id.seekbar);
            assertEquals(DURATION, seekBar.getMax());
            assertTrue(seekBar.isEnabled());
            assertEquals(View.VISIBLE, a.findViewById(R.id.pause).getVisibility());
            assertEquals(View.GONE, a.findViewById(R.id.play).getVisibility());
            // The adapter marks the playing row.
            assertTrue(row(a, 1).isActivated());
            assertFalse(row(a, 0).isActivated());

            // After one second the seek bar and the current time follow the position; assertNear
            // absorbs the frame ticks.
            advance(1000);
            assertNear(1000, seekBar.getProgress());
            assertEquals("0:01", text(a, R.id.time_current));
            close();
        }
    }

    @Test
    public void pauseAndPlayResume() {
        for (Class<?> screen : SCREENS) {
            Activity a = open(screen);
            tapRow(a, 0);
            advance(1000);
            click(a, R.id.pause);
            assertTrue(screen.getSimpleName(), service().isPaused());
            assertEquals(View.VISIBLE, a.findViewById(R.id.play).getVisibility());
            assertEquals(View.GONE, a.findViewById(R.id.pause).getVisibility());
            int position = service().getCurrentPosition();
            assertNear(1000, position);
            advance(1000);
            // assertEquals rather than assertNear: a paused player must not move at all while the
            // clock runs on.
            assertEquals(position, service().getCurrentPosition());

            click(a, R.id.play);
            assertTrue(service().isPlaying());
            assertEquals(rowTitle(a, 0), playing());
            // Resumed where it was, not started over.
            assertNear(position, service().getCurrentPosition());
            assertEquals(View.VISIBLE, a.findViewById(R.id.pause).getVisibility());
            close();
        }
    }

    @Test
    public void nextAndPrevFollowTheRepeatMode() {
        for (Class<?> screen : SCREENS) {
            String name = screen.getSimpleName();
            Activity a = open(screen);
            int last = lastRow(a);
            // The modes are shared by the three screens: the one before left repeat all.
            menu(a, R.id.repeat_mode_off);
            tapRow(a, 0);
            click(a, R.id.next);
            assertEquals(name, rowTitle(a, 1), playing());
            // The title view follows the service's change of track.
            assertEquals(rowTitle(a, 1), text(a, R.id.track_title));
            click(a, R.id.prev);
            assertEquals(rowTitle(a, 0), playing());
            // Repeat off: prev stays on the first track, next past the last one stops.
            click(a, R.id.prev);
            assertEquals(rowTitle(a, 0), playing());
            assertTrue(service().isPlaying());
            tapRow(a, last);
            click(a, R.id.next);
            // Going past the last row with repeat off stops the service, and the title view is
            // cleared.
            assertTrue(name, service().isStopped());
            assertEquals("", text(a, R.id.track_title));

            // Repeat all: both ends wrap.
            menu(a, R.id.repeat_mode_all);
            tapRow(a, 0);
            click(a, R.id.prev);
            assertEquals(name, rowTitle(a, last), playing());
            click(a, R.id.next);
            assertEquals(rowTitle(a, 0), playing());
            assertTrue(service().isPlaying());
            close();
        }
    }

    @Test
    public void shuffleAndRepeatFromIndicatorsAndMenuAreRemembered() {
        for (Class<?> screen : SCREENS) {
            String name = screen.getSimpleName();
            Activity a = open(screen);
            tapRow(a, 0);
            click(a, R.id.indicator_shuffle);
            // Only the latest toast is read, so each click is checked before the next one shows
            // its own toast.
            assertEquals(name, "Shuffle is on", ShadowToast.getTextOfLatestToast());
            assertEquals(Playlist.PlaylistMode.SHUFFLE, service().getPlaylistMode());
            click(a, R.id.indicator_shuffle);
            assertEquals(a.getString(R.string.audio_shuffle_is_off), ShadowToast.getTextOfLatestToast());
            assertEquals(Playlist.PlaylistMode.SEQUENTIAL, service().getPlaylistMode());

            // Clicks step the repeat mode OFF, ONE_TRACK, ALL_TRACKS, OFF. The menu picks at the
            // end of each round reset it to off, so the next screen starts this cycle from the
            // same place.
            click(a, R.id.indicator_repeat);
            assertEquals("Repeating the current song", ShadowToast.getTextOfLatestToast());
            assertEquals(Playlist.RepeatMode.ONE_TRACK, service().getRepeatMode());
            click(a, R.id.indicator_repeat);
            assertEquals("Repeating all songs", ShadowToast.getTextOfLatestToast());
            assertEquals(Playlist.RepeatMode.ALL_TRACKS, service().getRepeatMode());
            click(a, R.id.indicator_repeat);
            assertEquals("Repeat is off", ShadowToast.getTextOfLatestToast());
            assertEquals(Playlist.RepeatMode.OFF, service().getRepeatMode());

            // Menu picks set a mode directly instead of stepping it.
            menu(a, R.id.shuffle_mode_on);
            assertEquals(Playlist.PlaylistMode.SHUFFLE, service().getPlaylistMode());
            menu(a, R.id.repeat_mode_all);
            assertEquals(Playlist.RepeatMode.ALL_TRACKS, service().getRepeatMode());
            menu(a, R.id.repeat_mode_single);
            assertEquals(Playlist.RepeatMode.ONE_TRACK, service().getRepeatMode());
            // close destroys the service, so the modes checked below must come from what was
            // saved, not from a live service.
            close();

            // A new screen and a new service: the list it hands over carries the saved modes,
            // and its menu shows them checked.
            a = open(screen);
            assertEquals(name, Playlist.PlaylistMode.SHUFFLE, service().getPlaylistMode());
            assertEquals(Playlist.RepeatMode.ONE_TRACK, service().getRepeatMode());
            // A MenuBuilder run through onCreateOptionsMenu holds the real inflated items, unlike
            // the bare RoboMenuItem used by menu(). onPrepareOptionsMenu sets their checked state.
            Menu options = new MenuBuilder(a);
            a.onCreateOptionsMenu(options);
            a.onPrepareOptionsMenu(options);
            assertTrue(options.findItem(R.id.shuffle_mode_on).isChecked());
            assertTrue(options.findItem(R.id.repeat_mode_single).isChecked());

            // Back to sequential with repeat off, so the next screen's round does not open in
            // shuffle.
            menu(a, R.id.shuffle_mode_off);
            menu(a, R.id.repeat_mode_off);
            assertEquals(Playlist.PlaylistMode.SEQUENTIAL, service().getPlaylistMode());
            assertEquals(Playlist.RepeatMode.OFF, service().getRepeatMode());
            close();
        }
    }

    @Test
    public void seekBarMovedByTheUserSeeks() {
        for (Class<?> screen : SCREENS) {
            Activity a = open(screen);
            tapRow(a, 0);
            SeekBar seekBar = (SeekBar) a.findViewById(R.id.seekbar);
            // The listener the screen registered, taken from the shadow so the test can call it
            // with fromUser set as it likes.
            SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
            // fromUser is true, so the screen seeks the service to 2100 ms, which is shown as
            // 0:02.
            listener.onProgressChanged(seekBar, 2100, true);
            AppHarness.settle();
            assertNear(2100, service().getCurrentPosition());
            assertEquals("0:02", text(a, R.id.time_current));
            // Progress set by the app itself does not seek.
            listener.onProgressChanged(seekBar, 500, false);
            assertNear(2100, service().getCurrentPosition());
            close();
        }
    }

    @Test
    public void stopFromTheMenu() {
        for (Class<?> screen : SCREENS) {
            Activity a = open(screen);
            tapRow(a, 0);
            advance(1000);
            menu(a, R.id.stop);
            assertTrue(screen.getSimpleName(), service().isStopped());
            assertEquals(null, playing());
            // Stopping also takes the service out of the foreground.
            assertTrue(shadowOf(service()).isForegroundStopped());
            assertEquals("", text(a, R.id.track_title));
            assertEquals(0, ((SeekBar) a.findViewById(R.id.seekbar)).getProgress());
            assertEquals("0:00", text(a, R.id.time_current));
            assertEquals(View.VISIBLE, a.findViewById(R.id.play).getVisibility());
            // Nothing plays on afterwards.
            advance(DURATION);
            assertTrue(service().isStopped());
            close();
        }
    }

    @Test
    public void autoPlayTrackExtraPlaysThatRowOnce() {
        for (Class<?> screen : SCREENS) {
            String name = screen.getSimpleName();
            // The extra names row 1, and the screen plays it as soon as its list is loaded, with
            // no tap.
            Activity a = open(screen, new Intent().putExtra("AutoPlayTrack", 1));
            assertTrue(name, service().isPlaying());
            assertEquals(rowTitle(a, 1), playing());
            assertEquals(rowTitle(a, 1), text(a, R.id.track_title));

            menu(a, R.id.stop);
            // The screen is stopped and restarted while the extra is still on its intent; the
            // service must stay stopped, so the extra is acted on only once.
            controller.pause().stop().restart().start().resume();
            AppHarness.settle();
            assertTrue(name, service().isStopped());
            close();
        }
    }

    @Test
    public void failingTrackShowsTheError() {
        for (Class<?> screen : SCREENS) {
            String name = screen.getSimpleName();
            // Reset at the start of each round, because the round before ends with the erroring
            // provider installed.
            ShadowMediaPlayer.setMediaInfoProvider(provider(-1));
            Activity a = open(screen);
            // The source is refused when it is set.
            AudioItem item = (AudioItem) adapter(a).getItem(1);
            // Keyed by this row's uri, so only this track's source is refused; the exception's
            // message appears after the title.
            ShadowMediaPlayer.addException(DataSource.toDataSource(item.uri), new IOException("no route"));
            tapRow(a, 1);
            assertTrue(name, service().isStopped());
            assertEquals("Unable to play " + item.title + ": no route", text(a, R.id.track_title));

            // The player reports an error while playing.
            ShadowMediaPlayer.setMediaInfoProvider(provider(500));
            tapRow(a, 0);
            assertTrue(service().isPlaying());
            // 600 ms passes the error at 500 but not the end at DURATION, so the stop comes from
            // the error.
            advance(600);
            assertTrue(name, service().isStopped());
            // The error's two values are shown after the title.
            assertEquals("Unable to play " + rowTitle(a, 0) + " (error 1, -1004)", text(a, R.id.track_title));
            close();
        }
    }

    @Test
    public void endOfListUnderEachRepeatMode() {
        for (Class<?> screen : SCREENS) {
            String name = screen.getSimpleName();
            Activity a = open(screen);
            int last = lastRow(a);

            // Off: playback ends after the last track.
            menu(a, R.id.repeat_mode_off);
            tapRow(a, last);
            advance(DURATION);
            assertTrue(name, service().isStopped());
            assertEquals("", text(a, R.id.track_title));
            assertEquals(View.VISIBLE, a.findViewById(R.id.play).getVisibility());

            // One: the last track starts over.
            menu(a, R.id.repeat_mode_single);
            tapRow(a, last);
            // Advancing exactly DURATION reaches the completion of the last track.
            advance(DURATION);
            assertTrue(name, service().isPlaying());
            assertEquals(rowTitle(a, last), playing());
            // Near 0 because the track started again from its beginning, give or take frame ticks.
            assertNear(0, service().getCurrentPosition());

            // All: the list starts again at the first track.
            menu(a, R.id.repeat_mode_all);
            // No tap here: the last track is still repeating from the step above, and with repeat
            // all its completion moves on to row 0.
            advance(DURATION);
            assertTrue(name, service().isPlaying());
            assertEquals(rowTitle(a, 0), playing());
            assertEquals(rowTitle(a, 0), text(a, R.id.track_title));
            close();
        }
    }
}
