package com.galtenor.kxqp.util;

/**
 * Where an app's icon can be fetched when the device has none for it: the app's own resource.
 */
public class AppIconUtil {
    public static String getIconUrl(String pkg) {
        return "android.resource://" + pkg + "/mipmap/ic_launcher";
    }
}
