package com.galtenor.kxqp.info;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.util.RetrofitUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.mibelor.multiaid.common.SpM;
import com.mibelor.multiaid.uuid.UUIDRequestBuilder;
import com.mibelor.multiaid.uuid.http.request.UUIDRequest;
import com.mibelor.uuid.bean.ResponseData;
import com.mibelor.uuid.bean.UUIDBean;
import com.mibelor.uuid.http.api.ApiServices;

import network.NetworkUtil;

import retrofit2.Response;

/**
 * 安装包信息：渠道、版本、设备标识与服务端分配的 UUID
 */
public class DualaidApkInfoUser {
    public static final String TAG = "DualaidApkInfoUser";
    public static final String SP_NAME = "app_info";

    /**
     * This build is the main app, not an independent mirror copy.
     */
    public static boolean isMultiApp() {
        return false;
    }

    /**
     * This build does not run inside another system's Android compatibility layer, where apps
     * missing on the device may still be present.
     */
    public static boolean supportZhuoyitong(Context context) {
        return false;
    }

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
     * The version this device first ran, kept from the first call on.
     */
    public static int getFirstApkVersion(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        if (!sp.contains("first_version")) {
            sp.edit().putInt("first_version", getApkVersion(context)).apply();
        }
        return sp.getInt("first_version", 0);
    }

    /**
     * The version of the cloning engine in use. The engine ships inside this app, so it is the
     * app's version.
     */
    public static int getCurrentUseCompVersion(Context context) {
        return getApkVersion(context);
    }

    public static int getTargetSdkVersion(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return info.targetSdkVersion;
    }

    /**
     * The advertising id (OAID) comes from a vendor id service, which this build lacks, so there is
     * none to keep.
     */
    public static void setOAID(Context context) {
        Log.d(TAG, "setOAID: no OAID service");
    }

    public static String getOAID(Context context) {
        return "";
    }

    /**
     * Ids and the ad platform that vendor SDKs hand out; this build has none of those services.
     */
    public static String getMsaOaid(Context context) {
        return "";
    }

    public static String getUmengOAID(Context context) {
        return "";
    }

    public static String getByteOAID(Context context) {
        return "";
    }

    public static String getUqID(Context context) {
        return "";
    }

    public static String getTouFangPlatFrom(Context context) {
        return "";
    }

    public static String getPackageInstallerPacakgeName(Context context) {
        return context.getPackageManager().getInstallerPackageName(context.getPackageName());
    }

    /**
     * The package that started the install (from API 30), else the installer.
     */
    public static String getRealInstallerPackageName(Context context) {
        if (Build.VERSION.SDK_INT >= 30) {
            try {
                return context.getPackageManager().getInstallSourceInfo(context.getPackageName()).getInitiatingPackageName();
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
        return getPackageInstallerPacakgeName(context);
    }

    /** Free bytes of the data partition. */
    public static long getAvailableStorage() {
        return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
    }

    public static int getThreadCount() {
        return Thread.activeCount();
    }

    public static String getUUId(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString("uuid", "");
    }

    /**
     * Asks the server once for this device's user id and keeps it; a failed request is logged and
     * retried on the next start.
     */
    public static void pullUUIdFromServer(Context context) {
        if (!TextUtils.isEmpty(getUUId(context))) {
            return;
        }
        Context appContext = context.getApplicationContext();
        UUIDRequest.RequestParams params = new UUIDRequest.RequestParams(NetworkUtil.getAndroidId(appContext),
                getOAID(appContext), Build.BRAND, Build.MODEL);
        UUIDRequest request = new UUIDRequestBuilder(appContext).build(params);
        ThreadUtil.execute(() -> {
            try {
                Response<ResponseData<UUIDBean>> response = RetrofitUtil.INSTANCE.create(ApiServices.class).getUUID(request).execute();
                ResponseData<UUIDBean> body = response.body();
                if (body != null && body.isSuccess() && body.getData() != null && !TextUtils.isEmpty(body.getData().getUuid())) {
                    appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString("uuid", body.getData().getUuid()).apply();
                } else {
                    Log.e(TAG, "pullUUIdFromServer: " + response.code() + ", " + (body == null ? null : body.getMsg()));
                }
            } catch (Exception e) {
                Log.e(TAG, "pullUUIdFromServer: " + e);
            }
        });
    }

    /** Records when a WeChat clone was last added. */
    public static void setAddMmTime(Context context) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putLong("add_mm_time", System.currentTimeMillis()).apply();
    }

    /**
     * A new user installed this app fresh (no update since the first install).
     */
    public static boolean checkIsNewUser(Context context) {
        return NetworkUtil.getFirstInstallTime(context) == NetworkUtil.getLastUpdateTime(context);
    }

    /**
     * Whether a clone was ever launched successfully (user_phone_info/launch_app_success).
     */
    public static boolean isLaunchAppSuccess(Context context) {
        return SpM.getBoolean(context, "user_phone_info", "launch_app_success", false);
    }
}
