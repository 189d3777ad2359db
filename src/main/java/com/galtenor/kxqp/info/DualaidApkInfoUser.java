package com.galtenor.kxqp.info;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 安装包信息：渠道、版本、设备标识与服务端分配的 UUID
 */
public class DualaidApkInfoUser {
    public static final String TAG = "DualaidApkInfoUser";
    public static final String SP_NAME = "app_info";

    public static int getMainChId(Context context) {
        return getMetaInt(context, "chid");
    }

    public static int getSubChId(Context context) {
        return getMetaInt(context, "subchid");
    }

    /**
     * Channel ids come from the application's meta-data; a build without them is channel 0.
     */
    private static int getMetaInt(Context context, String key) {
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return meta == null ? 0 : meta.getInt(key, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int getApkVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getApkVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * The version of the cloning engine in use. The engine ships inside this app, so it is the
     * app's version.
     */
    public static int getCurrentUseCompVersion(Context context) {
        return getApkVersion(context);
    }

    public static String getUUId(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString("uuid", "");
    }
}
