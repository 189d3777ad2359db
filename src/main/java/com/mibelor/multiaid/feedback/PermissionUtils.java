package com.mibelor.multiaid.feedback;

import java.util.List;

/**
 * Runtime-permission requests of the screens.
 */
public class PermissionUtils {

    /** Told whether the asked permissions were granted, or which were denied. */
    public abstract static class PermissionResultCallback {
        public abstract void onGranted();

        public abstract void onDenied(List<String> permissions);
    }
}
