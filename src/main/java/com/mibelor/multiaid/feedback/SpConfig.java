package com.mibelor.multiaid.feedback;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own settings (sp_config preferences): the update state and the about page's red dot.
 */
public class SpConfig {
    private final SharedPreferences prefs;

    private SpConfig(Context context) {
        prefs = context.getSharedPreferences("sp_config", Context.MODE_PRIVATE);
    }

    public static SpConfig getInstance(Context context) {
        return new SpConfig(context);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
