package com.android.app.content.avds;

import ad.AdData;

import com.lormeno.priory.AdNetwork;

/**
 * A native ad of the ad layer: the network's ad, the source it came from, and whether its show
 * has been reported.
 */
public class NativeAvd {
    public final AdData data;
    private int adSource = -1;
    private boolean showReported;

    public NativeAvd(AdData data) {
        this.data = data;
    }

    public int getAd_source() {
        return adSource;
    }

    public void setAd_source(int adSource) {
        this.adSource = adSource;
    }

    public boolean isShowReported() {
        return showReported;
    }

    /**
     * Reports the show to the network the first time the ad is on screen.
     */
    public void whenShow() {
        if (!showReported) {
            showReported = true;
            AdNetwork.track("exposure", data.adId);
        }
    }
}
