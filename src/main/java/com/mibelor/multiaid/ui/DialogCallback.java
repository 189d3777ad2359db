/*
 * CommonDialog listener bound to a MainFragment; the negative and positive button handlers are
 * both native and receive the Dialog that was clicked.
 */
package com.mibelor.multiaid.ui;

import android.app.Dialog;

import com.mibelor.multiaid.feedback.CommonDialog;

public class DialogCallback implements CommonDialog.DialogListener {
    public final MainFragment fragment;

    public DialogCallback(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public native void onNegativeClick(Dialog dialog);

    @Override
    public native void onPositiveClick(Dialog dialog);
}
