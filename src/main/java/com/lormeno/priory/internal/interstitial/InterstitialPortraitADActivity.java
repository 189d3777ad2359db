/*
 * Hosts an interstitial ad in a title-less, portrait-locked activity; an InterstitialAdHelper is
 * told when the activity is created, and if the activity is then finishing, the orientation
 * request is skipped.
 */
package com.lormeno.priory.internal.interstitial;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;

public final class InterstitialPortraitADActivity extends Activity {

    private final InterstitialAdHelper   adHelper = new InterstitialAdHelper(this);

    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        adHelper.onHostCreate();
        if (isFinishing()) return;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

}
