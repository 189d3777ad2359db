package com.mibelor.multiaid.banner;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * The tapped cell's launch animation: the cell pulses, and its new-item dot and front mark go.
 */
public class LaunchAnimator {
    private static final LaunchAnimator INSTANCE = new LaunchAnimator();
    public boolean running;
    public boolean active;
    private View cell;

    public static LaunchAnimator getInstance() {
        return INSTANCE;
    }

    public void start(Context context, View root, ImageView hintView, ImageView frontView) {
        cell = root;
        if (hintView != null) {
            hintView.setVisibility(View.GONE);
        }
        if (frontView != null) {
            frontView.setVisibility(View.GONE);
        }
        start();
    }

    public void start() {
        running = true;
        active = true;
        if (cell != null) {
            cell.animate().scaleX(0.9f).scaleY(0.9f).setDuration(150).withEndAction(() ->
                    cell.animate().scaleX(1f).scaleY(1f).setDuration(150)).start();
        }
    }

    public void finish(Context context) {
        running = false;
        active = false;
        if (cell != null) {
            cell.animate().cancel();
            cell.setScaleX(1f);
            cell.setScaleY(1f);
            cell = null;
        }
    }
}
