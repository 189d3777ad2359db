package com.lormeno.priory.relinker;

/**
 * Loads libraries from the system library path.
 */
final class SystemLibrarySource implements ReLinker.LibraryLoader {
    void loadLibrary(String libName) {
        System.loadLibrary(libName);
    }
}
