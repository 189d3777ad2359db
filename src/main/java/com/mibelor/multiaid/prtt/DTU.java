package com.mibelor.multiaid.prtt;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * Where the running app came from: its APK paths and size, and its Application class as declared
 * and as running, for the tamper report.
 */
public class DTU {

    public static String getSourcePath(Context context) {
        return context.getApplicationInfo().sourceDir;
    }

    /**
     * The source path with links resolved.
     */
    public static String getLinkPath(Context context) throws IOException {
        return new File(getSourcePath(context)).getCanonicalPath();
    }

    /**
     * The APK the running code was loaded from.
     */
    public static String getTargetPath(Context context) {
        return context.getPackageCodePath();
    }

    /**
     * The APK's size in MB.
     */
    public static Float getApkSize(Context context) {
        return new File(getSourcePath(context)).length() / 1024f / 1024f;
    }

    public static String getApplication(Context context) {
        return context.getApplicationInfo().className;
    }

    public static String getInitialApplication(Context context) {
        return context.getApplicationContext().getClass().getName();
    }

    /**
     * Whether all three paths and both Application names agree.
     */
    public static boolean isMatched(Context context) throws IOException {
        String source = getSourcePath(context);
        return source.equals(getLinkPath(context)) && source.equals(getTargetPath(context))
                && String.valueOf(getApplication(context)).equals(getInitialApplication(context));
    }
}
