package com.mibelor.multiaid.feedback;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.galtenor.kxqp.util.ThreadUtil;

/**
 * Shows short toasts with a text, a string resource or a view, from any thread.
 */
public class ToastUtil {

    static void toast(Context context, CharSequence text, int duration) {
        ThreadUtil.runOnUiThread(() -> Toast.makeText(context, text, duration).show());
    }

    public static void show(Context context, String text) {
        toast(context, text, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int resId) {
        show(context, context.getString(resId));
    }

    public static void showText(Context context, String text) {
        show(context, text);
    }

    public static void showTextToast(Context context, String text) {
        show(context, text);
    }

    public static void showToast(Context context, String text) {
        show(context, text);
    }

    public static void showToast(Context context, int resId) {
        show(context, resId);
    }

    public static void showRes(Context context, int resId) {
        show(context, resId);
    }

    public static void showToastRes(Context context, int resId) {
        show(context, resId);
    }

    public static void showView(Context context, View view, int durationMillis) {
        ThreadUtil.runOnUiThread(() -> {
            Toast toast = new Toast(context);
            toast.setView(view);
            toast.setDuration(durationMillis > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            toast.show();
        });
    }
}
