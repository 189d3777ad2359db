/*
 * Registered by IHU.createProgressDialog on the preparing dialog; once that dialog goes away, the
 * statics it fed are dropped and no further progress tick stays pending.
 */
package com.mibelor.multiaid.kxqp.util;

import android.content.DialogInterface;

import com.mibelor.multiaid.util.log.LogUtil;

/**
 * 弹窗消失时清空弹窗与上下文，并停止进度刷新
 */
public class DialogDismissListener implements DialogInterface.OnDismissListener {
    @Override
    public void onDismiss(DialogInterface dialog) {
        IHU.O(null);
        IHU.R(null);
        IHU.Q().removeMessages(100);
        LogUtil.debug("InnerHandleUtil", "onDismiss: set dialog null");
    }
}
