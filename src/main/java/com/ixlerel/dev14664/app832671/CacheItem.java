package com.ixlerel.dev14664.app832671;

/**
 * One entry of the audio cache, kept by AudioCacheMap under the track's uri.
 */
public class CacheItem {

    /**
     * Where the entry stands: waiting for or in a download, downloaded, or the playback state the
     * screens mark on it.
     */
    public enum CacheState { NONE, QUEUED, DOWNLOADED, PLAYING, PAUSED, STOPPED, STREAMING }

    /** The local file that holds the downloaded track; null until one is recorded. */
    public String fileName;
    /** Set by the screens once a downloaded file is confirmed to exist. */
    public boolean persistent;
    public CacheState state = CacheState.NONE;
    /** True once the file named by fileName holds the whole track. */
    public boolean cached;
    /** The value the screens store with setItemSize; they reset it to 0 on rewind. */
    public int size;
}
