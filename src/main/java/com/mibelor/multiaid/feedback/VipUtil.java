package com.mibelor.multiaid.feedback;

import android.content.Context;

/**
 * The membership as the mine page shows it, from the VIP state the server last reported
 * (VipStateChecker): the VIP type (3 member, 5 no-ad, 6 multi-open; 4 expired), the VIP end time
 * and the no-ad end time.
 */
public class VipUtil {

    public static int getVipLevel(Context context) {
        return VipStateChecker.getVipType(context);
    }

    public static boolean isFullVip(Context context) {
        int type = getVipLevel(context);
        return VipStateChecker.isVip(context, false) && type != 5 && type != 6;
    }

    public static boolean isMultiVip(Context context) {
        return VipStateChecker.isVip(context, false) && getVipLevel(context) == 6;
    }

    public static boolean isNoAdVip(Context context) {
        return !isFullVip(context) && !isMultiVip(context) && VipStateChecker.isNoAdUser(context, false);
    }

    /** The VIP end time (seconds). */
    public static String getFirstLine(Context context) {
        return VipStateChecker.getVipEndTime(context);
    }

    /** The no-ad end time (seconds). */
    public static String getSecondLine(Context context) {
        return VipStateChecker.getAdEndTime(context);
    }
}
