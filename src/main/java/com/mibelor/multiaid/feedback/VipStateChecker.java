package com.mibelor.multiaid.feedback;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The VIP and no-ad state of the signed-in user as the server last reported it: the VIP type and
 * the VIP and no-ad end times (seconds since 1970, as text), kept in the "vip_state" preferences.
 * A membership counts while its end time is still ahead. The VIP level is cached until a setter
 * or clearCache runs.
 */
public class VipStateChecker {

    private static Integer cachedLevel;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("vip_state", Context.MODE_PRIVATE);
    }

    private static boolean isAhead(String endSeconds) {
        try {
            return Long.parseLong(endSeconds.trim()) * 1000L > System.currentTimeMillis();
        } catch (RuntimeException e) {
            return false;
        }
    }

    public static synchronized void clearCache() {
        cachedLevel = null;
    }

    /** The VIP type while the VIP time runs (at least 1), else 0. */
    public static synchronized int getVipLevel(Context context, boolean useCache) {
        if (!useCache || cachedLevel == null) {
            cachedLevel = isAhead(getVipEndTime(context)) ? Math.max(getVipType(context), 1) : 0;
        }
        return cachedLevel;
    }

    public static boolean isVip(Context context, boolean useCache) {
        return getVipLevel(context, useCache) > 0;
    }

    public static boolean isVip(Context context) {
        return isVip(context, true);
    }

    public static boolean isNoAdUser(Context context, boolean useCache) {
        return isAhead(getAdEndTime(context));
    }

    public static boolean isSecondaryVip(Context context, boolean useCache) {
        return isNoAdUser(context, useCache);
    }

    public static boolean isMember(Context context) {
        return isVip(context) || isNoAdUser(context, true);
    }

    public static int getVipType(Context context) {
        return prefs(context).getInt("vip_type", 0);
    }

    public static void setVipType(Context context, int vipType) {
        prefs(context).edit().putInt("vip_type", vipType).apply();
        clearCache();
    }

    public static String getVipEndTime(Context context) {
        return prefs(context).getString("vip_end_time", "0");
    }

    public static String vipEndTime(Context context) {
        return getVipEndTime(context);
    }

    public static void setVipEndTime(Context context, String endTime) {
        prefs(context).edit().putString("vip_end_time", endTime).apply();
        clearCache();
    }

    public static String getAdEndTime(Context context) {
        return prefs(context).getString("ad_end_time", "0");
    }

    public static String getSecondaryVipEndTime(Context context) {
        return getAdEndTime(context);
    }

    public static void setAdEndTime(Context context, String endTime) {
        prefs(context).edit().putString("ad_end_time", endTime).apply();
    }
}
