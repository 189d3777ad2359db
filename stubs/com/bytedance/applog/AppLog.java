package com.bytedance.applog;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the analytics SDK's event log: it keeps the header and profile values in memory,
 * takes registration, and logs each change, where nothing sends anything.
 */
public class AppLog {

    public static final Map<String, Object> header = new HashMap<>();
    public static final Map<String, Object> profile = new HashMap<>();
    public static boolean registered;

    public static void register() {
        registered = true;
        Log.d("AppLog", "register");
    }

    public static void removeHeaderInfo(String key) {
        header.remove(key);
        Log.d("AppLog", "removeHeaderInfo " + key);
    }

    public static void profileUnset(String key) {
        profile.remove(key);
        Log.d("AppLog", "profileUnset " + key);
    }
}
