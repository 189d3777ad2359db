package com.mibelor.multiaid.wra;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import com.galtenor.kxqp.ui.InitialData;
import com.mibelor.multiaid.CleanManager;
import com.mibelor.multiaid.feedback.AbiManager;
import com.mibelor.multiaid.feedback.AppInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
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

    /** The Linux uid the clone runs under: its user's range plus the original app's id. */
    public static int getVirtualUid(int uid, String pkg) {
        try {
            return uid * 100000 + context.getPackageManager().getApplicationInfo(pkg, 0).uid % 100000;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    /** The clones of uid that the engine can't run: their APK holds native code only for the other ABI. */
    public List<String> getUnavailablePackages(int uid, String pkg) {
        List<String> packages = new ArrayList<>();
        for (AppInfo app : InitialData.getInstance(context).getAppList(-1, uid)) {
            if (AbiManager.needsOtherAbi(context, app)) {
                packages.add(app.getPackageName());
            }
        }
        return packages;
    }

    /** Where the clone's files live. */
    public String getSandbox(int uid, String pkg) {
        return CleanManager.getDataPath(context, pkg, uid);
    }

    /** The flags of the clone's package, 0 without the clone. */
    public long getFlags(int uid, String pkg) {
        ApplicationInfo info = getApplicationInfo(uid, pkg, 0);
        return info == null ? 0 : info.flags;
    }

    /** The engine's own flags of the clone: the stand-in keeps none. */
    public long getFlags2(int uid, String pkg) {
        return 0;
    }

    /** The highest uid of an earlier engine version: the stand-in has one version, so the current one. */
    public static int getOldMax() {
        return CleanManager.getMaxUid(context);
    }

    /** How many clones are in uids other than 0. */
    public int getCrossCount() {
        return engine().list(-1).size() - engine().list(0).size();
    }

    /**
     * The running clones of uid: "pkg" and "pss", the memory (kB) of the process that runs the
     * clone's package, 0 while none is seen. Each value is also kept in CleanManager's memory map.
     */
    public SparseArray<HashMap<String, String>> getRunningAppMemoryInfos(int uid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        SparseArray<HashMap<String, String>> infos = new SparseArray<>();
        for (CloneEngine.Clone clone : engine().running(uid)) {
            int pss = 0;
            for (int i = 0; processes != null && i < processes.size(); i++) {
                String[] pkgs = processes.get(i).pkgList;
                if (pkgs != null && Arrays.asList(pkgs).contains(clone.pkg)) {
                    pss += am.getProcessMemoryInfo(new int[]{processes.get(i).pid})[0].getTotalPss();
                }
            }
            HashMap<String, String> info = new HashMap<>();
            info.put("pkg", clone.pkg);
            info.put("pss", String.valueOf(pss));
            infos.put(infos.size(), info);
            CleanManager.getInstance().getMemoryMap().put(clone.pkg + "_" + uid, info.get("pss"));
        }
        return infos;
    }

    public List<Integer> getUidList() {
        return engine().uids();
    }

    public void forceStop(int uid, String pkg) {
        engine().stop(pkg, uid);
    }

    /** Sends the intent to each of the packages that runs as a clone. */
    public void dispatch(Intent intent, List<String> packages) {
        List<String> sent = new ArrayList<>();
        for (CloneEngine.Clone clone : engine().running(-1)) {
            if (packages.contains(clone.pkg) && !sent.contains(clone.pkg)) {
                sent.add(clone.pkg);
                context.sendBroadcast(new Intent(intent).setPackage(clone.pkg));
            }
        }
    }
}
