package com.mibelor.multiaid.feedback;

import android.app.Activity;
import android.os.Build;

/**
 * Whether this device can hold independent copies (repackaged apps installed beside the original),
 * which takes the right to install packages. The cloud grid then draws numbered icons as the
 * copies have.
 */
public class IndependentSpaceChecker {

    public static boolean isIndependentSpace(Activity activity) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O || activity.getPackageManager().canRequestPackageInstalls();
    }
}
