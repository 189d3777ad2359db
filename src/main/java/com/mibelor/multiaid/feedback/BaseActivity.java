package com.mibelor.multiaid.feedback;

/**
 * Base of the app's simple screens: the status bar, title bar and page name of
 * BaseFragmentActivity, the other names its screens give the page name, and the flag that a
 * launch in progress holds its host screen with.
 */
public class BaseActivity extends BaseFragmentActivity {

    /** Set while a launch keeps its host screen open; cleared before the host closes. */
    public static boolean blocking;

    public static void setBlocking(boolean blocking) {
        BaseActivity.blocking = blocking;
    }

    public String getTitleText() {
        return getActivityName();
    }

    public String getReportName() {
        return getActivityName();
    }
}
