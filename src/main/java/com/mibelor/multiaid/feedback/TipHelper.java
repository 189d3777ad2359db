package com.mibelor.multiaid.feedback;

import android.app.Dialog;
import android.content.Context;

import com.mibelor.multiaid.R;

/**
 * The tip shown before an app is added, where it has one (res/values/arrays_addgame.xml).
 */
public class TipHelper {

    /** The tip of pkg, or null when it has none. */
    public static String getTipBean(Context context, String pkg) {
        for (String entry : context.getResources().getStringArray(R.array.add_tips)) {
            if (entry.startsWith(pkg + "|")) {
                return entry.substring(pkg.length() + 1);
            }
        }
        return null;
    }

    /** The tip's dialog: confirming runs onConfirm, cancelling runs onCancel when given. */
    public static CommonDialog.Builder buildTipDialog(String tip, Context context, Runnable onConfirm, Runnable onCancel,
                                                      String confirmText, String pkg) {
        return new CommonDialog.Builder().setMessage(tip).setPositiveText(confirmText)
                .setListener(new CommonDialog.DialogListener() {
                    @Override
                    public void onCancel(Dialog dialog) {
                        dialog.dismiss();
                        if (onCancel != null) {
                            onCancel.run();
                        }
                    }

                    @Override
                    public void onConfirm(Dialog dialog) {
                        dialog.dismiss();
                        onConfirm.run();
                    }
                });
    }
}
