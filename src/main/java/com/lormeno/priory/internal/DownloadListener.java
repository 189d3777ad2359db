package com.lormeno.priory.internal;

import java.io.File;

/**
 * Hears one download of AdDownloadService and moves its task along: tracking pings, the progress
 * notification, the session status (2 done, 4 failed) and the install prompt. Events that come
 * after the task was cancelled or its service was replaced only stop the download.
 */
public final class DownloadListener {
    private final long ownerToken;
    private final AdDownloadService.DownloadInfo task;
    private final AdDownloadService service;

    DownloadListener(long ownerToken, AdDownloadService.DownloadInfo task, AdDownloadService service) {
        this.ownerToken = ownerToken;
        this.task = task;
        this.service = service;
    }

    private boolean current() {
        if (AdDownloadService.canContinue(ownerToken, task, service)) {
            return true;
        }
        AdDownloadService.cancelDownload(service, task, task.downloadId);
        return false;
    }

    public void onStart(int downloadId) {
        task.downloadId = downloadId;
        if (current()) {
            AdDownloadService.reportUrls(service, task.startUrls);
        }
    }

    public void onProgress(int progress) {
        if (current()) {
            AdDownloadService.notifyProgressFor(service, task.appName + " 下载中", progress, task);
        }
    }

    public void onComplete(File file) {
        if (!current()) {
            return;
        }
        task.apkFile = file;
        AdDownloadService.reportUrls(service, task.completeUrls);
        AdDownloadService.notifyProgressFor(service, task.appName + " 请点击安装", 100, task);
        AdDownloadService.finishSessionFor(service, task.urlMd5, 2);
        AdDownloadService.promptInstallFor(service, file, task);
        AdDownloadService.triggerStopCheck(service);
    }

    public void onFailed(String reason) {
        if (!current()) {
            return;
        }
        synchronized (AdDownloadService.getStateLock(service)) {
            AdDownloadService.removeTaskFor(service, task);
        }
        AdDownloadService.notifyMessage(service, task.appName + " 下载失败");
        AdDownloadService.finishSessionFor(service, task.urlMd5, 4);
        AdDownloadService.triggerStopCheck(service);
    }
}
