package com.lormeno.priory.internal;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The downloads (by URL md5) whose progress the service follows from start to end.
 */
final class DownloadTracker {
    static int version;
    private static final Set<String> tracked = Collections.synchronizedSet(new HashSet<>());

    private DownloadTracker() {
    }

    static void startTracking(String urlMd5) {
        tracked.add(urlMd5);
    }

    static boolean isTracking(String urlMd5) {
        return tracked.contains(urlMd5);
    }

    static void stopTracking(String urlMd5) {
        tracked.remove(urlMd5);
    }
}
