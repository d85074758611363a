/*
 * Callback for a track-info lookup: it removes dialog 3 and clears the request. It then copies the
 * item's title and description, plus the artist, album and year when a result arrived, and opens
 * dialog 2 with the loading handler installed.
 */
package com.ixlerel.dev14664.app832671;

/**
 * Track info result callback.
 */
final class TrackInfoLoadCallback implements LoadCallback {
    final Audioplayer_1594722821_49924cb070 activity;
    final AudioItem item;

    TrackInfoLoadCallback(Audioplayer_1594722821_49924cb070 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onLoaded(TrackInfo trackInfo) {
        activity.removeDialog(3);
        activity.clearTrackInfoRequest();
        activity.trackInfoTitle = item.title;

        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.artist;
            activity.trackInfoAlbum = trackInfo.album;
            activity.trackInfoYear = trackInfo.year;
        } else {
            // A null result blanks these fields so values from an earlier track are not shown.
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }

        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.resetTrackInfoScroll();
        activity.showingTrackInfo = true;
        activity.setLoadingDialogHandler();
        activity.showDialog(2);
    }
}
