package com.mibelor.multiaid.feedback;

import android.content.Context;
import android.content.Intent;

import abtest.AbTestUtil;

/**
 * Starts an installed independent copy by its package name.
 */
public class AloneLauncher {
    private static boolean enabled = true;

    public static boolean launch(String pkg, int channel) {
        Context context = AbTestUtil.getContext();
        if (!enabled || context == null) {
            return false;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        if (intent == null) {
            return false;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    /** Back to the first state: launches allowed. */
    public static void reset() {
        enabled = true;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }
}
