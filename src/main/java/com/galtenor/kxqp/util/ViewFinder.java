package com.galtenor.kxqp.util;

import android.view.View;

/**
 * Looks a view up by id under a root view.
 */
public class ViewFinder {

    public static View findViewById(int id, View root) {
        return root.findViewById(id);
    }
}
