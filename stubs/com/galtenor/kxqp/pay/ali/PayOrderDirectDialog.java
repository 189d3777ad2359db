/* Stand-in for the payment platform's direct-order dialog (billing can't be had here): it offers the VIP page and goes on only once the user is VIP. */
package com.galtenor.kxqp.pay.ali;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.mibelor.multiaid.GameUtil;
import com.mibelor.multiaid.R;
import com.mibelor.multiaid.pay.PU;

public class PayOrderDirectDialog extends DialogFragment {
    public static final Companion Companion = new Companion();
    private Runnable onPaid;

    public static class Companion {
        public PayOrderDirectDialog newInstance(Runnable onPaid) {
            PayOrderDirectDialog dialog = new PayOrderDirectDialog();
            dialog.onPaid = onPaid;
            return dialog;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setMessage(R.string.app_lock_vip_rights_content)
                .setPositiveButton(R.string.vip_dialog_open, (dialog, which) -> {
                    GameUtil.openVipPage(requireContext());
                    if (PU.checkVip(requireContext(), true) && onPaid != null) {
                        onPaid.run();
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, null)
                .create();
    }
}
