package com.android.app.cloud;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.mibelor.multiaid.R;

/**
 * Offers to unblock a blocked account on the cloud phone; confirm hands on to the listener.
 */
public class AccountUnblockDialog extends DialogFragment {

    /** Told that the user confirmed. */
    public interface OnConfirmListener {
        void onConfirm();
    }

    private OnConfirmListener listener;

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setMessage(R.string.account_unblock_message)
                .setNegativeButton(R.string.dialog_cancel, (dialog, which) -> dismiss())
                .setPositiveButton(R.string.dialog_sure, (dialog, which) -> {
                    if (listener != null) {
                        listener.onConfirm();
                    }
                })
                .create();
    }
}
