package com.mibelor.multiaid.feedback;

import android.content.Context;
import android.text.TextUtils;

import com.mibelor.multiaid.common.SpM;

/**
 * The add screen's package facts: the app being added, the list plugin's directory and the
 * feature flags.
 */
public class PackageUtil {
    public static final String[] DEFAULT_PKG_LIST = {"com.tencent.mm", "com.tencent.mobileqq"};

    /** The app being added, or null. */
    public static String getCurrentGamePkg(Context context) {
        return LaunchState.getPkg();
    }

    public static void openCurrentGame(Context context) {
        AloneLauncher.launch(getCurrentGamePkg(context), 0);
    }

    /** The directory, under the plugin base, of this app's plugin with the suffix. */
    public static String getFilePath(Context context, String suffix) {
        return context.getPackageName() + suffix;
    }

    /** The feature flag kept under key; def without a key or a stored value. */
    public static boolean getBooleanFlag(Context context, boolean def, String key) {
        return TextUtils.isEmpty(key) ? def : SpM.getBoolean(context, "feature_all", key, def);
    }

    /** Whether the installed apps have been read into the list. */
    public static boolean hasAppList(Context context) {
        return !GameCache.getSearched().isEmpty();
    }
}
