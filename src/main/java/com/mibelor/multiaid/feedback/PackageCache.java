package com.mibelor.multiaid.feedback;

import android.content.pm.PackageInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The package facts looked up so far in this process.
 */
public class PackageCache {
    private static final Map<String, PackageInfo> cache = new HashMap<>();

    public static synchronized PackageInfo getPackageInfo(String pkg) {
        return cache.get(pkg);
    }

    public static synchronized void put(String pkg, PackageInfo info) {
        cache.put(pkg, info);
    }
}
