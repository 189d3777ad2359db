package com.mibelor.multiaid.feedback;

import android.content.Context;
import android.os.SystemClock;
import android.util.SparseLongArray;

import com.example.bytedancebi.BiReport;

/**
 * Time spent on the main pages: resume starts a page's clock, pause reports the stay.
 */
public class PageStat {
    private static final SparseLongArray resumedAt = new SparseLongArray();

    public static synchronized void resume(int page) {
        resumedAt.put(page, SystemClock.elapsedRealtime());
    }

    public static synchronized void pause(Context context, int page) {
        long start = resumedAt.get(page, -1L);
        if (start >= 0) {
            resumedAt.delete(page);
            BiReport.builder().putKey("da_page", page)
                    .putKey("da_stay_ms", SystemClock.elapsedRealtime() - start).apply("da_page_stay");
        }
    }
}
