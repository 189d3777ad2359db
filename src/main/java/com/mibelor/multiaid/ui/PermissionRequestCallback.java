/*
 * Receives the outcome of a PermissionUtils permission request for a MainFragment and keeps the
 * Context passed at construction. The onGranted and onDenied handlers are both native.
 */
package com.mibelor.multiaid.ui;

import android.content.Context;

import com.mibelor.multiaid.feedback.PermissionUtils;

import java.util.List;

public class PermissionRequestCallback extends PermissionUtils.PermissionResultCallback {

    public final MainFragment fragment;
    public final Context context;

    public PermissionRequestCallback(MainFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public native void onGranted();

    @Override
    public native void onDenied(List<String> permissionDenied);
}
