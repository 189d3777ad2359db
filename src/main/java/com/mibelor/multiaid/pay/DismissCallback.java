/*
 * Dialog listener whose positive button dismisses the dialog and whose negative button does
 * nothing; PU.showCyclePayTip uses it.
 */
package com.mibelor.multiaid.pay;

import android.app.Dialog;

import com.mibelor.multiaid.feedback.CommonDialog;

    public class DismissCallback implements CommonDialog.DialogListener {
        @Override
        public void onNegative(Dialog dialog) {

        }

        @Override
        public void onPositive(Dialog dialog) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }
