/*
 * Runnable for a failed track-info request: discards the player's managed dialog 3, then shows a
 * long toast with the unable_to_get_track_info message.
 */
package com.ixlerel.dev14664.app832671;

import android.widget.Toast;

final class Audioplayer_1594722468_4a06645669_TrackInfoErrorTask implements Runnable {

    final Audioplayer_1594723282_94f407ba64 player;

    Audioplayer_1594722468_4a06645669_TrackInfoErrorTask(Audioplayer_1594723282_94f407ba64 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

}
