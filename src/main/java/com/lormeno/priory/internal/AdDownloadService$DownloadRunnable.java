/*
 * Runs one queued download on the service's worker thread. Under the service's state lock it
 * checks that the service is not destroyed, that the token still equals the service's token, and
 * that the session can move from waiting to running; it then starts the download or drops the
 * task. If any throwable escapes, the task is removed and a still-owned session is finished with
 * status 4. Every path then releases the active counter and posts a stop check, and only after
 * that is a VirtualMachineError or ThreadDeath rethrown.
 */
package com.lormeno.priory.internal;

import com.lormeno.priory.o.AdConstants;

final class AdDownloadService$DownloadRunnable implements Runnable {
    final AdDownloadService service;
    /**
     * Token of the service instance that posted this runnable; the run goes ahead only while it
     * still equals the service's token and owns the session.
     */
    final long token;
    final AdDownloadService.DownloadInfo info;

    public AdDownloadService$DownloadRunnable(
            long token,
            AdDownloadService.DownloadInfo info,
            AdDownloadService service) {
        this.service = service;
        this.token = token;
        this.info = info;
    }

    @Override
    public final void run() {
        // cause holds the first fatal error; fatal is what is rethrown at the end, with any later
        // fatal error attached as suppressed.
        Error cause = null;
        Throwable fatal = null;

        try {
            // Checking and starting inside stateLock keeps onDestroy (which sets destroyed under
            // the same lock) and cancelTask (which removes the task under it) from interleaving
            // with the start.
            synchronized(AdDownloadService.getStateLock(service)) {
                // 会话由等待转为下载中后开始下载
                boolean proceed = !AdDownloadService.isDestroyed(service)
                        && token == AdDownloadService.getServiceToken(service)
                        && AdDownloadService.markSessionRunning(info.urlMd5, token);

                if (proceed) {
                    AdDownloadService.startDownload(token, info, service);
                } else {
                    // The task is removed only if the map still holds this same object, so a newer
                    // task for the same URL is left alone.
                    AdDownloadService.removeTaskFor(service, info);
                }
            }
        } catch (VirtualMachineError | ThreadDeath fatal1) {
            cause = fatal1;
            fatal = cause;
            synchronized(AdDownloadService.getStateLock(service)) {
                AdDownloadService.removeTaskFor(service, info);
            }

            // Checked outside the lock; finishing notifies observers and removes the session, so
            // it is only attempted while this token still owns an unended session.
            if (AdDownloadService.isSessionActive(info.urlMd5, token)) {
                try {
                    AdDownloadService.finishSessionFor(service, info.urlMd5, 4);
                } catch (VirtualMachineError | ThreadDeath fatal2) {
                    // Here cause is null, so mergeErrorPair returns fatal2 itself and that is what
                    // gets rethrown.
                    fatal = AdDownloadService.mergeErrorPair(cause, fatal2);
                }
            }
        } catch (Throwable t) {
            t.getMessage();
            int v = AdConstants.traceId;
            synchronized(AdDownloadService.getStateLock(service)) {
                AdDownloadService.removeTaskFor(service, info);
            }

            if (AdDownloadService.isSessionActive(info.urlMd5, token)) {
                try {
                    AdDownloadService.finishSessionFor(service, info.urlMd5, 4);
                } catch (VirtualMachineError | ThreadDeath fatal2) {
                    fatal = AdDownloadService.mergeErrorPair(cause, fatal2);
                }
            }
        }
        // Runs after both success and failure. The active count drops so stopSelfIfIdle can pass,
        // and the delayed stop check is queued before the fatal error is rethrown.
        AdDownloadService.releaseActive(service);
        AdDownloadService.triggerStopCheck(service);
        AdDownloadService.rethrowFatal(fatal);
    }
}
