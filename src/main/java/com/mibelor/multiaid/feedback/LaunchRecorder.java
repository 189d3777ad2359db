package com.mibelor.multiaid.feedback;

import android.util.Log;

/**
 * Notes each launch of the main process with its channel.
 */
public class LaunchRecorder {

    public static void record(String channel) {
        Log.d("LaunchRecorder", "launch, channel = " + channel);
    }
}
