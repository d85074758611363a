/*
 * Passes the results of a stream download for one AudioItem back to its owner, showing the
 * returned metadata or storing status text.
 */
package com.ixlerel.dev14664.app832671;

final class Audioplayer_1594723142_9ca3da6f46_TrackInfoStreamListener implements ListenerHolder.DownloadListener {
   final Audioplayer_1594723142_9ca3da6f46 outer;
   final AudioItem item;

   Audioplayer_1594723142_9ca3da6f46_TrackInfoStreamListener(Audioplayer_1594723142_9ca3da6f46 outer, AudioItem item) {
      this.outer = outer;
      this.item = item;
   }

   @Override
   public final void onResult(StreamMetadata result) {
      this.outer.showTrackInfo(this.item, result);
   }

   @Override
   public final void onStatus(String text, int status) {
      // Only status codes -3 and -1 keep their text as the owner's lastMetadataHtml.
      if (status == -3 || status == -1) {
         this.outer.lastMetadataHtml = text;
      }

   }
}
