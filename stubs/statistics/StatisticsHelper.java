/*
 * Stand-in for the analytics SDK's page tracker: it keeps the pages it is told about in memory
 * and logs them.
 */
package statistics;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class StatisticsHelper {

    public static final List<String> resumedPages = new ArrayList<>();

    public static void onResume(Activity activity) {
        resumedPages.add(activity.getClass().getName());
        Log.d("StatisticsHelper", "onResume " + activity.getClass().getName());
    }
}
