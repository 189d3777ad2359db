package com.mibelor.multiaid.ui;

import android.view.ViewGroup;

/**
 * The home page's clean animation: the container fades out, and CleanCompleteListener ends it.
 */
public class CleanAnimationRunnable implements Runnable {
    public final ActionClickListener outer;
    public final ViewGroup container;
    public final ViewGroup parent;

    public CleanAnimationRunnable(ActionClickListener outer, ViewGroup container, ViewGroup parent) {
        this.outer = outer;
        this.container = container;
        this.parent = parent;
    }

    @Override
    public void run() {
        container.animate().alpha(0f).setDuration(500).setListener(new CleanCompleteListener(this)).start();
    }
}
