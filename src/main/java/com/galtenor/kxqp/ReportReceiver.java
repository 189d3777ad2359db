package com.galtenor.kxqp;

import android.content.Context;

import com.example.bytedancebi.BiReport;

/**
 * Reports the state of the grid's APK downloads.
 */
public class ReportReceiver {
    private static final ReportReceiver INSTANCE = new ReportReceiver();

    public static ReportReceiver getInstance() {
        return INSTANCE;
    }

    public void reportDownload(Context context, DownloadTask task) {
        BiReport.builder().putKey("da_url", task.url).putKey("da_status", task.downloadStatus).apply("da_download");
    }
}
