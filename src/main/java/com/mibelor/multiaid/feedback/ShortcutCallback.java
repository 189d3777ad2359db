package com.mibelor.multiaid.feedback;

/**
 * Answers of the VIP offer (VipDialog).
 */
public class ShortcutCallback {

    /** The member was offered: the VIP page was opened, a free trial asked for, or the offer closed. */
    public interface Callback {
        void onPaySuccess(String from);

        void onPayFailed(String from);

        void onPayCancel();
    }

    /** A request for the VIP right: started, granted, over. */
    public interface Listener {
        void onStart(String key);

        void onSuccess(String key);

        void onFinish();
    }
}
