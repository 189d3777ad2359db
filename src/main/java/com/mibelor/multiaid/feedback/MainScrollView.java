package com.mibelor.multiaid.feedback;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The home page's scrolling container (R.id.main_scroller); a clone grid scrolls it while a cell
 * is dragged near its top or bottom.
 */
public class MainScrollView extends ScrollView {
    public MainScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
