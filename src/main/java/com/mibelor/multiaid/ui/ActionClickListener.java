/*
 * Click listener holding a MainFragment; its onClick is declared native, so the click handling
 * runs in native code.
 */
package com.mibelor.multiaid.ui;

import android.view.View;

public class ActionClickListener implements View.OnClickListener {
    public final MainFragment fragment;

    public ActionClickListener(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public native void onClick(View v);
}
