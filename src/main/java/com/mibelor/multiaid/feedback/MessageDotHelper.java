package com.mibelor.multiaid.feedback;

import android.content.Context;

/**
 * The mine page's passing message (such as "checking for updates"), shown over the page it is
 * bound to until cleared.
 */
public class MessageDotHelper {
    private static final MessageDotHelper INSTANCE = new MessageDotHelper();
    private final LoadingDialog dialog = LoadingDialog.create();
    private Context context;

    public static MessageDotHelper getInstance() {
        return INSTANCE;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void showMessage(int messageId) {
        if (context != null) {
            dialog.show(context);
            dialog.setMessage(messageId);
        }
    }

    public void clear() {
        dialog.dismiss();
    }
}
