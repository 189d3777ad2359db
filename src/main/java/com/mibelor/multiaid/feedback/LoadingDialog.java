package com.mibelor.multiaid.feedback;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.TextView;

import com.galtenor.kxqp.util.DialogUtil;
import com.mibelor.multiaid.R;

/**
 * A modal spinner with a message while a request runs. getInstance() gives the shared one that the
 * screens use in turn, create() a separate one. Attach it to a screen, then show it.
 */
public class LoadingDialog {

    private static LoadingDialog instance;

    private Context context;
    private Dialog dialog;

    public static synchronized LoadingDialog getInstance() {
        if (instance == null) {
            instance = new LoadingDialog();
        }
        return instance;
    }

    public static LoadingDialog create() {
        return new LoadingDialog();
    }

    /** Binds the dialog to a screen; one still showing on another screen is closed first. */
    public void attach(Context context) {
        if (this.context != context) {
            dismiss();
            this.context = context;
            dialog = null;
        }
    }

    public void init(Context context) {
        attach(context);
    }

    public void show(Context context) {
        attach(context);
        if (dialog == null) {
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.loading_dialog);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            dialog.setCancelable(false);
        }
        DialogUtil.show(dialog);
    }

    public void show(int messageId) {
        show(context);
        setMessage(messageId);
    }

    public void showMessage(int messageId) {
        show(messageId);
    }

    public void setMessage(int messageId) {
        if (dialog != null) {
            ((TextView) dialog.findViewById(R.id.loading_dialog_message)).setText(messageId);
        }
    }

    public void dismiss() {
        DialogUtil.dismiss(dialog);
    }
}
