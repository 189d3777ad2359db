package com.mibelor.multiaid.feedback;

/**
 * The launch check's listener for one tapped clone of the home grid.
 */
public class AppLaunchCallback implements MultiAppStatusUtil.AppCheckListener {
    public final AppShortcutGridAdapter adapter;
    public final AppInfo app;

    public AppLaunchCallback(AppShortcutGridAdapter adapter, AppInfo app) {
        this.adapter = adapter;
        this.app = app;
    }
}
