/*
 * Runs after the launch animation: it asks ASM.G to start the clone and then cleans the app's
 * cache through CleanManager, either at once or after a delay on the manager's main-thread
 * handler.
 */
package com.mibelor.multiaid.app.platforms;

import android.content.Context;

import com.mibelor.multiaid.CleanManager;
import com.mibelor.multiaid.feedback.AnimationHelper;
import com.mibelor.multiaid.feedback.AppInfo;

/**
 * 回调时更新状态，并按需延时调用 CleanManager。
 */
public class DelayedLaunchCallback extends AnimationHelper.Listener {
    private final ASM manager;
    private final AppInfo appInfo;
    private final boolean delayed;
    private final int delayMs;

    public DelayedLaunchCallback(ASM manager, AppInfo appInfo, boolean delayed, int delayMs) {
        this.manager = manager;
        this.appInfo = appInfo;
        this.delayed = delayed;
        this.delayMs = delayMs;
    }

    @Override
    public void onResult(int state) {
        // G is called first, before the cache is cleaned, so the start request comes before
        // cleanup on both branches.
        manager.G(appInfo, true);
        if (delayed) {
            // The cleanup then runs on the main thread after delayMs. E passes false and 0, so
            // that path takes the else branch.
            ASM.C(manager).postDelayed(() -> launchApp(appInfo), delayMs);
        } else {
            launchApp(appInfo);
        }
    }

    private void launchApp(AppInfo appInfo) {
        Context ctx = ASM.B(manager);
        // Uses the manager's context plus the app's package, name, path and savePath.
        CleanManager.getInstance().cleanCache(
                ctx,
                appInfo.getPackageName(),
                appInfo.getName(),
                appInfo.getPath(),
                appInfo.savePath
        );
    }
}
