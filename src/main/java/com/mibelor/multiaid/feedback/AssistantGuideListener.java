/*
 * Button handler for a dialog: the left button opens AboutActivity and the right one calls
 * AbiManager.V with -1. Neither handler dismisses the dialog itself.
 */
package com.mibelor.multiaid.feedback;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.mibelor.multiaid.util.log.LogUtil;

/**
 * 启动助手界面对话框的按钮点击事件监听器。
 *
 * 功能描述：左侧按钮跳转至 {@link AboutActivity}，右侧按钮调用 {@link AbiManager#V} 并传入 -1。
 *
 * 实现原理：实现 {@link CommonDialog.DialogListener} 接口，在用户点击按钮时执行对应逻辑。
 */
public class AssistantGuideListener implements CommonDialog.DialogListener {

    private final Context context;
    
    public AssistantGuideListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClickLeft(Dialog dialog) {
        Intent intent = new Intent(context, AboutActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onClickRight(Dialog dialog) {
        LogUtil.debug("AbiManager", "onClickRight: ");
        AbiManager.V(context, -1);
    }
}
