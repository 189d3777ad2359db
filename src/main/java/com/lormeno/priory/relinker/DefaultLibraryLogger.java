package com.lormeno.priory.relinker;

import android.util.Log;

/**
 * Writes loader messages to the log.
 */
final class DefaultLibraryLogger implements ReLinker.LibraryLogger {
    void log(String message) {
        Log.d("ReLinker", message);
    }
}
