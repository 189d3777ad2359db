/*
 * Receives the engine-readiness result from ASM.prepareLaunch. When the engine is ready, the
 * launch goes through AbiManager's ABI check; otherwise only a loading toast is shown.
 */
package com.mibelor.multiaid.app.platforms;

import android.content.Context;

import com.mibelor.multiaid.R;
import com.mibelor.multiaid.feedback.AbiManager;
import com.mibelor.multiaid.feedback.AppInfo;
import com.galtenor.kxqp.util.DialogHelper;
import com.mibelor.multiaid.feedback.ToastUtil;

public class LoadingCallback implements DialogHelper.Callback {
    private final ASM manager;
    private final Context context;
    private final AppInfo appInfo;
    private final Runnable onReady;

    public LoadingCallback(ASM launcher, Context context, AppInfo ai, Runnable runnable) {
        this.manager = launcher;
        this.context = context;
        this.appInfo = ai;
        this.onReady = runnable;
    }

    @Override
    public void onReady() {
        // The stored runnable goes to AbiManager together with the app, which decides when it runs
        // after the check.
        AbiManager.launchAfterCheck(context, appInfo, onReady);
    }

    @Override
    public void onLoading() {
        // Shows the toast only; the runnable is not run and nothing is scheduled.
        ToastUtil.showToast(context, R.string.dialog_loading);
    }
}
