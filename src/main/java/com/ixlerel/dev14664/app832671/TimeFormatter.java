package com.ixlerel.dev14664.app832671;

import java.util.Locale;

/**
 * Formats playback times for the time texts beside the seek bar.
 */
public class TimeFormatter {

    /**
     * Milliseconds as minutes and two-digit seconds, e.g. 65000 -> "1:05". Minutes are not
     * folded into hours. A negative time (AudioService reports -1 without a track) gives "0:00".
     */
    public static String format(int ms) {
        int seconds = ms < 0 ? 0 : ms / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
