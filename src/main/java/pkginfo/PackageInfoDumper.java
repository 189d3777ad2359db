package pkginfo;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A package's version, paths, SDK levels and install times as text.
 */
public class PackageInfoDumper {

    public static String dump(Context context) {
        return dump(context, context.getPackageName());
    }

    /**
     * Null when the package isn't installed.
     */
    public static String dump(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return "pkg=" + info.packageName
                    + "\nversion=" + info.versionName + "|" + info.versionCode
                    + "\npath=" + info.applicationInfo.sourceDir
                    + "\ndata=" + info.applicationInfo.dataDir
                    + "\ntarget=" + info.applicationInfo.targetSdkVersion
                    + "\nfirstInstall=" + format.format(new Date(info.firstInstallTime))
                    + "\nlastUpdate=" + format.format(new Date(info.lastUpdateTime));
        } catch (Exception e) {
            return null;
        }
    }
}
