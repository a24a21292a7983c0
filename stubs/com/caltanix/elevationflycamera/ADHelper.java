/*
 * Stand-in for the ad service: the real banner comes from an ad network that is not built here.
 * It leaves the banner container empty, so no ad is shown.
 */
package com.caltanix.elevationflycamera;

import android.app.Activity;
import android.widget.LinearLayout;

public class ADHelper {

    public static void showAdMobBanner(int position, Activity activity, LinearLayout adContainer) {
    }
}
