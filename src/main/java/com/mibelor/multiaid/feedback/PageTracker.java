package com.mibelor.multiaid.feedback;

import android.content.Context;
import android.util.SparseLongArray;

import com.mibelor.multiaid.util.log.LogUtil;

/**
 * 页面停留时长统计：页面展示时记下开始时间，离开时记录停留的毫秒数
 */
public class PageTracker {
    private static final SparseLongArray startTimes = new SparseLongArray();

    public static void onPageStart(int page) {
        startTimes.put(page, System.currentTimeMillis());
    }

    public static void onPageEnd(Context context, int page) {
        long start = startTimes.get(page, 0L);
        if (start > 0L) {
            startTimes.delete(page);
            LogUtil.d("PageTracker", "page " + page + " stayed " + (System.currentTimeMillis() - start) + "ms");
        }
    }
}
