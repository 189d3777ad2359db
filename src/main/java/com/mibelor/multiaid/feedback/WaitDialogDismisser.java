/*
 * Counterpart of SecondaryDialogDismisser for the assistant prompt: it closes the dialog held in
 * assistDialog when that dialog is showing, then sets the field to null, and prints any exception
 * instead of throwing it.
 */
package com.mibelor.multiaid.feedback;

import android.content.Context;

import support.DialogDismissTask;

/**
 * 弹窗关闭任务器。
 *
 * 功能描述：关闭 {@link AbiManager#W()} 返回的弹窗，并通过 {@link AbiManager#X(android.app.Dialog)} 将其置空。
 *
 * 实现原理：继承自 {@link DialogDismissTask}，在关闭时机到来时执行上述逻辑，异常仅打印。
 */
public class WaitDialogDismisser extends DialogDismissTask {

    public WaitDialogDismisser(Context mContext) {
        super(mContext);
    }

    @Override
    public void dismiss() {
        try {
            if (AbiManager.W() != null && AbiManager.W().isShowing()) {
                AbiManager.W().dismiss();
            }
            // The field is cleared even for a dialog that was already hidden, so Q stores its new
            // prompt into an empty field.
            AbiManager.X(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
