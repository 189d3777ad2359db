package com.mibelor.multiaid;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Bitmap helpers shared by the grids.
 */
public class BaseGameUtil {
    public static Bitmap drawableToBitmap(Drawable drawable) {
        return GameUtil.drawableToBitmap(drawable);
    }
}
