package com.mibelor.multiaid.feedback;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Screen sizes and icon drawing.
 */
public class ScreenUtil {

    public static int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dip2px(Activity activity, int dp) {
        return DensityUtil.dp2px(activity, dp);
    }

    /**
     * The icon (or the default one when it has none) with the clone number (uid + 1) written on it
     * in the given colour.
     */
    public static Bitmap getIconBitmap(Activity activity, int iconRes, int defaultRes, int uid, int color) {
        Bitmap icon = BitmapFactory.decodeResource(activity.getResources(), iconRes != 0 ? iconRes : defaultRes);
        Bitmap bitmap = icon.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(bitmap.getHeight() / 3f);
        paint.setTextAlign(Paint.Align.CENTER);
        new Canvas(bitmap).drawText(String.valueOf(uid + 1), bitmap.getWidth() / 2f, bitmap.getHeight() * 0.65f, paint);
        return bitmap;
    }
}
