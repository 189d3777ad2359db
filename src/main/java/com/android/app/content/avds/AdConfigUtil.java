package com.android.app.content.avds;

import android.content.Context;

/**
 * The launch counts the ad SDK asks the app for when it picks an ad strategy. This build keeps no
 * launch history of the clones, so each count is 0.
 */
public class AdConfigUtil {

    public static int getOtherAppLaunchCount(Context context) {
        return 0;
    }

    public static int getHistoryAppLaunchCount(Context context) {
        return 0;
    }

    public static int getLast3DaysAppLaunchCount(Context context) {
        return 0;
    }

    public static int getMMAppLaunchCount(Context context) {
        return 0;
    }
}
