package com.mibelor.multiaid.feedback;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.mibelor.multiaid.ConfigLoader;
import com.mibelor.multiaid.GameUtil;
import com.mibelor.multiaid.UpdateInfo;

import java.io.File;

import downloader.Downloader;

/**
 * Updates of a cloned app's package: where its downloaded update APK and its installed APK are,
 * the newest build the update list offers (ConfigLoader), and the download of that build.
 */
public class AppUpdateUtil {

    public interface UpdateCallback {
        void onFailed(String msg);

        void onSuccess();
    }

    /** Where the downloaded update APK of pkg is kept. */
    public static String getApkPath(Context context, String pkg) {
        return new File(context.getFilesDir(), "update/" + pkg + ".apk").getPath();
    }

    /** The APK the clones of pkg run from: the device's copy of the app. */
    public static String getInstalledApkPath(Context context, String pkg) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(pkg, 0);
            return GameUtil.getSourcePath(info);
        } catch (Exception e) {
            return "";
        }
    }

    /** The APK at path exists and is a build of pkg. */
    public static boolean isLocalApkValid(Context context, String pkg, String path) {
        if (path == null || !new File(path).exists()) {
            return false;
        }
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
        return info != null && TextUtils.equals(info.packageName, pkg);
    }

    public static boolean isArm64(Context context, String pkg) {
        String path = getInstalledApkPath(context, pkg);
        return (ApkAbiUtil.getAbi(context, pkg, path) & ApkAbiUtil.ABI_64) != 0;
    }

    /** The newest build of pkg in the update list loaded last, or null. */
    public static VersionInfo findVersionInfo(Context context, String pkg) {
        if (ConfigLoader.getUpdateList() == null) {
            return null;
        }
        for (UpdateInfo info : ConfigLoader.getUpdateList()) {
            if (TextUtils.equals(info.type, pkg)) {
                return new VersionInfo(GameUtil.stringToInt(info.version), info.url, info.md5);
            }
        }
        return null;
    }

    /**
     * Downloads the build through Downloader to getApkPath and checks its md5; the callback runs on
     * the main thread.
     */
    public static void downloadUpdate(Context context, VersionInfo info, boolean silent, AppInfo app, boolean notify,
                                      UpdateCallback callback) {
        File file = new File(getApkPath(context, info.getPackageName()));
        Downloader.download(info.getUrl(), file, new Downloader.DownloadListener() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onFailed(String msg) {
                callback.onFailed(msg);
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String path) {
                if (info.getMd5() != null && !info.getMd5().equalsIgnoreCase(GameUtil.getInstance().computeFileMd5(path))) {
                    file.delete();
                    callback.onFailed("md5");
                } else {
                    callback.onSuccess();
                }
            }
        });
    }
}
