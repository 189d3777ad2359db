/*
 * Foreground Android service that downloads APKs named in start intents, shows progress and
 * install notifications, opens the installer and reports tracking URL lists. Each download is
 * keyed by the MD5 of its URL and is held both in this instance's tasks map and in a process-wide
 * session map guarded by LOCK; a session stores the owning instance's token, a state and
 * ResultReceiver observers. onStartCommand registers a task and posts a DownloadRunnable to the
 * worker thread, which calls startDownload. Finishing a session ends it, sends each observer one
 * status code and removes it. stateLock, pendingStarts, activeCount and lastStartId together
 * decide when the service may stop itself.
 */
package com.lormeno.priory.internal;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.lormeno.priory.o.AppStateUtil;
import com.lormeno.priory.o.AdConstants;
import com.lormeno.priory.o.DownloadManager;
import com.lormeno.priory.o.UrlReporter;
import com.lormeno.priory.utils.HashUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 广告下载服务
 * 1. 下载APK
 * 2. 下载完成后调起安装
 * 3. 下载进度通知
 * 4. 安装监测上报处理
 */
public final class AdDownloadService extends Service {
    /**
     * Source of per-instance tokens. Each new instance gets a larger value, so sessions left by an
     * earlier instance never match a later one.
     */
    private static final AtomicLong sServiceIds = new AtomicLong();
    /**
     * Process-wide map from URL MD5 to DownloadSession, shared by all instances. It is read and
     * written only while holding LOCK, and it keeps insertion order.
     */
    private static final LinkedHashMap sSessions = new LinkedHashMap();
    private static final Object LOCK = new Object();

    /**
     * Count of downloads posted to the worker that have not yet finished running; releaseActive
     * decrements it but never takes it below zero.
     */
    private final AtomicInteger activeCount = new AtomicInteger();
    /**
     * Guards destroyed, workerThread, workerHandler, pendingStarts and lastStartId, and makes task
     * registration and removal atomic with the destroyed check. Where both locks are held, this
     * one is taken before LOCK.
     */
    private final Object stateLock = new Object();
    private final long serviceToken = sServiceIds.incrementAndGet();

    private ConcurrentHashMap<String, DownloadInfo> tasks;
    private PackageInstallReceiver packageReceiver;
    private DownloadManager downloadManager;
    private HandlerThread workerThread;
    private Handler workerHandler;
    private NotificationManager notificationManager;
    /**
     * Written under stateLock but also read without it, by the receiver and by isTaskCurrent, so
     * it is volatile.
     */
    private volatile boolean destroyed;

    /**
     * Number of onStartCommand calls currently in progress; the service never stops itself while
     * this is above zero.
     */
    private int pendingStarts;
    /**
     * Highest startId seen so far. It is passed to stopSelfResult, so a start that arrives later
     * keeps the service running.
     */
    private int lastStartId;

    /**
     * Keeps the first throwable and attaches later ones as suppressed. For example, (null, E)
     * gives E, (A, B) gives A with B suppressed, and (A, A) gives A unchanged, since a throwable
     * cannot suppress itself.
     */
    private static Throwable mergeErrors(Throwable throwable, Throwable throwable1) {
        if (throwable == null) {
            return throwable1;
        }
        if (throwable != throwable1) {
            throwable.addSuppressed(throwable1);
        }
        return throwable;
    }

    public static Throwable mergeErrorPair(Error error, Error error1) {
        return mergeErrors(error, error1);
    }

    /**
     * Only VirtualMachineError and ThreadDeath are accumulated; any other throwable is dropped and
     * the current value is returned unchanged.
     */
    private static Throwable recordError(Throwable throwable, Throwable throwable1) {
        if (throwable1 instanceof VirtualMachineError || throwable1 instanceof ThreadDeath) {
            return mergeErrors(throwable, throwable1);
        }
        throwable1.getMessage();
        int v = AdConstants.traceId;
        return throwable;
    }

    /**
     * Does nothing for null or for any other type, so callers may call it unconditionally after
     * their cleanup.
     */
    public static void rethrowFatal(Throwable throwable) {
        if (throwable instanceof VirtualMachineError) {
            throw (VirtualMachineError)throwable;
        }
        if (throwable instanceof ThreadDeath) {
            throw (ThreadDeath)throwable;
        }
    }

    /**
     * Handles package added and package replaced broadcasts. It finds the first task whose package
     * name matches, reports that task's install-complete URLs, drops the task, shows a message and
     * queues a stop check.
     */
    public final class PackageInstallReceiver extends BroadcastReceiver
    {
        private PackageInstallReceiver() {}

        @Override
        public final void onReceive(Context context, Intent intent)
        {
            if (destroyed)
                return;
            String action = intent.getAction();
            if (!"android.intent.action.PACKAGE_ADDED".equals(action) && !"android.intent.action.PACKAGE_REPLACED".equals(action))
                return;
            Uri uri = intent.getData();
            if (uri == null)
                return;
            // For a package: data URI, the scheme-specific part is the package name itself.
            String packageName = uri.getSchemeSpecificPart();
            int v = AdConstants.traceId;
            // Returns with no effect when no task matches. A task with a null packageName never
            // matches, because equals is called on the broadcast's name.
            Iterator<DownloadInfo> iterator = tasks.values().iterator();
            DownloadInfo tmpInfo;
            while(true)
            {
                if (!iterator.hasNext())
                    return;
                tmpInfo = iterator.next();
                if (packageName.equals(tmpInfo.packageName))
                    break;
            }
            v = AdConstants.traceId;
            reportUrls(AdDownloadService.this, tmpInfo.installCompleteUrls);
            // The task is removed after the report, so a second broadcast for the same package
            // finds nothing and reports nothing more.
            getTasks(AdDownloadService.this).remove(tmpInfo.urlMd5);
            notifyMessage(AdDownloadService.this, (new StringBuilder()).append(tmpInfo.appName).append(" \u5b89\u88c5\u5b8c\u6210").toString());
            triggerStopCheck(AdDownloadService.this);
        }
    }


    @Override
    @Nullable
    public IBinder onBind(Intent intent)
    {
        // Start-only service; binding always returns null.
        return null;
    }

    /**
     * Creates the resources that every other method uses, including the tasks map and the worker
     * handler.
     */
    @Override
    public void onCreate()
    {
        super.onCreate();
        int v = AdConstants.traceId;
        notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // A single worker thread, so posted DownloadRunnables and the delayed stop checks run one
        // at a time in posting order.
        workerThread = new HandlerThread("AdDownloadWorker");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
        downloadManager = DownloadManager.getInstance(getApplicationContext());
        tasks = new ConcurrentHashMap();

        // 注册包安装(升级)广播接收器 用于安装完成后回传监测
        packageReceiver = new PackageInstallReceiver();
        IntentFilter packageReceiverIntentFilter = new IntentFilter();
        packageReceiverIntentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageReceiverIntentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry a package: data URI, and a filter that has actions but no data
        // scheme would not match them.
        packageReceiverIntentFilter.addDataScheme("package");
        registerReceiver(packageReceiver, packageReceiverIntentFilter);
    }

    @Override
    public void onDestroy()
    {
        // destroyed is set once under stateLock, so concurrent starts, registrations and runnables
        // all see it; a second call returns at once.
        synchronized(stateLock)
        {
            if(destroyed)
                return;
            destroyed = true;
        }
        // Each teardown step runs even if an earlier one throws. Fatal errors are collected in
        // throwable and rethrown at the end, and all others are dropped.
        Throwable throwable = null;
        try{
            super.onDestroy();
        }catch (Throwable t) {
            throwable = recordError(throwable, t);
        }
        int v = AdConstants.traceId;
        if(tasks != null && !tasks.isEmpty() && downloadManager != null) {
            tasks.size();
            // Iterates over a copy of the values, so concurrent changes to the map do not affect
            // the loop.
            ArrayList<DownloadInfo> list = new ArrayList<DownloadInfo>(tasks.values());
            for (DownloadInfo tmpInfo : list) {
                try {
                    // Removes any manager request still registered under the task's downloadId.
                    DownloadRequest tmpTask = downloadManager.findTask(tmpInfo.downloadId);
                    if (tmpTask != null) {
                        v = AdConstants.traceId;
                        downloadManager.remove(tmpTask);
                    }
                } catch (Throwable t) {
                    throwable = recordError(throwable, t);
                }
            }
        }
        if (tasks != null) {
            try {
                tasks.clear();
            } catch (Throwable t) {
                throwable = recordError(throwable, t);
            }
        }
        try {
            if (packageReceiver != null){
                try {
                    unregisterReceiver(packageReceiver);
                    packageReceiver = null;
                    v = AdConstants.traceId;
                } catch (Exception e) {
                    e.getMessage();
                    v = AdConstants.traceId;
                }
            }
        } catch (Throwable t) {
            throwable = recordError(throwable, t);
        }

        try {
            if (workerThread != null) {
                workerThread.quit();
            }
        } catch(Throwable t) {
            throwable = recordError(throwable, t);
        } finally {
            // Cleared under the lock even if quit throws, so later callers see a null handler. The
            // counters are reset because runnables still pending on a quit looper never run.
            synchronized(stateLock) {
                workerThread = null;
                workerHandler = null;
                activeCount.set(0);
                pendingStarts = 0;
            }
        }
        try {
            if (downloadManager != null) {
                try {
                    v = AdConstants.traceId;
                    downloadManager.release();
                } catch (Throwable t) {
                    throwable = recordError(throwable, t);
                }
            }
        } finally {
            downloadManager = null;
        }
        try {
            if (notificationManager != null) {
                try {
                    // Cancels the single shared notification with id 10001.
                    notificationManager.cancel(10001);
                } catch (Throwable t) {
                    throwable = recordError(throwable, t);
                }
            }
        } finally {
            notificationManager = null;
        }
        try {
            // Ends every unended session this instance owns with status 5, so each observer gets a
            // final result.
            finishAllSessions();
        } catch (VirtualMachineError | ThreadDeath fatal) {
            throwable = mergeErrors(throwable, fatal);
        } catch (Throwable t) {
            throwable = recordError(throwable, t);
        }
        v = AdConstants.traceId;
        // By this point throwable can only be a VirtualMachineError or a ThreadDeath.
        rethrowFatal(throwable);
    }

    /**
     * 处理服务启动 分发任务
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int v = AdConstants.traceId;
        // Returns false after destroy. A successful beginStart is always matched by the endStart
        // in the finally block below.
        if(!beginStart(startId)) {
            return START_NOT_STICKY;
        }
        String action = null;
        boolean sessionAction = false;

        // These six actions only query or adjust existing state and never start a download;
        // startServiceCompat uses the same list to decide against a foreground start.
        if (intent != null) {
            action = intent.getAction();
            sessionAction = "com.lormeno.priory.download.action.QUERY_DOWNLOAD".equals(action)
                    || "com.lormeno.priory.download.action.OBSERVE_DOWNLOAD".equals(action)
                    || "com.lormeno.priory.download.action.UNOBSERVE_DOWNLOAD".equals(action)
                    || "com.lormeno.priory.download.action.REFRESH_NOTIFICATION".equals(action)
                    || "com.lormeno.priory.download.action.RESUME_INSTALL".equals(action)
                    || "com.lormeno.priory.download.action.DISMISS_INSTALL_NOTIFICATION".equals(action);
        }

        try{
            // With a null intent nothing is started; the delayed stop check lets the service stop
            // once it is idle.
            if (intent == null){
                postStopCheck();
                return START_NOT_STICKY;
            }
            if (sessionAction) {
                handleAction(intent, action);
                return START_NOT_STICKY;
            }
            // Cancel is matched on a plain action string, not on the prefixed form the other
            // actions use.
            if("ACTION_CANCEL_DOWNLOAD".equals(action)) {
                String urlMd5 = intent.getStringExtra("url_md5");
                if (!TextUtils.isEmpty(urlMd5)) {
                    cancelTask(urlMd5);
                }
                postStopCheck();
                return START_NOT_STICKY;
            }
            // parseTask returns null when download_url is empty or when parsing throws.
            DownloadInfo task = parseTask(intent);
            if (task == null) {
                createDownloadChannel();
                // startForeground is called even with no task, as a service started with
                // startForegroundService is required to do; the placeholder is removed again when
                // no task remains.
                startForeground(10001, new NotificationCompat.Builder(this, "ad_download_channel")
                        .setSmallIcon(android.R.drawable.stat_sys_download)
                        .setContentTitle("应用下载")
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .build());
                if (tasks.isEmpty()) {
                    stopForeground(true);
                }
                postStopCheck();
                return START_NOT_STICKY;
            }
            // Registration fails for an empty key, after destroy, or when any instance already
            // holds a session for this URL. In that case the existing task's status is shown again
            // and no second download is posted.
            if (!registerTask(task)) {
                DownloadInfo tmpTask = tasks.get(task.urlMd5);
                if (tmpTask != null) {
                    task = tmpTask;
                }
                createDownloadChannel();
                // An empty statusText falls back to the same downloading text that
                // startForegroundDownload sets.
                updateNotification(TextUtils.isEmpty(task.statusText)
                                ? task.appName + " 下载中"
                                : task.statusText,
                        task.progress, task, true);
                return START_NOT_STICKY;
            }
            // The service goes foreground first. activeCount is raised before the post, so a stop
            // check that races with the post sees work pending.
            startForegroundDownload(task);
            activeCount.incrementAndGet();
            long ownerToken = serviceToken;
            boolean submitted = false;
            Handler currentWorkerHandler;
            synchronized(stateLock) {
                // The handler is read under the lock and treated as null after destroy, so nothing
                // is posted into a torn-down instance.
                currentWorkerHandler = destroyed ? null : workerHandler;
            }

            // 后台下载操作
            if (currentWorkerHandler != null && currentWorkerHandler.post(new AdDownloadService$DownloadRunnable(
                    ownerToken,
                    task,
                    this))) {
                submitted = true;
            }
            // Rollback: undoes the increment, drops the task and finishes the session with status
            // 4, so observers still receive a result.
            if (!submitted) {
                releaseActive(this);
                synchronized(stateLock) {
                    removeTask(task);
                }
                finishSession(4, task.urlMd5);
                postStopCheck();
                return START_NOT_STICKY;
            }
        } finally {
            // Runs for every return inside the try, including the early ones.
            endStart();
            // Session actions post no delayed check of their own, so the idle check runs
            // immediately instead.
            if (sessionAction) {
                stopSelfIfIdle();
            }
        }
        return START_NOT_STICKY;
    }

    /**
     * Counts a start that is in progress and records the highest startId, doing both under the
     * same lock that stopSelfIfIdle uses.
     */
    private boolean beginStart(int startId) {
        synchronized(stateLock) {
            if (destroyed) {
                return false;
            }
            this.pendingStarts++;
            if (startId > this.lastStartId) {
                this.lastStartId = startId;
            }
            return true;
        }
    }

    private void endStart() {
        synchronized(stateLock) {
            // Guarded against going negative, in case onDestroy reset the count while this start
            // was running.
            if (this.pendingStarts > 0) {
                this.pendingStarts--;
            }
        }
    }

    private void postStopCheck() {
        Handler currentWorkerHandler;
        synchronized(stateLock) {
            if (destroyed) {
                return;
            }
            currentWorkerHandler = workerHandler;
        }
        if (currentWorkerHandler == null) {
            stopSelfIfIdle();
            return;
        }
        // The check runs on the worker thread 2000 ms later, after any runnables already queued
        // there.
        currentWorkerHandler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                requestStopCheck(AdDownloadService.this);
            }
        }, 2000L);
    }

    /**
     * All conditions are checked under stateLock: not destroyed, no start in progress, no posted
     * download, no unended session owned by this instance, no task, and at least one start seen.
     * LOCK is taken inside, in the same order registerTask uses. stopSelfResult does nothing if a
     * newer startId has arrived.
     */
    private void stopSelfIfIdle() {
        synchronized(stateLock) {
            if (!destroyed
                    && this.pendingStarts == 0
                    && activeCount.get() == 0
                    && !hasActiveSessions()
                    && (tasks == null || tasks.isEmpty())
                    && this.lastStartId > 0) {
                stopSelfResult(this.lastStartId);
            }
        }
    }

    /**
     * True only when the task is not cancelled, the service is alive, the token is this
     * instance's, and the session is still owned and not ended. startDownload checks it both
     * before and after building the request.
     */
    private boolean isTaskCurrent(DownloadInfo task, long token) {
        return task != null && !task.cancelled
                && !destroyed && token == serviceToken
                && isSessionOwned(task.urlMd5, token);
    }

    // 会话状态: 1 等待中 2 下载中 3 已结束
    private static boolean isSessionOwned(String key, long token) {
        // Ownership needs both a token match and a state other than 3, so an ended session counts
        // as not owned even while it is still in the map.
        synchronized(LOCK) {
            DownloadSession downloadSession = (DownloadSession)sSessions.get(key);
            return downloadSession != null
                    && downloadSession.ownerToken == token
                    && downloadSession.state != 3;
        }
    }

    /**
     * Moves a session from state 1 to state 2 only for its owner. It returns false for a missing,
     * foreign, already running or ended session, so each session is started at most once.
     */
    public static boolean markSessionRunning(String urlMd5, long token) {
        synchronized(LOCK) {
            DownloadSession downloadSession = (DownloadSession)sSessions.get(urlMd5);
            if (downloadSession == null
                    || downloadSession.ownerToken != token
                    || downloadSession.state != 1) {
                return false;
            }
            downloadSession.state = 2;
            return true;
        }
    }

    /**
     * Creates the session and the task while holding stateLock and then LOCK. A destroyed instance
     * therefore never creates a session, and of two starts for the same URL only the first
     * registers.
     */
    private boolean registerTask(DownloadInfo task) {
        String key;
        boolean registered = false;
        key = task.urlMd5;
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        synchronized(stateLock) {
            if (destroyed) {
                return false;
            }
            synchronized(LOCK) {
                DownloadSession session = (DownloadSession) sSessions.get(key);
                if (session == null) {
                    sSessions.put(key, new DownloadSession(serviceToken));
                    // Tracking begins together with the session and is stopped in finishSession
                    // and finishAllSessions.
                    DownloadTracker.startTracking(key);
                    tasks.put(key, task);
                    registered = true;
                }
            }
        }
        return registered;
    }

    /**
     * Builds a task from intent extras. The key is the MD5 of the URL, and each tracking list is
     * optional: a malformed JSON array leaves that field null and does not fail the task.
     */
    private DownloadInfo parseTask(Intent intent) {
        int v;
        try {
            String downloadUrl = intent.getStringExtra("download_url");
            String appName = intent.getStringExtra("app_name");
            String packageName = intent.getStringExtra("package_name");
            if (TextUtils.isEmpty(downloadUrl)) {
                v = AdConstants.traceId;
                return null;
            }
            DownloadInfo task = new DownloadInfo();
            task.downloadUrl = downloadUrl;
            task.urlMd5 = HashUtils.md5(downloadUrl);
            task.appName = TextUtils.isEmpty(appName) ? "应用" : appName;
            task.packageName = packageName;
            String downloadDir = StorageUtils.getDownloadDir(this);
            // The file name depends only on the URL. For example, directory /d and key k give
            // /d/k.apk, so repeating a URL reuses the same file.
            task.filePath = downloadDir + File.separator + task.urlMd5 + ".apk";
            String startUrls = intent.getStringExtra("download_start_urls");
            String completeUrls = intent.getStringExtra("download_complete_urls");
            String installStartUrls = intent.getStringExtra("install_start_urls");
            String installCompleteUrls = intent.getStringExtra("install_complete_urls");
            if (!TextUtils.isEmpty(startUrls)) {
                try {
                    task.startUrls = new JSONArray(startUrls);
                } catch (JSONException e) {
                    e.getMessage();
                    v = AdConstants.traceId;
                }
            }
            if (!TextUtils.isEmpty(completeUrls)) {
                try {
                    task.completeUrls = new JSONArray(completeUrls);
                } catch (JSONException e) {
                    e.getMessage();
                    v = AdConstants.traceId;
                }
            }
            if (!TextUtils.isEmpty(installStartUrls)) {
                try {
                    task.installStartUrls = new JSONArray(installStartUrls);
                } catch (JSONException e) {
                    e.getMessage();
                    v = AdConstants.traceId;
                }
            }
            if (!TextUtils.isEmpty(installCompleteUrls)) {
                try {
                    task.installCompleteUrls = new JSONArray(installCompleteUrls);
                } catch (JSONException e) {
                    e.getMessage();
                    v = AdConstants.traceId;
                }
            }

            v = AdConstants.traceId;
            return task;
        } catch (Exception e) {
            e.getMessage();
            v = AdConstants.traceId;
            return null;
        }
    }

    private void createDownloadChannel() {
        // Notification channels exist only from API 26. Creating an existing channel again is
        // allowed, which is why this runs before each notification.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    "ad_download_channel", "广告下载", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("广告应用下载通知");
            channel.setShowBadge(false);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Resets the task to the downloading text with progress 0, shows an ongoing foreground
     * notification, and posts the start toast to the main looper.
     */
    private void startForegroundDownload(final DownloadInfo task) {
        String statusText = task.appName + " 下载中";
        task.statusText = statusText;
        task.progress = 0;
        createDownloadChannel();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "ad_download_channel")
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle("应用下载")
                .setContentText(statusText)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setOngoing(true);
        startForeground(10001, builder.build());
        updateNotification(statusText, 0, task, false);
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                showStartToast(task);
            }
        });
    }

    private void showStartToast(DownloadInfo task) {
        Toast.makeText(getApplicationContext(), task.appName + " 开始下载", Toast.LENGTH_SHORT).show();
    }

    /**
     * Marks the task cancelled, removes it and claims the session, all under stateLock, so a
     * runnable that later calls isTaskCurrent stops. Observers receive status 3, and fatal errors
     * are rethrown only after the stop check has been queued.
     */
    private void cancelTask(String urlMd5) {
        int v = AdConstants.traceId;
        Throwable fatal = null;
        DownloadInfo task;
        DownloadSnapshot cancelledSession;
        DownloadManager currentDownloadManager;
        synchronized(stateLock) {
            task = tasks.get(urlMd5);
            if (task != null) {
                task.cancelled = true;
                removeTask(task);
            }
            cancelledSession = claimSession(urlMd5);
            currentDownloadManager = downloadManager;
        }
        // Nothing is done when neither this instance's task nor an open session owned by it
        // exists.
        if (task == null && cancelledSession == null) {
            return;
        }
        try {
            if (task != null && currentDownloadManager != null) {
                DownloadRequest request = currentDownloadManager.findTask(task.downloadId);
                if (request != null) {
                    currentDownloadManager.remove(request);
                } else {
                    File file = new File(task.filePath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        } catch (VirtualMachineError | ThreadDeath fatal2) {
            fatal = mergeErrors(fatal, fatal2);
        } catch (Throwable t) {
            t.getMessage();
            v = AdConstants.traceId;
        }

        try {
            if (cancelledSession != null) {
                notifyAndRemove(cancelledSession, 3);
            }
        } catch (VirtualMachineError | ThreadDeath fatal2) {
            fatal = mergeErrors(fatal, fatal2);
        } catch (Throwable t) {
            t.getMessage();
            v = AdConstants.traceId;
        }

        try {
            if (task != null) {
                // task is passed as null, so this message does not touch any task's status and
                // gets no install tap action.
                updateNotification(task.appName + " 下载已取消", 100, null, false);
            }
        } catch (VirtualMachineError | ThreadDeath fatal2) {
            fatal = mergeErrors(fatal, fatal2);
        } catch (Throwable t) {
            t.getMessage();
            v = AdConstants.traceId;
        } finally {
            postStopCheck();
        }
        rethrowFatal(fatal);
    }

    private void removeTask(DownloadInfo task) {
        // Removes the entry only if the map still maps the key to this same object, so a stale
        // task cannot drop a newer one registered for the same URL.
        if (task != null && this.tasks.get(task.urlMd5) == task) {
            this.tasks.remove(task.urlMd5);
        }
    }

    // 将本服务持有的会话标记为已结束 合并观察者并返回快照
    private DownloadSnapshot claimSession(String key) {
        // Setting state 3 under LOCK makes the claim happen at most once. Pending observers are
        // merged into the active ones first, so anyone who subscribed before the end is notified.
        synchronized(LOCK) {
            DownloadSession session = (DownloadSession)sSessions.get(key);
            if (session == null
                    || session.ownerToken != serviceToken
                    || session.state == 3) {
                return null;
            }
            session.activeObservers.putAll(session.pendingObservers);
            session.pendingObservers.clear();
            DownloadSnapshot snapshot = new DownloadSnapshot(key, session,
                    new ArrayList<ResultSender>(session.activeObservers.values()));
            snapshot.session.state = 3;
            return snapshot;
        }
    }

    /**
     * Results are sent while LOCK is not held. The session is removed in finally, and only if the
     * map still holds this same session object.
     */
    private static void notifyAndRemove(DownloadSnapshot snapshot, int status) {
        try {
            dispatchResults(status, snapshot.receivers);
        } finally {
            synchronized(LOCK) {
                snapshot.session.activeObservers.clear();
                if (sSessions.get(snapshot.key) == snapshot.session) {
                    sSessions.remove(snapshot.key);
                }
            }
        }
    }

    private void finishSession(int status, String urlMd5) {
        // An empty key, or a session that is not owned or has already ended, returns quietly, so a
        // second call for the same key has no effect.
        if (TextUtils.isEmpty(urlMd5)) {
            return;
        }
        DownloadSnapshot snapshot = claimSession(urlMd5);
        if (snapshot == null) {
            return;
        }
        DownloadTracker.stopTracking(urlMd5);
        notifyAndRemove(snapshot, status);
    }

    /**
     * Two phases: sessions are claimed under LOCK, and observers are notified after it is
     * released. A fatal error from one snapshot does not stop the others from being notified.
     */
    private void finishAllSessions() {
        ArrayList<DownloadSnapshot> snapshots = new ArrayList<DownloadSnapshot>();
        synchronized(LOCK) {
            Iterator iterator = sSessions.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry)iterator.next();
                DownloadSession session = (DownloadSession)entry.getValue();
                if (session.ownerToken != serviceToken
                        || session.state == 3) {
                    continue;
                }
                session.state = 3;
                session.activeObservers.putAll(session.pendingObservers);
                session.pendingObservers.clear();
                DownloadSnapshot snapshot = new DownloadSnapshot((String)entry.getKey(),
                        session,
                        new ArrayList<ResultSender>(session.activeObservers.values()));
                snapshots.add(snapshot);
            }
        }
        Throwable fatal = null;
        Iterator<DownloadSnapshot> iterator = snapshots.iterator();
        while (iterator.hasNext()) {
            DownloadSnapshot snapshot = (DownloadSnapshot)iterator.next();
            DownloadTracker.stopTracking(snapshot.key);
            try {
                notifyAndRemove(snapshot, 5);
            } catch (VirtualMachineError | ThreadDeath fatal2) {
                fatal = mergeErrors(fatal, fatal2);
            }
        }
        rethrowFatal(fatal);
    }

    // 向各个 ResultSender 分发状态码
    private static void dispatchResults(int status, List<ResultSender> receivers) {
        Throwable fatal = null;
        int v = -1;
        Iterator<ResultSender> iterator = receivers.iterator();
        ResultSender sender;
        while (iterator.hasNext()) {
            sender = iterator.next();
            try {
                sender.sendResult(status);
            } catch (VirtualMachineError | ThreadDeath fatal2) {
                fatal = mergeErrors(fatal, fatal2);
            } catch (Throwable t) {
                t.getMessage();
                v = AdConstants.traceId;
            }
        }
        rethrowFatal(fatal);
    }

    private boolean hasActiveSessions() {
        // Returns true as soon as any session owned by this instance is not in state 3.
        synchronized(LOCK) {
            Iterator iterator = sSessions.values().iterator();

            DownloadSession session;
            do {
                if (!iterator.hasNext())
                    return false;

                session = (DownloadSession)iterator.next();
            } while (session.ownerToken != serviceToken
                    || session.state == 3);

            return true;
        }
    }

    /**
     * 处理通过Intent传来的action
     */
    private void handleAction(Intent intent, String action) {
        // Replies 1 when any instance holds an unended session for the key, otherwise 0. With no
        // receiver the list is empty and nothing is sent.
        if ("com.lormeno.priory.download.action.QUERY_DOWNLOAD".equals(action)) {
            String urlMd5 = intent.getStringExtra("url_md5");
            ResultReceiver resultReceiver = intent.getParcelableExtra("download_result_receiver");
            boolean active = hasLiveSession(urlMd5);
            ArrayList<ResultSender> receivers = resultReceiver == null
                    ? new ArrayList<ResultSender>()
                    : new ArrayList<ResultSender>(1);
            if (resultReceiver != null) {
                receivers.add(new ResultSender(resultReceiver));
            }
            dispatchResults(active ? 1 : 0, receivers);
        } else if ("com.lormeno.priory.download.action.OBSERVE_DOWNLOAD".equals(action)) {
            String urlMd5 = intent.getStringExtra("url_md5");
            String observerId = intent.getStringExtra("download_subscription_id");
            ResultReceiver resultReceiver = intent.getParcelableExtra("download_result_receiver");
            // New observers go into pendingObservers. An observer with the same id replaces the
            // previous one, which is cancelled; if no open session exists, the new observer gets 0
            // immediately.
            if (!TextUtils.isEmpty(urlMd5) && !TextUtils.isEmpty(observerId) && resultReceiver != null) {
                ResultSender sender = new ResultSender(resultReceiver);
                ResultSender previous = null;
                boolean registered;
                synchronized(LOCK) {
                    DownloadSession session = (DownloadSession)sSessions.get(urlMd5);
                    registered = session != null && session.state != 3;
                    if (registered) {
                        previous = (ResultSender) session.pendingObservers.put(observerId, sender);
                    }
                }
                if (previous != null) {
                    previous.cancel();
                }
                if (!registered) {
                    ArrayList<ResultSender> receivers = new ArrayList<ResultSender>(1);
                    receivers.add(sender);
                    dispatchResults(0, receivers);
                }
            }
        } else if ("com.lormeno.priory.download.action.UNOBSERVE_DOWNLOAD".equals(action)) {
            unobserve(intent.getStringExtra("url_md5"),
                    intent.getStringExtra("download_subscription_id"));
        } else if ("com.lormeno.priory.download.action.REFRESH_NOTIFICATION".equals(action)
                || "com.lormeno.priory.download.action.RESUME_INSTALL".equals(action)
                || "com.lormeno.priory.download.action.DISMISS_INSTALL_NOTIFICATION".equals(action)) {
            // When the key is unknown, the task is rebuilt from the intent and put into tasks
            // without creating a session.
            DownloadInfo task = tasks.get(intent.getStringExtra("url_md5"));
            if (task == null) {
                task = parseTask(intent);
                if (task != null) {
                    tasks.put(task.urlMd5, task);
                }
            }
            if (task != null) {
                if ("com.lormeno.priory.download.action.DISMISS_INSTALL_NOTIFICATION".equals(action)) {
                    // installDismissed makes later non-downloading notifications with progress at
                    // or above 100 for this task return without being shown.
                    task.installDismissed = true;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        stopForeground(STOP_FOREGROUND_REMOVE);
                    } else {
                        stopForeground(true);
                    }
                    notificationManager.cancel(10001);
                    return;
                }
                String apkPath = intent.getStringExtra("apk_path");
                if (!TextUtils.isEmpty(apkPath)) {
                    task.apkFile = new File(apkPath);
                }
                if ("com.lormeno.priory.download.action.RESUME_INSTALL".equals(action) && task.apkFile != null) {
                    promptInstall(task.apkFile, task);
                } else if (!TextUtils.isEmpty(task.statusText)) {
                    updateNotification(task.statusText, task.progress, task, false);
                }
            }
        }
    }

    /**
     * 唤起安装器:安装应用
     */
    private void promptInstall(File apkFile, DownloadInfo task) {
        int v;
        try {
            String appName = task.appName;
            v = AdConstants.traceId;
            v = DownloadTracker.version;
            // 安装包须位于下载目录内
            boolean inDownloadDir;
            if (apkFile != null && apkFile.getName().endsWith(".apk")) {
                try {
                    String expectedPath = new File(getFilesDir(), "IFlyAdDownload").getCanonicalPath();
                    inDownloadDir = apkFile.getCanonicalPath().startsWith(expectedPath + File.separator);
                } catch (IOException e) {
                    inDownloadDir = false;
                }
            } else {
                inDownloadDir = false;
            }
            boolean validApk = false;
            if (inDownloadDir && apkFile.isFile() && apkFile.length() > 0L) {
                String apkPath = apkFile.getAbsolutePath();
                try {
                    validApk = getPackageManager().getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES) != null;
                } catch (Exception e) {
                    validApk = false;
                }
            }
            if (!validApk) {
                return;
            }
            boolean allowInstall = InstallChecker.canInstall(this);
            boolean inForeground = AppStateUtil.isForeground(this);
            // With install permission, the install-start URLs are reported once per task, and the
            // installer is opened only when isForeground returns false; otherwise only the
            // notification is shown.
            if (allowInstall) {
                if (!AppStateUtil.isForeground(this)) {
                    if (!task.installStartReported) {
                        task.installStartReported = true;
                        if (task.installStartUrls != null && task.installStartUrls.length() > 0) {
                            reportUrls(this, task.installStartUrls);
                            v = AdConstants.traceId;
                        }
                    }
                    startActivity(createInstallIntent(apkFile));
                    updateNotification(task.appName + " 请点击安装", 100, task, false);
                } else {
                    updateNotification(task.appName + " 请点击安装", 100, task, false);
                }
                return;
            }
            // Without install permission, on API 26 and above and when not in the foreground, the
            // permission activity is opened at most once per task.
            task.apkFile = apkFile;
            updateNotification(task.appName + " 请点击安装", 100, task, false);
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O
                    || inForeground
                    || task.installReadyShown) {
                return;
            }
            task.installReadyShown = true;
            try {
                startActivity(DownloadPermissionActivity.createInstallPermissionIntent(this, task.urlMd5, apkFile));
            } catch (Exception e) {
            }
        } catch (Exception e) {
            e.getMessage();
            v = AdConstants.traceId;
            // On failure the install notification is still shown and a stop check is queued.
            updateNotification(task.appName + " 请点击安装", 100, task, false);
            postStopCheck();
        }
    }

    /**
     * Unlike isSessionOwned, this ignores the owner: any instance's unended session counts.
     */
    private static boolean hasLiveSession(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        synchronized(LOCK) {
            DownloadSession downloadSession = (DownloadSession)sSessions.get(key);
            return downloadSession != null && downloadSession.state != 3;
        }
    }

    /**
     * Looks in the pending observers first and then the active ones; a cancelled sender never
     * sends a result.
     */
    private static void unobserve(String urlMd5, String observerId) {
        if (TextUtils.isEmpty(urlMd5) || TextUtils.isEmpty(observerId)) {
            return;
        }
        ResultSender sender = null;
        synchronized(LOCK) {
            DownloadSession downloadSession = (DownloadSession)sSessions.get(urlMd5);
            if (downloadSession != null) {
                sender = downloadSession.pendingObservers.remove(observerId);
                if (sender == null) {
                    sender = downloadSession.activeObservers.remove(observerId);
                }
            }
        }
        if (sender != null) {
            sender.cancel();
        }
    }

    // 按照广告URL下载APK 已存在有效安装包时直接调起安装
    public static void startDownload(final long ownerToken, final DownloadInfo task, final AdDownloadService service) {
        String appName = task.appName;
        int v = AdConstants.traceId;
        try {
            if (!service.isTaskCurrent(task, ownerToken)) {
                service.removeTask(task);
                return;
            }
            v = DownloadTracker.version;
            // True only on API 33 and above, where posting notifications needs the runtime
            // permission.
            boolean notificationNeeded = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
            boolean notificationGranted = notificationNeeded
                    && service.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
            boolean foreground = AppStateUtil.isForeground(service);
            // The notification permission activity is opened only when the permission is missing,
            // the app is not in the foreground, and the key is still being tracked.
            if (notificationNeeded && !notificationGranted && !foreground
                    && DownloadTracker.isTracking(task.urlMd5)) {
                try {
                    service.startActivity(DownloadPermissionActivity.createNotificationPermissionIntent(service, task.urlMd5));
                } catch (Throwable t) {
                    t.getMessage();
                    v = AdConstants.traceId;
                }
            }

            // 开始下载前 文件存在性检查
            File file = new File(task.filePath);
            if (file.exists()){
                v = DownloadTracker.version;
                boolean inDownloadDir;
                if (file.getName().endsWith(".apk")) {
                    try {
                        String expectedPath = new File(service.getFilesDir(), "IFlyAdDownload").getCanonicalPath();
                        inDownloadDir = file.getCanonicalPath().startsWith(expectedPath + File.separator);
                    } catch (IOException e) {
                        inDownloadDir = false;
                    }
                } else {
                    inDownloadDir = false;
                }
                boolean validApk = false;
                if (inDownloadDir && file.isFile() && file.length() > 0L) {
                    String apkPath = file.getAbsolutePath();
                    try {
                        validApk = service.getPackageManager().getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES) != null;
                    } catch (Exception e) {
                        validApk = false;
                    }
                }
                if (validApk){
                    task.apkFile = file;
                    service.updateNotification(task.appName + " 请点击安装", 100, task, false);
                    service.finishSession(2, task.urlMd5);
                    service.promptInstall(file, task);
                    return;
                }
                boolean parsable;
                try {
                    parsable = service.getPackageManager().getPackageArchiveInfo(task.filePath, PackageManager.GET_ACTIVITIES) != null;
                } catch (Exception e) {
                    parsable = false;
                }
                if (parsable) {
                    // 可解析但未通过校验的文件不删除 按失败处理
                    service.removeTask(task);
                    service.finishSession(4, task.urlMd5);
                    return;
                }
                file.delete();
            }

            DownloadRequest request = new DownloadRequest.Builder().setUrl(task.downloadUrl).setFilePath(task.filePath).build();
            // The listener carries the same token, so its callbacks can check canContinue for this
            // task.
            request.setListener(new DownloadListener(ownerToken, task, service));
            // Checked again after building the request, because a cancel or destroy may have
            // happened since the first check.
            if (service.isTaskCurrent(task, ownerToken)) {
                DownloadManager currentDownloadManager = service.downloadManager;
                if (currentDownloadManager != null) {
                    currentDownloadManager.enqueue(request);
                    return;
                }
            }
            // Reached when the task is no longer current or the manager has already been released.
            service.removeTask(task);
            service.finishSession(4, task.urlMd5);
        } catch (Exception e) {
            e.getMessage();
            v = AdConstants.traceId;
            service.removeTask(task);
            service.finishSession(4, task.urlMd5);
            service.postStopCheck();
        }
    }

    public static void promptInstallFor(AdDownloadService service, File apkFile, DownloadInfo task) {
        service.promptInstall(apkFile, task);
    }

    public static void finishSessionFor(AdDownloadService service, String urlMd5, int status) {
        service.finishSession(status, urlMd5);
    }

    public static boolean canContinue(long ownerToken, DownloadInfo task, AdDownloadService service) {
        return service.isTaskCurrent(task, ownerToken);
    }

    /**
     * Acts only on a task already marked cancelled. Non-fatal failures are dropped, and
     * VirtualMachineError and ThreadDeath are rethrown.
     */
    public static void cancelDownload(AdDownloadService service, DownloadInfo task, int downloadId) {
        if (task != null && task.cancelled) {
            try {
                DownloadManager currentDownloadManager = service.downloadManager;
                if (currentDownloadManager != null) {
                    DownloadRequest request = currentDownloadManager.findTask(downloadId);
                    if (request != null) {
                        currentDownloadManager.remove(request);
                    }
                }
            } catch (VirtualMachineError fatal) {
                throw fatal;
            } catch (ThreadDeath fatal) {
                throw fatal;
            } catch (Throwable t) {
                t.getMessage();
                int v = AdConstants.traceId;
            }
        }
    }

    public static void reportUrls(AdDownloadService service, JSONArray urls) {
        // A null or empty list is skipped.
        if (urls != null && urls.length() > 0) {
            UrlReporter.report(urls, service, Integer.valueOf(1));
            urls.length();
            int v = AdConstants.traceId;
        }
    }

    public static void removeTaskFor(AdDownloadService service, DownloadInfo task) {
        service.removeTask(task);
    }

    public static boolean isSessionActive(String key, long token) {
        return isSessionOwned(key, token);
    }

    /**
     * CAS loop that decrements by one but never below zero. For example, 2 becomes 1, while 0
     * stays 0, so an extra call after onDestroy has reset the count does nothing.
     */
    public static void releaseActive(AdDownloadService service) {
        int current;
        do {
            current = service.activeCount.get();
            if (current <= 0) {
                return;
            }
        } while (!service.activeCount.compareAndSet(current, current - 1));

    }

    public static void triggerStopCheck(AdDownloadService service) {
        service.postStopCheck();
    }

    public static void requestStopCheck(AdDownloadService service) {
        service.stopSelfIfIdle();
    }

    /**
     * Static accessors that give DownloadRunnable and the listener access to this instance's
     * private state.
     */
    public static Object getStateLock(AdDownloadService service) {
        return service.stateLock;
    }

    public static boolean isDestroyed(AdDownloadService service) {
        return service.destroyed;
    }

    public static long getServiceToken(AdDownloadService service) {
        return service.serviceToken;
    }

    public static ConcurrentHashMap getTasks(AdDownloadService service) {
        return service.tasks;
    }

    public static void notifyProgressFor(AdDownloadService service, String message, int progress, DownloadInfo task) {
        service.updateNotification(message, progress, task, false);
    }

    public static void notifyMessage(AdDownloadService service, String message) {
        service.updateNotification(message, 100, null, false);
    }

    /**
     * On API 26 and above, download starts and unknown actions use startForegroundService. The six
     * session actions and cancel use startService, because onStartCommand never calls
     * startForeground for them. Below API 26 startService is always used.
     */
    public static void startServiceCompat(Context context, Intent intent) {
        boolean foregroundStart = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String action = intent.getAction();
            foregroundStart = !"com.lormeno.priory.download.action.QUERY_DOWNLOAD".equals(action)
                    && !"com.lormeno.priory.download.action.OBSERVE_DOWNLOAD".equals(action)
                    && !"com.lormeno.priory.download.action.UNOBSERVE_DOWNLOAD".equals(action)
                    && !"com.lormeno.priory.download.action.REFRESH_NOTIFICATION".equals(action)
                    && !"com.lormeno.priory.download.action.RESUME_INSTALL".equals(action)
                    && !"com.lormeno.priory.download.action.DISMISS_INSTALL_NOTIFICATION".equals(action)
                    && !"ACTION_CANCEL_DOWNLOAD".equals(intent.getAction());
        }
        if (foregroundStart) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    // 发送通知 下载中者启动前台服务 其余直接进行通知消息的发送
    private void updateNotification(String text, int progress, DownloadInfo task, boolean isDownloading) {
        // The text and progress are stored on the task even when showing is suppressed, so a later
        // refresh shows the latest status.
        if (task != null) {
            task.statusText = text;
            task.progress = progress;
            if (progress >= 100 && task.installDismissed && !isDownloading) {
                return;
            }
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "ad_download_channel")
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle("应用下载")
                .setContentText(text)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setOngoing(progress < 100);
        // Progress below 100 gets a progress bar and an ongoing notification; 100 or above becomes
        // dismissable.
        if (progress >= 0 && progress < 100) {
            builder.setProgress(100, progress, false);
        }
        if (progress >= 100 && task != null && task.apkFile != null && task.apkFile.exists()) {
            // The tap intent carries the same extra keys that parseTask reads, so handleAction can
            // rebuild a task that is no longer in tasks.
            Intent installIntent = DownloadPermissionActivity.createInstallEntryIntent(this, task.urlMd5, task.apkFile);
            installIntent.putExtra("download_url", task.downloadUrl);
            installIntent.putExtra("app_name", task.appName);
            installIntent.putExtra("package_name", task.packageName);
            if (task.startUrls != null) {
                installIntent.putExtra("download_start_urls", task.startUrls.toString());
            }
            if (task.completeUrls != null) {
                installIntent.putExtra("download_complete_urls", task.completeUrls.toString());
            }
            if (task.installStartUrls != null) {
                installIntent.putExtra("install_start_urls", task.installStartUrls.toString());
            }
            if (task.installCompleteUrls != null) {
                installIntent.putExtra("install_complete_urls", task.installCompleteUrls.toString());
            }
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }
            // Using the key's hash code as the request code gives each task its own PendingIntent,
            // and FLAG_UPDATE_CURRENT refreshes its extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, task.urlMd5.hashCode(), installIntent, flags);
            builder.setContentIntent(pendingIntent);
            builder.setAutoCancel(true);
        }
        Notification notification = builder.build();
        // Every call uses id 10001, so each one replaces the single notification shown; only
        // downloading updates also call startForeground.
        if (isDownloading) {
            startForeground(10001, notification);
        }
        notificationManager.notify(10001, notification);
    }

    // 根据OS版本和对应安全校验的URI生成安装意图
    private Intent createInstallIntent(File apkFile) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".iFlyFileProvider", apkFile);
            i.setDataAndType(uri, "application/vnd.android.package-archive");
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apkFile);
            i.setDataAndType(uri, "application/vnd.android.package-archive");
        }
        return i;
    }

    /**
     * Per-download state kept in tasks. downloadId and cancelled are volatile because the main
     * thread, the worker thread and the listener read and write them.
     */
    public static final class DownloadInfo {
        String downloadUrl;
        String urlMd5;
        String appName;
        String packageName;
        String filePath;
        JSONArray startUrls;
        JSONArray completeUrls;
        JSONArray installStartUrls;
        JSONArray installCompleteUrls;
        volatile int downloadId;
        volatile boolean cancelled;
        boolean installReadyShown;
        boolean installStartReported;
        boolean installDismissed;
        int progress;
        String statusText;
        File apkFile;
        int state = -1;

        private DownloadInfo() {}
    }

    // 封装DownloadSession便于单一下载任务的管理维护
    public static final class DownloadSession {
        final LinkedHashMap<String,ResultSender> pendingObservers = new LinkedHashMap();
        final LinkedHashMap<String,ResultSender> activeObservers = new LinkedHashMap();
        final long ownerToken;
        int state;

        public DownloadSession(long ownerToken) {
            this.state = 1;
            this.ownerToken = ownerToken;
        }
    }

    /**
     * Holds the observer list copied at claim time, so results can be sent after LOCK is released.
     */
    public static final class DownloadSnapshot {
        final String key;
        final DownloadSession session;
        final List<ResultSender> receivers;

        public DownloadSnapshot(String key, DownloadSession session, ArrayList<ResultSender> receivers) {
            this.key = key;
            this.session = session;
            this.receivers = receivers;
        }
    }

    /**
     * Delivers at most one result. cancel simply uses up the flag, so a later sendResult sends
     * nothing.
     */
    public static final class ResultSender {
        private final AtomicBoolean sent = new AtomicBoolean();
        private final ResultReceiver receiver;

        public ResultSender(ResultReceiver receiver) {
            this.receiver = receiver;
        }

        public final void sendResult(int status) {
            if (this.sent.compareAndSet(false, true)) {
                this.receiver.send(status, null);
            }
        }

        public final void cancel() {
            this.sent.compareAndSet(false, true);
        }
    }
}
