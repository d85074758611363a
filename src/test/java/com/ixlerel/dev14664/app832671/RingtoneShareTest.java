/*
 * Robolectric tests that drive the three player screens through each row's context menu and the
 * options menu. Groups 1 to 3 of a row menu set the row's track as ringtone, notification or alarm
 * sound; group 4 shares it. Each menu item's id is the row's adapter position. open() rebuilds the
 * services through AppHarness before every screen. Requests to SetRingtoneService are read from
 * the application's started-service record. Its RINGTONE_SET or ERROR replies arrive as local
 * broadcasts in answers, and expectAnswer reads them only after AppHarness.settle() has run the
 * pending work.
 */
package com.ixlerel.dev14664.app832671;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Setting a row's track as ringtone, notification or alarm sound through the WRITE_SETTINGS and
 * storage permission steps and SetRingtoneService, and sharing from the options and row menus,
 * on each of the three screens.
 */
@RunWith(RobolectricTestRunner.class)
public class RingtoneShareTest {
    /**
     * Prefix shared by the service's intent extras (AUDIO_ITEM, AUDIO_FOLDER, RINGTONE_TYPE) and
     * its reply actions (RINGTONE_SET, ERROR).
     */
    private static final String PFX = "com.ixlerel.dev14664.app832671.SetRingtoneService.";
    private static final String STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    /**
     * Every test walks these screens in this order. The static block below fills the list once per
     * class load.
     */
    private static final List<Class<? extends Activity>> SCREENS = new ArrayList<>();
    static {
        SCREENS.add(Audioplayer_1594722821_49924cb070.class);
        SCREENS.add(Audioplayer_1594723142_9ca3da6f46.class);
        SCREENS.add(Audioplayer_1594723282_94f407ba64.class);
    }
    /** The bundled track's row on each screen. */
    private static final int ASSET = 0;

    /**
     * Every test asks the receiver to collect replies; nothing else in this class sends them.
     */
    private Application app;
    private StandInServer server;
    /**
     * Replies collected by answerReceiver. expectAnswer empties the list before each settle, so it
     * only ever holds the replies of one step.
     */
    private final List<Intent> answers = new ArrayList<>();
    private final BroadcastReceiver answerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            answers.add(intent);
        }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Started fresh for each test and stopped in tearDown, so no test inherits another's
        // server.
        server = StandInServer.start(StandInServer.DEFAULT_PORT);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Gives every data source a 3000 ms duration and a preparation delay of 0, so the shadow
        // media player can prepare any row when a test plays it.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        IntentFilter filter = new IntentFilter(PFX + "RINGTONE_SET");
        filter.addAction(PFX + "ERROR");
        // An intent filter matches only when it lists every category the intent carries, so a
        // reply sent with CATEGORY_DEFAULT would be missed without this line.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(answerReceiver, filter);
    }

    @After
    public void tearDown() {
        // LocalBroadcastManager.getInstance returns one shared manager per process. Without this
        // line, a receiver left from one test would keep collecting the next test's replies.
        LocalBroadcastManager.getInstance(app).unregisterReceiver(answerReceiver);
        server.stop();
    }

    // ---- helpers ----

    private Activity open(Class<? extends Activity> cls) {
        // Fresh services, so one screen's playback does not reach the next.
        if (AppHarness.audioService != null) AppHarness.audioService.onDestroy();
        // Rebinds the services so the new screen starts with no playback state. The previous audio
        // service was destroyed just above.
        AppHarness.bindServices();
        // setup() runs the activity through create, start and resume, so its list and menus exist
        // before settle().
        Activity activity = Robolectric.buildActivity(cls).setup().get();
        AppHarness.settle();
        return activity;
    }

    private static View row(Activity activity, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler);
        // A RecyclerView creates no view holders until it is measured and laid out. The 1080 by
        // 4000 pixel size gives it room to bind the early rows. A row beyond that height has no
        // holder, so the lookup below would fail.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Builds the row's context menu the way a long press does; returns the entry of the group. */
    private static MenuItem contextEntry(Activity activity, int position, int group) {
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        // Lets the row's own context-menu listener fill the menu, just as a long press would.
        row(activity, position).createContextMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getGroupId() == group) {
                // The item id must equal the adapter position, because that id is how the screen
                // finds the row when the entry is chosen.
                assertEquals(position, item.getItemId());
                return item;
            }
        }
        // Null means the menu has no entry in this group; ringtoneNeedsPhoneRadio relies on this.
        return null;
    }

    private static void select(Activity activity, int position, int group) {
        MenuItem item = contextEntry(activity, position, group);
        assertNotNull("group " + group + " entry", item);
        // onContextItemSelected must report the entry as handled; a false return fails the test
        // here.
        assertTrue(activity.onContextItemSelected(item));
    }

    private AudioItem item(Activity activity, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler);
        // The adapter is cast to TrackAdapter to get the AudioItem behind a position, rather than
        // the row view.
        return (AudioItem) ((TrackAdapter) list.getAdapter()).getItem(position);
    }

    private int firstRowOf(Activity activity, AudioItem.SourceType type) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler);
        // Scans rows in adapter order and returns the first index of that type. A screen with no
        // row of that type fails the test instead of returning a sentinel.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (item(activity, i).type == type) return i;
        }
        throw new AssertionError("no " + type + " row");
    }

    private void setCanWrite(boolean canWrite) {
        AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // Sets the app-op for writing system settings for this app's uid and package. MODE_ALLOWED
        // means granted and MODE_ERRORED means not granted.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(),
                canWrite ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    private Intent expectRequest(String what, int type) {
        // peek leaves the intent recorded. That is why a test that goes on to check for a later
        // start calls clearStartedServices first.
        Intent intent = shadowOf(app).peekNextStartedService();
        assertNotNull(what, intent);
        assertEquals(SetRingtoneService.class.getName(), intent.getComponent().getClassName());
        // A default of -1 makes a request with no RINGTONE_TYPE extra fail the comparison instead
        // of passing as 0.
        assertEquals(what, type, intent.getIntExtra(PFX + "RINGTONE_TYPE", -1));
        return intent;
    }

    private void expectAnswer(String what, String action) {
        // Cleared before settling, so only replies delivered during this settle count, and exactly
        // one is required.
        answers.clear();
        AppHarness.settle();
        assertEquals(what, 1, answers.size());
        assertEquals(what, PFX + action, answers.get(0).getAction());
    }

    private AlertDialog expectDialog(int message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        // Compares the shown message with the resource text, which tells the write-settings dialog
        // apart from the storage-rationale dialog.
        assertEquals(app.getString(message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return (AlertDialog) dialog;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        in.close();
        return out.toByteArray();
    }

    private String shareText(Activity activity) {
        // getNextStartedActivity consumes the recorded start, so each call checks only the most
        // recent share.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("share intent", sent);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        return sent.getStringExtra(Intent.EXTRA_TEXT);
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Runs the work the button posts to the main looper, so its result can be checked right
        // after the click.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertToast(String expected) {
        // The toast may be shown from a posted task, so the looper is drained before reading the
        // latest toast text.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
    }

    /** Answers as the platform does, so the activity also sees its request end. */
    private static void answerStorageRequest(Activity activity, int requestCode, int result) throws Exception {
        // These two extras carry the permission names and the grant results in matching order.
        // Here there is one entry: the storage permission and its result.
        Intent data = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{STORAGE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result});
        Method dispatch = Activity.class.getDeclaredMethod("dispatchActivityResult",
                String.class, int.class, int.class, Intent.class, String.class);
        dispatch.setAccessible(true);
        // Activity's hidden dispatchActivityResult treats a who string with this prefix as a
        // permission reply. It passes the request code on to onRequestPermissionsResult with the
        // names and results read from the extras above.
        dispatch.invoke(activity, "@android:requestPermissions:", requestCode, Activity.RESULT_OK, data, "test");
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertNothingStarted(String what) {
        // Null from peek means no service start is recorded since the last clear.
        assertNull(what, shadowOf(app).peekNextStartedService());
    }

    // ---- tests ----

    /** Granted: the entry's SetRingtoneService copies the file, adds it to the media store, sets the default. */
    @Test
    public void setsBundledTrackAsRingtoneNotificationAndAlarmOnEachScreen() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        // Parallel arrays indexed by t, where menu group t + 1 selects type t. For example, group
        // 2 gives TYPE_NOTIFICATION, the Notifications directory and the IS_NOTIFICATION column.
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
        String[] dirs = {Environment.DIRECTORY_RINGTONES, Environment.DIRECTORY_NOTIFICATIONS, Environment.DIRECTORY_ALARMS};
        String[] flags = {MediaStore.Audio.AudioColumns.IS_RINGTONE, MediaStore.Audio.AudioColumns.IS_NOTIFICATION,
                MediaStore.Audio.AudioColumns.IS_ALARM};
        for (Class<? extends Activity> cls : SCREENS) {
            Activity activity = open(cls);
            AudioItem track = item(activity, ASSET);
            // Confirms row ASSET holds a bundled asset, so the byte comparison below reads from
            // the app's assets.
            assertEquals(AudioItem.SourceType.ASSET, track.type);
            for (int t = 0; t < 3; t++) {
                String what = cls.getSimpleName() + " group " + (t + 1);
                select(activity, ASSET, t + 1);
                Intent request = expectRequest(what, types[t]);
                assertEquals(what, track.uri, ((AudioItem) request.getParcelableExtra(PFX + "AUDIO_ITEM")).uri);
                // The asset path is the folder extra, a slash and the item's uri. It is the same
                // path the service must read from.
                String asset = request.getStringExtra(PFX + "AUDIO_FOLDER") + "/" + track.uri;
                expectAnswer(what, "RINGTONE_SET");

                Uri set = RingtoneManager.getActualDefaultRingtoneUri(app, types[t]);
                // The default sound for this type must resolve to a media-store row whose DATA
                // column names the copied file.
                Cursor row = app.getContentResolver().query(set, null, null, null, null);
                assertTrue(what, row.moveToFirst());
                File copy = new File(row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)));
                assertEquals(what, dirs[t], copy.getParentFile().getName());
                for (int f = 0; f < 3; f++) {
                    // Only the flag for the chosen type is 1. For t = 0, IS_RINGTONE is 1 while
                    // IS_NOTIFICATION and IS_ALARM are 0.
                    assertEquals(what + " " + flags[f], f == t ? 1 : 0, row.getInt(row.getColumnIndexOrThrow(flags[f])));
                }
                row.close();
                // The copied file must match the bundled asset byte for byte.
                assertArrayEquals(what, read(app.getAssets().open(asset)), read(new FileInputStream(copy)));
            }
        }

        // A remote file is downloaded first, then set the same way.
        Activity activity = open(SCREENS.get(0));
        int remote = firstRowOf(activity, AudioItem.SourceType.REMOTE);
        select(activity, remote, 1);
        expectAnswer("remote", "RINGTONE_SET");
        Uri set = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        // Reads the remote track straight from its URL and compares it with the stored default
        // ringtone read through the content resolver.
        assertArrayEquals(read(new URL(item(activity, remote).uri).openStream()),
                read(app.getContentResolver().openInputStream(set)));
    }

    /** No WRITE_SETTINGS: a dialog, the system screen (code 50), and on only when granted there. */
    @Test
    public void writeSettingsStepOpensSystemScreenAndContinuesOnReturn() {
        shadowOf(app).grantPermissions(STORAGE);
        for (Class<? extends Activity> cls : SCREENS) {
            String what = cls.getSimpleName();
            // Reset on each pass, because the previous screen ended with the permission granted.
            setCanWrite(false);
            Activity activity = open(cls);
            ShadowActivity screen = shadowOf(activity);

            select(activity, ASSET, 2);
            click(expectDialog(R.string.write_settings_permission_request), DialogInterface.BUTTON_NEGATIVE);
            // Declining the dialog must not open the system screen.
            assertNull(what, screen.getNextStartedActivityForResult());

            select(activity, ASSET, 2);
            click(expectDialog(R.string.write_settings_permission_request), DialogInterface.BUTTON_POSITIVE);
            ShadowActivity.IntentForResult settings = screen.getNextStartedActivityForResult();
            assertEquals(what, Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.intent.getAction());
            // The request targets this app's own package and uses request code 50.
            assertEquals(Uri.parse("package:" + app.getPackageName()), settings.intent.getData());
            assertEquals(50, settings.requestCode);
            screen.receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
            // A cancelled return while still not granted leaves the request stopped, with no
            // service started.
            assertNothingStarted(what);

            select(activity, ASSET, 2);
            click(expectDialog(R.string.write_settings_permission_request), DialogInterface.BUTTON_POSITIVE);
            settings = screen.getNextStartedActivityForResult();
            // The grant is set before the result arrives, so the screen sees the permission once
            // it is back.
            setCanWrite(true);
            screen.receiveResult(settings.intent, Activity.RESULT_OK, null);
            // Group 2 carries on to a notification request without being selected again.
            expectRequest(what, RingtoneManager.TYPE_NOTIFICATION);
            expectAnswer(what, "RINGTONE_SET");
        }
    }

    /** No storage permission: requested (group = code, rationale dialog first if asked for); on when granted. */
    @Test
    public void storagePermissionStepRequestsAndContinuesOnGrant() throws Exception {
        shadowOf(app).denyPermissions(STORAGE);
        for (Class<? extends Activity> cls : SCREENS) {
            String what = cls.getSimpleName();
            Activity activity = open(cls);
            ShadowActivity screen = shadowOf(activity);

            // With a rationale due, the screen shows its dialog before asking for the permission.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
            select(activity, ASSET, 1);
            click(expectDialog(R.string.file_save_permission_request), DialogInterface.BUTTON_NEGATIVE);
            // The negative button must not request the permission at all.
            assertNull(what, screen.getLastRequestedPermission());
            select(activity, ASSET, 1);
            click(expectDialog(R.string.file_save_permission_request), DialogInterface.BUTTON_POSITIVE);
            // The request code equals the menu group, so group 1 asks with code 1.
            assertEquals(what, 1, screen.getLastRequestedPermission().requestCode);
            assertArrayEquals(new String[]{STORAGE}, screen.getLastRequestedPermission().requestedPermissions);
            answerStorageRequest(activity, 1, PackageManager.PERMISSION_GRANTED);
            expectRequest(what, RingtoneManager.TYPE_RINGTONE);
            // Clears the recorded ringtone request, so assertNothingStarted below sees only starts
            // made after this point.
            shadowOf(app).clearStartedServices();

            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, false);
            select(activity, ASSET, 3);
            // With no rationale due, the request is made at once, with no dialog, using code 3 for
            // group 3.
            assertEquals(what, 3, screen.getLastRequestedPermission().requestCode);
            // A denied reply leaves nothing started, and the same entry can be tried again.
            answerStorageRequest(activity, 3, PackageManager.PERMISSION_DENIED);
            assertNothingStarted(what);
            select(activity, ASSET, 3);
            answerStorageRequest(activity, 3, PackageManager.PERMISSION_GRANTED);
            Intent request = expectRequest(what, RingtoneManager.TYPE_ALARM);
            // The request that goes on after the grant still carries the row's own track.
            assertEquals(what, item(activity, ASSET).uri, ((AudioItem) request.getParcelableExtra(PFX + "AUDIO_ITEM")).uri);
            expectAnswer(what, "RINGTONE_SET");
        }
    }

    /** A live stream has no file: each sound entry is refused with a toast naming the type. */
    @Test
    public void liveStreamIsRefusedWithItsToast() {
        shadowOf(app).grantPermissions(STORAGE);
        int[] labels = {R.string.ringtone, R.string.notification_sound, R.string.alarm_sound};
        for (Class<? extends Activity> cls : SCREENS) {
            Activity activity = open(cls);
            // A stream row has no file to copy, so every sound entry on it must end in a toast
            // rather than a request.
            int stream = firstRowOf(activity, AudioItem.SourceType.STREAM);
            for (int t = 0; t < 3; t++) {
                select(activity, stream, t + 1);
                // The toast names the chosen type. For t = 1, R.string.notification_sound is
                // formatted into R.string.unable_to_set_live_stream.
                assertToast(app.getString(R.string.unable_to_set_live_stream, app.getString(labels[t])));
                assertNothingStarted(cls.getSimpleName());
            }
        }
    }

    /** Without mounted external storage the sound is refused with its toast. */
    @Test
    public void noExternalStorageIsRefusedWithItsToast() {
        shadowOf(app).grantPermissions(STORAGE);
        for (Class<? extends Activity> cls : SCREENS) {
            // Mounted again on each pass, because the previous pass left storage unmounted.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            Activity activity = open(cls);
            // Unmounted only after the screen is open, so the check made when the entry is chosen
            // is what refuses it.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
            select(activity, ASSET, 2);
            assertToast(app.getString(R.string.unable_to_set_no_external_storage, app.getString(R.string.notification_sound)));
            assertNothingStarted(cls.getSimpleName());
        }
    }

    /** No phone radio: no ringtone entry, and an entry built while there was one gets its toast. */
    @Test
    public void ringtoneNeedsPhoneRadio() {
        shadowOf(app).grantPermissions(STORAGE);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        for (Class<? extends Activity> cls : SCREENS) {
            String what = cls.getSimpleName();
            // With a GSM radio, the row menu still includes the group 1 ringtone entry.
            shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
            Activity activity = open(cls);
            MenuItem ringtone = contextEntry(activity, ASSET, 1);
            assertNotNull(what, ringtone);
            shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
            // A menu rebuilt without a radio drops the ringtone entry but keeps the notification
            // entry in group 2.
            assertNull(what, contextEntry(activity, ASSET, 1));
            assertNotNull(what, contextEntry(activity, ASSET, 2));
            // The entry built earlier is still chosen. Its handling must then find no radio and
            // answer with the toast. The return value is not checked.
            activity.onContextItemSelected(ringtone);
            assertToast(app.getString(R.string.unable_to_set_ringtone_on_wifi));
            assertNothingStarted(what);
        }
    }

    /** A track SetRingtoneService cannot read (a missing asset) is answered with ERROR. */
    @Test
    public void unreadableTrackAnswersError() {
        Intent intent = new Intent(app, SetRingtoneService.class);
        // An ASSET item whose uri "missing.wav" names no bundled file, under the first screen's
        // folder.
        intent.putExtra(PFX + "AUDIO_ITEM", new AudioItem("Gone", "", "missing.wav", AudioItem.SourceType.ASSET));
        intent.putExtra(PFX + "AUDIO_FOLDER", "Audioplayer_1594722821_49924cb070/playlist_1");
        intent.putExtra(PFX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        // Starts the service directly, with no screen, to exercise only its failure reply.
        app.startService(intent);
        expectAnswer("missing asset", "ERROR");
        // The ERROR reply echoes the item that failed.
        assertEquals("missing.wav", ((AudioItem) answers.get(0).getParcelableExtra(PFX + "AUDIO_ITEM")).uri);
        // A failed copy leaves the default ringtone unset.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }

    /** Options share: "Listening to <title>" (+ remote uri) while playing, else current item or app name. */
    @Test
    public void shareFromOptionsMenu() {
        for (Class<? extends Activity> cls : SCREENS) {
            String what = cls.getSimpleName();
            Activity activity = open(cls);
            assertTrue(shadowOf(activity).clickMenuItem(R.id.share));
            // Before anything plays, the shared text is the app name inside the listening_to
            // format.
            assertEquals(what, listeningTo(app.getString(R.string.app_name)), shareText(activity));

            // Clicking a row starts playback of that row. Settling lets the audio service reach
            // its playing state before the next share.
            row(activity, ASSET).performClick();
            AppHarness.settle();
            assertTrue(what, AppHarness.audioService.isPlaying());
            shadowOf(activity).clickMenuItem(R.id.share);
            assertEquals(what, listeningTo(item(activity, ASSET).title), shareText(activity));

            AudioItem file = item(activity, firstRowOf(activity, AudioItem.SourceType.REMOTE));
            row(activity, firstRowOf(activity, AudioItem.SourceType.REMOTE)).performClick();
            AppHarness.settle();
            assertTrue(what, AppHarness.audioService.isPlaying());
            shadowOf(activity).clickMenuItem(R.id.share);
            // While a remote file plays, its uri is appended after the formatted text. For title T
            // and uri U, that gives listeningTo(T) + " " + U.
            assertEquals(what, listeningTo(file.title) + " " + file.uri, shareText(activity));

            shadowOf(activity).clickMenuItem(R.id.stop);
            AppHarness.settle();
            assertTrue(what, AppHarness.audioService.isStopped());
            shadowOf(activity).clickMenuItem(R.id.share);
            // After stop, the current item's row text is shared instead, so the uri sits inside
            // the format: listeningTo(T + " " + U).
            assertEquals(what, listeningTo(file.title + " " + file.uri), shareText(activity));
        }
    }

    /** Share in a row's menu sends that row's text: its title, plus the uri of a remote file. */
    @Test
    public void shareFromRowMenuSendsRowText() {
        for (Class<? extends Activity> cls : SCREENS) {
            String what = cls.getSimpleName();
            Activity activity = open(cls);
            // Group 4 is the row menu's share entry. For a bundled track the text holds the title
            // alone.
            select(activity, ASSET, 4);
            assertEquals(what, listeningTo(item(activity, ASSET).title), shareText(activity));
            AudioItem file = item(activity, firstRowOf(activity, AudioItem.SourceType.REMOTE));
            select(activity, firstRowOf(activity, AudioItem.SourceType.REMOTE), 4);
            // For a remote file, the row text is the title, a space and the uri, all inside the
            // format.
            assertEquals(what, listeningTo(file.title + " " + file.uri), shareText(activity));
        }
    }

    private String listeningTo(String text) {
        // Fills R.string.listening_to with the given text, so the expected share strings follow
        // whatever wording the resource holds.
        return app.getString(R.string.listening_to, text);
    }
}
