/*
 * Handles the assistant prompt that AbiManager.Q opens. The left button only closes it. The right
 * button needs a network, closes the dialog and starts the assistant download with the cached
 * information. When nothing is cached yet, it tries once more on a background thread, gated by the
 * channel test, and posts the download back to the UI thread.
 */
package com.mibelor.multiaid.feedback;

import android.app.Dialog;
import android.content.Context;

import com.mibelor.multiaid.ChannelUtil;
import com.mibelor.multiaid.R;
import com.mibelor.multiaid.util.log.LogUtil;
import com.galtenor.kxqp.model.CloudPhoneManager;
import com.galtenor.kxqp.util.ThreadUtil;

import abtest.AbTestUtil;

import network.NetworkUtil;

/**
 * 辅助信息对话框的按钮点击事件监听器。
 *
 * 功能描述：监听辅助信息弹窗上左右按钮的点击事件，左侧按钮关闭弹窗，
 *           右侧按钮在有网络时关闭弹窗并交给 {@link AbiManager#downloadAssistant(Context, CloudPhoneManager)} 处理助手信息。
 *
 * 实现原理：实现 {@link CommonDialog.DialogListener} 接口。
 *           在需要重新获取助手信息时，使用 {@link ThreadUtil} 在后台获取，并在主线程继续处理。
 */
public class AssistantInfoClickListener implements CommonDialog.DialogListener {

    private final Context context;
    
    public AssistantInfoClickListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClickLeft(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClickRight(Dialog dialog) {
        // Without a network, the prompt stays open and only a toast is shown.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            ToastUtil.showToastRes(context, R.string.arm_app_not_connect_network);
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The one-element array lets the background lambda store its result; on the UI thread,
        // getAssistantInfo returns only the cached value.
        CloudPhoneManager[] assistantInfoBean = {AbiManager.getAssistantInfo()};
        LogUtil.debug("AbiManager", "onClickRight: assistantInfoBean = " + assistantInfoBean[0]);
        if (assistantInfoBean[0] == null) {
            // When the first result is null, getAssistantInfo is tried once more off the UI thread.
            ThreadUtil.runOnBackgroundThread(() -> {fetchAssistantInfo(assistantInfoBean, context);});
        } else {
            showAssistantInfo(context, assistantInfoBean);
        }
    }
    
    public static void fetchAssistantInfo(CloudPhoneManager[] assistantInfoBean, Context context) {
        // When the channel test fails, or the second attempt is still null, nothing more happens,
        // and the prompt is already closed.
        if (ChannelUtil.isAllowed(AbTestUtil.getAbValue())) {
            assistantInfoBean[0] = AbiManager.getAssistantInfo();
            if (assistantInfoBean[0] == null) {
                return;
            }
            // downloadAssistant is always called on the UI thread, whichever path reaches it.
            ThreadUtil.runOnUiThread(() -> showAssistantInfo(context, assistantInfoBean));
        }
    }
    
    public static void showAssistantInfo(Context context, CloudPhoneManager[] assistantInfoBean) {
        // Both callers pass a non-null first element.
        AbiManager.downloadAssistant(context, assistantInfoBean[0]);
    }
}
