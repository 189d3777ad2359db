package com.mibelor.multiaid.feedback;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.mibelor.multiaid.common.SpM;

import java.security.MessageDigest;

/**
 * The debug switch kept in the preferences, and a package's signing certificate digest.
 */
public class SignUtil {

    public static void setDebugEnabled(Context context, boolean enabled) {
        SpM.putBoolean(context, "debug_config", "debug_enabled", enabled);
    }

    /**
     * The MD5 of the package's first signing certificate in hex, or "" when it can't be read.
     */
    public static String getSignature(Context context, String packageName) {
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray())) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
