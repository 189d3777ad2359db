package com.galtenor.kxqp.pay;

/**
 * Stand-in for the ad network's coupon timer (see DiscountHelper: no coupon is held, so no time
 * is left).
 */
public class PangolinCoupon {
    public static final PangolinCoupon INSTANCE = new PangolinCoupon();

    public long getRemainingTime() {
        return 0L;
    }
}
