package com.ixlerel.dev14664.app832671;

import android.content.Context;

/**
 * The app's name for the share text the screens send when nothing is playing.
 */
public class AppTextHelper {

    /**
     * The index of this app's name for getAppName. The build holds one app, so it is 0.
     */
    public static int getAppIndex(Context context) {
        return 0;
    }

    /**
     * The name of the app at the index: the application's label.
     */
    public static String getAppName(Context context, int index) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
