package com.mibelor.multiaid.feedback;

import android.content.Context;

/**
 * Launches that must not show the launch overlay: silent ones and those of the private space.
 */
public class LaunchPolicy {
    private static final LaunchPolicy INSTANCE = new LaunchPolicy();

    public static LaunchPolicy getInstance() {
        return INSTANCE;
    }

    public boolean isRestricted(Context context, AppInfo app) {
        return app.isSilentLaunch() || app.isSelected();
    }
}
