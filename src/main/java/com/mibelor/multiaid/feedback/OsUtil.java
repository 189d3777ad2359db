package com.mibelor.multiaid.feedback;

/**
 * The name of the phone maker's system on top of Android.
 */
public class OsUtil {

    public static String getOsName() {
        if (FeatureSwitch.isMiuiRom()) {
            return "MIUI";
        }
        if (FeatureSwitch.isEmuiRom()) {
            return "EMUI";
        }
        if (FeatureSwitch.isFlymeRom()) {
            return "Flyme";
        }
        return "Android";
    }
}
