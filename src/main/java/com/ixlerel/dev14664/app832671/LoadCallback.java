package com.ixlerel.dev14664.app832671;

/**
 * The callback the screens' track-info TrackInfoLoadCallback helpers implement:
 * receives a track's tags, null when there are none.
 */
interface LoadCallback {

    void onLoaded(TrackInfo trackInfo);
}
