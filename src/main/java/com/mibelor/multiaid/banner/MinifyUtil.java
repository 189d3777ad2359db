/*
 * Holds stateless UI helpers: one detects rapid repeated clicks from a timestamp window the caller
 * keeps, one decides mini mode from a persisted flag that counts only when a feature switch allows
 * it, and one gives the full top bar height. The helpers share no state with each other.
 */
package com.mibelor.multiaid.banner;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.mibelor.multiaid.R;
import com.mibelor.multiaid.feedback.FeatureSwitch;
import com.mibelor.multiaid.feedback.ScreenUtil;

import abtest.AbTestUtil;

public class MinifyUtil {

    /**
     * The caller's array is a sliding window of the latest click times, oldest at index 0; each
     * call shifts it left and appends now. Example with length 2: clicks at 1000 and 1300 leave
     * [1000, 1300], and 1000 >= 1300 - 500, so it returns true. An empty array makes arraycopy
     * throw.
     */
    public static boolean isDoubleClick(long[] mHits) {
        // 记录本次点击时间，最早一次记录在 500ms 内即视为连续点击
        System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
        mHits[mHits.length - 1] = System.currentTimeMillis();
        if (mHits[0] >= (System.currentTimeMillis() - 500)) {
            mHits[0] = 0;
            return true;
        }
        return false;
    }


    /**
     * 检查是否展示迷你版
     *
     * @return true-展示迷你版
     */
    public static boolean shouldShowMinify(Context context) {
        // A null context falls back to the AbTestUtil context; if that is also null, the answer is
        // false.
        if (context == null) {
            context = AbTestUtil.getContext();
        }
        if (context == null) return false;
        SharedPreferences pref = context.getSharedPreferences("alipay", Context.MODE_PRIVATE);
        boolean showMinify = false;
        // Unless one of these five switches is on, the stored flag is ignored and mini mode is
        // off. An unset flag reads as false under the cancelable-dialog switch and true otherwise.
        if (FeatureSwitch.enableMinifyCheck() || FeatureSwitch.useMessageHintDialog() || FeatureSwitch.enableFloatMinify() || FeatureSwitch.enableCompactMode() || FeatureSwitch.useCancelableDialog()) {
            if (FeatureSwitch.useCancelableDialog()) {
                showMinify = pref.getBoolean("lastShowMinify", false);
            } else {
                showMinify = pref.getBoolean("lastShowMinify", true);
            }
            Log.d("MinifyUtil", "checkMinify: lastShowMinify = " + showMinify);
        }
        return showMinify;
    }

    /**
     * 当前是否为迷你版，同 shouldShowMinify
     */
    public static boolean isMinify(Context context) {
        return shouldShowMinify(context);
    }

    public static int getTitleBarHeight(Context context) {
        // The dimension is truncated to whole pixels before the status bar height is added.
        int systemHeight = (int) context.getResources().getDimension(R.dimen.add_title_height);
        return systemHeight + ScreenUtil.getStatusBarHeight(context);
    }
}
