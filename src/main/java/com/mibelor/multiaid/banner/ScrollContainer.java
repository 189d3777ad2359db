package com.mibelor.multiaid.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The holder of a clone grid on the scrolling home page; scrolls with it while it is enabled.
 */
public class ScrollContainer extends LinearLayout {
    public ScrollContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isScrollEnabled() {
        return isEnabled();
    }
}
