package com.ixlerel.dev14664.app832671;

import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the title, artist, album and year tags of a remote audio file. Execute it with the
 * file's url; the result is an AudioItem holding the tags, or null when the file cannot be read.
 */
public class RemoteInfoTask extends LoadTask<AudioItem> {

    public RemoteInfoTask(AsyncTaskCompleteListener<AudioItem> listener) {
        super(listener);
    }

    @Override
    protected AudioItem doInBackground(Object... params) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // The retriever opens http urls only through the overload that takes headers.
            retriever.setDataSource((String) params[0], new HashMap<String, String>());
            return AssetLoadTask.readTags(retriever);
        } catch (RuntimeException e) {
            // setDataSource throws when the url cannot be reached or read.
            return null;
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                // Nothing is read from it any more.
            }
        }
    }
}
