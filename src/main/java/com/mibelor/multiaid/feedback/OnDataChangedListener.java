/*
 * Callback interface with one no-argument method, called to report that some data changed.
 */
package com.mibelor.multiaid.feedback;

public interface OnDataChangedListener {

    void onDataChanged();

}
