package com.lormeno.priory.o;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public final class AppStateUtil {
    private AppStateUtil() {
    }

    /**
     * True when this app's process is the one the user sees (importance FOREGROUND).
     */
    public static boolean isForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (context.getPackageName().equals(info.processName)) {
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    public static boolean isAppInBackground(Context context) {
        return !isForeground(context);
    }
}
