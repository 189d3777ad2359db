package com.android.app.content.avds;

import android.content.Context;
import android.view.View;

import com.lormeno.priory.AdNetwork;

import ad.AdData;
import callback.AdCallback;

/**
 * The native ad that the home page lists; applyNativeAd hands it to the caller's callback.
 */
public class NativeListAvd extends NativeAvd {
    public NativeListAvd(AdData data) {
        super(data);
    }

    public void applyNativeAd(Context context, AdCallback<? super NativeListAvd> callback) {
        callback.onAdLoaded(this);
    }

    /** The ads the list holds: its one network ad. */
    public int getCount() {
        return 1;
    }

    /** The view shows the ad: its show is reported, and a tap on it is reported as a click. */
    public void registerForViewInteraction(View view, View clickView, Object adData) {
        whenShow();
        (clickView != null ? clickView : view).setOnClickListener(v -> AdNetwork.track("click", data.adId));
    }
}
