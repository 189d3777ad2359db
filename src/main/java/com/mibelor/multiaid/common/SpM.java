/*
 * Opens named SharedPreferences files and reads or writes single typed values in them for a given
 * Context. Each getter and Java put method here goes through e(), which keeps one
 * SharedPreferences per file name in the shared static prefsCache under a lock, so later calls
 * skip the platform lookup. The Java put methods build one Editor per call and save with apply(),
 * except the five-argument putLong when its apply flag is false. When logEnabled is true, each of
 * those writes is logged first. spFileNames holds the preference file names as a fixed list.
 */
package com.mibelor.multiaid.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * sp name
 */
public class SpM {

    /**
     * Arrays.asList returns a fixed-size list backed by the array: set() works, but add or remove
     * throws UnsupportedOperationException.
     */
    public static final List<String> spFileNames = Arrays.asList(
        "launch_float_window",//启动悬浮球
        "activity_icon_sp_file",
        "pay_path_sp_file",
        "search_history",
        "data_move",
        "app_position",
        "jrttStream",
        "off_standard_position",
        "pl_version_config",
        "ext_app_info",
        "app_splash_sp_file",
        "hf_pay_switch",
        "v_p_temp",
        "open_freePay",
        "firstStart",
        "has_free_tip",
        "free_tip",
        "has_pop_dialog",
        "pop_dialog",
        "has_pop_safe_dialog",
        "has_pop_safe",
        "gdt_splash",
        "identify_app_info",
        "has_delete_recomm_mm",
        "feature_all",
        "app_use_time_file",
        "pay_pre_use_file",
        "splash_time_day_first",
        "universal_file",
        "about_fake_device",
        "check_notification_permission",
        "sundry_config",
        "HomeOrBackNotificationOpertor",
        "mainInfo",
        "push_config",
        "main_process",
        "encourage_mission",
        "permission_file",
        "ali_app",
        "random_coupon",
        "user_phone_info",
        "ext_pay_app_info",
        "sp_pn_cfg_info",
        "customer_service_info",
        "touTiaoApi",
        "about_one_more_icon",
        "alipay",
        "global_config_from_server",
        "wx_abi",
        "inner_app",
        "vm_flag_config",
        "statistic",
        "lock_screen_setting",
        "reward_setting",
        "space_data",
        "app_backup_data",
        "app_info",
        "sign_in_system",
        "USERINFO",
        "abi_config",
        "splashStrategy",
        "obb_config",
        "spUploadApp",
        "vmUpdate",
        "adConfig",
        "platform",
        "pangolin_intelligent",
        "domain_fetcher",
        "pip_config",
        "ad_client_config",
        "debug_config",
            "cloud_phone",
            "sp_use_app"
    );

    /**
     * Off by default; when set, putBoolean, putFloat, putInt, putLong and putString print a debug
     * line through log() before writing.
     */
    public static boolean logEnabled = false;

    /**
     * Keyed by file name. It is a plain HashMap, so e() locks on this map around each lookup and
     * insert.
     */
    public static Map<String, SharedPreferences> prefsCache = new HashMap<>();

    // Preference accessors over SharedPreferences; each file is opened once and kept in prefsCache
    public static native void a(Context context, String spFileName, String key);

    public static Boolean getBoolean(Context context, String spFileName, String key, boolean defValue) {
        // Returns the stored value, or defValue when the key is absent; the primitive is
        // autoboxed, so the result is never null.
        return e(context, spFileName).getBoolean(key, defValue);
    }

    public static int getInt(Context context, String spFileName, String key, int defValue) {
        return e(context, spFileName).getInt(key, defValue);
    }

    public static long getLong(Context context, String spFileName, String key, long defValue) {
        return e(context, spFileName).getLong(key, defValue);
    }

    public static SharedPreferences e(Context context, String spFileName) {
        // Lookup and creation happen in one synchronized block, so two threads asking for the same
        // new file cannot both open and store it; the second sees the first one's entry.
        synchronized (prefsCache) {
            SharedPreferences prefs = prefsCache.get(spFileName);
            // On a cache hit context is never touched, so it only matters the first time a file
            // name is seen.
            if (prefs == null) {
                // Goes through the application context, so the cached object is tied to the app
                // rather than to the Activity or Service passed in; MODE_PRIVATE limits the file
                // to this app.
                prefs = context.getApplicationContext().getSharedPreferences(spFileName, Context.MODE_PRIVATE);
                prefsCache.put(spFileName, prefs);
            }
            return prefs;
        }
    }

    public static String getString(Context context, String spFileName, String key, String defValue) {
        return e(context, spFileName).getString(key, defValue);
    }

    public static void putBoolean(Context context, String spFileName, String key, boolean value) {
        log(spFileName, key, value);
        // apply() updates the in-memory values at once, so an immediate getBoolean sees the new
        // value, while the disk write happens in the background.
        e(context, spFileName).edit().putBoolean(key, value).apply();
    }

    public static native void h(Context context, String spFileName, String key, boolean value, boolean apply);

    public static void putFloat(Context context, String spFileName, String key, float value) {
        log(spFileName, key, value);
        e(context, spFileName).edit().putFloat(key, value).apply();
    }

    public static void putInt(Context context, String spFileName, String key, int value) {
        log(spFileName, key, value);
        e(context, spFileName).edit().putInt(key, value).apply();
    }

    public static native void k(Context context, String spFileName, String key, int value, boolean apply);

    public static void putLong(Context context, String spFileName, String key, long value) {
        // Defaults to the asynchronous apply() path.
        putLong(context, spFileName, key, value, true);
    }

    /**
     * apply false writes at once with commit.
     */
    public static void putLong(Context context, String spFileName, String key, long value, boolean apply) {
        log(spFileName, key, value);
        SharedPreferences.Editor editor = e(context, spFileName).edit().putLong(key, value);
        if (apply) {
            editor.apply();
        } else {
            // commit() blocks the calling thread until the file is written; its boolean result is
            // not read here.
            editor.commit();
        }
    }

    public static void putString(Context context, String spFileName, String key, String value) {
        log(spFileName, key, value);
        e(context, spFileName).edit().putString(key, value).apply();
    }

    public static native void o(Context context, String spFileName, String key, String value, boolean apply);

    private static void log(String spFileName, String key, Object value) {
        if (logEnabled) {
            // Example: putInt(ctx, "statistic", "count", 3) with logging on prints
            // "statistic/count = 3" under tag SpM.
            Log.d("SpM", spFileName + "/" + key + " = " + value);
        }
    }
}
