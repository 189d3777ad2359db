/*
 * Global-layout listener holding a MainFragment and one View; onGlobalLayout is native and fires
 * after each layout pass of the view tree until the listener is removed.
 */
package com.mibelor.multiaid.ui;

import android.view.View;
import android.view.ViewTreeObserver;

public class LayoutReadyListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final MainFragment fragment;
    public final View view;


    public LayoutReadyListener(MainFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public native void onGlobalLayout();
}
