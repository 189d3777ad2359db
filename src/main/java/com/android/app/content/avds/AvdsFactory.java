package com.android.app.content.avds;

import android.util.SparseArray;

import ad.AdData;

import com.lormeno.priory.AdNetwork;

/**
 * Gets the ads of one source from the ad network, one per ad type (3 and 6: native lists for the
 * home page), and keeps them until resumAd asks for fresh ones.
 */
public class AvdsFactory {
    private final int source;
    private final SparseArray<Object> ads = new SparseArray<>();

    AvdsFactory(int source) {
        this.source = source;
    }

    /**
     * Null when the network has no ad of that type.
     */
    public Object getAD(int type) {
        Object ad = ads.get(type);
        if (ad == null) {
            AdNetwork.Ad networkAd = AdNetwork.fetch("native" + type);
            if (networkAd != null && (type == 3 || type == 6)) {
                NativeListAvd listAd = new NativeListAvd(new AdData(networkAd.adId, networkAd.title, "native" + type));
                listAd.setAd_source(source);
                ads.put(type, listAd);
                ad = listAd;
            }
        }
        return ad;
    }

    public void resumAd() {
        ads.clear();
    }
}
