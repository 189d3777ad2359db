package com.mibelor.multiaid.feedback;

import android.os.Handler;
import android.os.Looper;

/**
 * Waits out the launch animation and then tells its listener (state 0).
 */
public class AnimationHelper {
    public static final long DURATION_MS = 300L;
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /** Told when the animation has ended. */
    public abstract static class Listener {
        public abstract void onResult(int state);
    }

    public static void play(Listener listener) {
        handler.postDelayed(() -> listener.onResult(0), DURATION_MS);
    }
}
