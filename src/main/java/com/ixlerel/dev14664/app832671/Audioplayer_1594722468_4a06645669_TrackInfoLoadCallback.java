/*
 * Hands a track-info lookup result for one audio item to the player screen, which stores it in its
 * trackInfo fields and opens dialog 2 to show them.
 */
package com.ixlerel.dev14664.app832671;

final class Audioplayer_1594722468_4a06645669_TrackInfoLoadCallback implements LoadCallback {

    final AudioItem item;
    final Audioplayer_1594723282_94f407ba64 player;

    Audioplayer_1594722468_4a06645669_TrackInfoLoadCallback(Audioplayer_1594723282_94f407ba64 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    /**
     * When track info loads, closes dialog 3, clears the request, fills the title fields from the
     * item and track, then shows dialog 2.
     */
    @Override
    public final void onLoaded(TrackInfo trackInfo) {
        player.removeDialog(3);
        player.clearTrackInfoRequest();
        player.trackInfoTitle = item.title;
        // A null TrackInfo still opens the dialog: artist, album and year become empty strings,
        // while title and description always come from the item.
        if (trackInfo != null) {
            player.trackInfoArtist = trackInfo.artist;
            player.trackInfoAlbum = trackInfo.album;
            player.trackInfoYear = trackInfo.year;
        } else {
            player.trackInfoArtist = "";
            player.trackInfoAlbum = "";
            player.trackInfoYear = "";
        }
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.description;
        player.resetTrackInfoScroll();
        // The flag is set before updateControlsData runs, so that call already sees the track info
        // as showing.
        player.showingTrackInfo = true;
        player.updateControlsData();
        player.showDialog(2);
    }

}
