package com.lormeno.priory.internal;

/**
 * One file to fetch: where from, where to, and who hears how it goes. DownloadManager gives it
 * its id when it is enqueued and marks it cancelled when it is removed.
 */
public final class DownloadRequest {
    private final String url;
    private final String filePath;
    private DownloadListener listener;
    public volatile int id;
    public volatile boolean cancelled;

    private DownloadRequest(String url, String filePath) {
        this.url = url;
        this.filePath = filePath;
    }

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        return filePath;
    }

    public DownloadListener getListener() {
        return listener;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public static final class Builder {
        private String url;
        private String filePath;

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setFilePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        public DownloadRequest build() {
            return new DownloadRequest(url, filePath);
        }
    }
}
