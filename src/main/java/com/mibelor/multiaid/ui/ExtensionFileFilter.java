/*
 * FilenameFilter holding a MainFragment and an extension string; accept is native and decides, for
 * each directory and name, whether File.list or listFiles keeps that entry.
 */
package com.mibelor.multiaid.ui;

import java.io.File;
import java.io.FilenameFilter;

public class ExtensionFileFilter implements FilenameFilter {

    public final MainFragment fragment;
    public final String extension;

    public ExtensionFileFilter(MainFragment fragment, String extension)  {
        this.fragment = fragment;
        this.extension = extension;
    }

    @Override
    public native boolean accept(File dir, String name);
}
