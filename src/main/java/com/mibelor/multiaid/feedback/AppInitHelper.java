package com.mibelor.multiaid.feedback;

import android.content.Context;
import android.util.Log;

/**
 * A main-process start-up step; nothing in the files tells its work.
 */
public class AppInitHelper {

    public static void init(Context context) {
        Log.d("AppInitHelper", "init");
    }
}
