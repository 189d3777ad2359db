package startup;

import android.content.Context;
import android.os.SystemClock;

/**
 * Notes when the process started its start-up.
 */
public class StartupTracker {
    public static long startTime;

    public static void init(Context context) {
        startTime = SystemClock.elapsedRealtime();
    }
}
