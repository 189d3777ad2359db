package com.galtenor.kxqp.info;

import android.content.Context;

import com.mibelor.multiaid.common.SpM;

/**
 * Facts about this install of the app.
 */
public class DualaidApkInfoUser {

    /** Records when a WeChat clone was last added. */
    public static void setAddMmTime(Context context) {
        SpM.putLong(context, "app_info", "add_mm_time", System.currentTimeMillis());
    }
}
