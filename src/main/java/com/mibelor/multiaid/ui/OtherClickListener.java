/*
 * Click listener holding a MainFragment, a class distinct from ActionClickListener; its onClick is
 * implemented in native code.
 */
package com.mibelor.multiaid.ui;

import android.view.View;

public class OtherClickListener implements View.OnClickListener {
    public final MainFragment fragment;

    public OtherClickListener(MainFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public native void onClick(View v);
}
