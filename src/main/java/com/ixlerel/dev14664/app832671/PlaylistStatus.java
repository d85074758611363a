package com.ixlerel.dev14664.app832671;

/**
 * What a playlist manager is doing or last did with its screen's playlist. The managers persist
 * the name in their shared preferences and send it in the STATUS extra of their broadcasts, so
 * the constant names are part of that stored and broadcast data.
 */
public enum PlaylistStatus {
    /** Nothing stored yet. */
    UNKNOWN,
    /** Reading the saved playlist file. */
    LOADING,
    /** The saved playlist was read and is younger than the max age. */
    FRESH,
    /** The saved playlist was read but is older than the max age (or dated in the future). */
    STALE,
    /** There is no saved playlist file. */
    NOT_FOUND,
    /** Building the playlist from the resource arrays, downloading feeds. */
    EXPANDING,
    /** The expanded playlist is ready. */
    EXPANDED,
    /** Writing the playlist file. */
    SAVING,
    /** The playlist file was written. */
    SAVED,
    CANCELLED_LOADING,
    CANCELLED_EXPANDING,
    /** The file could not be read or is corrupt. */
    ERROR_LOADING,
    /** A feed could not be downloaded or parsed, or there was no playlist to expand. */
    ERROR_EXPANDING,
    ERROR_SAVING
}
