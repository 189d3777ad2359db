package com.mibelor.multiaid.feedback;

/**
 * Callbacks of the confirm and update flows.
 */
public class ConfirmCallbacks {

    public interface UpdateListener {
        void onComplete();
    }

    public interface ConfirmListener {
        void onConfirm();
    }
}
