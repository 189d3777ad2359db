package com.mibelor.multiaid.feedback;

import android.content.Context;

import com.mibelor.multiaid.common.SpM;

/**
 * 支付状态：记下购买页是否由支付提醒通知打开（USERINFO/pay_notify_from），支付成功后清除
 */
public class PayStateManager {
    private static PayStateManager instance;

    public static void init(Context context) {
        if (instance == null) {
            instance = new PayStateManager();
        }
    }

    public static PayStateManager getInstance() {
        init(null);
        return instance;
    }

    public void setNotifyFrom(Context context, int from) {
        SpM.putInt(context, "USERINFO", "pay_notify_from", from);
    }

    public void clearPayingState(Context context) {
        SpM.putInt(context, "USERINFO", "pay_notify_from", 0);
    }
}
