package com.mibelor.multiaid.process;

/**
 * The virtual machine the clones run in. The engine runs inside the app's own APK here, so there
 * is no separate VM package.
 */
public class VL {

    public static String vmName = "engine";

    /**
     * The path of the separate VM package, or null without one.
     */
    public static String getVmApkPath() {
        return null;
    }

    /**
     * Whether clones run in a separate VM package.
     */
    public static boolean isEnabled() {
        return getVmApkPath() != null;
    }
}
