package com.mibelor.multiaid.feedback;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mibelor.multiaid.R;

/**
 * The app's message dialog: an optional title, a message or a caller's view, and a left
 * (negative) and a right (positive) button, or the right one alone. A button click goes to the
 * listener; the listener closes the dialog itself.
 */
public class CommonDialog {

    /**
     * Button clicks. Callers name the two buttons in several ways; each implements one pair, and a
     * click reaches every name of its button.
     */
    public interface DialogListener {
        default void onClickLeft(Dialog dialog) {
        }

        default void onClickRight(Dialog dialog) {
        }

        default void onNegative(Dialog dialog) {
        }

        default void onPositive(Dialog dialog) {
        }

        default void onNegativeClick(Dialog dialog) {
        }

        default void onPositiveClick(Dialog dialog) {
        }

        default void onLeftClick(Dialog dialog) {
        }

        default void onRightClick(Dialog dialog) {
        }

        default void onCancel(Dialog dialog) {
        }

        default void onConfirm(Dialog dialog) {
        }
    }

    public interface Callback extends DialogListener {
    }

    /** Extra callbacks that the assistant dialogs hand over beside their listener. */
    public interface DialogCallback {
    }

    public static Dialog create(Context context, String message, boolean singleButton, String leftText,
                                String rightText, DialogListener listener) {
        return new Builder().setMessage(message).setSingleButton(singleButton).setNegativeText(leftText)
                .setPositiveText(rightText).setListener(listener).build(context);
    }

    public static class Builder {
        private String title;
        private CharSequence message;
        private View contentView;
        private String leftText;
        private String rightText;
        private boolean singleButton;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        private DialogListener listener;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setContentView(View view) {
            this.contentView = view;
            return this;
        }

        public Builder setNegativeText(String text) {
            this.leftText = text;
            return this;
        }

        public Builder setLeftText(String text) {
            return setNegativeText(text);
        }

        public Builder setNegativeButton(String text) {
            return setNegativeText(text);
        }

        public Builder setPositiveText(String text) {
            this.rightText = text;
            return this;
        }

        public Builder setRightText(String text) {
            return setPositiveText(text);
        }

        public Builder setPositiveButton(String text) {
            return setPositiveText(text);
        }

        public Builder setSingleButton(boolean singleButton) {
            this.singleButton = singleButton;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setListener(DialogListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setCallback(DialogListener callback) {
            return setListener(callback);
        }

        public Dialog build(Context context) {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.common_dialog);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            TextView titleView = dialog.findViewById(R.id.common_dialog_title);
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
                titleView.setVisibility(View.VISIBLE);
            }
            TextView messageView = dialog.findViewById(R.id.common_dialog_message);
            messageView.setText(message);
            messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
            if (contentView != null) {
                if (contentView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) contentView.getParent()).removeView(contentView);
                }
                ((FrameLayout) dialog.findViewById(R.id.common_dialog_content)).addView(contentView);
            }
            TextView left = dialog.findViewById(R.id.common_dialog_left);
            TextView right = dialog.findViewById(R.id.common_dialog_right);
            left.setText(leftText != null ? leftText : context.getString(android.R.string.cancel));
            right.setText(rightText != null ? rightText : context.getString(android.R.string.ok));
            left.setVisibility(singleButton ? View.GONE : View.VISIBLE);
            left.setOnClickListener(v -> onLeft(dialog));
            right.setOnClickListener(v -> onRight(dialog));
            return dialog;
        }

        public Dialog create(Context context) {
            return build(context);
        }

        private void onLeft(Dialog dialog) {
            if (listener != null) {
                listener.onClickLeft(dialog);
                listener.onNegative(dialog);
                listener.onNegativeClick(dialog);
                listener.onLeftClick(dialog);
                listener.onCancel(dialog);
            }
        }

        private void onRight(Dialog dialog) {
            if (listener != null) {
                listener.onClickRight(dialog);
                listener.onPositive(dialog);
                listener.onPositiveClick(dialog);
                listener.onRightClick(dialog);
                listener.onConfirm(dialog);
            }
        }
    }
}
