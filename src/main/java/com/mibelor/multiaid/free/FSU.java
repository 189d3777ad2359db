package com.mibelor.multiaid.free;

import android.content.Context;

import com.mibelor.multiaid.pay.PU;

/**
 * 免费试用状态
 */
public class FSU {
    private final Context context;

    private FSU(Context context) {
        this.context = context.getApplicationContext();
    }

    public static FSU getInstance(Context context) {
        return new FSU(context);
    }

    /**
     * 0 未领取，1 试用中，2 已过期（PU.getFreeTrialStatus）
     */
    public int getFreeTrialState() {
        return PU.getFreeTrialStatus(context);
    }
}
