package com.lormeno.priory.internal;

import android.content.Context;
import android.os.Build;

final class InstallChecker {
    private InstallChecker() {
    }

    /**
     * Whether this app may open the package installer: from Android 8 the user grants it per app.
     */
    static boolean canInstall(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return true;
        }
        return context.getPackageManager().canRequestPackageInstalls();
    }
}
