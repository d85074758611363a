package com.ixlerel.dev14664.app832671;

/**
 * The two cache settings the screens read. The app has no settings screen for them, so they are
 * fixed here.
 */
public class CacheSettings {

    /**
     * Caching is on: a downloaded file that exists keeps its entry (and becomes persistent).
     * With false the screens would treat every cached file as missing.
     */
    public static boolean isCachingEnabled() {
        return true;
    }

    /**
     * Queued entries are not downloaded on their own; a download starts only from the menu or a
     * DOWNLOAD intent.
     */
    public static boolean isAutoDownloadEnabled() {
        return false;
    }
}
