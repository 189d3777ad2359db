package com.mibelor.multiaid.feedback.banner;

import android.content.Context;

import java.io.File;

/**
 * The main screen's banner images.
 */
public class BannerHelper {

    /**
     * Told when a banner image is ready.
     */
    public interface BannerListener {
    }

    /** The file of the configs that come with the banners (BaseSmartConfig.load reads it). */
    public static String getConfigPath(Context context) {
        return new File(context.getFilesDir(), "banner/config.json").getPath();
    }
}
