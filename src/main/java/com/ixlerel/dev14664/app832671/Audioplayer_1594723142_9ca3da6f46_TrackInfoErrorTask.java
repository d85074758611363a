/*
 * Runs when a track-info request cannot be answered: discards the outer activity's managed dialog
 * 3 and shows a long toast with the unable_to_get_track_info message.
 */
package com.ixlerel.dev14664.app832671;

import android.widget.Toast;

final class Audioplayer_1594723142_9ca3da6f46_TrackInfoErrorTask implements Runnable {
   final Audioplayer_1594723142_9ca3da6f46 outer;

   Audioplayer_1594723142_9ca3da6f46_TrackInfoErrorTask(Audioplayer_1594723142_9ca3da6f46 outer) {
      this.outer = outer;
   }

   @Override
   public final void run() {
      this.outer.removeDialog(3);
      // Failure path: no track info fields change.
      Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
