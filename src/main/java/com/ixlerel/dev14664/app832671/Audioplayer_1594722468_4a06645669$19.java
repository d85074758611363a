package com.ixlerel.dev14664.app832671;

import android.widget.Toast;

final class Audioplayer_1594722468_4a06645669$19 implements Runnable {

    final Audioplayer_1594723282_94f407ba64 player;

    Audioplayer_1594722468_4a06645669$19(Audioplayer_1594723282_94f407ba64 mainactivity) {
        player = mainactivity;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        // Closes dialog 3 and shows a toast. The literal 1 equals Toast.LENGTH_LONG.
        Toast.makeText(player, R.string.unable_to_get_track_info, 1).show();
    }

}
