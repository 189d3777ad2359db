package com.mibelor.multiaid.feedback;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;

import com.mibelor.multiaid.common.SpM;
import com.mibelor.multiaid.statistic.StatisticUtil;

/**
 * 权限提示对话框的点击事件监听器。
 *
 * 功能描述：左侧按钮仅关闭对话框；右侧按钮关闭对话框后保存“不再提醒”状态、上报统计，
 *         再根据 {@link AbiManager#handToAssistant} 的结果决定是否调用 {@link AbiManager#launchInAssistant} 继续后续流程。
 *
 * 实现原理：实现 {@link CommonDialog.DialogListener} 接口，接收左右按钮点击回调。
 */
public class PermissionPromptListener implements CommonDialog.DialogListener {

    private final Context context;
    private final AppInfo appInfo;
    private final Runnable onFinish;

    public PermissionPromptListener(Context context, AppInfo appInfo, Runnable onFinish) {
        this.context = context;
        this.appInfo = appInfo;
        this.onFinish = onFinish;
    }

    /**
     * The left button only closes the dialog. No preference is written, nothing is reported, and
     * neither handToAssistant nor launchInAssistant runs.
     */
    @Override
    public void onClickLeft(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClickRight(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
            
        // 处理不再提醒
        Log.d("AbiManager", "onClickRight: mStartAssistantPkgPermissionNotRemind=" + AbiManager.startAssistantPkgPermissionNotRemind);
        // This stores the current static value whether or not the user changed it, so false
        // overwrites an earlier stored true.
        SpM.putBoolean(context, "abi_config", "start_assistant_pkg_permission_not_remind", AbiManager.startAssistantPkgPermissionNotRemind);

        // appInfo must be non-null, since its package name and uid are read here.
        StatisticUtil.reportAssistantPermissionConfirm(context, appInfo.getPackageName(), appInfo.getUid());
            
        // 返回 true 时不再继续后续流程
        if (AbiManager.handToAssistant(
            context,
            appInfo,
            onFinish
        )) {
            return;
        }
            
        // This is reached only when handToAssistant returned false, and both calls receive the same
        // onFinish.
        AbiManager.launchInAssistant(
            context,
            appInfo,
            onFinish
        );
    }
}
