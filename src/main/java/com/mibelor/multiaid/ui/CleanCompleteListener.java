/*
 * Animator listener for a CleanAnimationRunnable. Only the end callback is written in Java: it
 * shows a clean-complete toast and removes the owner's container view. The start, cancel and
 * repeat callbacks are native.
 */
package com.mibelor.multiaid.ui;

import android.animation.Animator;

import com.mibelor.multiaid.R;
import com.mibelor.multiaid.feedback.ToastUtil2;

public class CleanCompleteListener implements Animator.AnimatorListener {
    public final CleanAnimationRunnable owner;

    public CleanCompleteListener(CleanAnimationRunnable owner) {
        this.owner = owner;
    }

    @Override
    public native void onAnimationStart(Animator animation);

    @Override
    public void onAnimationEnd(Animator animation) {
        ToastUtil2.show(MainFragment.getContextOf(owner.outer.fragment), R.string.clean_complete, ToastUtil2.DEFAULT_STYLE);
        // Empties the container first and then detaches it from its parent view, so neither the
        // container nor its children stay in the view hierarchy.
        owner.container.removeAllViews();
        owner.parent.removeView(owner.container);
    }

    @Override
    public native void onAnimationCancel(Animator animation);

    @Override
    public native void onAnimationRepeat(Animator animation);
}
