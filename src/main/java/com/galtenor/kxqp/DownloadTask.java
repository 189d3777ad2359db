package com.galtenor.kxqp;

/**
 * One APK download of an activity or ad item: its url and status (2 downloading).
 */
public class DownloadTask {
    public final String url;
    public int downloadStatus;

    public DownloadTask(String url) {
        this.url = url;
    }
}
