package com.mibelor.multiaid.app.manager;

import android.content.Context;
import android.util.Log;

/**
 * Called when the network comes back after the first connectivity change of the process; nothing
 * in the files tells more of its work.
 */
public class WPM {

    public static void init(Context context) {
        Log.d("WPM", "init");
    }
}
