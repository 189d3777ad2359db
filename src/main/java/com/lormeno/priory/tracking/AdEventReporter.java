package com.lormeno.priory.tracking;

import android.util.Log;
import android.view.View;

import com.lormeno.priory.AdNetwork;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Reports what happens to a bound ad to the ad network. A binding is named by its ad id, its
 * bind (or session) id and its token (or slot); it is active until unbound. Exposure counts once
 * per binding; events of an unbound binding are dropped.
 */
public final class AdEventReporter {
    private static final Set<String> unbound = Collections.synchronizedSet(new HashSet<>());
    private static final Set<String> exposed = Collections.synchronizedSet(new HashSet<>());

    private AdEventReporter() {
    }

    private static String key(String adId, long id, String token) {
        return adId + "|" + id + "|" + token;
    }

    public static boolean isActive(String adId, long bindId, String token) {
        return !unbound.contains(key(adId, bindId, token));
    }

    public static boolean isBindingActive(String adId, long sessionId, String adSlot) {
        return isActive(adId, sessionId, adSlot);
    }

    public static void unbind(String adId, long bindId, String token) {
        unbound.add(key(adId, bindId, token));
    }

    public static void reportVisibility(String adId, String token, long bindId, boolean visible) {
        Log.d("AdEventReporter", "visibility " + adId + " " + visible);
    }

    public static boolean reportExposure(String adId, long bindId, String token) {
        String key = key(adId, bindId, token);
        if (unbound.contains(key)) {
            return false;
        }
        if (exposed.add(key)) {
            AdNetwork.track("exposure", adId);
        }
        return true;
    }

    public static void reportClick(String adId, String token, long bindId, View v, float downX, float downY, float upX, float upY) {
        if (isActive(adId, bindId, token)) {
            AdNetwork.track("click", adId + " " + downX + "," + downY + "-" + upX + "," + upY);
        }
    }

    public static void reportClose(String adId, long bindId, String token) {
        if (isActive(adId, bindId, token)) {
            AdNetwork.track("close", adId);
        }
    }

    public static void reportMediaEvent(String adId, String adSlot, long sessionId, int eventType, int code, String message) {
        if (isActive(adId, sessionId, adSlot)) {
            AdNetwork.track("media" + eventType, adId + (code != 0 ? " " + code + " " + message : ""));
        }
    }
}
