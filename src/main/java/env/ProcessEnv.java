package env;

import android.app.Application;

/**
 * The main process's environment: the application and its channel.
 */
public class ProcessEnv {
    public static Application application;
    public static String channel;

    public static void init(Application app, String ch) {
        application = app;
        channel = ch;
    }
}
