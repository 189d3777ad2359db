package com.galtenor.kxqp;

import com.mibelor.multiaid.feedback.AppInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The APK downloads of the home grid's items: the item being downloaded and the task of each url.
 */
public class DownloadState {
    private static AppInfo currentApp;
    private static final Map<String, DownloadTask> tasks = new HashMap<>();

    public static AppInfo getCurrentApp() {
        return currentApp;
    }

    public static void setCurrentApp(AppInfo app) {
        currentApp = app;
    }

    /** The task of url, made on first ask. */
    public static synchronized DownloadTask getTask(String url) {
        if (url == null) {
            return null;
        }
        DownloadTask task = tasks.get(url);
        if (task == null) {
            task = new DownloadTask(url);
            tasks.put(url, task);
        }
        return task;
    }

    public static synchronized void removeTask(DownloadTask task) {
        tasks.remove(task.url);
    }
}
