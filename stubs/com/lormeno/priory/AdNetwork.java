/*
 * Stand-in for the ad network behind the SDK (not the real service). It holds no ads: a test
 * may put one under a slot ("splash", "interstitial", "reward", "native3", ...), and then the
 * SDK and the app's ad layer get it. The events the SDK reports are kept in memory and logged.
 */
package com.lormeno.priory;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AdNetwork {
    private static final Map<String, Ad> ads = new ConcurrentHashMap<>();
    public static final List<String> events = Collections.synchronizedList(new ArrayList<>());

    private AdNetwork() {
    }

    /** Puts the ad under the slot; null takes the slot's ad away. */
    public static void put(String slot, Ad ad) {
        if (ad == null) {
            ads.remove(slot);
        } else {
            ads.put(slot, ad);
        }
    }

    /** The ad held for the slot, or null: the network has no ad. */
    public static Ad fetch(String slot) {
        return ads.get(slot);
    }

    public static void track(String event, String detail) {
        events.add(event + " " + detail);
        Log.d("AdNetwork", event + " " + detail);
    }

    public static final class Ad {
        public final String adId;
        public final String title;
        public final String imageUrl;

        public Ad(String adId, String title, String imageUrl) {
            this.adId = adId;
            this.title = title;
            this.imageUrl = imageUrl;
        }
    }
}
