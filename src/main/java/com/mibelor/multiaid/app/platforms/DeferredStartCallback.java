/*
 * Runs ASM.D0 after the launch animation, on a background thread.
 */
package com.mibelor.multiaid.app.platforms;

import com.mibelor.multiaid.feedback.AnimationHelper;
import com.mibelor.multiaid.feedback.AppInfo;
import com.galtenor.kxqp.util.ThreadUtil;

/**
 * 回调时通过 ThreadUtil 调用 ASM 的后续处理。
 */
public class DeferredStartCallback extends AnimationHelper.Listener {
    private final ASM manager;
    private final AppInfo appInfo;

    public DeferredStartCallback(ASM manager, AppInfo appInfo) {
        this.manager = manager;
        this.appInfo = appInfo;
    }

    @Override
    public void onResult(int state) {
        // The state code is ignored. D0 does file I/O, so it runs off this callback's thread and
        // posts the clone start back to the main handler.
        ThreadUtil.runInBackground(() -> runDeferred(appInfo));
    }

    private void runDeferred(AppInfo ai) {
        manager.D0(ai);
    }
}
