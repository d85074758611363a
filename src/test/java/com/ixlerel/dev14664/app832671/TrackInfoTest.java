package com.ixlerel.dev14664.app832671;

import static android.media.MediaMetadataRetriever.METADATA_KEY_ALBUM;
import static android.media.MediaMetadataRetriever.METADATA_KEY_ARTIST;
import static android.media.MediaMetadataRetriever.METADATA_KEY_TITLE;
import static android.media.MediaMetadataRetriever.METADATA_KEY_YEAR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;

import java.io.FileDescriptor;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The row context menu's "track info" on the three screens: the lookup for an asset, a remote
 * file and a live stream, the dialog it fills, cancelling, the error paths, rotation; and the
 * 7.html parser.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TrackInfoTest.ManagedDialogShadow.class)
public class TrackInfoTest {

    /**
     * Robolectric's ShadowActivity keeps managed dialogs in a map of its own: its removeDialog
     * leaves the dialog showing and nothing is saved for a recreation. The screens rest on
     * Android's managed dialogs, so these run the real ones (showDialog(int) comes here too).
     */
    @Implements(Activity.class)
    public static class ManagedDialogShadow extends ShadowActivity {
        @RealObject
        private Activity activity;

        @Implementation
        @Override
        protected boolean showDialog(int id, Bundle args) {
            return Reflector.reflector(ManagedDialogs.class, activity).showDialog(id, args);
        }

        @Implementation
        @Override
        protected void removeDialog(int id) {
            Reflector.reflector(ManagedDialogs.class, activity).removeDialog(id);
        }
    }

    /** Activity's own managed-dialog methods. */
    @ForType(Activity.class)
    public interface ManagedDialogs {
        @Direct
        boolean showDialog(int id, Bundle args);

        @Direct
        void removeDialog(int id);
    }

    private static final Class<?>[] SCREENS = {Audioplayer_1594722821_49924cb070.class,
            Audioplayer_1594723142_9ca3da6f46.class, Audioplayer_1594723282_94f407ba64.class};
    /** Rows of each screen's list (after the feed expanded on the last two). */
    private static final int[] ASSET_ROW = {0, 0, 0};
    private static final int[] REMOTE_ROW = {1, 2, 2};
    private static final int[] STREAM_ROW = {2, 1, 1};
    /** Only the third screen shows the tags it reads from files; the others blank them by design. */
    private static final boolean[] SHOWS_TAGS = {false, false, true};
    /** Each screen's field holding the running lookup. */
    private static final String[] TASK_FIELD = {"metadataTask", "infoTask", "loadTask"};
    /** The key every asset's descriptor maps to in the stand-in tag reader. */
    private static final String ASSET_SOURCE = "asset";

    /** While set, reading an asset's tags waits for it: the lookup stays in flight. */
    private static volatile CountDownLatch assetGate;

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(StandInServer.DEFAULT_PORT);
        AppHarness.bindServices();
        mapAssetsToOneSource();
    }

    /**
     * Each openFd gives a new descriptor; mapping them all to one key lets the tests tell the tag
     * reader an asset's tags in advance.
     */
    private static void mapAssetsToOneSource() {
        DataSource.setFileDescriptorTransform(new DataSource.FileDescriptorTransform() {
            @Override
            public String toString(FileDescriptor fd, long offset) {
                // Called on the lookup's thread as it opens the asset.
                CountDownLatch gate = assetGate;
                if (gate != null) {
                    try {
                        gate.await(10, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        // The lookup was cancelled.
                    }
                }
                return ASSET_SOURCE;
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
        DataSource.reset();
    }

    @Test
    public void assetTrackInfoShowsTheDialog() {
        addTags(DataSource.toDataSource(ASSET_SOURCE), "Tag Title");
        for (int s = 0; s < SCREENS.length; s++) {
            Activity screen = start(s).get();
            assertFileDialog(s, screen, trackInfo(screen, ASSET_ROW[s]), item(screen, ASSET_ROW[s]));
        }
    }

    @Test
    public void remoteTrackInfoShowsTheDialog() {
        for (int s = 0; s < SCREENS.length; s++) {
            Activity screen = start(s).get();
            AudioItem item = item(screen, REMOTE_ROW[s]);
            addTags(DataSource.toDataSource(item.uri), "Remote Title");
            assertFileDialog(s, screen, trackInfo(screen, REMOTE_ROW[s]), item);
        }
    }

    @Test
    public void streamTrackInfoShowsStatusListenersBitrateAndSong() {
        server.currentListeners = 5;
        server.uniqueListeners = 4;
        server.peakListeners = 9;
        server.maxListeners = 50;
        server.bitrate = 96;
        // The song is the rest of the line, commas and all.
        server.songTitle = "Band - Song, Live";
        for (int s = 0; s < SCREENS.length; s++) {
            Activity screen = start(s).get();
            AudioItem item = item(screen, STREAM_ROW[s]);
            Dialog dialog = trackInfo(screen, STREAM_ROW[s]);
            assertNotNull(SCREENS[s].getSimpleName(), dialog);
            String nl = System.getProperty("line.separator");
            assertEquals(item.title + nl + nl + "Band - Song, Live", text(dialog, R.id.title_text));
            assertSection(dialog, R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text,
                    screen.getString(R.string.metadata_status_online) + nl
                            + screen.getString(R.string.metadata_current_listeners, 5, 4) + nl
                            + screen.getString(R.string.metadata_peak_listeners, 9) + nl
                            + screen.getString(R.string.metadata_max_listeners, 50) + nl
                            + screen.getString(R.string.metadata_bitrate, 96));
            assertSection(dialog, R.id.artist_heading, R.id.artist_line, R.id.artist_text, null);
            assertSection(dialog, R.id.description_heading, R.id.description_line, R.id.description_text,
                    item.description);
        }
    }

    @Test
    public void emptyTitleShowsTrackHasNoTitle() {
        for (int s = 0; s < SCREENS.length; s++) {
            Activity screen = start(s).get();
            // No title in the list and none among the tags.
            item(screen, ASSET_ROW[s]).title = "";
            Dialog dialog = trackInfo(screen, ASSET_ROW[s]);
            assertNotNull(SCREENS[s].getSimpleName(), dialog);
            assertEquals(screen.getString(R.string.track_has_no_title), text(dialog, R.id.title_text));
        }
    }

    @Test
    public void cancellingTheProgressDialogStopsTheLookupAndShowsNothing() throws Exception {
        for (int s = 0; s < SCREENS.length; s++) {
            Activity screen = start(s).get();
            // A server that takes the connection and never answers keeps the lookup in flight.
            ServerSocket silent = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
            try {
                item(screen, STREAM_ROW[s]).uri = "http://localhost:" + silent.getLocalPort() + "/stream";
                int toasts = ShadowToast.shownToastCount();
                selectTrackInfo(screen, STREAM_ROW[s]);
                Dialog progress = ShadowDialog.getLatestDialog();
                assertTrue(progress instanceof ProgressDialog);
                AsyncTask<?, ?, ?> task = (AsyncTask<?, ?, ?>) SCREENS[s].getDeclaredField(TASK_FIELD[s]).get(screen);
                assertNotNull(task);
                progress.cancel();
                shadowOf(Looper.getMainLooper()).idle();
                assertTrue(SCREENS[s].getSimpleName(), task.isCancelled());
                assertFalse(progress.isShowing());
                // Let the lookup end: closing the server resets the connection.
                silent.close();
                for (long end = System.currentTimeMillis() + 10000; task.getStatus() != AsyncTask.Status.FINISHED
                        && System.currentTimeMillis() < end; ) {
                    idleBriefly();
                }
                assertEquals(AsyncTask.Status.FINISHED, task.getStatus());
                AppHarness.settle();
                assertSame(SCREENS[s].getSimpleName(), progress, ShadowDialog.getLatestDialog());
                assertEquals(toasts, ShadowToast.shownToastCount());
            } finally {
                silent.close();
            }
        }
    }

    @Test
    public void streamServerThatDoesNotAnswer() throws Exception {
        String nl = System.getProperty("line.separator");
        for (int s = 0; s < SCREENS.length; s++) {
            Activity screen = start(s).get();
            AudioItem item = item(screen, STREAM_ROW[s]);
            // Source offline: the server answers with status 0, shown as offline.
            server.online = false;
            Dialog dialog = trackInfo(screen, STREAM_ROW[s]);
            assertNotNull(SCREENS[s].getSimpleName(), dialog);
            assertTrue(text(dialog, R.id.shoutcast_text).startsWith(
                    screen.getString(R.string.metadata_status_offline) + nl));
            dialog.dismiss();
            // No server at all: the lookup fails and the dialog holds the title without status.
            server.stop();
            dialog = trackInfo(screen, STREAM_ROW[s]);
            assertNotNull(SCREENS[s].getSimpleName(), dialog);
            assertEquals(item.title, text(dialog, R.id.title_text));
            assertSection(dialog, R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text, null);
            server = StandInServer.start(StandInServer.DEFAULT_PORT);
        }
    }

    @Test
    public void assetThatCannotBeOpened() {
        for (int s = 0; s < SCREENS.length; s++) {
            Activity screen = start(s).get();
            AudioItem item = item(screen, ASSET_ROW[s]);
            String title = item.title;
            String uri = item.uri;
            // The file is not in the assets: openFd fails.
            item.uri = "missing.wav";
            int toasts = ShadowToast.shownToastCount();
            Dialog dialog = trackInfo(screen, ASSET_ROW[s]);
            if (s == 0) {
                // The first screen shows the list's title anyway.
                assertNotNull(dialog);
                assertEquals(title, text(dialog, R.id.title_text));
                dialog.dismiss();
            } else if (s == 1) {
                // The second only closes the progress dialog.
                assertNull(dialog);
                assertEquals(toasts, ShadowToast.shownToastCount());
            } else {
                assertNull(dialog);
                assertEquals(screen.getString(R.string.error_could_not_get_selected_item),
                        ShadowToast.getTextOfLatestToast());
            }
            // The file opens but the tag reader cannot read it.
            item.uri = uri;
            ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(ASSET_SOURCE),
                    new IllegalArgumentException("not audio"));
            toasts = ShadowToast.shownToastCount();
            dialog = trackInfo(screen, ASSET_ROW[s]);
            if (s == 1) {
                assertNull(dialog);
                assertEquals(toasts, ShadowToast.shownToastCount());
            } else {
                // The others show the list's title with no tags.
                assertNotNull(SCREENS[s].getSimpleName(), dialog);
                assertEquals(title, text(dialog, R.id.title_text));
                assertSection(dialog, R.id.artist_heading, R.id.artist_line, R.id.artist_text, null);
            }
            // reset() also resets the descriptor mapping.
            ShadowMediaMetadataRetriever.reset();
            mapAssetsToOneSource();
        }
    }

    @Test
    public void dialogSurvivesRotation() {
        addTags(DataSource.toDataSource(ASSET_SOURCE), "Tag Title");
        for (int s = 0; s < SCREENS.length; s++) {
            ActivityController<? extends Activity> controller = start(s);
            AudioItem item = item(controller.get(), ASSET_ROW[s]);
            Dialog before = trackInfo(controller.get(), ASSET_ROW[s]);
            assertNotNull(before);
            String title = text(before, R.id.title_text);
            controller.recreate();
            AppHarness.settle();
            Dialog after = ShadowDialog.getLatestDialog();
            assertNotSame(SCREENS[s].getSimpleName(), before, after);
            assertTrue(SCREENS[s].getSimpleName(), after.isShowing());
            assertEquals(title, text(after, R.id.title_text));
            assertSection(after, R.id.artist_heading, R.id.artist_line, R.id.artist_text,
                    SHOWS_TAGS[s] ? "Tag Artist" : null);
            assertSection(after, R.id.description_heading, R.id.description_line, R.id.description_text,
                    item.description);
            after.cancel();
            shadowOf(Looper.getMainLooper()).idle();
            // Rotated while the lookup runs: the new screen starts it again and shows the dialog.
            assetGate = new CountDownLatch(1);
            try {
                selectTrackInfo(controller.get(), ASSET_ROW[s]);
                controller.recreate();
            } finally {
                assetGate.countDown();
                assetGate = null;
            }
            after = awaitLookup();
            assertNotNull(SCREENS[s].getSimpleName(), after);
            assertEquals(title, text(after, R.id.title_text));
        }
    }

    @Test
    public void parseRejectsMalformedLines() {
        assertNull(StreamMetadata.parse("<html><body>3,1,10,100,2,128</body></html>"));
        assertNull(StreamMetadata.parse("<html><body>3,1,10,many,2,128,Song</body></html>"));
        assertNull(StreamMetadata.parse("<html>3,1,10,100,2,128,Song</html>"));
        assertNull(StreamMetadata.parse("<html></body>3,1,10,100,2,128,Song<body></html>"));
        String page = "<HTML><head></head><BODY> 3, 0,10,100,2,128,A, B </BODY></HTML>";
        StreamMetadata md = StreamMetadata.parse(page);
        assertNotNull(md);
        assertEquals(page, md.html);
        assertEquals("3 0 10 100 2 128 A, B", md.currentListeners + " " + md.serverStatus + " " + md.peakListeners
                + " " + md.maxListeners + " " + md.uniqueListeners + " " + md.bitrate + " " + md.getStreamTitle());
    }

    // --- helpers ---

    private static ActivityController<? extends Activity> start(int s) {
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(SCREENS[s].asSubclass(Activity.class)).setup();
        AppHarness.settle();
        return controller;
    }

    private static AudioItem item(Activity screen, int row) {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler);
        return (AudioItem) ((TrackAdapter) list.getAdapter()).getItem(row);
    }

    private static void addTags(DataSource source, String title) {
        ShadowMediaMetadataRetriever.addMetadata(source, METADATA_KEY_TITLE, title);
        ShadowMediaMetadataRetriever.addMetadata(source, METADATA_KEY_ARTIST, "Tag Artist");
        ShadowMediaMetadataRetriever.addMetadata(source, METADATA_KEY_ALBUM, "Tag Album");
        ShadowMediaMetadataRetriever.addMetadata(source, METADATA_KEY_YEAR, "1999");
    }

    /** The file dialog: tags where the screen shows them, else the list's title; no stream part. */
    private static void assertFileDialog(int s, Activity screen, Dialog dialog, AudioItem item) {
        assertNotNull(SCREENS[s].getSimpleName(), dialog);
        String tagTitle = item.type == AudioItem.SourceType.ASSET ? "Tag Title" : "Remote Title";
        assertEquals(SHOWS_TAGS[s] ? tagTitle : item.title, text(dialog, R.id.title_text));
        boolean tags = SHOWS_TAGS[s];
        assertSection(dialog, R.id.artist_heading, R.id.artist_line, R.id.artist_text, tags ? "Tag Artist" : null);
        assertSection(dialog, R.id.album_heading, R.id.album_line, R.id.album_text, tags ? "Tag Album" : null);
        assertSection(dialog, R.id.year_heading, R.id.year_line, R.id.year_text, tags ? "1999" : null);
        assertSection(dialog, R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text, null);
        assertSection(dialog, R.id.description_heading, R.id.description_line, R.id.description_text,
                item.description);
    }

    /** A section is shown with its text, or (value null) hidden with its heading and line. */
    private static void assertSection(Dialog dialog, int heading, int line, int text, String value) {
        int visibility = value != null ? View.VISIBLE : View.GONE;
        assertEquals(visibility, dialog.findViewById(heading).getVisibility());
        assertEquals(visibility, dialog.findViewById(line).getVisibility());
        assertEquals(visibility, dialog.findViewById(text).getVisibility());
        if (value != null) {
            assertEquals(value, text(dialog, text));
        }
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Builds the row's context menu through the list, as a long click does, and selects its
     * "track info" entry (group 6, item id = row).
     */
    private static void selectTrackInfo(Activity screen, int row) {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(row);
        assertNotNull("row " + row + " is laid out", holder);
        ContextMenuBuilder menu = new ContextMenuBuilder(screen);
        holder.itemView.createContextMenu(menu);
        MenuItem info = null;
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == 6) {
                info = menu.getItem(i);
            }
        }
        assertNotNull(info);
        assertEquals(row, info.getItemId());
        assertEquals(screen.getString(R.string.audio_context_menu_track_info), info.getTitle().toString());
        screen.onContextItemSelected(info);
    }

    /**
     * Selects "track info", waits until the progress dialog closes, and returns the dialog then
     * showing, or null when the lookup ended without one.
     */
    private static Dialog trackInfo(Activity screen, int row) {
        selectTrackInfo(screen, row);
        return awaitLookup();
    }

    /** Waits until the progress dialog shown last closes; then as trackInfo. */
    private static Dialog awaitLookup() {
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        long end = System.currentTimeMillis() + 15000;
        while (progress.isShowing() && System.currentTimeMillis() < end) {
            idleBriefly();
        }
        assertFalse("lookup ended", progress.isShowing());
        AppHarness.settle();
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest != progress && latest.isShowing() ? latest : null;
    }

    private static void idleBriefly() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
