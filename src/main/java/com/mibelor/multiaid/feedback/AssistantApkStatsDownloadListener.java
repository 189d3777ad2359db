/*
 * Listener that downloadAssistant attaches to the assistant download. onStart opens a progress
 * dialog that onProgress updates, and onFailed shows a toast and closes it. onSuccess, when the
 * reported file exists, closes the dialog, reports the download statistic, shows a toast and
 * renames the file to targetFile. Only if the rename works does it record the install start time
 * and pass targetFile to ApkInstaller.
 */
package com.mibelor.multiaid.feedback;

import android.content.Context;

import com.mibelor.multiaid.R;
import com.mibelor.multiaid.common.SpM;
import com.mibelor.multiaid.statistic.StatisticUtil;
import com.mibelor.multiaid.util.log.LogUtil;

import java.io.File;

import downloader.Downloader;

/**
 * 辅助APK文件的下载监听器，负责显示下载进度、成功与失败回调，并在下载完成后进行重命名并触发安装流程。
 *
 * 功能描述：该类实现 {@link Downloader.DownloadListener} 接口，监听辅助安装包的下载过程。
 * 下载过程中展示进度对话框，成功后上报统计、将文件重命名、记录开始安装时间并调用安装器安装，
 * 失败则提示用户并关闭进度对话框。
 *
 * 实现原理：
 * <ul>
 *   <li>在开始下载时创建并展示进度对话框。</li>
 *   <li>在进度更新时刷新进度条。</li>
 *   <li>下载失败时弹出错误提示，关闭进度对话框。</li>
 *   <li>下载成功后，若文件存在，则重命名为目标文件，并调用 {@link ApkInstaller#install(Context, File)} 进行安装。</li>
 * </ul>
 */
public class AssistantApkStatsDownloadListener implements Downloader.DownloadListener {

    private final Context context;
    public DownloadProgressDialog progressDialog;
    private final File targetFile;

    public AssistantApkStatsDownloadListener(Context context, File targetFile) {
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
        File apkFile = new File(msg);
        if (apkFile.exists()) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // The statistic is sent before the rename, so it counts the download even when the
            // rename then fails.
            StatisticUtil.reportAssistantDownloadSuccess(context);

            ToastUtil.showToast(context, "下载成功");
            boolean renameTo = apkFile.renameTo(targetFile);
            LogUtil.debug("AbiManager", "onSuccess: renameTo = " + renameTo);
            if (renameTo) {
                // The start time goes into the abi_config preferences and is written only when the
                // install is about to begin.
                SpM.putLong(context, "abi_config", "assistant_start_install_time", System.currentTimeMillis(), true);
                ApkInstaller.install(context, targetFile);
            }
        }
    }
}
