package com.mibelor.multiaid.feedback;

import android.content.Context;
import android.view.View;

/**
 * Finds the views of a screen's layout. The tagged forms also set the view's tag to the given
 * number, which the screen's onClick reads back to tell its buttons apart.
 */
public class ViewFinder {

    public static ViewFinder getInstance(Context context) {
        return new ViewFinder();
    }

    public static ViewFinder with(Context context) {
        return getInstance(context);
    }

    public View findView(int id, View root) {
        return root.findViewById(id);
    }

    public View findView(View root, int id, int tag) {
        View view = root.findViewById(id);
        if (view != null) {
            view.setTag(tag);
        }
        return view;
    }

    public View findWithTag(View root, int id, int tag) {
        return findView(root, id, tag);
    }

    public View findTaggedView(View root, int id, int tag) {
        return findView(root, id, tag);
    }

    public View findViewWithFlag(View root, int id, int tag) {
        return findView(root, id, tag);
    }
}
