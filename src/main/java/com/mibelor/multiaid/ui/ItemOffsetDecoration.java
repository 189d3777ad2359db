/*
 * RecyclerView item decoration bound to a MainFragment; its only override, getItemOffsets, is
 * native.
 */
package com.mibelor.multiaid.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {
    public final MainFragment fragment;

    public ItemOffsetDecoration(MainFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * RecyclerView calls this for each child during layout, and the values written into outRect
     * become that item's left, top, right and bottom insets.
     */
    @Override
    public native void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                      @NonNull RecyclerView parent, @NonNull RecyclerView.State state);
}
