package com.mibelor.multiaid.feedback;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts with a duration chosen by the caller (Toast.LENGTH_SHORT or LENGTH_LONG).
 */
public class ToastUtil2 {

    public static final int DEFAULT_DURATION = Toast.LENGTH_SHORT;
    public static final int DEFAULT_STYLE = DEFAULT_DURATION;
    public static final int LENGTH_DEFAULT = DEFAULT_DURATION;
    public static final int toastDuration = DEFAULT_DURATION;
    /** Whether the next WeChat cloud launch of slot launchUid should clean it first. */
    public static boolean toCleanMaster = false;
    public static int launchUid = -1;

    public static void show(Context context, int resId, int duration) {
        showToast(context, context.getString(resId), duration);
    }

    public static void showToast(Context context, int resId, int duration) {
        show(context, resId, duration);
    }

    public static void showToast(Context context, String text, int duration) {
        ToastUtil.toast(context, text, duration);
    }
}
