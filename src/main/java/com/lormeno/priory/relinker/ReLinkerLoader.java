package com.lormeno.priory.relinker;

import android.content.Context;

/**
 * Loads a native library through its source and logs the outcome.
 */
final class ReLinkerLoader {
    private final SystemLibrarySource source;
    private final DefaultLibraryLogger logger;

    ReLinkerLoader(SystemLibrarySource source, DefaultLibraryLogger logger) {
        this.source = source;
        this.logger = logger;
    }

    void loadLibrary(Context context, String libName) {
        if (context == null || libName == null || libName.isEmpty()) {
            throw new IllegalArgumentException("context and library name are required");
        }
        source.loadLibrary(libName);
        logger.log("loaded " + libName);
    }
}
