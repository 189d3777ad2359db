package com.mibelor.multiaid.feedback;

import android.view.View;

/**
 * Small view helpers.
 */
public class ViewUtil {

    /** Hides the view (GONE); a null view is skipped. */
    public static void hideView(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }
}
