/*
 * Takes the looked-up tags for one item and shows them in the outer screen's track-info dialog 2,
 * with empty artist, album and year when the result is null.
 */
package com.ixlerel.dev14664.app832671;

final class Audioplayer_1594723142_9ca3da6f46_TrackInfoLoadCallback implements LoadCallback {
   final Audioplayer_1594723142_9ca3da6f46 outer;
   final AudioItem item;

   Audioplayer_1594723142_9ca3da6f46_TrackInfoLoadCallback(Audioplayer_1594723142_9ca3da6f46 outer, AudioItem item) {
      this.outer = outer;
      this.item = item;
   }

   @Override
   public final void onLoaded(TrackInfo info) {
      // Dialog 3 is removed before dialog 2 is shown.
      this.outer.removeDialog(3);
      this.outer.clearTrackInfoRequest();
      this.outer.trackInfoTitle = this.item.title;
      if (info != null) {
         this.outer.trackInfoArtist = info.artist;
         this.outer.trackInfoAlbum = info.album;
         this.outer.trackInfoYear = info.year;
      } else {
         this.outer.trackInfoArtist = "";
         this.outer.trackInfoAlbum = "";
         this.outer.trackInfoYear = "";
      }

      // Shoutcast text is always reset to empty, so a value left by an earlier request does not
      // appear with this item.
      this.outer.trackInfoShoutcast = "";
      this.outer.trackInfoDescription = this.item.description;
      this.outer.resetTrackInfoScroll();
      this.outer.showingTrackInfo = true;
      // Called after showingTrackInfo is true and just before dialog 2 opens.
      this.outer.resumeProgressAnimation();
      this.outer.showDialog(2);
   }
}
