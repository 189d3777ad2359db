package com.mibelor.multiaid.feedback;

/**
 * The launch check's listener for one tapped clone of a home grid.
 */
public class AppLaunchCallback implements MultiAppStatusUtil.AppCheckListener {
    public final BaseAppAdapter adapter;
    public final AppInfo app;

    public AppLaunchCallback(BaseAppAdapter adapter, AppInfo app) {
        this.adapter = adapter;
        this.app = app;
    }
}
