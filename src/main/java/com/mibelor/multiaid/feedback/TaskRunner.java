package com.mibelor.multiaid.feedback;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs tasks on the main thread, after the current message.
 */
public class TaskRunner {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void post(Runnable task) {
        MAIN.post(task);
    }
}
