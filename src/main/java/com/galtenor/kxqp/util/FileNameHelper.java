package com.galtenor.kxqp.util;

/**
 * Names of the marker files in the app's data directory.
 */
public class FileNameHelper {

    private static final FileNameHelper INSTANCE = new FileNameHelper();

    public static FileNameHelper getInstance() {
        return INSTANCE;
    }

    /**
     * The download marker: while it exists the main screen holds the download service back.
     */
    public String getFileName() {
        return "download_pending.flag";
    }

    public String getCacheName() {
        return "launch_cache.dat";
    }
}
