package com.ixlerel.dev14664.app832671;

final class Audioplayer_1594722468_4a06645669$17 implements LoadCallback {

    final AudioItem item;
    final Audioplayer_1594722468_4a06645669 player;

    Audioplayer_1594722468_4a06645669$17(Audioplayer_1594722468_4a06645669 mainactivity, AudioItem audioitem) {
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
        player.mainTitle = item.title; // MAIN TITLE
        if (trackinfo != null) {
            player.trackTitle = trackinfo.title;
            player.trackArtist = trackinfo.artist;
            player.trackAlbum = trackinfo.album;
        } else {
            player.trackTitle = "";
            player.trackArtist = "";
            player.trackAlbum = "";
        }
        player.trackDetails = "";
        player.itemDescription = item.description;
        player.updateAlbumArt();
        player.controlsShown = true;
        player.updateControlsData();
        player.showDialog(2);
    }

}
