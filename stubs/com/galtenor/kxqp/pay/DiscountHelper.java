package com.galtenor.kxqp.pay;

import android.content.Context;

import com.mibelor.multiaid.feedback.HttpClient;
import com.mibelor.multiaid.feedback.OrderItem;

import coupon.DiscountInfo;

/**
 * Stand-in for the ad network's "intelligent coupon" on the purchase page: the ad network offers
 * no coupon here, so no discount is held and every product keeps its own price.
 */
public class DiscountHelper {

    public static boolean hasDiscount(Context context) {
        return false;
    }

    public static DiscountInfo getDiscountInfo(Context context) {
        return null;
    }

    public static boolean isDiscountAvailable(Context context, int subType) {
        return false;
    }

    public static String getDiscountPrice(Context context, OrderItem orderItem) {
        return orderItem.getPrice();
    }

    public static String getStrategyGroup(Context context) {
        return "";
    }

    public static void reportEvent(Context context, int event) {
    }

    public static void queryPangolinDiscount(Context context, HttpClient.HttpCallback callback) {
        callback.onFailed("no coupon from the ad network");
    }
}
