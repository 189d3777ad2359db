package com.mibelor.multiaid.feedback;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The app lock: the locked clones, kept as "<package>_<index>" keys in the lock_app preferences
 * (lock_app_package, comma-separated), where LockAppActivity reads them.
 */
public class AppPermissionChecker {
    private static final AppPermissionChecker INSTANCE = new AppPermissionChecker();

    public static AppPermissionChecker getInstance() {
        return INSTANCE;
    }

    public String getLockKey(AppInfo app) {
        return app.getPackageName() + "_" + app.getIndex();
    }

    public void lock(Context context, AppInfo app) {
        update(context, getLockKey(app), true);
    }

    public void unlock(Context context, AppInfo app) {
        update(context, getLockKey(app), false);
    }

    public void unlockByKey(Context context, String key) {
        update(context, key, false);
    }

    private synchronized void update(Context context, String key, boolean locked) {
        SharedPreferences prefs = context.getSharedPreferences("lock_app", Context.MODE_PRIVATE);
        Set<String> keys = new LinkedHashSet<>(Arrays.asList(prefs.getString("lock_app_package", "").split(",")));
        keys.remove("");
        if (locked) {
            keys.add(key);
        } else {
            keys.remove(key);
        }
        prefs.edit().putString("lock_app_package", TextUtils.join(",", keys)).apply();
    }
}
