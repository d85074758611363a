package com.ixlerel.dev14664.app832671;

final class Audioplayer_1594722468_4a06645669_TrackInfoFallback implements Runnable {

    final AudioItem item;
    final Audioplayer_1594723282_94f407ba64 player;

    Audioplayer_1594722468_4a06645669_TrackInfoFallback(Audioplayer_1594723282_94f407ba64 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void run() {
        // Same result as the load callback with null track info, except updateControlsData runs
        // before the title fields are reset rather than after.
        player.removeDialog(3);
        player.clearTrackInfoRequest();
        player.updateControlsData();
        player.trackInfoTitle = item.title;
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.description;
        player.resetTrackInfoScroll();
        player.showingTrackInfo = true;
        player.showDialog(2);
    }
}
