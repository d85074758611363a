package com.ixlerel.dev14664.app832671;

/**
 * Holds the listener interface the screens' stream-info helper files ($16,
 * TrackInfoStreamListener) implement.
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
