package com.bytedance.applog.util;

import android.os.Build;

/**
 * Stand-in for the analytics SDK's emulator facts: the model the device reports.
 */
public class Emulator {

    public static String getModel() {
        return Build.MODEL;
    }
}
