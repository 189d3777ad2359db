package com.mibelor.multiaid.feedback;

import android.content.Context;
import android.provider.Settings;

/**
 * The launch guide is on while the app may not draw over other apps.
 */
public class GuideUtil {
    public static boolean isEnabled(Context context) {
        return !Settings.canDrawOverlays(context);
    }
}
