package com.android.staticslio;

import android.content.Context;
import android.util.Log;

import com.android.staticslio.beans.StatisticBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the statistics SDK's uploader: it keeps every bean it is given in memory (uploaded,
 * oldest first; immediate ones too) and logs it, where nothing sends it anywhere.
 */
public class StatisticsManager {

    private static StatisticsManager instance;

    public final List<StatisticBean> uploaded = new ArrayList<>();

    public static synchronized StatisticsManager getInstance(Context context) {
        if (instance == null) {
            instance = new StatisticsManager();
        }
        return instance;
    }

    public void uploadBean(StatisticBean bean) {
        synchronized (uploaded) {
            uploaded.add(bean);
        }
        Log.d("StatisticsManager", "upload " + bean);
    }

    public void uploadBeanImmediate(StatisticBean bean) {
        synchronized (uploaded) {
            uploaded.add(bean);
        }
        Log.d("StatisticsManager", "upload now " + bean);
    }
}
