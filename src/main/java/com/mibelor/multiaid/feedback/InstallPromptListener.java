package com.mibelor.multiaid.feedback;

import android.app.Dialog;
import android.content.Context;

import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.model.ApkPackage;

/**
 * 安装提示对话框的按钮点击事件监听器。
 *
 * 功能描述：监听并处理安装提示弹窗上“忽略”和“安装”两个按钮的点击事件，
 *           并在用户点击“安装”时触发安装流程，同时上报对应的 BI 数据。
 *
 * 实现原理：实现 {@link CommonDialog.DialogListener} 接口，通过接收来自弹窗的回调，
 *           调用 {@link AbiManager#offerBuiltInApk} 继续安装流程。
 */
public class InstallPromptListener implements CommonDialog.DialogListener {

    /**
     * These values are captured at construction and passed unchanged to offerBuiltInApk on the
     * install click.
     */
    private final AppInfo appInfo;
    private final Context context;
    private final ApkPackage.ApkSource.ApkItem apkItem;
    private final Runnable onFinish;
    private final boolean reinstall;
    
    public InstallPromptListener(AppInfo appInfo, Context context, 
                               ApkPackage.ApkSource.ApkItem apkItem, 
                               Runnable onFinish, boolean reinstall) {
        this.appInfo = appInfo;
        this.context = context;
        this.apkItem = apkItem;
        this.onFinish = onFinish;
        this.reinstall = reinstall;
    }

    /**
     * This method does not dismiss the dialog. appInfo must be non-null because its package name
     * goes into the report.
     */
    @Override
    public void onClickLeft(Dialog dialog) {
        // 忽略按钮 - 只上报数据，无具体逻辑
        BiReport.builder()
                .putKey("da_dialog", "内置安装提示弹窗")
                .putKey("da_view", "内置安装提示弹窗_忽略")
                .putKey("da_pkg", appInfo.getPackageName())
                .apply("da_click");
    }

    /**
     * The order is dismiss, then report, then offerBuiltInApk, so the prompt is already closed
     * when offerBuiltInApk runs.
     * appInfo must be non-null here as well.
     */
    @Override
    public void onClickRight(Dialog dialog) {
        // 关闭弹窗
        if (dialog != null && dialog.isShowing()) {
            // Dismiss is skipped when the dialog is null or no longer showing.
            dialog.dismiss();
        }
        
        // 上报数据
        BiReport.builder()
                .putKey("da_dialog", "内置安装提示弹窗")
                .putKey("da_view", "内置安装提示弹窗_安装")
                .putKey("da_pkg", appInfo.getPackageName())
                .apply("da_click");
        
        // 执行安装逻辑
        AbiManager.offerBuiltInApk(
            context,
            appInfo,
            apkItem,
            onFinish,
            reinstall
        );
    }
}
