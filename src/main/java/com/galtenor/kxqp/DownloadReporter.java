package com.galtenor.kxqp;

import android.content.Context;

import com.example.bytedancebi.BiReport;

/**
 * Reports a step of an APK download (2 started).
 */
public class DownloadReporter {
    public static void report(Context context, int step, DownloadTask task) {
        BiReport.builder().putKey("da_url", task.url).putKey("da_step", step).apply("da_download_step");
    }
}
