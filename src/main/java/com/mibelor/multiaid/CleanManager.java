package com.mibelor.multiaid;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.List;

import engine.CloneEngine;

/**
 * The engine's per-clone files (data and config under the app's files dir), its uids, and
 * stopping a running clone.
 */
public class CleanManager {
    private static final CleanManager INSTANCE = new CleanManager();

    public static CleanManager getInstance() {
        return INSTANCE;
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
}
