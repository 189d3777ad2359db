package com.galtenor.kxqp.model;

import java.util.List;

/**
 * The server's list of built-in ("内置") builds: APKs of apps that the engine's own ABI can run,
 * offered for apps whose installed APK it can't.
 */
public class ApkPackage {

    public ApkSource source;

    public static class ApkSource {

        public List<ApkItem> items;

        public static class ApkItem {

            public String packageName;
            public String url;

            public String getPackageName() {
                return packageName;
            }
        }
    }
}
