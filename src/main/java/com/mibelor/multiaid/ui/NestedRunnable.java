/*
 * Runnable that holds another Runnable in callback; its run method is declared native.
 */
package com.mibelor.multiaid.ui;

public class NestedRunnable implements Runnable {
    public final Runnable callback;

    public NestedRunnable(Runnable callback) {
        this.callback = callback;
    }

    @Override
    public native void run();
}
