package com.mibelor.multiaid.feedback;

/**
 * The switches of this build: the main multi-app build (not a side-package build), with the
 * coloured title bar and the default dialogs. The title-style names all ask one thing: whether
 * the title bar is light, so that back icon and title turn dark.
 */
public class FeatureSwitch {

    private static final boolean MAIN_APP = true;
    private static final boolean LIGHT_TITLE = false;

    public static boolean isEnabled() {
        return MAIN_APP;
    }

    public static boolean isMainApp() {
        return MAIN_APP;
    }

    public static boolean isLightTitleStyle() {
        return LIGHT_TITLE;
    }

    public static boolean isWhiteTitleStyle() {
        return isLightTitleStyle();
    }

    public static boolean isPlainTitleStyle() {
        return isLightTitleStyle();
    }

    public static boolean isLightTheme() {
        return isLightTitleStyle();
    }

    public static boolean isWhiteTheme() {
        return isLightTitleStyle();
    }

    public static boolean isPlainTheme() {
        return isLightTitleStyle();
    }

    public static boolean isLightTitleBar() {
        return isLightTitleStyle();
    }

    public static boolean isWhiteTitleBar() {
        return isLightTitleStyle();
    }

    public static boolean isLightStatusBar() {
        return isLightTitleStyle();
    }

    public static boolean isLightStyle() {
        return isLightTitleStyle();
    }

    public static boolean isWhiteStyle() {
        return isLightTitleStyle();
    }

    public static boolean isMiuiRom() {
        return isLightTitleStyle();
    }

    public static boolean isFlymeRom() {
        return isLightTitleStyle();
    }

    public static boolean isEmuiRom() {
        return isLightTitleStyle();
    }

    public static boolean isGreenStyle() {
        return false;
    }

    public static boolean isCleanMaster() {
        return false;
    }

    public static boolean enableMinifyCheck() {
        return false;
    }

    public static boolean enableFloatMinify() {
        return false;
    }

    public static boolean enableCompactMode() {
        return false;
    }

    public static boolean useMessageHintDialog() {
        return false;
    }

    public static boolean useCancelableDialog() {
        return false;
    }

    public static boolean useCancelText() {
        return false;
    }
}
