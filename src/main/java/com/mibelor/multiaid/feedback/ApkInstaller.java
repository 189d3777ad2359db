package com.mibelor.multiaid.feedback;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.mibelor.multiaid.GameUtil;

import java.io.File;

/**
 * Hands an APK file to the system package installer, through the app's file provider from
 * Android N on.
 */
public class ApkInstaller {

    public static void install(Context context, File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".iFlyFileProvider", apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apkFile);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * Installs the package into the cloning engine again from its APK; false when the APK is not
     * there or the engine is not set up.
     */
    public static boolean install(Context context, String pkg, String apkPath) {
        if (!GameUtil.isGameReady() || !new File(apkPath).isFile()) {
            return false;
        }
        GameUtil.getInstance().addPkg(pkg);
        return true;
    }
}
