/*
 * Runnable that removes the activity's dialog 3 and shows a long toast saying the track info could
 * not be retrieved.
 */
package com.ixlerel.dev14664.app832671;

import android.widget.Toast;

/**
 * Error callback.
 */
final class TrackInfoErrorTask implements Runnable {
    final Audioplayer_1594722821_49924cb070 activity;

    TrackInfoErrorTask(Audioplayer_1594722821_49924cb070 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
