package com.mibelor.multiaid.feedback.banner;

/**
 * The main screen's banner images.
 */
public class BannerHelper {

    /**
     * Told when a banner image is ready.
     */
    public interface BannerListener {
    }
}
