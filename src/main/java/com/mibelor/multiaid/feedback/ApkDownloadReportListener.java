/*
 * Follows one built-in build download. onStart opens a progress dialog and onProgress moves it.
 * onFailed shows a toast, closes the dialog and still runs onDone. onSuccess closes the dialog,
 * sends the success event, shows a toast and renames the downloaded file to targetFile. After a
 * success, onDone runs only when that rename works, so the completion finds the APK at targetFile.
 * progressDialog stays null until onStart, and the other callbacks check for that.
 */
package com.mibelor.multiaid.feedback;

import android.content.Context;

import com.example.bytedancebi.BiReport;
import com.mibelor.multiaid.R;
import com.mibelor.multiaid.util.log.LogUtil;
import com.galtenor.kxqp.model.ApkPackage;

import java.io.File;

import downloader.Downloader;

/**
 * APK下载监听器，用于显示下载进度、处理下载成功/失败回调，并在下载完成后执行后续操作。
 * <p>
 * 功能描述：该类实现了 {@link Downloader.DownloadListener} 接口，负责监听APK文件的下载过程。
 * 它会在下载开始时弹出进度条对话框，在下载失败时提示错误信息、关闭进度条并执行回调，在下载成功时隐藏进度条、
 * 提示成功信息，并将下载文件重命名后调用回调函数进行后续处理。
 * <p>
 * 实现原理：
 * - 在 {@link #onStart()} 中创建并显示进度条对话框；
 * - 在 {@link #onProgress(int)} 中更新进度条的进度值；
 * - 在 {@link #onFailed(String)} 中显示错误提示并关闭进度条；
 * - 在 {@link #onSuccess(String)} 中隐藏进度条、提示成功、重命名文件，并执行传入的回调函数；
 * - 在 {@link #onSuccess(String)} 中还触发了BI上报，记录下载成功事件。
 */
public class ApkDownloadReportListener implements Downloader.DownloadListener {

    private final Context context;
    private final ApkPackage.ApkSource.ApkItem apkItem;
    public DownloadProgressDialog progressDialog;
    private final File targetFile;
    private final Runnable onDone;

    public ApkDownloadReportListener(Context context, ApkPackage.ApkSource.ApkItem apkItem,
                                    File targetFile, Runnable onDone) {
        this.context = context;
        this.apkItem = apkItem;
        this.targetFile = targetFile;
        this.onDone = onDone;
    }

    @Override
    public void onProgress(int progress) {
        LogUtil.debug("AbiManager", "onProgress: " + progress);
        if (progressDialog != null) {
            progressDialog.setProgress(progress);
        }
    }

    @Override
    public void onFailed(String msg) {
        LogUtil.debug("AbiManager", "onFailed: " + msg);
        ToastUtil.showToastRes(context, R.string.ds_error_dload_failed);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Running onDone on failure lets installBuiltInApk go on to start the clone even without
        // the new build.
        if (onDone != null) {
            onDone.run();
        }
    }

    @Override
    public void onStart() {
        LogUtil.debug("AbiManager", "onStart: ");
        progressDialog = new DownloadProgressDialog.ProgressDialogBuilder()
                .setMessage(context.getString(R.string.downloading_please_wait)) //提示信息
                .setMax(100)//进度条最大值
                .setProgress(0)//当前默认进度，默认为 0
                .setShowProgress(false)//是否展示指定进度
                .build(context);
        progressDialog.show();
    }

    @Override
    public void onSuccess(String msg) {
        LogUtil.debug("AbiManager", "onSuccess: " + msg);
        // msg is taken as the path of the downloaded temporary file; when that file doesn't exist,
        // none of the steps below run, onDone included.
        File apkFile = new File(msg);
        if (apkFile.exists()) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            BiReport.builder()
                    .putKey("da_toast", "内置安装包下载成功")
                    .putKey("da_pkg", apkItem.getPackageName())
                    .apply("da_toast_exposure");

            ToastUtil.showToastRes(context, R.string.download_success);
            // renameTo reports failure by returning false rather than throwing; onDone then isn't
            // run.
            boolean renameTo = apkFile.renameTo(new File(targetFile.getAbsolutePath()));
            LogUtil.debug("AbiManager", "onSuccess: renameTo = " + renameTo);
            if (renameTo) {
                if (onDone != null) {
                    onDone.run();
                }
            }
        }
    }
}
