package com.galtenor.kxqp.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Window;

import com.mibelor.multiaid.feedback.CommonDialog;

/**
 * Dialogs built from a caller's layout, the confirm dialog, and the callbacks of the permission and
 * agreement prompts.
 */
public class DialogHelper {

    /**
     * The answer of a prompt. Callers name the answers in several ways; each implements the ones
     * it needs, and the prompt's owner calls them by its own names.
     */
    public interface DialogCallback {
        default void onConfirm() {
        }

        default void onCancel() {
        }

        default void a() {
        }

        default void onPermissionGranted() {
        }

        default void onPermissionDenied() {
        }
    }

    /** The state of a check that may still be loading. */
    public interface Callback {
        void onReady();

        void onLoading();
    }

    /** The phone maker, which tells the ROM its settings screens follow. */
    public static String getOem(Context context) {
        return Build.MANUFACTURER;
    }

    /** A dialog of the given layout, on a clear window with no title. */
    public static Dialog createDialog(Context context, int layoutId, boolean cancelable) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutId);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setCancelable(cancelable);
        return dialog;
    }

    public static Dialog createLayoutDialog(Context context, int layoutId) {
        return createDialog(context, layoutId, true);
    }

    /** The message dialog with the text as its message; confirmOnly leaves out the cancel button. */
    public static Dialog createConfirmDialog(Context context, String text, boolean confirmOnly, String cancelText,
                                             String confirmText, CommonDialog.DialogListener listener) {
        return CommonDialog.create(context, text, confirmOnly, cancelText, confirmText, listener);
    }
}
