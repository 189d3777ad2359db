package monitor;

import android.app.Application;
import android.util.Log;

/**
 * Stand-in for the crash and performance monitor: it keeps the application it was started with
 * and logs the start, where nothing watches or sends anything.
 */
public class MonitorSdk {

    public static Application application;

    public static void init(Application app) {
        application = app;
        Log.d("MonitorSdk", "init " + app);
    }
}
