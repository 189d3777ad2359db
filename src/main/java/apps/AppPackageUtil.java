package apps;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.mibelor.multiaid.feedback.PackageCache;

/**
 * The device's facts about an installed package.
 */
public class AppPackageUtil {
    public static PackageInfo getPackageInfo(Context context, String pkg) {
        return findPackageInfo(context, pkg, false);
    }

    public static ApplicationInfo getApplicationInfo(Context context, String pkg) {
        PackageInfo info = getPackageInfo(context, pkg);
        return info == null ? null : info.applicationInfo;
    }

    /** The package's facts, or null when it is not installed; cached unless fresh. */
    public static PackageInfo findPackageInfo(Context context, String pkg, boolean fresh) {
        PackageInfo info = fresh ? null : PackageCache.getPackageInfo(pkg);
        if (info == null) {
            try {
                info = context.getPackageManager().getPackageInfo(pkg, 0);
                PackageCache.put(pkg, info);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
        return info;
    }
}
