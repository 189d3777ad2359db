package com.mibelor.multiaid.banner;

import android.app.AlertDialog;
import android.content.Context;

import com.mibelor.multiaid.GameUtil;
import com.mibelor.multiaid.R;
import com.mibelor.multiaid.feedback.ShortcutCallback;

/**
 * Offers the VIP membership for a member-only feature: open VIP goes to the VIP page, free trial
 * asks for the trial, and closing lets the offer go.
 */
public class VipDialog {

    public static void show(Context context, CharSequence message, ShortcutCallback.Callback callback) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.vip_dialog_open, (dialog, which) -> {
                    GameUtil.openVipPage(context);
                    callback.onPaySuccess("vip");
                })
                .setNeutralButton(R.string.vip_dialog_free_trial, (dialog, which) -> callback.onPayFailed("free_trial"))
                .setNegativeButton(R.string.dialog_cancel, (dialog, which) -> callback.onPayCancel())
                .show();
    }
}
