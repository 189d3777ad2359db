package com.mibelor.multiaid.uuu.info;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.galtenor.kxqp.info.DualaidApkInfoUser;

/**
 * The install's channels and versions, as DualaidApkInfoUser keeps them; the OTA version is the
 * application's "ota_version" meta-data.
 */
public class DAI {

    public static int getApkMainCh(Context context) {
        return DualaidApkInfoUser.getMainChId(context);
    }

    public static int getApkSubCh(Context context) {
        return DualaidApkInfoUser.getSubChId(context);
    }

    public static int getCompVersion(Context context) {
        return DualaidApkInfoUser.getCurrentUseCompVersion(context);
    }

    public static int getMainVersion(Context context) {
        return DualaidApkInfoUser.getApkVersion(context);
    }

    public static int getOTAVersion(Context context) {
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return meta == null ? 0 : meta.getInt("ota_version", 0);
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static int getCurrentMainVersion(Context context) {
        return getMainVersion(context);
    }

    public static int getApkVersion(Context context) {
        return DualaidApkInfoUser.getApkVersion(context);
    }
}
