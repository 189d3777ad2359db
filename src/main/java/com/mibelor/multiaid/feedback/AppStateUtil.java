package com.mibelor.multiaid.feedback;

import android.content.Context;

import engine.CloneEngine;

/**
 * Asks the engine whether a clone runs.
 */
public class AppStateUtil {
    public static boolean isAppRunning(Context context, String pkg, int uid) {
        return pkg != null && CloneEngine.get(context).isRunning(pkg, uid);
    }
}
