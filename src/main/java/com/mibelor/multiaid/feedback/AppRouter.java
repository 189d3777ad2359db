package com.mibelor.multiaid.feedback;

import android.app.Activity;
import android.content.Intent;

import com.mibelor.multiaid.ui.MainActivity;

/**
 * Opens the app's screens.
 */
public final class AppRouter {
    private AppRouter() {
    }

    /**
     * Brings the main screen to the front; another screen that asks for it steps aside.
     */
    public static void openMain(Activity activity) {
        if (activity instanceof MainActivity) {
            return;
        }
        Intent intent = new Intent(activity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        activity.finish();
    }
}
