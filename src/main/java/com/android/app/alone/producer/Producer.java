package com.android.app.alone.producer;

/**
 * Names the independent copy of an app: its own package, one per clone channel (uid).
 */
public class Producer {
    public static String getAlonePkgName(String pkg, int channel) {
        return pkg + ".alone" + channel;
    }
}
