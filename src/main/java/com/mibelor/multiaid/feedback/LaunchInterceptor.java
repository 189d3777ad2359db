package com.mibelor.multiaid.feedback;

import android.content.Context;

import com.mibelor.multiaid.GameUtil;

/**
 * Stops a launch whose original app is gone from the device: the user is offered the market.
 */
public class LaunchInterceptor {
    private static final LaunchInterceptor INSTANCE = new LaunchInterceptor();

    public static LaunchInterceptor getInstance() {
        return INSTANCE;
    }

    /** True when the launch may go on. */
    public boolean check(Context context, AppInfo app, AppLaunchCallback callback) {
        if (GameUtil.isAppInstalled(context, app.getPackageName(), true)) {
            return true;
        }
        return MultiAppStatusUtil.getInstance().checkInstallStatus(context, app, callback);
    }
}
