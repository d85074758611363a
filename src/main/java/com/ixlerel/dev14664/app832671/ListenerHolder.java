package com.ixlerel.dev14664.app832671;

/**
 * Holds the listener interface the screens' TrackInfoStreamListener helpers
 * implement.
 */
class ListenerHolder {

    /**
     * Receives a stream's metadata, and status texts with their result codes.
     */
    interface DownloadListener {

        void onResult(StreamMetadata result);

        void onStatus(String text, int code);
    }
}
