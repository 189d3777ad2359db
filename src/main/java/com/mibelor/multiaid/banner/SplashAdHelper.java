package com.mibelor.multiaid.banner;

import android.app.Activity;

import mainsplash.SplashDisplayer;

/**
 * The splash ad that the main screen shows on a resume once no splash screen is running.
 */
public class SplashAdHelper {

    private boolean shown;

    public void show(Activity activity) {
        if (SplashDisplayer.canShow()) {
            SplashDisplayer.show(activity);
            shown = true;
        }
    }

    public boolean isShown() {
        return shown;
    }

    public void onResume() {
    }
}
