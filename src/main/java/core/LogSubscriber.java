package core;

import android.app.Application;
import android.util.Log;

/**
 * The log service of the main process; level 0 is the default.
 */
public class LogSubscriber {
    public final Application application;
    public final int level;

    public LogSubscriber(Application application, int level) {
        this.application = application;
        this.level = level;
    }

    public void subscribe() {
        Log.d("LogSubscriber", "subscribe: level = " + level);
    }
}
