package com.mibelor.multiaid.feedback;

import android.app.Dialog;
import android.content.Context;

import com.galtenor.kxqp.util.DialogFactory;

/**
 * A message dialog with one button, whose message may sit in a view the caller makes; going back
 * counts as cancel.
 */
public class MessageDialog {

    public interface DialogListener extends CommonDialog.DialogListener {
        @Override
        void onCancel(Dialog dialog);

        @Override
        void onConfirm(Dialog dialog);
    }

    public static class Builder {
        private final CommonDialog.Builder builder = new CommonDialog.Builder().setSingleButton(true);
        private String message;
        private DialogFactory.ViewFactory viewFactory;
        private DialogListener listener;

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setTitle(String title) {
            builder.setTitle(title);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            builder.setCancelable(cancelable);
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            builder.setCanceledOnTouchOutside(canceledOnTouchOutside);
            return this;
        }

        public Builder setButtonText(String buttonText) {
            builder.setPositiveText(buttonText);
            return this;
        }

        public Builder setContentViewFactory(DialogFactory.ViewFactory viewFactory) {
            this.viewFactory = viewFactory;
            return this;
        }

        public Builder setListener(DialogListener listener) {
            this.listener = listener;
            builder.setListener(listener);
            return this;
        }

        public Dialog build(Context context) {
            DialogFactory.setContent(builder, viewFactory, message);
            Dialog dialog = builder.build(context);
            if (listener != null) {
                dialog.setOnCancelListener(d -> listener.onCancel(dialog));
            }
            return dialog;
        }
    }
}
