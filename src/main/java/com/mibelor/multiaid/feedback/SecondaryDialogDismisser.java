/*
 * Closes the built-in install prompt that AbiManager keeps in reinstallDialog, if it is showing,
 * and then clears that reference; any exception is printed and not rethrown.
 */
package com.mibelor.multiaid.feedback;

import android.content.Context;

import support.DialogDismissTask;

public class SecondaryDialogDismisser extends DialogDismissTask {
        public SecondaryDialogDismisser(Context context) {
            super(context);
        }

        @Override
        public void dismiss() {
            try {
                if (AbiManager.Y() != null && AbiManager.Y().isShowing()) {
                    AbiManager.Y().dismiss();
                }
                // The field is cleared even when the dialog wasn't showing, so no stale prompt
                // reference is kept.
                AbiManager.Z(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
