/*
 * Shows a non-cancelable progress dialog while a file downloads, moves the finished file onto the
 * target path and then runs the done callback. onStart creates the dialog, onProgress updates it,
 * and both end callbacks close it. The callback also runs after a failure, so it cannot assume the
 * target exists.
 */
package com.mibelor.multiaid.app.platforms;

import android.content.Context;

import com.mibelor.multiaid.R;
import com.mibelor.multiaid.feedback.DownloadProgressDialog;
import com.mibelor.multiaid.feedback.ToastUtil;
import com.mibelor.multiaid.util.log.LogUtil;

import java.io.File;

import downloader.Downloader;

public class DownloadListener implements Downloader.DownloadListener {
    private final Context context;
    private final Runnable onDone;
    /**
     * Stays null until onStart, which is why every other callback checks it first.
     */
    public DownloadProgressDialog progressDialog;
    private final File target;

    public DownloadListener(Context context, File target, Runnable runnable) {
        this.context = context;
        this.target = target;
        this.onDone = runnable;
    }

    @Override
    public void onProgress(int value) {
        LogUtil.d("AppStartupManager", "onProgress: " + value);
        DownloadProgressDialog dialog = this.progressDialog;
        if (dialog != null) {
            dialog.setProgress(value);
        }
    }

    @Override
    public void onFailed(String reason) {
        LogUtil.d("AppStartupManager", "onFailed: " + reason);
        ToastUtil.showToast(context, R.string.ds_error_dload_failed);
        DownloadProgressDialog dialog = this.progressDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        // Runs after a failure too, so whatever it does has to check whether the target file
        // exists.
        onDone.run();
    }

    @Override
    public void onStart() {
        LogUtil.d("AppStartupManager", "onStart: ");
        // The maximum is 100, so progress values are read on a 0–100 scale. Because the dialog is
        // not cancelable, only the end callbacks close it.
        progressDialog = new DownloadProgressDialog.ProgressDialogBuilder()
                .setMessage(context.getString(R.string.downloading_please_wait))
                .setMax(100)
                .setProgress(0)
                .cancelable(false)
                .build(context);
        progressDialog.show();
    }

    @Override
    public void onSuccess(String filePath) {
        LogUtil.d("AppStartupManager", "onSuccess: " + filePath);
        File file = new File(filePath);
        // If the reported file is missing, the dialog stays open and onDone is never run.
        if (file.exists()) {
            DownloadProgressDialog dialog = this.progressDialog;
            if (dialog != null) {
                dialog.dismiss();
            }
            ToastUtil.showToast(context, R.string.download_success);
            // renameTo can return false, for example across file systems. In that case the success
            // toast has already shown but onDone is not run.
            boolean renamed = file.renameTo(new File(target.getAbsolutePath()));
            LogUtil.d("AppStartupManager", "onSuccess: renameTo = " + renamed);
            if (renamed) {
                onDone.run();
            }
        }
    }
}
