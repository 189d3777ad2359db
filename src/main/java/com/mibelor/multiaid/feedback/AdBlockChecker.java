package com.mibelor.multiaid.feedback;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;

/**
 * Guards taps on the home grid and banners against repeats: a tap within 500 ms after the last one
 * let through is blocked. A tap handler may ask more than once for the same tap (the grid's
 * recommended cells do): asked again at the same moment, the answer stays "not blocked".
 */
public class AdBlockChecker {

    private static final long INTERVAL_MS = 500L;
    private static long lastTapTime = -INTERVAL_MS;

    public static synchronized boolean isBlocked(Context context) {
        long now = SystemClock.elapsedRealtime();
        if (now > lastTapTime && now - lastTapTime < INTERVAL_MS) {
            return true;
        }
        lastTapTime = now;
        return false;
    }

    /** The clone's icon as the grid shows it. */
    public static Bitmap getIconBitmap(AppInfo app, Context context) {
        return app.getIcon();
    }
}
