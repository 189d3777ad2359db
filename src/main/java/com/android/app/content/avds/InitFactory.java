package com.android.app.content.avds;

import android.content.Context;

/**
 * Makes the ad factory of a source and names the ad preferences.
 */
public class InitFactory {
    /** The number of banner slots the ad switcher configured; the share banner follows them. */
    public static int b_total;

    public static AvdsFactory initAdFactory(Context context, int source) {
        return new AvdsFactory(source);
    }

    /**
     * The preference key of an ad place: the key followed by its index, e.g. "ic1".
     */
    public static String getPref(String key, int index) {
        return key + index;
    }
}
