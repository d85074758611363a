/*
 * Runnable that opens track-info dialog 2 for one item without any TrackInfo, showing the item's
 * title and description and emptying every other field.
 */
package com.ixlerel.dev14664.app832671;

final class Audioplayer_1594723142_9ca3da6f46_TrackInfoFallback implements Runnable {
   final Audioplayer_1594723142_9ca3da6f46 outer;
   final AudioItem item;

   Audioplayer_1594723142_9ca3da6f46_TrackInfoFallback(Audioplayer_1594723142_9ca3da6f46 outer, AudioItem item) {
      this.outer = outer;
      this.item = item;
   }

   @Override
   public final void run() {
      // Same result as a null TrackInfo in the load callback: only title and description are kept.
      this.outer.removeDialog(3);
      this.outer.clearTrackInfoRequest();
      // Here resumeProgressAnimation runs before the fields and showingTrackInfo are set; the load
      // callback calls it only after showingTrackInfo is true.
      this.outer.resumeProgressAnimation();
      this.outer.trackInfoTitle = this.item.title;
      this.outer.trackInfoArtist = "";
      this.outer.trackInfoAlbum = "";
      this.outer.trackInfoYear = "";
      this.outer.trackInfoShoutcast = "";
      this.outer.trackInfoDescription = this.item.description;
      this.outer.resetTrackInfoScroll();
      this.outer.showingTrackInfo = true;
      this.outer.showDialog(2);
   }
}
