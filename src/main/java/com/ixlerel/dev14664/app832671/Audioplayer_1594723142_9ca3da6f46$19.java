package com.ixlerel.dev14664.app832671;

import android.widget.Toast;

final class Audioplayer_1594723142_9ca3da6f46$19 implements Runnable {
   final Audioplayer_1594723142_9ca3da6f46 outer;

   Audioplayer_1594723142_9ca3da6f46$19(Audioplayer_1594723142_9ca3da6f46 outer) {
      this.outer = outer;
   }

   @Override
   public final void run() {
      this.outer.removeDialog(3);
      // Failure path: no track info fields change. A duration of 1 is Toast.LENGTH_LONG.
      Toast.makeText(this.outer, R.string.unable_to_get_track_info, 1).show();
   }
}
