/*
 * Runnable bound to a MainFragment that carries two integers fixed at construction; run is native
 * and reads them when the runnable executes.
 */
package com.mibelor.multiaid.ui;

public class ScrollRunnable implements Runnable {
    public final MainFragment fragment;
    public final int first;
    public final int second;

    public ScrollRunnable(MainFragment fragment, int first, int second) {
        this.fragment = fragment;
        this.first = first;
        this.second = second;
    }

    @Override
    public native void run();
}
