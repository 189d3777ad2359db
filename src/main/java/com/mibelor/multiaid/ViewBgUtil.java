package com.mibelor.multiaid;

import android.content.res.Resources;
import android.view.View;

/**
 * Sets view backgrounds from resources.
 */
public class ViewBgUtil {

    public static void setBackground(int drawableRes, View view, Resources resources) {
        view.setBackground(resources.getDrawable(drawableRes));
    }
}
