package com.mibelor.multiaid.feedback;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.android.app.util.resource.ResourceUtil;

/**
 * The screen's size and density, and the icons drawn for it.
 */
public class ScreenUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** The screen size in pixels as "width,height". */
    public static String getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "," + dm.heightPixels;
    }

    public static int dip2px(Context context, float dp) {
        return DensityUtil.dp2px(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int getStatusBarHeight(Context context) {
        return ResourceUtil.getStatusBarHeight(context);
    }

    /**
     * The icon drawable with the front drawable laid over it and, for a uid above 0, that number
     * written in the given colour at the bottom right.
     */
    public static Bitmap getIconBitmap(Context context, int iconId, int frontId, int uid, int color) {
        Drawable icon = context.getResources().getDrawable(iconId);
        int w = Math.max(icon.getIntrinsicWidth(), 1);
        int h = Math.max(icon.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, w, h);
        icon.draw(canvas);
        Drawable front = context.getResources().getDrawable(frontId);
        front.setBounds(0, 0, w, h);
        front.draw(canvas);
        if (uid > 0) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(color);
            paint.setTextSize(h / 4f);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(String.valueOf(uid), w - h / 16f, h - h / 16f, paint);
        }
        return bitmap;
    }
}
