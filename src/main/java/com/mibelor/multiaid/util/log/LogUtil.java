package com.mibelor.multiaid.util.log;

import android.util.Log;

/**
 * The app's log. Debug and info lines are written only while logEnabled is set (the debug log
 * switch, or the cloud-phone service's "logEnable" extra); warnings and errors always are.
 */
public class LogUtil {

    public static boolean logEnabled = false;

    public static void debug(String tag, String msg) {
        if (logEnabled) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void b(String tag, String msg) {
        debug(tag, msg);
    }

    public static void verbose(String tag, String msg) {
        debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        if (logEnabled) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
