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

    /** The free trial can still be claimed (not claimed yet). */
    public boolean isFreeTrialEnabled() {
        return getFreeTrialState() == 0;
    }

    /** Counts one use of a clone by a user who is neither VIP nor on trial. */
    public void recordUse() {
        android.content.SharedPreferences prefs = context.getSharedPreferences("free_use", Context.MODE_PRIVATE);
        prefs.edit().putInt("count", prefs.getInt("count", 0) + 1).apply();
    }
}
