/*
 * Answers the write-settings dialog raised by IHU.V: either button dismisses it; skipping runs the
 * launch's continuation at once, while granting opens the system write-settings page for this app.
 */
package com.mibelor.multiaid.kxqp.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.mibelor.multiaid.feedback.CommonDialog;

public class WriteSettingsListener implements CommonDialog.DialogListener {
    public final Runnable runnable;
    public final Context context;

    public WriteSettingsListener(Runnable runnable, Context context) {
        this.runnable = runnable;
        this.context = context;
    }

    @Override
    public void onCancel(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // runnable is IHU.V's callback.onDone, so skipping carries the launch on.
        runnable.run();
    }

    @Override
    public void onConfirm(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        // The package: URI targets the host app, the same one whose permission
        // Settings.System.canWrite checks in IHU.V.
        Uri uri = Uri.parse("package:" + context.getPackageName());
        intent.setData(uri);
        context.startActivity(intent);
    }


}
