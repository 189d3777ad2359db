package com.mibelor.multiaid.feedback;

import android.content.Context;

/**
 * Keeps the home grid's layout style (minify: the compact one) where MinifyUtil reads it.
 */
public class MinifyPrefs {
    private static final MinifyPrefs INSTANCE = new MinifyPrefs();

    public static MinifyPrefs getInstance() {
        return INSTANCE;
    }

    public void setMinify(Context context, boolean minify) {
        context.getSharedPreferences("alipay", Context.MODE_PRIVATE).edit().putBoolean("lastShowMinify", minify).apply();
    }
}
