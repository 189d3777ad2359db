package com.mibelor.multiaid.feedback;

/**
 * The app being added and where its add started (3: the add list, 6: while an earlier add is
 * still the current one).
 */
public class LaunchState {
    private static int type;
    private static String pkg;

    public static boolean isActive() {
        return pkg != null;
    }

    public static void setType(int value) {
        type = value;
    }

    public static String getPkg() {
        return pkg;
    }

    public static void setPkg(String value) {
        pkg = value;
    }
}
