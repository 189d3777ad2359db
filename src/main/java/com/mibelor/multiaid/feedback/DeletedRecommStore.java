package com.mibelor.multiaid.feedback;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The recommended items the user deleted from the grid ("deleRomm": the package list, and
 * <package>_time for when each was deleted).
 */
public class DeletedRecommStore {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("deleRomm", 0);
    }

    public static String[] getDeleted(Context context) {
        String saved = prefs(context).getString("packages", "");
        return TextUtils.isEmpty(saved) ? new String[0] : saved.split(";");
    }

    public static void add(String pkg, Context context) {
        List<String> list = new ArrayList<>(Arrays.asList(getDeleted(context)));
        list.remove(pkg);
        list.add(pkg);
        prefs(context).edit().putString("packages", TextUtils.join(";", list))
                .putLong(pkg + "_time", System.currentTimeMillis()).apply();
    }

    public static void remove(String pkg, Context context) {
        List<String> list = new ArrayList<>(Arrays.asList(getDeleted(context)));
        list.remove(pkg);
        prefs(context).edit().putString("packages", TextUtils.join(";", list)).remove(pkg + "_time").apply();
    }
}
