package com.ixlerel.dev14664.app832671;

/**
 * Forwards the result for an audio item to the activity.
 */
final class TrackInfoStreamListener implements ListenerHolder.DownloadListener {
    final Audioplayer_1594722821_49924cb070 activity;
    final AudioItem item;

    TrackInfoStreamListener(Audioplayer_1594722821_49924cb070 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onResult(StreamMetadata result) {
        activity.fetchTrackInfo(item, result);
    }

    @Override
    public final void onStatus(String html, int responseCode) {
        // only codes -3 and -1 keep the received text
        switch (responseCode) {
            case -3:
            case -1:
                // Any other code leaves the previous lastHtml unchanged.
                activity.lastHtml = html;
                break;
        }
    }
}
