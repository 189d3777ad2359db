package com.mibelor.multiaid.wra;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

import engine.CloneEngine;

/**
 * The package-manager side of the cloning engine: the clones' package facts, the uids in use,
 * stopping a clone and sending an intent into the clones of some packages.
 */
public class PMW {
    private static final PMW INSTANCE = new PMW();
    private static VmCallback vmCallback;
    private static Context context;

    /** What the engine asks of the app: store a value, check a signature or a value. */
    public interface VmCallback {
        void save(Context context, int key, String value);

        boolean verifySignature(PackageInfo info, String value);

        boolean check(Context context, String value, int code);
    }

    /** The app's first installed version and its current one. */
    public interface VersionProvider {
        int getFirstVersion();

        int getCurrentVersion();
    }

    public static PMW getInstance() {
        return INSTANCE;
    }

    public static void setVmCallback(VmCallback callback) {
        vmCallback = callback;
    }

    /** Binds the wrapper to the app; the engine answers for this context from then on. */
    public static void attach(Context appContext) {
        context = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
    }

    private CloneEngine engine() {
        return CloneEngine.get(context);
    }

    /** The package's facts when uid holds a clone of it, else null. */
    public PackageInfo getPackageInfo(int uid, String pkg, int flags) {
        if (context == null || engine().find(pkg, uid) == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(pkg, flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public PackageInfo getPackageInfo(String pkg, int flags) {
        return getPackageInfo(0, pkg, flags);
    }

    public ApplicationInfo getApplicationInfo(int uid, String pkg, int flags) {
        PackageInfo info = getPackageInfo(uid, pkg, flags);
        return info == null ? null : info.applicationInfo;
    }

    /** Clones are installed by this app. */
    public String getInstaller(int uid, String pkg) {
        return context != null && engine().find(pkg, uid) != null ? context.getPackageName() : null;
    }

    public List<Integer> getUidList() {
        return engine().uids();
    }

    public void forceStop(int uid, String pkg) {
        engine().stop(pkg, uid);
    }

    /** Sends the intent to each of the packages that runs as a clone. */
    public void dispatch(Intent intent, List<String> packages) {
        for (CloneEngine.Clone clone : engine().running(-1)) {
            if (packages.contains(clone.pkg)) {
                context.sendBroadcast(new Intent(intent).setPackage(clone.pkg));
            }
        }
    }
}
