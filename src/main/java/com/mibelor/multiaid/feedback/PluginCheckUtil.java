package com.mibelor.multiaid.feedback;

/**
 * The engine plugins a clone runs with. The engine runs every app without a plugin (see
 * ASM.isPluginApp), so a clone has none.
 */
public class PluginCheckUtil {

    public static String getPluginInfo(String pkg, int uid) {
        return null;
    }

    public static boolean isEnabled(String pkg, int uid, String plugin) {
        return false;
    }
}
