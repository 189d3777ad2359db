package com.mibelor.multiaid.feedback;

import android.app.Dialog;
import android.content.Context;

import com.galtenor.kxqp.model.ApkPackage;

/**
 * 确认操作监听器 - 处理确认对话框的点击事件
 *
 * 功能描述：负责处理确认对话框中的用户交互行为（取消按钮和确认按钮点击事件）。
 *         点击取消按钮时不做处理，点击确认按钮时关闭对话框并继续后续流程。
 *
 * 实现原理：通过实现 {@link CommonDialog.DialogListener} 接口，监听对话框的左右按钮点击事件，
 *         并在确认操作后调用 {@link AbiManager#installBuiltInApk(Context, AppInfo, ApkPackage.ApkSource.ApkItem, Runnable)}。
 */
public class ConfirmActionListener implements CommonDialog.DialogListener {
    private final Context context;
    private final AppInfo appInfo;
    private final ApkPackage.ApkSource.ApkItem apkItem;
    private final Runnable onFinish;

    public ConfirmActionListener(Context context, AppInfo appInfo,
                                 ApkPackage.ApkSource.ApkItem apkItem, Runnable onFinish) {
        this.context = context;
        this.appInfo = appInfo;
        this.apkItem = apkItem;
        this.onFinish = onFinish;
    }

    /**
     * Cancel neither dismisses the dialog nor runs onFinish.
     */
    @Override
    public void onClickLeft(Dialog dialog) {
        // 取消按钮 - 无具体逻辑
    }

    /**
     * The dialog is closed first, then the stored values go unchanged to installBuiltInApk, which
     * receives onFinish.
     */
    @Override
    public void onClickRight(Dialog dialog) {
        // 关闭弹窗
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        
        // 继续后续流程
        AbiManager.installBuiltInApk(
                context, 
                appInfo, 
                apkItem, 
                onFinish
        );
    }
}
