package com.galtenor.kxqp.util;

import android.content.Context;

/**
 * Stand-in for the privacy-consent module. The first commit has no consent screen, so nothing
 * here can ask the user: consent counts as given, and the start-up steps it gates run.
 */
public class PrivacyUtil {

    public static boolean isUserAgreed(Context context) {
        return true;
    }
}
