package com.mibelor.multiaid.feedback;

import android.content.Context;
import android.content.SharedPreferences;

import com.galtenor.kxqp.ui.InitialData;
import com.mibelor.multiaid.CleanManager;

import java.util.HashSet;
import java.util.Set;

/**
 * The task manager's clean: the white list of clones it leaves alone ("pkg_uid" keys in the
 * task_white_list preferences, edited in WhiteListActivity), and dropping the other clones'
 * caches.
 */
public class TaskCleaner {
    private static TaskCleaner instance;
    private final Context context;

    private TaskCleaner(Context context) {
        this.context = context;
    }

    public static synchronized TaskCleaner getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new TaskCleaner(app);
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("task_white_list", Context.MODE_PRIVATE);
    }

    public boolean isWhiteListed(String pkg, int uid) {
        return prefs().getStringSet("apps", new HashSet<>()).contains(pkg + "_" + uid);
    }

    public synchronized void setWhiteListed(String pkg, int uid, boolean whiteListed) {
        Set<String> apps = new HashSet<>(prefs().getStringSet("apps", new HashSet<>()));
        if (whiteListed) {
            apps.add(pkg + "_" + uid);
        } else {
            apps.remove(pkg + "_" + uid);
        }
        prefs().edit().putStringSet("apps", apps).apply();
    }

    /**
     * Drops the cache of every clone that is not on the white list.
     */
    public void clean() {
        for (AppInfo app : InitialData.getInstance(context).getAppList(-1, -1)) {
            if (!isWhiteListed(app.getPackageName(), app.getUid())) {
                CleanManager.clean(context, app.getPackageName(), app.getUid());
            }
        }
    }

    /** Drops the cache of one clone; onDone (may be null) runs after. */
    public static void clean(Context context, Runnable onDone, AppInfo app) {
        CleanManager.clean(context, app.getPackageName(), app.getUid());
        if (onDone != null) {
            onDone.run();
        }
    }
}
