package trace;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

/**
 * Measures the main process's start-up and logs how long it took.
 */
public class StartupTrace {
    private static final StartupTrace INSTANCE = new StartupTrace();
    private long start;

    public static StartupTrace getInstance() {
        return INSTANCE;
    }

    public void start(Context context) {
        start = SystemClock.elapsedRealtime();
    }

    public void end() {
        Log.d("StartupTrace", "start-up took " + (SystemClock.elapsedRealtime() - start) + " ms");
    }
}
