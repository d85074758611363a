package com.ixlerel.dev14664.app832671;

final class Audioplayer_1594722468_4a06645669$17 implements LoadCallback {

    final AudioItem item;
    final Audioplayer_1594723282_94f407ba64 player;

    Audioplayer_1594722468_4a06645669$17(Audioplayer_1594723282_94f407ba64 mainactivity, AudioItem audioitem) {
        player = mainactivity;
        item = audioitem;
    }

    /**
     * When track info loads, closes dialog 3, resets stream info, fills the title fields from the
     * item and track, then shows dialog 2.
     */
    @Override
    public final void onLoaded(TrackInfo trackinfo) {
        player.removeDialog(3);
        player.clearStreamInfo();
        player.trackInfoTitle = item.title; // MAIN TITLE
        if (trackinfo != null) {
            player.trackInfoArtist = trackinfo.artist;
            player.trackInfoAlbum = trackinfo.album;
            player.trackInfoYear = trackinfo.year;
        } else {
            player.trackInfoArtist = "";
            player.trackInfoAlbum = "";
            player.trackInfoYear = "";
        }
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.description;
        player.updateAlbumArt();
        player.showingTrackInfo = true;
        player.updateControlsData();
        player.showDialog(2);
    }

}
