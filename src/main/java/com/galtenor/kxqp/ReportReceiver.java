package com.galtenor.kxqp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.example.bytedancebi.BiReport;
import com.mibelor.multiaid.AppConfigManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the state of the grid's APK downloads, and the apps added while a screen that registered
 * it is open (the add broadcast, package name + AppConfigManager.ACTION_SUFFIX).
 */
public class ReportReceiver {
    private static final ReportReceiver INSTANCE = new ReportReceiver();
    private final Map<Activity, BroadcastReceiver> receivers = new HashMap<>();

    public static ReportReceiver getInstance() {
        return INSTANCE;
    }

    public void reportDownload(Context context, DownloadTask task) {
        BiReport.builder().putKey("da_url", task.url).putKey("da_status", task.downloadStatus).apply("da_download");
    }

    /** Starts reporting the adds for the screen; false when it already reports them. */
    public boolean register(Activity activity) {
        if (receivers.containsKey(activity)) {
            return false;
        }
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                BiReport.builder().putKey("da_pkg", intent.getStringExtra("pkg"))
                        .putKey("da_type", intent.getIntExtra("type", -1)).apply("da_app_added");
            }
        };
        activity.registerReceiver(receiver, new IntentFilter(activity.getPackageName() + AppConfigManager.ACTION_SUFFIX));
        receivers.put(activity, receiver);
        return true;
    }

    public void unregister(Activity activity) {
        BroadcastReceiver receiver = receivers.remove(activity);
        if (receiver != null) {
            activity.unregisterReceiver(receiver);
        }
    }
}
