package com.ixlerel.dev14664.app832671;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads the title, artist, album and year tags of a bundled audio file. Execute it with the
 * file's AssetFileDescriptor; the result is an AudioItem holding the tags, or null when the file
 * cannot be read.
 */
public class AssetLoadTask extends LoadTask<AudioItem> {

    public AssetLoadTask(AsyncTaskCompleteListener<AudioItem> listener) {
        super(listener);
    }

    @Override
    protected AudioItem doInBackground(Object... params) {
        AssetFileDescriptor assetFd = (AssetFileDescriptor) params[0];
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(assetFd.getFileDescriptor(), assetFd.getStartOffset(), assetFd.getLength());
            return readTags(retriever);
        } catch (RuntimeException e) {
            // setDataSource throws when the data is not audio it can read.
            return null;
        } finally {
            // The screens hand the descriptor over without closing it.
            try {
                retriever.release();
                assetFd.close();
            } catch (IOException e) {
                // Nothing is read from either any more.
            }
        }
    }

    /**
     * The retriever's title, artist, album and year as an AudioItem; a missing tag is "".
     * RemoteInfoTask reads its tags the same way.
     */
    static AudioItem readTags(MediaMetadataRetriever retriever) {
        AudioItem item = new AudioItem();
        item.title = tag(retriever, MediaMetadataRetriever.METADATA_KEY_TITLE);
        item.artist = tag(retriever, MediaMetadataRetriever.METADATA_KEY_ARTIST);
        item.album = tag(retriever, MediaMetadataRetriever.METADATA_KEY_ALBUM);
        item.year = tag(retriever, MediaMetadataRetriever.METADATA_KEY_YEAR);
        return item;
    }

    private static String tag(MediaMetadataRetriever retriever, int key) {
        String value = retriever.extractMetadata(key);
        return value != null ? value : "";
    }
}
