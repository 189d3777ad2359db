package service;

import android.content.Context;
import android.util.Log;

/**
 * A main-process start-up step; nothing in the files tells which services it started.
 */
public class ServiceStarter {

    public static void start(Context context) {
        Log.d("ServiceStarter", "start");
    }
}
