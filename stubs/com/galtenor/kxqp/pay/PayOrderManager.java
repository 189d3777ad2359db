/* Stand-in for the payment platform's order manager (billing can't be had here): no A/B pay group, no direct order, and the pay state is the VIP state PU reports. */
package com.galtenor.kxqp.pay;

import android.content.Context;

import com.mibelor.multiaid.pay.PU;

import abtest.AbTestConfig;

public class PayOrderManager {
    public static final PayOrderManager INSTANCE = new PayOrderManager();

    /** The user's pay-order A/B sub group, null when the user is in none. */
    public AbTestConfig.SubGroup getSubGroup(Context context) {
        return null;
    }

    /** The amount of the direct order on offer; 0 for none. */
    public double getOrderAmount() {
        return 0;
    }

    /** Refreshes the pay state of the user, then goes on. */
    public void checkPayState(Context context, int scene, Runnable next) {
        PU.checkVip(context, true);
        next.run();
    }
}
