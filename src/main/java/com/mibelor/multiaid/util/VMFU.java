package com.mibelor.multiaid.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.mibelor.multiaid.wra.PMW;

import java.util.zip.ZipFile;

import engine.CloneEngine;

/**
 * The values the engine hands the app to keep (by key) and checks against later.
 */
public class VMFU {
    private static VMFU instance;
    private final Context context;
    private final SharedPreferences prefs;

    private VMFU(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        prefs = this.context.getSharedPreferences("vm_values", 0);
    }

    public static synchronized VMFU getInstance(Context context) {
        if (instance == null) {
            instance = new VMFU(context);
        }
        return instance;
    }

    /** Opens the engine's store, so the first query does not wait for it. */
    public void init() {
        CloneEngine.get(context);
    }

    public void put(int key, String value) {
        prefs.edit().putString(String.valueOf(key), value).apply();
    }

    /** Whether the clone's APK is packed with the Qihoo (360) protector. */
    public static boolean isQihoo(String pkg, int uid) {
        ApplicationInfo info = PMW.getInstance().getApplicationInfo(uid, pkg, 0);
        if (info == null) {
            return false;
        }
        try (ZipFile zip = new ZipFile(info.sourceDir)) {
            return zip.stream().anyMatch(entry -> entry.getName().contains("libjiagu"));
        } catch (Exception e) {
            return false;
        }
    }

    /** True when the value kept under code equals value. */
    public static boolean check(Context context, String value, int code) {
        return TextUtils.equals(getInstance(context).prefs.getString(String.valueOf(code), null), value);
    }
}
