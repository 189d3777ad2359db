package com.mibelor.multiaid.banner;

import android.net.Uri;

/**
 * One picture of the device's gallery: its content uri, its file path and its size (-1 unknown).
 */
public class PhotoItem {
    public Uri uri;
    public String path;
    public int width = -1;
    public int height = -1;

    @Override
    public String toString() {
        return "PhotoItem{uri=" + uri + ", path=" + path + ", " + width + "x" + height + "}";
    }
}
