package com.mibelor.multiaid.feedback;

import java.util.Locale;

public class TimeUtil {

    /**
     * 倒计时文字，例如 3725 秒得到 "01:02:05"
     */
    public static String formatCountdown(long seconds) {
        return String.format(Locale.ENGLISH, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    /**
     * 两个时间（毫秒）之间的整天数，不足一天不计
     */
    public static int getDaysBetween(long endMillis, long currentMillis) {
        return (int) ((endMillis - currentMillis) / 86400000L);
    }
}
