package com.android.app.sign;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import java.security.MessageDigest;

/**
 * Checks a package's signing certificate against an expected SHA-256 (hex, any case).
 */
public class SVS {

    /** What a launch waits on while a clone's signature is checked; only its type is used. */
    public interface CheckCallback {
    }

    public static class Result {
        public final boolean valid;

        public Result(boolean valid) {
            this.valid = valid;
        }
    }

    public static Result verify(PackageInfo info, String value) {
        if (info == null || info.signatures == null || value == null) {
            return new Result(false);
        }
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            for (Signature signature : info.signatures) {
                StringBuilder hex = new StringBuilder();
                for (byte b : md.digest(signature.toByteArray())) {
                    hex.append(String.format("%02x", b));
                }
                if (hex.toString().equalsIgnoreCase(value)) {
                    return new Result(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new Result(false);
    }
}
