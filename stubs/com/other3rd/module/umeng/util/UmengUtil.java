package com.other3rd.module.umeng.util;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng module: the advertising id (OAID) request is logged; with no such
 * service here no id arrives.
 */
public class UmengUtil {

    public static void getUMmengOaid(Context context) {
        Log.d("UmengUtil", "getUMmengOaid: no OAID service");
    }
}
