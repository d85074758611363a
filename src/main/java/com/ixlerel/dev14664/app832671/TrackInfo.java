package com.ixlerel.dev14664.app832671;

/**
 * A track's tags as the track-info helper files read them through LoadCallback.
 */
class TrackInfo {

    String artist;
    String album;
    String year;
}
