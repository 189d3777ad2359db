package com.android.app.content.avds;

import ad.AdData;
import startup.ConfigHolder;

/**
 * Values the ad statistics carry about the splash ad that the start-up config holds.
 */
public class AdStatisticUtil {
    public enum AD_POSITION {
        MAIN
    }

    public static String getAdPosition(AD_POSITION position) {
        return position.name().toLowerCase();
    }

    public static String getSplashTag() {
        AdData ad = heldSplash();
        return ad == null ? "" : ad.tag;
    }

    /**
     * Milliseconds since the held splash ad was loaded, 0 when none is held.
     */
    public static long getSplashActionTime() {
        AdData ad = heldSplash();
        return ad == null ? 0 : System.currentTimeMillis() - ad.loadTime;
    }

    private static AdData heldSplash() {
        ConfigHolder.Config config = ConfigHolder.config.get();
        return config == null ? null : config.splashAvd;
    }
}
