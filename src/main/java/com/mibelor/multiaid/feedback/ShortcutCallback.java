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
}
