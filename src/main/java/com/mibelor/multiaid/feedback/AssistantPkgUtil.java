package com.mibelor.multiaid.feedback;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import com.mibelor.multiaid.AppConfigManager;
import com.mibelor.multiaid.uuu.ATFU;

import pkginfo.PackageInfoDumper;

import java.util.HashMap;
import java.util.Map;

/**
 * The assistant package seen from the app: whether it is there, its package details and its
 * memory use.
 */
public class AssistantPkgUtil {

    public interface DismissListener {
        void onDismiss();
    }

    /**
     * Whether the assistant is installed for the user; the engine's users all share the one
     * assistant, and no prompt is shown here.
     */
    public static boolean checkAssistant(Context context, int userId, boolean showDialog, DismissListener listener) {
        return AbiManager.isAssistantInstalled(context);
    }

    public static String getInfo(Context context) {
        return PackageInfoDumper.dump(context, AbiManager.getAssistantPackageName(context));
    }

    /**
     * Reads the memory the assistant's processes use into ATFU.assistMemoryMb (0 when none runs).
     */
    public static void refresh(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String assistant = AbiManager.getAssistantPackageName(context);
        long kb = 0;
        if (am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
                if (process.processName.startsWith(assistant)) {
                    for (Debug.MemoryInfo info : am.getProcessMemoryInfo(new int[]{process.pid})) {
                        kb += info.getTotalPss();
                    }
                }
            }
        }
        ATFU.assistMemoryMb = kb / 1024;
    }

    /** Moves the clone's data into the assistant package: from then on the clone runs there. */
    public static void migrateData(Context context, AppInfo app) {
        Map<String, String> settings = new HashMap<>();
        settings.put("assistant", "1");
        AppConfigManager.getInstance().init(context);
        AppConfigManager.getInstance().saveAppInfo(app.getAppPath(), app.getPackageName(), settings, app.getUid());
        app.setInAssistant(true);
    }
}
