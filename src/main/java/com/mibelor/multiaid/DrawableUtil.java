package com.mibelor.multiaid;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

/**
 * Puts drawables on views: as the image of an image button or view, or as a background.
 */
public class DrawableUtil {

    public static void setButtonImage(int drawableId, ImageView button, Context context) {
        button.setImageDrawable(context.getResources().getDrawable(drawableId));
    }

    public static void setItemBackground(int drawableId, View view, Context context) {
        setBackground(view, context.getResources().getDrawable(drawableId));
    }

    public static void setImage(ImageView view, Drawable drawable) {
        view.setImageDrawable(drawable);
    }

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }
}
