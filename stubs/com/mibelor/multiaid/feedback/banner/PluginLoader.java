package com.mibelor.multiaid.feedback.banner;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import http.CloudPhoneManager;

/**
 * Stand-in for the plugin framework: there are no plugins here, so loading finds none and
 * attaching only notes the context.
 */
public class PluginLoader {
    public static CloudPhoneManager delegate;

    public void setDelegate(CloudPhoneManager manager) {
        delegate = manager;
    }

    public void loadPlugins(Application application) {
        Log.d("PluginLoader", "loadPlugins: none");
    }

    public void attach(Context context) {
        Log.d("PluginLoader", "attach: " + context.getPackageName());
    }
}
