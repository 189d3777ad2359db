/*
 * Follows an assistant APK download with a progress dialog created in onStart and updated in
 * onProgress. A failure shows a toast and closes the dialog, with no further step. A success, when
 * the reported file exists, closes the dialog, shows a toast, renames the file to targetFile and
 * hands targetFile to ApkInstaller only if that rename worked.
 */
package com.mibelor.multiaid.feedback;

import android.content.Context;

import com.mibelor.multiaid.R;
import com.mibelor.multiaid.util.log.LogUtil;

import java.io.File;

import downloader.Downloader;

/**
 * Assistant APK 下载监听器，负责下载过程的进度显示、状态反馈和结果处理。
 * <p>
 * 功能描述：该监听器实现了 {@link Downloader.DownloadListener} 接口，用于监听辅助安装器 APK 文件的下载过程。
 * 它负责展示下载进度对话框、下载失败或成功的提示，并触发后续的安装流程。
 * <p>
 * 实现原理：
 * <ul>
 *   <li>通过 {@link #onStart()} 创建并展示带有进度条的下载对话框。</li>
 *   <li>在 {@link #onProgress(int)} 中更新进度对话框中的百分比。</li>
 *   <li>若下载失败，则显示错误提示，并关闭进度对话框。</li>
 *   <li>若下载成功，关闭进度对话框，记录日志，并尝试将下载完成的文件重命名为最终目标路径。</li>
 *   <li>若重命名成功，则调用 {@link ApkInstaller#install} 方法触发安装流程。</li>
 * </ul>
 */
public class AssistantApkDownloadListener implements Downloader.DownloadListener {

    private final Context context;
    /**
     * Null until onStart, so progress that arrives earlier is only logged.
     */
    public DownloadProgressDialog progressDialog;
    private final File targetFile;

    public AssistantApkDownloadListener(Context context, File targetFile) {
        this.context = context;
        this.targetFile = targetFile;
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
        ToastUtil.showToast(context, "下载失败");
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onStart() {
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
        // msg is the downloaded file's path; if that file is absent, nothing else happens.
        File apkFile = new File(msg);
        if (apkFile.exists()) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            ToastUtil.showToast(context, "下载成功");
            // A failed rename skips the install, and the file keeps its temporary name.
            boolean renameTo = apkFile.renameTo(targetFile);
            LogUtil.debug("AbiManager", "onSuccess: renameTo = " + renameTo);
            if (renameTo) {
                ApkInstaller.install(context, targetFile);
            }
        }
    }
}
