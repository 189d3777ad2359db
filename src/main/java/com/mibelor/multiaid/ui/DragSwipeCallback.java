/*
 * ItemTouchHelper callback bound to a MainFragment that supplies drag and swipe behaviour for a
 * RecyclerView. Long-press dragging, movement flags, moves, swipes and edge auto-scroll are all
 * native.
 */
package com.mibelor.multiaid.ui;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class DragSwipeCallback extends ItemTouchHelper.Callback {

    public final MainFragment fragment;

    public DragSwipeCallback(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public native boolean isLongPressDragEnabled();

    @Override
    public native int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder);

    /**
     * The boolean returned here tells ItemTouchHelper whether the dragged item was moved to the
     * target's position.
     */
    @Override
    public native boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target);

    @Override
    public native void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction);

    /**
     * Returns the pixel step ItemTouchHelper uses to auto-scroll the list while a dragged item is
     * held past the view's edge.
     */
    @Override
    public native int interpolateOutOfBoundsScroll(@NonNull RecyclerView recyclerView, int viewSize, int viewSizeOutOfBounds, int totalSize, long msSinceStartScroll);
}
