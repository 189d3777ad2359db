package com.mibelor.multiaid;

import android.content.Context;
import android.util.Log;

/**
 * Start-up steps of the main app. Nothing in the files tells the work of these steps beyond their
 * names, so each only notes that it ran.
 */
public class GUB {
    public static final String TAG = "GUB";

    public static void initNewUserTime(Context context) {
        Log.d(TAG, "initNewUserTime");
    }

    public static void checkDebugSever() {
        Log.d(TAG, "checkDebugSever");
    }

    public static void initPrivacyForAd(Context context) {
        Log.d(TAG, "initPrivacyForAd");
    }

    public static void initPkgList(Context context) {
        Log.d(TAG, "initPkgList");
    }

    public static void checkNeddPreLoadImg(Context context) {
        Log.d(TAG, "checkNeddPreLoadImg");
    }
}
