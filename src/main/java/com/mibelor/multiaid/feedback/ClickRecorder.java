package com.mibelor.multiaid.feedback;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts the launches of each clone and keeps the time of the last one.
 */
public class ClickRecorder {
    public static void record(Context context, AppInfo app, boolean fromShortcut) {
        SharedPreferences prefs = context.getSharedPreferences("app_launch", 0);
        String key = app.getPackageName() + "_" + app.getUid();
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).putLong(key + "_time", System.currentTimeMillis())
                .putBoolean(key + "_shortcut", fromShortcut).apply();
    }
}
