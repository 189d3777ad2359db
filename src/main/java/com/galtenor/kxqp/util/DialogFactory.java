package com.galtenor.kxqp.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.mibelor.multiaid.feedback.CommonDialog;

/**
 * A two-button message dialog whose message may sit in a view the caller makes, built on
 * CommonDialog.
 */
public class DialogFactory {

    public interface ClickListener extends CommonDialog.DialogListener {
        @Override
        void onLeftClick(Dialog dialog);

        @Override
        void onRightClick(Dialog dialog);
    }

    public interface ViewFactory {
        View create();
    }

    public static Dialog create(Context context, Builder builder) {
        CommonDialog.Builder dialog = new CommonDialog.Builder()
                .setTitle(builder.title)
                .setCancelable(builder.cancelable)
                .setCanceledOnTouchOutside(builder.canceledOnTouchOutside)
                .setNegativeText(builder.leftText)
                .setPositiveText(builder.rightText)
                .setListener(builder.listener);
        setContent(dialog, builder.viewFactory, builder.message);
        return dialog.build(context);
    }

    /**
     * The message goes into the caller's view when it makes a TextView, else into the dialog's own.
     */
    public static void setContent(CommonDialog.Builder dialog, ViewFactory viewFactory, String message) {
        View content = viewFactory != null ? viewFactory.create() : null;
        if (content instanceof TextView) {
            ((TextView) content).setText(message);
            dialog.setContentView(content);
        } else {
            dialog.setMessage(message);
        }
    }

    public static class Builder {
        String title;
        String message;
        String leftText;
        String rightText;
        boolean cancelable = true;
        boolean canceledOnTouchOutside = true;
        ViewFactory viewFactory;
        ClickListener listener;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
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

        public Builder setContentViewFactory(ViewFactory viewFactory) {
            this.viewFactory = viewFactory;
            return this;
        }

        public Builder setLeftText(String leftText) {
            this.leftText = leftText;
            return this;
        }

        public Builder setRightText(String rightText) {
            this.rightText = rightText;
            return this;
        }

        public Builder setListener(ClickListener listener) {
            this.listener = listener;
            return this;
        }
    }
}
