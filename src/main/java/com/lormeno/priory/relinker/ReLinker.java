/*
 * Loads a native library by name through a ReLinkerLoader built with a SystemLibrarySource and a
 * DefaultLibraryLogger; the class itself cannot be instantiated.
 */
package com.lormeno.priory.relinker;

import android.content.Context;

public final class ReLinker {
        public static void loadLibrary(final Context context, final String libName) {
        new ReLinkerLoader(new SystemLibrarySource(), new DefaultLibraryLogger()).loadLibrary(context, libName);
    }
    public interface LibraryLoader {
            }
    public interface LibraryLogger {
            }
    private ReLinker() {}

}
