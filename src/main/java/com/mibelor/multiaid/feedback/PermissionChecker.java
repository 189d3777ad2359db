package com.mibelor.multiaid.feedback;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.galtenor.kxqp.util.DialogHelper;

/**
 * Checks the storage permission an APK download needs, and asks for it when it is missing.
 */
public class PermissionChecker {
    public static final int REQUEST_STORAGE = 301;

    /** True when downloads may go ahead; otherwise asks for the permission and returns false. */
    public static boolean checkStorage(Context context, DialogHelper.DialogCallback callback) {
        if (Build.VERSION.SDK_INT >= 29 || context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        if (context instanceof Activity) {
            ((Activity) context).requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        } else {
            callback.onCancel();
        }
        return false;
    }
}
