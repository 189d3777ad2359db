package com.mibelor.multiaid.feedback;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.mibelor.multiaid.common.SpM;

/**
 * The phone-state permission that ads ask for: requested at most once a day.
 */
public class AdPermissionUtil {

    private static final String PERMISSION = Manifest.permission.READ_PHONE_STATE;
    private static final long INTERVAL = 24 * 60 * 60 * 1000L;

    public static boolean shouldRequest(Activity activity) {
        long last = SpM.getLong(activity, "ad_config", "ad_permission_request_time", 0L);
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && Math.abs(System.currentTimeMillis() - last) >= INTERVAL;
    }

    public static boolean isGranted(Context context) {
        return context.checkSelfPermission(PERMISSION) == PackageManager.PERMISSION_GRANTED;
    }

    public static void request(Activity activity) {
        SpM.putLong(activity, "ad_config", "ad_permission_request_time", System.currentTimeMillis());
        activity.requestPermissions(new String[]{PERMISSION}, 1001);
    }
}
