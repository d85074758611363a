package com.ixlerel.dev14664.app832671;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Sets a track as the default ringtone, notification sound or alarm sound. The track (an asset of
 * the playlist's folder, or a remote file) is copied into the shared Ringtones, Notifications or
 * Alarms folder, added to the media store with the matching flag and made the default of that
 * type. The outcome is the local broadcast RINGTONE_SET or ERROR, carrying the request's extras.
 */
public class SetRingtoneService extends IntentService {

    private static final String EXTRA_AUDIO_ITEM = "com.ixlerel.dev14664.app832671.SetRingtoneService.AUDIO_ITEM";
    private static final String EXTRA_AUDIO_FOLDER = "com.ixlerel.dev14664.app832671.SetRingtoneService.AUDIO_FOLDER";
    private static final String EXTRA_RINGTONE_TYPE = "com.ixlerel.dev14664.app832671.SetRingtoneService.RINGTONE_TYPE";
    private static final String BROADCAST_RINGTONE_SET = "com.ixlerel.dev14664.app832671.SetRingtoneService.RINGTONE_SET";
    private static final String BROADCAST_ERROR = "com.ixlerel.dev14664.app832671.SetRingtoneService.ERROR";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
        String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
        int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);

        Intent answer = new Intent();
        answer.addCategory(Intent.CATEGORY_DEFAULT);
        answer.putExtras(intent.getExtras());
        try {
            setSound(item, folder, type);
            answer.setAction(BROADCAST_RINGTONE_SET);
        } catch (IOException | RuntimeException e) {
            // An unreadable track, a failed download, storage or media store trouble, or no
            // permission to change the setting all end the same way.
            e.printStackTrace();
            answer.setAction(BROADCAST_ERROR);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(answer);
    }

    private void setSound(AudioItem item, String folder, int type) throws IOException {
        String directory;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                directory = Environment.DIRECTORY_RINGTONES;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                directory = Environment.DIRECTORY_NOTIFICATIONS;
                break;
            case RingtoneManager.TYPE_ALARM:
                directory = Environment.DIRECTORY_ALARMS;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        // The source is opened first, so an unreadable track leaves no file or media store row.
        String name;
        InputStream in;
        if (item.isAsset()) {
            name = new File(item.uri).getName();
            in = getAssets().open(folder + "/" + item.uri);
        } else {
            name = new File(Uri.parse(item.uri).getPath()).getName();
            File download = new File(getCacheDir(), name);
            AudioCacheService.copyUrl(item.uri, download, new CancelFlag());
            in = new FileInputStream(download);
            // Unlinked at once: the open stream still reads it, and nothing is left behind.
            download.delete();
        }

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, item.title);
        // The platform's type for the extension (audio/x-wav for .wav): the media store refuses a
        // type it cannot map back to an extension.
        values.put(MediaStore.MediaColumns.MIME_TYPE,
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(name)));
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        Uri soundUri;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Scoped storage: the media store takes no file path; it places the file in the
                // shared folder named by RELATIVE_PATH and hands out a stream to it.
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
                soundUri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                if (soundUri == null) throw new IOException("The media store did not take " + name);
                copy(in, getContentResolver().openOutputStream(soundUri));
            } else {
                File dir = Environment.getExternalStoragePublicDirectory(directory);
                dir.mkdirs();
                File file = new File(dir, name);
                copy(in, new FileOutputStream(file));
                values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                soundUri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                // Without a row there is nothing to point the setting at; null would clear it instead.
                if (soundUri == null) throw new IOException("The media store did not take " + file);
            }
        } finally {
            in.close();
        }
        RingtoneManager.setActualDefaultRingtoneUri(this, type, soundUri);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
        }
    }
}
