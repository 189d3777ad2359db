package com.android.app.content.avds;

import android.content.Context;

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
}
