package com.ixlerel.dev14664.app832671;

import android.content.Context;

/**
 * Player settings the screens read when they start.
 */
public class PodcastPreferences {

    /** There is no setting to choose another player, so every screen streams. */
    public static PlayerType getPlayerType(Context context) {
        return PlayerType.STREAM;
    }
}
