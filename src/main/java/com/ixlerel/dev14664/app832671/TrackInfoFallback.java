/*
 * Runnable that removes dialog 3 and clears the pending track-info request. It then fills the
 * activity's track-info fields from the item alone and opens dialog 2.
 */
package com.ixlerel.dev14664.app832671;

/**
 * Shows the basic track info of an item.
 */
final class TrackInfoFallback implements Runnable {
    final Audioplayer_1594722821_49924cb070 activity;
    final AudioItem item;

    TrackInfoFallback(Audioplayer_1594722821_49924cb070 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.clearTrackInfoRequest();
        activity.setLoadingDialogHandler();
        activity.trackInfoTitle = item.title;
        // Only the item's title and description are known here, so the other fields are blanked
        // and no earlier values stay on screen.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.resetTrackInfoScroll();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
