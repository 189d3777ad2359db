package com.galtenor.kxqp.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mibelor.multiaid.R;
import com.mibelor.multiaid.feedback.CommonDialog;

/**
 * Shows and closes dialogs safely (never on a finishing screen, never twice), and the loading
 * overlay and permission rationale of the screens that ask for storage.
 */
public class DialogUtil {

    /** Callbacks of the pay dialogs. */
    public interface Callback {
    }

    private static Dialog lastShown;

    /** Closes the dialog that show() put up last, if it is still up, before a new one. */
    public static void prepare(Context context) {
        dismiss(lastShown);
        lastShown = null;
    }

    public static void show(Dialog dialog) {
        if (dialog == null || dialog.isShowing()) {
            return;
        }
        Context context = dialog.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        dialog.show();
        lastShown = dialog;
    }

    public static void dismiss(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Lays a loading view over the screen with the lines of the given string array as its text, and
     * returns it for hideLoading.
     */
    public static View showLoading(Context context, int textArrayId) {
        View view = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
        ((TextView) view.findViewById(R.id.loading_dialog_message))
                .setText(TextUtils.join("\n", context.getResources().getStringArray(textArrayId)));
        ViewGroup content = ((Activity) context).findViewById(android.R.id.content);
        content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return view;
    }

    public static void hideLoading(Context context, View loadingView) {
        dismissView(loadingView);
    }

    public static void dismissView(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /** Explains why a permission is needed; cancel and confirm run the given actions. */
    public static void showRationaleDialog(Context context, String message, Runnable onCancel, Runnable onConfirm) {
        Dialog dialog = CommonDialog.create(context, message, false, null, null, new CommonDialog.DialogListener() {
            @Override
            public void onCancel(Dialog dialog) {
                dialog.dismiss();
                onCancel.run();
            }

            @Override
            public void onConfirm(Dialog dialog) {
                dialog.dismiss();
                onConfirm.run();
            }
        });
        dialog.setCancelable(false);
        show(dialog);
    }
}
