package com.mibelor.multiaid.feedback;

import android.content.Context;

import com.galtenor.kxqp.ui.InitialData;
import com.mibelor.multiaid.R;

/**
 * Goes on with a launch only while the engine still holds the clone.
 */
public class LaunchChecker {
    public static void check(Context context, AppInfo app, Runnable launch) {
        if (InitialData.getInstance(context).findApp(-1, app.getUid(), app.getPackageName()) == null) {
            ToastUtil.show(context, R.string.app_not_exist);
            return;
        }
        launch.run();
    }
}
