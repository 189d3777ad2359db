package com.mibelor.multiaid.feedback;

import android.content.Context;

/**
 * Whether an independent copy has to run in the engine instead, because this build can't make
 * independent copies.
 */
public class InstallChecker {
    private static final InstallChecker INSTANCE = new InstallChecker();

    public static InstallChecker getInstance() {
        return INSTANCE;
    }

    public boolean needsInstall(Context context, AppInfo app) {
        return !IndependentUtil.isSupported(context);
    }
}
