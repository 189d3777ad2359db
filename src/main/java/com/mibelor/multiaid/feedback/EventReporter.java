package com.mibelor.multiaid.feedback;

import android.content.Context;

import com.example.bytedancebi.BiReport;

/**
 * Analytics events of the app's prompts.
 */
public class EventReporter {

    public static void reportVersion(Context context, int type) {
        BiReport.builder().putKey("da_type", type).apply("da_version");
    }
}
