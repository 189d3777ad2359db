package com.mibelor.multiaid.banner;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The typeface of the app's input fields: the system's default one, as the app ships no font.
 */
public class FontUtil {

    public static Typeface getTypeface(Context context) {
        return Typeface.DEFAULT;
    }
}
