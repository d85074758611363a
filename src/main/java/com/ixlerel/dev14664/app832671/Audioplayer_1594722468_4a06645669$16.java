package com.ixlerel.dev14664.app832671;

/**
 * Forwards stream metadata for one item to the player.
 */
final class Audioplayer_1594722468_4a06645669$16 implements ListenerHolder.DownloadListener {

    final AudioItem item;
    final Audioplayer_1594723282_94f407ba64 player;
    Audioplayer_1594722468_4a06645669$16(Audioplayer_1594723282_94f407ba64 mainactivity, AudioItem audioitem) {
        player = mainactivity;
        item = audioitem;
    }

    @Override
    public final void onResult(StreamMetadata streammetadata) {
        player.showTrackInfo(item, streammetadata);
    }

    @Override
    public final void onStatus(String s, int i) {
        // Only status codes -3 and -1 store the text in lastBad7Html; all other codes are
        // ignored.
        if (i == -3 || i == -1) {
            player.lastBad7Html = s;
        }
    }

}
