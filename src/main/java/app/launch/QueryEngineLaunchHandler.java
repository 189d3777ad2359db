/*
 * Queries engine info for the launcher's package, uid, sid and game id on a background thread,
 * then branches. A ready result stores its token in CloudSessionStore, sets it on the launcher and
 * posts next() to the main thread. A result that needs an update opens the install dialog,
 * downloads and unzips the cache, saves its version and queries again; anything else shows a
 * toast. A separate static preload path downloads and unzips the cache ahead of time, and the
 * static preloadUpdating flag it sets makes run() postpone the query until it clears.
 */
package app.launch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import download.DownloadManager;
import download.DownloadListener;

import com.android.app.cloud.data.EngineInfo;
import com.example.bytedancebi.BiReport;
import com.mibelor.multiaid.feedback.FeatureSwitch;
import com.mibelor.multiaid.feedback.ToastUtil2;
import com.mibelor.multiaid.util.log.LogUtil;
import com.galtenor.kxqp.util.ThreadUtil;

import java.io.File;

import cache.CachePathHelper;
import launcher.CloudLauncher;
import sdk.CacheDownloader;
import sdk.CacheInstallDialog;
import session.CloudSessionStore;
import state.CloudStateManager;
import zip.ZipUtil;

public class QueryEngineLaunchHandler extends LaunchHandler {
    private static final String TAG = "LaunchHandlerQueryEngine";

    /**
     * Set true by checkAndUpdateSdk just before a preload download and set false only when that
     * download fails or its unzip finishes; while true, run() and message 100 keep deferring the
     * query.
     */
    public static boolean preloadUpdating = false;

    // 预加载更新未结束时延迟重试，结束后再查询引擎信息
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Message 100 polls every 200 ms on the main looper until preloadUpdating clears;
            // run() posts the first one after 100 ms, so if preload ends at 450 ms the checks fall
            // at 100, 300 and 500 ms and the query starts at 500 ms.
            switch (msg.what) {
                case 100:
                    if (!isPreloadUpdating()) {
                        queryEngineAfterWait(QueryEngineLaunchHandler.this);
                    } else {
                        Log.d(TAG, "handleMessage: MSG_WAIT_PRELOAD_UPDATE_OVER");
                        sendMessageDelayed(obtainMessage(100), 200);
                    }
                    break;
            }
        }
    };

    public QueryEngineLaunchHandler(Context context, CloudLauncher cloudLauncher) {
        super(context, cloudLauncher);
    }

    /**
     * 重新查询引擎信息
     */
    private void retryQueryEngine() {
        // Runs on the main thread after a successful unzip; it hides the installing progress and
        // starts the whole query over in the background.
        cloudLauncher.hideProgress();
        queryEngineInfoAsync();
    }

    private void showInstallCacheFailed() {
        cloudLauncher.hideProgress();
        Toast.makeText(context, "安装cache失败", Toast.LENGTH_SHORT).show();
    }

    /**
     * 解压cache包
     * @param file cache包文件
     * @param engineInfo 引擎参数信息
     * @param pkg 包名
     * @param uid 包uid
     */
    private void unzipAndVerifyCache(File file, EngineInfo engineInfo, String pkg, int uid) {
        String path = CachePathHelper.getCachePath(context);
        Log.d(TAG, "checkAndUpdateSdk: path = " + path);
        Log.d(TAG, "checkAndUpdateSdk: 解压中..." + Thread.currentThread().getName());
        // Success needs both a true unzip result and at least one entry in the cache directory;
        // only then is the version saved under the launcher's package before re-querying,
        // otherwise cache_unzip_failed is reported and a toast shown.
        if (ZipUtil.unzip(file.getPath(), path) && (new File(path).listFiles().length > 0)) {
            LogUtil.b(TAG, "解压成功:" + path);
            CloudStateManager.getInstance().saveVersion(cloudLauncher.getPkg(), engineInfo.version);
            ThreadUtil.runOnMainThread(this::retryQueryEngine);
        } else {
            LogUtil.b(TAG, "解压失败");
            BiReport.builder()
                    .putKey("da_pkg", pkg)
                    .putKey("da_uid", uid)
                    .putKey("da_launch_status", "cache_unzip_failed")
                    .putKey("da_launch_position", "主界面ICON")
                    .putKey("da_app_type", "云分身")
                    .apply("da_launch_app");

            ThreadUtil.runOnMainThread(this::showInstallCacheFailed);
        }
    }

    private void showDownloadFailed() {
        Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
    }

    private void onCacheDownloaded(String pkg, int uid, EngineInfo engineInfo, int result, File file) {
        // Result 1 reports success, posts the installing progress to the main thread and unzips in
        // the background; any other value reports cache_download_failed and toasts.
        if (result == 1) {
            BiReport.builder()
                    .putKey("da_pkg", pkg)
                    .putKey("da_uid", uid)
                    .putKey("da_launch_status", "cache_download_success")
                    .putKey("da_launch_position", "主界面ICON")
                    .putKey("da_app_type", "云分身")
                    .apply("da_launch_app");
            LogUtil.b(TAG, "下载cache成功:" + file.getAbsolutePath());
            ThreadUtil.runOnMainThread(this::showInstallingHint);
            ThreadUtil.runInBackground(() -> {
                unzipAndVerifyCache(file, engineInfo, pkg, uid);
            });
        } else {
            BiReport.builder()
                    .putKey("da_pkg", pkg)
                    .putKey("da_uid", uid)
                    .putKey("da_launch_status", "cache_download_failed")
                    .putKey("da_launch_position", "主界面ICON")
                    .putKey("da_app_type", "云分身")
                    .apply("da_launch_app");

            ThreadUtil.runOnMainThread(QueryEngineLaunchHandler.this::showDownloadFailed);
        }
    }

    public static void downloadCache(
            EngineInfo engineInfo,
            Context context, CacheDownloader.CacheDownloadListener listener) {
        Log.d(TAG, "startDownLoad: downFileFromServiceToLocalDir => " + Thread.currentThread().getName());
        String savePath = ZipUtil.getDownloadDir(context);
        DownloadManager.getInstance().download(engineInfo.link, savePath, true, new DownloadListener() {
            @Override
            public void onResult(int result, Object o, int progress, long current, long total) {
                // Only 1 and -1 reach the listener, as (1, file) and (-1, null); other result
                // values pass nothing on, and a null listener drops both.
                if (result == 1) {
                    if (listener != null) {
                        listener.onResult(1, (File) o);
                    }
                } else if (result == -1) {
                    if (listener != null) {
                        listener.onResult(-1, null);
                    }
                }
            }

            @Override
            public void onComplete() {
                Log.d(TAG, "onDownloadComplete: ");
            }
        });
    }

    /**
     * 预加载时检查更新sdk
     */
    public static void preloadUpdate(Context context) {
        Log.d(TAG, "preLoadUpdateSdk: ");
        // Preloading only ever checks this one fixed package name.
        checkAndUpdateSdk(context, "com.tencent.mm");
    }

    public static void startDownload(Context context, EngineInfo engineInfo, CacheDownloader.CacheDownloadListener cacheDownloadListener) {
        Log.d(TAG, "startDownLoad: ");
        ThreadUtil.runInBackground(() -> {
            downloadCache(engineInfo, context, cacheDownloadListener);
        });
    }

    public static boolean isPreloadUpdating() {
        return preloadUpdating;
    }

    public static void queryEngineAfterWait(QueryEngineLaunchHandler handler) {
        handler.queryEngineInfoAsync();
    }

    public static void checkAndUpdateSdk(Context context, String pkg) {
        Log.d(TAG, "checkAndUpdateSdk: " + context + ", " + Thread.currentThread().getName());
        EngineInfo engineInfo = CloudStateManager.getInstance().getEngineInfo(pkg);
        Log.d(TAG, "checkAndUpdateSdk: engineInfo = " + engineInfo);
        if (engineInfo != null) {
            // A download starts only when the engine info needs an update and its version differs
            // from the stored local one; with both at "2" nothing happens and preloadUpdating
            // stays false.
            boolean needsInstall = EngineInfo.needsUpdate(engineInfo);
            if (needsInstall) {
                String currentVersion = CloudStateManager.getLocalVersion(context, pkg);
                Log.d(TAG, "checkAndUpdateSdk: update = " + needsInstall + ", serverVer = " + engineInfo.version + ", localVer =" + currentVersion);
                if (!TextUtils.equals(engineInfo.version, currentVersion)) {
                    // The flag is raised before the background download starts, so a run()
                    // arriving during the download already waits.
                    preloadUpdating = true;
                    startDownload(context, engineInfo, (result, file) -> onSdkDownloaded(context, engineInfo, pkg, result, file));
                }
            }
        }
    }

    public static void unzipDownloadedSdk(File file, Context context, EngineInfo engineInfo, String pkg) {
        Log.d(TAG, "checkAndUpdateSdk 下载cache成功:" + file.getAbsolutePath() + ", " + Thread.currentThread().getName());
        String path = CachePathHelper.getCachePath(context);
        Log.d(TAG, "checkAndUpdateSdk: path = " + path);
        Log.d(TAG, "checkAndUpdateSdk: 解压中..." + Thread.currentThread().getName());
        try {
            boolean unzipResult = ZipUtil.unzip(file.getPath(), path);
            Log.d(TAG, "checkAndUpdateSdk: unzipResult = " + unzipResult+ ", " + Thread.currentThread().getName());
            // The version is saved only if unzip succeeded and the cache path is non-empty, exists
            // and holds at least one entry.
            if (unzipResult && !TextUtils.isEmpty(path) && new File(path).exists() && (new File(path).listFiles().length > 0)) {
                Log.d(TAG, "checkAndUpdateSdk 解压成功:" + path + ", " + Thread.currentThread().getName() + ", " + engineInfo);
                CloudStateManager.getInstance().saveVersion(pkg, engineInfo.version);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "checkAndUpdateSdk: unzip failed");
        }
        // Cleared after the try, so the flag drops on success, on a false unzip result and on any
        // caught exception.
        preloadUpdating = false;
    }

    public static void onSdkDownloaded(Context context, EngineInfo engineInfo, String pkg, int result, File file) {
        Log.d(TAG, "checkAndUpdateSdk: result = " + result + ", " + Thread.currentThread().getName());
        // Result 1 unzips on a background thread, which clears the flag afterwards; any other
        // result clears it at once.
        if (result == 1) {
            ThreadUtil.runInBackground(() -> unzipDownloadedSdk(file, context, engineInfo, pkg));
        } else {
            preloadUpdating = false;
            Log.d(TAG, "checkAndUpdateSdk: 下载失败");
        }
    }

    private void showInstallingHint() {
        cloudLauncher.showProgress("安装Cache中...");
    }

    private void onDownloadCacheClick(String pkg, int uid, EngineInfo engineInfo) {
        BiReport.builder()
                .putKey("da_pkg", pkg)
                .putKey("da_uid", uid)
                .putKey("da_launch_status", "click_download_cache")
                .putKey("da_launch_position", "主界面ICON")
                .putKey("da_app_type", "云分身")
                .apply("da_launch_app");
        // The download callback carries pkg, uid and engineInfo into onCacheDownloaded, which
        // decides between unzipping and reporting failure.
        CacheDownloader.download(context, (result, file) -> onCacheDownloaded(pkg, uid, engineInfo, result, file), engineInfo);
    }

    private void onNeedInstallCache(String pkg, int uid, EngineInfo engineInfo) {
        // Progress is hidden before the dialog; the dialog's download action goes to
        // onDownloadCacheClick.
        cloudLauncher.hideProgress();
        BiReport.builder()
                .putKey("da_pkg", pkg)
                .putKey("da_uid", uid)
                .putKey("da_launch_status", "need_install_cache")
                .putKey("da_launch_position", "主界面ICON")
                .putKey("da_app_type", "云分身")
                .apply("da_launch_app");

        CacheInstallDialog.show(context, () -> onDownloadCacheClick(pkg, uid, engineInfo), engineInfo);
    }

    private void showToast(String toast) {
        cloudLauncher.hideProgress();
        Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
    }

    private void queryEngineInfo() {
        // Runs on a background thread through queryEngineInfoAsync; start only measures how long
        // the fetch takes for the log.
        long start = System.currentTimeMillis();
        String pkg = cloudLauncher.getPkg();
        int uid = cloudLauncher.getUid();
        int sid = cloudLauncher.getSid();
        if (FeatureSwitch.isCleanMaster()) {
            Log.d(TAG, "queryEngineInfo: toCLeanMaster = " + ToastUtil2.toCleanMaster + ", launchUid = " + ToastUtil2.launchUid);
            // Only true when the ToastUtil2 flag is set, its launch uid equals this uid and the
            // package is the fixed one; the flag is then reset so it applies to a single query,
            // and the result is synced whether true or false.
            boolean cleanMaster = ToastUtil2.toCleanMaster && ToastUtil2.launchUid == uid && TextUtils.equals(pkg, "com.tencent.mm");
            if (cleanMaster) {
                ToastUtil2.toCleanMaster = false;
            }
            CloudStateManager.getInstance().syncCleanMaster(uid, pkg, cleanMaster);
        }
        int gameId = cloudLauncher.getGameId();
        EngineInfo engineInfo = CloudStateManager.getInstance().fetchEngineInfo(false, pkg, uid, gameId, sid, cloudLauncher.getConfig().getParams());
        Log.v(TAG, "4,query engine info from server = "  + (System.currentTimeMillis() - start) + ", engineInfo = " + engineInfo);
        // Three outcomes: ready continues the launch, needsUpdate offers the cache install, and
        // everything else, including a null result, ends in a toast.
        if (EngineInfo.isReady(engineInfo)) {
            // The token is stored only when present; token and token id are keyed by uid, while
            // the two startParams switches are set without a uid.
            if (engineInfo.tokenInfo != null && !TextUtils.isEmpty(engineInfo.tokenInfo.token)) {
                CloudSessionStore.getInstance().setToken(engineInfo.tokenInfo.token, cloudLauncher.getUid());
                CloudSessionStore.getInstance().setTokenId(engineInfo.tokenId, cloudLauncher.getUid());

                CloudSessionStore.getInstance().setAccountUnban(engineInfo.startParams.video_switch_account_unban);
                CloudSessionStore.getInstance().setStartCloudDirect(engineInfo.startParams.video_switch_start_cloud_direct);
            }
            Log.v(TAG, "engineInfo = " + engineInfo);
            cloudLauncher.setEngineInfo(engineInfo);
            // setEngineInfo runs before next() is posted, so the next step finds the engine info
            // on the launcher.
            ThreadUtil.runOnMainThread(this::next);
        } else if (EngineInfo.needsUpdate(engineInfo)) {
            ThreadUtil.runOnMainThread(() -> onNeedInstallCache(pkg, uid, engineInfo));
        } else {
            String toast = "云手机线路拥挤，正在排队中，请稍后再试!";
            // The server message replaces the default text only if engineInfo exists and its
            // message is non-empty; the chosen text is also embedded in the reported status, such
            // as "no_token[busy]".
            if (engineInfo != null && !TextUtils.isEmpty(engineInfo.message)) {
                toast = engineInfo.message;
            }
            BiReport.builder()
                    .putKey("da_pkg", pkg)
                    .putKey("da_uid", uid)
                    .putKey("da_launch_status", "no_token[" + toast + "]")
                    .putKey("da_launch_position", "主界面ICON")
                    .putKey("da_app_type", "云分身")
                    .apply("da_launch_app");
            // toast is reassigned above, so the lambda needs this single-assignment copy.
            String shownToast = toast;
            ThreadUtil.runOnMainThread(() -> showToast(shownToast));
        }
    }

    public final void queryEngineInfoAsync() {
        // Callers can use this from any thread; the network fetch and the branching run off the
        // main thread.
        ThreadUtil.runInBackground(this::queryEngineInfo);
    }

    @Override
    public void run() {
        // Silent launches skip the progress indicator but still run the query.
        if (!cloudLauncher.getConfig().isSilentLaunch()) {
            cloudLauncher.showProgress("分配地址中...");
        }
        Log.d(TAG, "handle: preloadUpdating = " + preloadUpdating);
        // Queries right away when no preload is in progress; otherwise message 100 is posted after
        // 100 ms and keeps polling until the preload finishes.
        if (!preloadUpdating) {
            queryEngineInfoAsync();
        } else {
            Message msg = handler.obtainMessage(100);
            handler.sendMessageDelayed(msg, 100L);
        }
    }
}
