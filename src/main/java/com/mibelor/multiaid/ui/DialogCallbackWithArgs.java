/*
 * CommonDialog listener for a MainFragment that also carries a title and a request code, both
 * final and fixed at construction; the negative and positive handlers are native.
 */
package com.mibelor.multiaid.ui;

import android.app.Dialog;

import com.mibelor.multiaid.feedback.CommonDialog;

public class DialogCallbackWithArgs implements CommonDialog.DialogListener {
    public final MainFragment fragment;
    public final String title;
    public final int requestCode;

    public DialogCallbackWithArgs(MainFragment fragment, String title, int requestCode) {
        this.fragment = fragment;
        this.title = title;
        this.requestCode = requestCode;
    }

    @Override
    public native void onNegativeClick(Dialog dialog);

    @Override
    public native void onPositiveClick(Dialog dialog);
}
