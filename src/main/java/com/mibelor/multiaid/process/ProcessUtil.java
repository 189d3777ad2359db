package com.mibelor.multiaid.process;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import engine.CloneEngine;

import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;

/**
 * 进程名与主进程判断
 */
public class ProcessUtil {

    public static String getProcessName() {
        if (Build.VERSION.SDK_INT >= 28) {
            return Application.getProcessName();
        }
        // Before API 28 the name is the first NUL-terminated field of /proc/self/cmdline.
        try (FileInputStream in = new FileInputStream("/proc/self/cmdline")) {
            byte[] buf = new byte[256];
            int len = in.read(buf);
            int end = 0;
            while (end < len && buf[end] != 0) {
                end++;
            }
            return new String(buf, 0, end, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isMainProcess(Context context) {
        return TextUtils.equals(getProcessName(), context.getPackageName());
    }

    /** Stops every running clone of pkg in the engine. */
    public static void killApp(Context context, String pkg, boolean all) {
        CloneEngine engine = CloneEngine.get(context);
        for (CloneEngine.Clone clone : engine.running(-1)) {
            if (clone.pkg.equals(pkg)) {
                engine.stop(pkg, clone.uid);
            }
        }
    }
}
