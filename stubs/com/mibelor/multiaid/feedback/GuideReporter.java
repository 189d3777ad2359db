package com.mibelor.multiaid.feedback;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the guide's statistics report: it keeps each reported step in memory (reported)
 * and logs it, where nothing sends it anywhere.
 */
public class GuideReporter {

    public static final List<Integer> reported = new ArrayList<>();

    public static void report(Context context, int step) {
        synchronized (reported) {
            reported.add(step);
        }
        Log.d("GuideReporter", "report " + step);
    }
}
