package com.lormeno.priory.internal;

import android.content.Context;

import java.io.File;

final class StorageUtils {
    private StorageUtils() {
    }

    /**
     * filesDir/IFlyAdDownload, made if missing: the install checks accept APKs only from there.
     */
    static String getDownloadDir(Context context) {
        File dir = new File(context.getFilesDir(), "IFlyAdDownload");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
