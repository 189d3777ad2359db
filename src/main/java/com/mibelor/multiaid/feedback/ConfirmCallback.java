package com.mibelor.multiaid.feedback;

import android.content.Context;

/**
 * 确认回调类
 */
public class ConfirmCallback implements ConfirmCallbacks.ConfirmListener {
        
        private final Context context;
        private final AppInfo appInfo;
        private final Runnable onFinish;
        
        public ConfirmCallback(Context context, AppInfo appInfo, Runnable onFinish) {
            this.context = context;
            this.appInfo = appInfo;
            this.onFinish = onFinish;
        }

    /**
     * Confirm only forwards the stored values unchanged to launchInAssistant. onFinish is handed
     * to launchInAssistant and not run here.
     */
    @Override
    public void onConfirm() {
        AbiManager.launchInAssistant( context, appInfo, onFinish);
    }
}
