/*
 * Runnable bound to a MainFragment whose run body is native code.
 */
package com.mibelor.multiaid.ui;

public class FirstTaskRunnable implements Runnable {
    public final MainFragment fragment;

    public FirstTaskRunnable(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public native void run();
}
