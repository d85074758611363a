/*
 * Ties one audio item to the player for a stream-metadata lookup, so that the lookup's result
 * reaches showTrackInfo together with that item.
 */
package com.ixlerel.dev14664.app832671;

final class Audioplayer_1594722468_4a06645669_TrackInfoStreamListener implements ListenerHolder.DownloadListener {

    final AudioItem item;
    final Audioplayer_1594723282_94f407ba64 player;
    Audioplayer_1594722468_4a06645669_TrackInfoStreamListener(Audioplayer_1594723282_94f407ba64 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onResult(StreamMetadata result) {
        // Passes the item held since construction, so the info shown belongs to the track this
        // listener was created for.
        player.showTrackInfo(item, result);
    }

    @Override
    public final void onStatus(String text, int code) {
        // Only status codes -3 and -1 store the text in lastMetadataHtml; all other codes are
        // ignored.
        if (code == -3 || code == -1) {
            player.lastMetadataHtml = text;
        }
    }

}
