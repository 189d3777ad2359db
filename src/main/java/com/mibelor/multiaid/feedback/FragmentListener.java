package com.mibelor.multiaid.feedback;

/**
 * Listens to the main screen's fragments.
 */
public interface FragmentListener {
}
