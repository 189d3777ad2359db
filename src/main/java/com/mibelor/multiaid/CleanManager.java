package com.mibelor.multiaid;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.galtenor.kxqp.util.FileDeleteUtil;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import engine.CloneEngine;

/**
 * The engine's per-clone files (data and config under the app's files dir), its uids, and
 * stopping a running clone.
 */
public class CleanManager {
    private static final CleanManager INSTANCE = new CleanManager();

    /** The memory (PSS, kB) last measured of each running clone, by "pkg_uid". */
    private final Map<String, String> memoryMap = new ConcurrentHashMap<>();

    public static CleanManager getInstance() {
        return INSTANCE;
    }

    public Map<String, String> getMemoryMap() {
        return memoryMap;
    }

    /** Forgets a task the clean has dealt with. */
    public void removeTask(String pkg, int uid) {
        memoryMap.remove(pkg + "_" + uid);
    }

    /** Keeps the record of a clean ("pkg_uid;pkg_uid", of the kills that wait) under its type. */
    public void saveCleanRecord(Context context, String record, int type) {
        context.getSharedPreferences("clean_record", Context.MODE_PRIVATE).edit().putString("record_" + type, record).apply();
    }

    public static String getDataPath(Context context, String pkg, int uid) {
        return new File(context.getFilesDir(), "engine/data/" + uid + "/" + pkg).getPath();
    }

    /** The clone's config file; the engine writes it once the clone has been set up. */
    public static String getConfigPath(Context context, String pkg, int uid) {
        return getDataPath(context, pkg, uid) + ".cfg";
    }

    /** The highest uid that holds clones. */
    public static int getMaxUserId(Context context) {
        List<Integer> uids = CloneEngine.get(context).uids();
        return uids.get(uids.size() - 1);
    }

    public static int getMaxUid(Context context) {
        return getMaxUserId(context);
    }

    public static int getPageCount(Context context) {
        return getMaxUserId(context);
    }

    /** The launch overlay is worth showing while the clone is not running yet. */
    public boolean shouldShowOverlay(Context context, String pkg) {
        return CloneEngine.get(context).running(-1).stream().noneMatch(c -> c.pkg.equals(pkg));
    }

    /** After a launch: drops the copy kept at savePath when it is not the app's own file. */
    public void cleanCache(Context context, String pkg, String name, String path, String savePath) {
        if (!TextUtils.isEmpty(savePath) && !TextUtils.equals(path, savePath)) {
            new File(savePath).delete();
        }
    }

    public void killApp(Context context, String pkg, int uid) {
        CloneEngine.get(context).stop(pkg, uid);
    }

    /** Drops the cache of one clone (its data dir's cache folder). */
    public static void clean(Context context, String pkg, int uid) {
        FileDeleteUtil.delete(new File(getDataPath(context, pkg, uid), "cache"));
    }

    /**
     * Installs an APK file into the engine as the clone of its package under a uid; the clone then
     * runs from that file. The stand-in engine always installs silently and by force.
     */
    public static class Builder {
        private String apkPath;
        private int uid;
        private boolean replace;

        public Builder setApkPath(String apkPath) {
            this.apkPath = apkPath;
            return this;
        }

        public Builder setUid(int uid) {
            this.uid = uid;
            return this;
        }

        public Builder setSilent(boolean silent) {
            return this;
        }

        public Builder setForce(boolean force) {
            return this;
        }

        public Builder setReplace(boolean replace) {
            this.replace = replace;
            return this;
        }

        /**
         * False when the file is no APK, or when the clone exists and replace is not set.
         */
        public boolean execute(Context context) {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = apkPath == null ? null : pm.getPackageArchiveInfo(apkPath, 0);
            if (info == null) {
                return false;
            }
            CloneEngine engine = CloneEngine.get(context);
            CloneEngine.Clone clone = engine.find(info.packageName, uid);
            if (clone != null && !replace) {
                return false;
            }
            if (clone == null) {
                clone = engine.add(info.packageName, uid, null);
            }
            clone.settings.put("apk", apkPath);
            clone.settings.remove("assistant");
            engine.update(clone);
            return true;
        }
    }
}
