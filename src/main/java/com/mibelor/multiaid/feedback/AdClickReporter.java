package com.mibelor.multiaid.feedback;

import android.content.Context;

import com.example.bytedancebi.BiReport;

/**
 * Reports a tap on an ad of the grid, by where it sits.
 */
public class AdClickReporter {
    private static final AdClickReporter INSTANCE = new AdClickReporter();

    public static AdClickReporter getInstance() {
        return INSTANCE;
    }

    public void report(Context context, int position) {
        BiReport.builder().putKey("da_ad_position", position).apply("da_ad_click");
    }
}
