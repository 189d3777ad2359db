/*
 * Stand-in for the ad SDK's interstitial driver (not the real SDK): shows the network
 * stand-in's "interstitial" ad.
 */
package com.lormeno.priory.internal.interstitial;

import android.app.Activity;

import com.lormeno.priory.internal.FullScreenAdHelper;

final class InterstitialAdHelper extends FullScreenAdHelper {
    InterstitialAdHelper(Activity activity) {
        super(activity, "interstitial");
    }
}
