package com.ixlerel.dev14664.app832671;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad helper of the original app. Ads are not rebuilt here and no ad service is
 * called: loadAd leaves the screen's ad slot empty and hidden, and refresh does nothing, so the
 * screens' ad calls run as written.
 */
public class AdHelper {

    /**
     * Would fill the ad slot with a banner; here it hides the empty slot.
     */
    public static void loadAd(Context context, LinearLayout adLayout) {
        adLayout.setVisibility(View.GONE);
    }

    /**
     * Would prepare the next ad when a screen comes back; here there is none.
     */
    public static void refresh() {
    }
}
