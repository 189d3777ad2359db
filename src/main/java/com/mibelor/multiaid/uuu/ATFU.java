/*
 * Static helpers behind the about page's hidden gestures: they build a multi-line diagnostics text
 * about the app, its virtual environment and the device, show it in dialogs, and drive a floating
 * window that starts log capture and later appends that text to the log file and uploads it. Slow
 * work runs on ThreadUtil background threads, and results return to the main thread through
 * ThreadUtil.runOnMainThread, with the shared LoadingDialog shown in between. The static
 * logRecorder holds the capture state that the toggle, the window labels and the close paths all
 * read, and mainMemoryMb is filled by a background task and read later by the text builders. Other
 * helpers send a one-off tamper report, build a per-app info dialog whose confirm button can wipe
 * and reinstall one hard-coded package, and produce the clickable record-number text.
 */
package com.mibelor.multiaid.uuu;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.InstallSourceInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bytedance.applog.util.Emulator;
import com.example.bytedancebi.BiManager;
import com.example.bytedancebi.BiReport;
import com.mibelor.multiaid.GameUtil;
import com.mibelor.multiaid.R;
import com.mibelor.multiaid.common.SpM;
import com.mibelor.multiaid.ChannelUtil;
import com.mibelor.multiaid.feedback.SpAesUtil;
import com.mibelor.multiaid.feedback.LoadingDialog;
import com.mibelor.multiaid.feedback.FeatureSwitch;
import com.mibelor.multiaid.feedback.ApkAbiUtil;
import com.mibelor.multiaid.feedback.ToastUtil;
import com.mibelor.multiaid.feedback.AssistantLogUtil;
import com.mibelor.multiaid.feedback.FileUploader;
import com.mibelor.multiaid.feedback.LogRecorder;
import com.mibelor.multiaid.feedback.AppInfo;
import com.mibelor.multiaid.feedback.PluginCheckUtil;
import com.mibelor.multiaid.feedback.SignUtil;
import com.mibelor.multiaid.feedback.ApkInstaller;
import com.mibelor.multiaid.feedback.AbiManager;
import com.mibelor.multiaid.feedback.AssistantPkgUtil;
import com.mibelor.multiaid.feedback.MessageDialog;
import com.mibelor.multiaid.feedback.OsUtil;
import com.mibelor.multiaid.process.VL;
import com.mibelor.multiaid.prtt.DTU;
import com.mibelor.multiaid.util.VMFU;
import com.mibelor.multiaid.util.log.LogUtil;
import com.mibelor.multiaid.AppConfigManager;
import com.mibelor.multiaid.wra.PMW;
import com.mibelor.multiaid.CleanManager;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ThreadUtil;
import com.galtenor.kxqp.util.DialogHelper;
import com.galtenor.kxqp.util.FileDeleteUtil;
import com.galtenor.kxqp.util.DialogFactory;
import com.yhao.floatwindow.FloatWindow;
import com.yhao.floatwindow.IFloatWindow;
import com.yhao.floatwindow.PermissionListener;
import com.yhao.floatwindow.ViewStateListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import apps.AppPackageUtil;

import cloud.CloudUtil;

import device.ToastUtil2;
import device.WifiUtil;

import device.DeviceInfoUtil;

import files.FileUtils;

import memory.MemoryUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import phone.PhoneInfo;

import pkginfo.PackageInfoDumper;

import storage.PathUtil;

import network.NetworkUtil;

public class ATFU {

    private static final String TAG = "AppToolsForUserUtil";

    /**
     * At start-up, after consent: sends the tamper report in the background.
     */
    public static void start(Context context) {
        // Returns at once because the report is built and sent on a background thread; any failure
        // there is only printed, never thrown back here.
        reportCrackInfo(context);
    }

    /**
     * Three quick taps on the about page's title bar: the diagnostics dialog.
     */
    public static void handleTopEasterEgg(Activity activity) {
        showApkAndPhoneInfo(activity);
    }

    /**
     * Three quick taps on the about page's logo: the ad configuration and its debug switch.
     */
    public static void handleLogoEasterEgg(Activity activity) {
        showAdSettingDialog(activity);
    }

    /**
     * Three quick taps on the about page's version: the log capture on or off.
     */
    public static void handleVersionEasterEgg(Context context) {
        // Whether this turns capture on or off depends only on logRecorder and its recording flag,
        // not on any stored preference.
        toggleLog(context);
    }

    /**
     * Shared capture state: null until the first enableLog, replaced by a new instance on each
     * enableLog, and kept (but stopped) after closeLogcat. Every label and branch in this class
     * tests "not null and recording".
     */
    public static LogRecorder logRecorder;
    /**
     * Written by updateMainMemory on a background thread and read when the about text or the
     * uploaded log is built; it starts at 0 and keeps the last computed value between runs.
     */
    public static long mainMemoryMb;
    /**
     * Appended to the diagnostics text only when greater than zero, so the default 0 leaves the
     * assist part out entirely.
     */
    public static long assistMemoryMb;

    public static void showApkAndPhoneInfo(Context context) {
        Log.d(TAG, "showInfoAboutApkAndPhone: ");
        // The memory update and the text build below are started independently, with nothing
        // ordering them, so the dialog can show the memory value from an earlier run (0 on the
        // first).
        ThreadUtil.runInBackground(() -> updateMainMemory(context));
        ThreadUtil.runInBackground(() -> refreshAssistantInfo(context));

        // The loading dialog is shown here on the caller's thread and dismissed later by
        // showAboutDialogAfterLoad on the main thread once prepareAboutDialog has finished.
        LoadingDialog loadingDialog = LoadingDialog.getInstance();
        loadingDialog.show(context);
        loadingDialog.setMessage(R.string.dialog_loading);

        ThreadUtil.runInBackground(() -> prepareAboutDialog(context, loadingDialog));
    }

    public static View createLogView(Context context) {
        Log.d(TAG, "initLogView: ");
        // Inflated with the application context and no parent, because the floating window, not an
        // activity, hosts this view and it must outlive the calling screen.
        View floatView = LayoutInflater.from(context.getApplicationContext())
                .inflate(R.layout.layout_for_log, null);

        TextView tvStatus = floatView.findViewById(R.id.tv_log_status);
        TextView tvSwitch = floatView.findViewById(R.id.tv_switch);
        // Both labels read the off state when there is no recorder or it is not recording, so a
        // fresh window before any capture offers to start one.
        tvStatus.setText("LOG：" + ((logRecorder == null || !logRecorder.recording) ? "关" : "开"));
        tvSwitch.setText((logRecorder == null || !logRecorder.recording) ? "开始抓LOG" : "关闭并上传LOG");

        View tvClose = floatView.findViewById(R.id.tv_close_debug);
        // The close button starts hidden; onLogButtonClick shows it only after a capture has been
        // stopped for upload.
        tvClose.setVisibility(View.GONE);
        tvClose.setOnClickListener(v -> closeDebugWindow(v));

        tvSwitch.setOnClickListener(v -> onLogButtonClick(tvClose, context, tvStatus, tvSwitch, v));

        return floatView;
    }

    public static void closeDebugWindow(View view) {
        // The view argument is ignored; the call tears down the one floating window the library
        // manages, whichever view triggered it.
        FloatWindow.destroy();
    }

    public static void onLogButtonClick(View tvClose, Context context, TextView tvStatus, TextView tvSwitch, View v) {
        Log.d(TAG, "initLogView onClick: " + (logRecorder != null && logRecorder.recording));
        // Stop path: the window is removed without stopping the recorder (closeLog is false), and
        // the recorder is actually stopped about five seconds later by closeLogcat inside
        // uploadDebugLog.
        if (logRecorder != null && logRecorder.recording) {
            tvClose.setVisibility(View.VISIBLE);
            closeLogOptionally(context, false);
            ToastUtil.show(context, "上传中，请稍等...");
            // The delayed task only hands the work to a background thread, where the file append
            // and network upload run.
            ThreadUtil.postDelayed(() -> uploadDebugLogInBackground(context), 5000L);
        } else {
            tvClose.setVisibility(View.GONE);
            enableLog(context);
        }
        // Labels are recomputed from logRecorder after the branch, so they show whatever state
        // enableLog or the stop path has left.
        tvStatus.setText("LOG：" + (logRecorder != null && logRecorder.recording ? "开" : "关"));
        tvSwitch.setText(logRecorder != null && logRecorder.recording ? "关闭并上传LOG" : "开始抓LOG");
    }

    public static void uploadDebugLogInBackground(Context context) {
        // Off the posting thread so the dump building and upload I/O never run where the delayed
        // callback fired.
        ThreadUtil.runInBackground(() -> uploadDebugLog(context));
    }

    /**
     * Stops capture, appends the diagnostic dump to the log file, then uploads it. The local file
     * is deleted only when the upload reports success and the file still exists. A failed or thrown
     * upload shows the failure toast instead of the success one.
     */
    public static void uploadDebugLog(Context context) {
        // Stopping first means the dump is appended to the same file the recorder wrote, after
        // capture has ended.
        closeLogcat(context);
        String logFilePath = LogRecorder.getLogFilePath(context);
        File logFile = new File(logFilePath);
        Log.d(TAG, "initLogView: logFilePath = " + logFilePath);
        writeDebugLog(context, logFile);
        boolean result = false;
        try {
            // A checked or unchecked failure from the URL or the upload leaves result false, which
            // skips the delete and selects the failure toast.
            result = FileUploader.upload(logFile.getName(), logFilePath, null, new URL(CommonData.DEBUG_LOG_URL));
            Log.d(TAG, "initLogView: uploadFileToServer result = " + result);
            if (result && logFile.exists()) {
                logFile.delete();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Uses the application context because this runs on a background thread after the floating
        // window may already be gone.
        ToastUtil.show(context.getApplicationContext(), result ? "上传成功" : "上传失败");
    }

    public static void writeDebugLog(Context context, File logFile) {
        FileWriter writer = null;
        try {
            // Opened in append mode so the captured log stays at the head of the file and the dump
            // follows it.
            writer = new FileWriter(logFile, true);
            writer.write("\n\n");
            StringBuilder result = buildDebugInfo(context);
            // Same memory suffix as prepareAboutDialog, e.g. "main:\t123M" with ",\tassist:\t45M"
            // only when assistMemoryMb is above zero.
            result.append("\n").append("main:\t").append(mainMemoryMb).append("M");
            if (assistMemoryMb > 0) {
                result.append(",\t").append("assist:\t").append(assistMemoryMb).append("M");
            }
            writer.write(result.toString());
            writer.write("\n\n");

            List<AppInfo> appInfos = AbiManager.getInstalledApps(context);
            // The start/end banners are written only when at least one app is listed; an empty
            // list writes nothing between the blank lines.
            if (!appInfos.isEmpty()) {
                writer.write("***********************************************start********************************************************\n");
                for (AppInfo appInfo : appInfos) {
                    ApplicationInfo kxApp = PMW.getInstance().getApplicationInfo(appInfo.getUid(),
                            appInfo.getPackageName(), 0);
                    String rPath = GameUtil.getSourcePath(kxApp);
                    // One bracketed line per app combining its uid, flags, package, name, the
                    // source path resolved through PMW and the stored path, followed by the
                    // AppInfo's own toString.
                    String nInfo = "[uid=" + appInfo.getUid()
                            + ",\tassistant=" + appInfo.isInAssistant()
                            + ",\t isImportFromSdCard=" + appInfo.isImportFromSdCard()
                            + ",\tpkg=" + appInfo.getPackageName()
                            + ",\tname=" + appInfo.getName()
                            + ",\trealPath=" + rPath
                            + ",\tpath=" + appInfo.getPath() + "]\t\n";
                    writer.write("\t***\t" + nInfo + appInfo.toString() + "\n\n");
                }
                writer.write("***********************************************end********************************************************");
            }

            writer.write("\n\n");
            // The assistant log is expected as a JSON array; a parse error falls into the general
            // catch below and ends the remaining sections, while optJSONObject yields null for
            // non-object elements, which is written as the text "null".
            String notExistLognFull = AssistantLogUtil.getLog(context, false, true);
            if (!TextUtils.isEmpty(notExistLognFull)) {
                JSONArray jsonArray = new JSONArray(notExistLognFull);
                for (int i = 0; i < jsonArray.length(); i++) {
                    writer.write(jsonArray.optJSONObject(i) + "\n");
                }
            }

            writer.write("\n\n");
            String mainFullInfo = PackageInfoDumper.dump(context);
            writer.write("***********************************************main pkg********************************************************\n");
            if (!TextUtils.isEmpty(mainFullInfo)) {
                writer.write(mainFullInfo + "\n");
            }

            // The assistant section is written only when the assistant is installed and
            // checkAssistant also passes; otherwise the file ends after the main package dump.
            if (AbiManager.isAssistantInstalled(context)) {
                if (AssistantPkgUtil.checkAssistant(context, 0, false, null)) {
                    writer.write("\n\n");
                    writer.write("***********************************************assistant pkg***************************************************\n");
                    String assistantInfo = AssistantPkgUtil.getInfo(context);
                    if (!TextUtils.isEmpty(assistantInfo)) {
                        writer.write(assistantInfo + "\n");
                    }
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void openFloatDebugWindow(Context context) {
        // A non-null result means a window already exists, so a second call returns here and at
        // most one debug window is ever built.
        IFloatWindow builder = FloatWindow.get();
        Log.d(TAG, "openDebugMode: " + context + ", " + builder);
        if (builder != null) {
            return;
        }

        View floatView = createLogView(context);

        FloatWindow.with(context.getApplicationContext())
                .setView(floatView)
                .i(100)
                .j(1, 0.3f)
                .d(3)
                .setMoveStyle(300L, new AccelerateInterpolator())
                .b(true)
                .setViewStateListener(new ViewStateListener() {
                    @Override
                    public void onBackToDesktop() {
                        Log.d(TAG, "onBackToDesktop: ");
                    }

                    @Override
                    public void onHide() {
                        Log.d(TAG, "onHide: ");
                    }

                    @Override
                    public void onMoveAnimStart() {
                        Log.d(TAG, "onMoveAnimStart: ");
                    }

                    @Override
                    public void onPositionUpdate(int x, int y) {

                    }

                    @Override
                    public void onMoveAnimEnd() {
                        Log.d(TAG, "onMoveAnimEnd: ");
                    }

                    @Override
                    public void onDismiss() {
                        Log.d(TAG, "onDismiss: ");
                    }

                    @Override
                    public void onShow() {
                        Log.d(TAG, "onShow: ");
                    }
                })
                .setPermissionListener(new PermissionListener() {
                    // On permission failure the window is destroyed so that FloatWindow.get()
                    // returns null again and a later call can try to build it afresh.
                    @Override
                    public void onFail() {
                        Log.d(TAG, "onFail: " + context);
                        ToastUtil.show(context, "未开启悬浮窗权限");
                        FloatWindow.destroy();
                    }

                    @Override
                    public void onSuccess() {
                        Log.d(TAG, "onSuccess: ");
                    }
                })
                .a();

        FloatWindow.get().b();
    }

    /**
     * True whenever the name contains a dot anywhere, e.g. "a.db" and ".nomedia" pass while
     * "cache" does not.
     */
    public static boolean hasExtension(File file) {
        return file.getName().contains(".");
    }

    public static void enableLog(Context context) {

        Log.d(TAG, "openLog: " + context);
        // The debug flag is set before the null check, so it is turned on even when the method
        // then returns without starting capture.
        SignUtil.setDebugEnabled(context, true);
        if (context == null) {
            Log.e(TAG, "openLog: context is null");
            return;
        }
        ToastUtil.show(context, "已开启日志");
        // A new recorder replaces whatever logRecorder held; it is initialised with the
        // application context and tagged with the channel before start, and the two debug flags
        // set here are the ones closeLogcat clears.
        logRecorder = new LogRecorder(context);
        LogUtil.logEnabled = true;
        logRecorder.init(context.getApplicationContext());
        logRecorder.setChannel(ChannelUtil.getChannel(context.getApplicationContext()));
        logRecorder.start();
        CommonData.DEBUG_AD_LOG = true;
    }

    public static void closeLog(Context context) {
        // Full stop: unlike the button path it also stops the recorder right away.
        closeLogOptionally(context, true);
    }

    public static void closeLogOptionally(Context context, boolean closeLog) {
        Log.d(TAG, "closeLog: " + (logRecorder != null ? logRecorder.recording : null) + ", closeLogcat = " + closeLog);
        // Does nothing when capture is not running, so both the window and the recorder are left
        // as they are in that case.
        if (logRecorder == null || !logRecorder.recording) {
            return;
        }

        if (context == null) {
            Log.e(TAG, "closeLog: context is null");
            return;
        }

        // With closeLog false only the floating window is removed and the recorder keeps running;
        // the caller must stop it later, as uploadDebugLog does.
        if (closeLog) {
            closeLogcat(context);
        }
        FloatWindow.destroy();
    }

    public static void closeLogcat(Context context) {
        Log.d(TAG, "closeLogcat: ");
        // Runs whether or not capture is active: the recorder, if any, is stopped, both logging
        // flags are cleared and the toast is always shown.
        if (logRecorder != null) {
            logRecorder.stop();
        }
        LogUtil.logEnabled = false;
        CommonData.DEBUG_AD_LOG = false;
        ToastUtil.show(context, "已关闭日志");
    }

    public static void updateMainMemory(Context context) {
        long memory = MemoryUtil.getAppMemory(context);
        // Divides by 1,000,000 using long division, so 123,999,999 becomes 123; the value is
        // already whole, so Math.round does not change it.
        mainMemoryMb = Math.round(memory / 1000L / 1000L);
    }

    public static void showAboutDialog(Context context, StringBuilder result) {
        Dialog dialog = DialogFactory.create(context, new DialogFactory.Builder()
                .setTitle("提示")
                .setMessage(result.toString())
                .setCancelable(true)
                .setContentViewFactory(() -> createDialogTextView(context))
                .setCanceledOnTouchOutside(true)
                .setLeftText(GameUtil.isVmInitialized() ? "复制" : "重新安装")
                .setRightText("打开DEBUG模式")
                .setListener(new DialogFactory.ClickListener() {
                    @Override
                    public void onLeftClick(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        if (GameUtil.isVmInitialized()) {
                            copyText(context, result.toString());
                        } else {
                            // Reinstall path: any old copy in files/packages/<own package>.apk is
                            // deleted, the app's own installed APK is copied there, and the
                            // installer is launched only if the copy exists.
                            File filesDir = context.getFilesDir();
                            File file = new File(filesDir + File.separator + "packages" + File.separator
                                    + context.getPackageName() + ".apk");

                            if (file.exists()) {
                                FileUtils.delete(file);
                            }

                            try {
                                FileUtils.copy(new File(GameUtil.getSourcePath(context.getApplicationInfo())), file);
                                if (file.exists()) {
                                    ApkInstaller.install(context, file);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e(TAG, "onClickLeft: has exception = " + e.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onRightClick(Dialog dialog) {
                        // The debug window is opened before dismissing, using the dialog's context
                        // rather than the window's own.
                        openFloatDebugWindow(context);
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }));
        // Shown only when not already visible, so a dialog factory that returns an already showing
        // dialog is not shown twice.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public static void refreshAssistantInfo(Context context) {
        AssistantPkgUtil.refresh(context);
    }

    public static void showAppInfo(Context context, AppInfo appInfo) {
        int type = appInfo.getInstallType();
        Log.d(TAG, "showDialogForAppInfo: " + type + ", " + appInfo);
        // Install type 1 is treated as a standalone install; the toast tells the user to
        // long-press the launcher icon instead and no dialog is built.
        if (type == 1) {
            ToastUtil.show(context, "独立安装包，请到手机桌面长按图标查看");
            return;
        }

        // The info is gathered on a worker thread because it reads APK files and PMW state; the
        // dialog itself is posted back to the main thread.
        ThreadUtil.execute(() -> buildAppInfoDialog(appInfo, context));
    }

    public static void toggleLog(Context context) {
        Log.d(TAG, "changeLogStatus: ");
        if (context == null) {
            Log.e(TAG, "changeLogStatus: context is null");
            return;
        }

        // closeLog stops the recorder as well as the window, unlike the floating-window button
        // which defers stopping until upload.
        if (logRecorder != null && logRecorder.recording) {
            closeLog(context);
        } else {
            enableLog(context);
        }
    }

    public static void showAdSettingDialog(Context context) {
        Log.d(TAG, "showAdSetting: ");
        context.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE);
        // The message is fixed text; the dialog's only action is flipping the ad debug switch.
        String res = "老配置：" + "empty";
        Dialog dialog = new MessageDialog.Builder()
                .setMessage(res)
                .setTitle("广告配置信息")
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setButtonText("DEBUG")
                .setListener(new MessageDialog.DialogListener() {
                    @Override
                    public void onCancel(Dialog dialog) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onConfirm(Dialog dialog) {
                        if (dialog != null) {
                            dialog.dismiss();
                            // Reads the current value and writes its inverse, so the toast
                            // describes the new state: false becomes true and shows the "opened"
                            // text.
                            Boolean isDebugMode = isDebugMode(context);
                            SpM.putBoolean(context, "user_phone_info",
                                    "ad_debug", !isDebugMode);
                            ToastUtil.show(context, isDebugMode ? "广告调试开关关闭" : "广告调试开关打开");
                        }
                    }
                }).build(context);
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Must run on the main thread; the loading dialog is dismissed before the result dialog is
     * shown so the two never overlap.
     */
    public static void showAboutDialogAfterLoad(LoadingDialog loadingDialog, Context context, StringBuilder result) {
        loadingDialog.dismiss();
        showAboutDialog(context, result);
    }

    public static void buildAppInfoDialog(AppInfo appInfo, Context context) {
        PMW pmw = PMW.getInstance();
        // A null ApplicationInfo means the app is not known to PMW under this uid, and only the
        // "not installed" toast is shown.
        ApplicationInfo info = pmw.getApplicationInfo(appInfo.getUid(), appInfo.getPackageName(), 0);
        if (info != null) {
            String realPath = GameUtil.getSourcePath(info);
            StringBuffer stringBuffer = new StringBuffer();
            // Install type 1 maps to the standalone label, 0 to built-in and anything else to
            // unknown.
            String type = appInfo.getInstallType() == 1 ? "独立" : appInfo.getInstallType() == 0 ? "内置" : "未知";
            int vuid = PMW.getVirtualUid(appInfo.getUid(), appInfo.getPackageName());
            stringBuffer.append("* pkg:\t" + appInfo.getPackageName() + ", uid:\t" + appInfo.getUid()
                    + ", vuid:\t" + vuid + ", type:\t" + type);
            stringBuffer.append("\n").append("* appName:\t" + GameUtil.getAppName(context, appInfo.getPackageName()));
            stringBuffer.append("\n").append("* target:\t" + info.targetSdkVersion);
            stringBuffer.append("\n").append("* data:\t" + info.dataDir);
            stringBuffer.append("\n").append("* rdata:\t" + CleanManager.getDataPath(context, appInfo.getPackageName(),
                    appInfo.getUid()));
            stringBuffer.append("\n").append("* ver:\t" + GameUtil.getApkVersionCode(context, realPath));
            stringBuffer.append("\n").append("* verName:\t" + GameUtil.getApkVersionName(context, realPath));
            stringBuffer.append("\n").append("* abi:\t" + ApkAbiUtil
                    .toAbiString(ApkAbiUtil
                            .getAbi(context, appInfo.getPackageName(), realPath)));

            stringBuffer.append("\n").append("* inAssistant:\t" + appInfo.isInAssistant());
            stringBuffer.append("\n").append("* QiHoo:\t" + VMFU.isQihoo(appInfo.getPackageName(), appInfo.getUid()));
            // Flag words are shown in hex, e.g. 4096 prints as "1000".
            stringBuffer.append("\n").append("* sandbox:\t" + pmw.getSandbox(appInfo.getUid(), appInfo.getPackageName()) + ", " +
                    "flags:\t" + Long.toHexString(pmw.getFlags(appInfo.getUid(), appInfo.getPackageName())) +
                    ", flag2s:\t" + Long.toHexString(pmw.getFlags2(appInfo.getUid(), appInfo.getPackageName())));
            stringBuffer.append("\n").append("* path:\t" + realPath);
            stringBuffer.append("\n").append("* sign:\t" + SignUtil.getSignature(context, appInfo.getPackageName()));
            stringBuffer.append("\n").append("* installer:\t" + PMW.getInstance().getInstaller(appInfo.getUid(), appInfo.getPackageName()));
            stringBuffer.append("\n").append("* all:\t" + listDataFiles(context, appInfo));
            List<Integer> uidList = pmw.getUidList();
            // Collections.max throws NoSuchElementException on an empty uid list; nothing here
            // catches it, so the method ends before the dialog is posted.
            stringBuffer.append("\n").append("* max:\t" + Collections.max(uidList) +
                    ",\t oldMax:\t" + PMW.getOldMax() + ",\t cMax:\t" + CleanManager.getMaxUid(context));
            String pluginInfo = PluginCheckUtil.getPluginInfo(appInfo.getPackageName(), appInfo.getUid());
            // The plugin line and its enable state are added only when plugin info exists for this
            // package and uid.
            if (!TextUtils.isEmpty(pluginInfo)) {
                stringBuffer.append("\n").append("* plugin:\t" + pluginInfo);
                stringBuffer.append(", \t enable: " + PluginCheckUtil.isEnabled(appInfo.getPackageName(), appInfo.getUid(), "com.plugin.check.illegal"));
            }
            ThreadUtil.runOnMainThread(() -> showAppInfoDialog(stringBuffer, context, appInfo));
        } else {
            ToastUtil.show(context, "未安装成功");
        }
    }

    public static void showAppInfoDialog(StringBuffer stringBuffer, Context context, AppInfo appInfo) {
        Dialog dialog = new MessageDialog.Builder()
                .setMessage(stringBuffer.toString())
                .setContentViewFactory(() -> createInfoTextView(context))
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setButtonText(context.getResources().getString(R.string.dialog_sure))
                .setListener(new MessageDialog.DialogListener() {
                    @Override
                    public void onCancel(Dialog dialog) {
                    }

                    @Override
                    public void onConfirm(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        // Runs after the dialog closes; cleanWeworkForApp acts only for the one
                        // hard-coded package and only when clean mode is on, so for other apps
                        // confirm just closes the dialog.
                        cleanWeworkForApp(context, appInfo);
                    }
                }).build(context);
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public static void reportCrackInfo(Context context) {
        ThreadUtil.runInBackground(() -> sendCrackReport(context));
    }

    public static void sendCrackReport(Context context) {
        try {
            String sourcePath = DTU.getSourcePath(context);
            String linkPath = DTU.getLinkPath(context);
            String targetPath = DTU.getTargetPath(context);
            Float apkSize = DTU.getApkSize(context);
            String application = DTU.getApplication(context);
            String initialApplication = DTU.getInitialApplication(context);
            boolean matched = DTU.isMatched(context);
            // One event carrying seven keys; a null apkSize makes floatValue throw, which the
            // catch swallows, so no event is sent in that case.
            BiReport.builder()
                    .putKey("da_crack_type_source_path", sourcePath)
                    .putKey("da_crack_type_link_path", linkPath)
                    .putKey("da_crack_type_target_path", targetPath)
                    .putKey("da_crack_type_apk_size", apkSize.floatValue())
                    .putKey("da_crack_type_application", application)
                    .putKey("da_crack_type_initialApplication", initialApplication)
                    .putKey("da_crack_type_matched", matched)
                    .apply("da_crack_event");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String listDataFiles(Context context, AppInfo appInfo) {
        try {
            String destPath = CleanManager.getDataPath(context, appInfo.getPackageName(),
                    appInfo.getUid());
            File dataDir = new File(destPath);

            // Lists the parent of the app's data directory, not the directory itself, keeping only
            // names with a dot, e.g. "[a.db, b.xml]".
            File[] files = dataDir.getParentFile().listFiles(file -> hasExtension(file));
            if (files != null) {
                List<String> filenames = new ArrayList<>();
                for (File file : files) {
                    filenames.add(file.getName());
                }
                return Arrays.toString(filenames.toArray());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null when the parent listing fails or returns null, or when any exception such as a
        // missing parent directory occurs.
        return null;
    }

    public static void copyText(Context context, String text) {
        try {
            ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // Sets plain text through the older ClipboardManager text API; any failure is printed
            // and no toast is shown.
            clipboardManager.setText(text);
            ToastUtil.show(context, "已复制到剪贴板");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getIcpNumber(Context context) {
        DualaidApkInfoUser.getSubChId(context);
        // Returns the same fixed string on every call.
        return "沪ICP备2020037003号-4A";
    }

    public static SpannableString getRecordNumberText(Context context) {
        try {
            String icpNumber = getIcpNumber(context);
            String format = context.getString(R.string.app_record_number) + icpNumber;
            SpannableString spanString = new SpannableString(format);

            // The span covers only the first occurrence of the number in the combined text; the
            // TextView showing it needs a movement method such as LinkMovementMethod for the click
            // to reach the span.
            int find = format.indexOf(icpNumber);
            if (find != -1) {
                spanString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        Uri uri = Uri.parse(CommonData.GOV_BEIAN_URL);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        // When no activity can handle the view intent, the page is opened through
                        // GameUtil.openWebPage instead of starting the intent.
                        if (!GameUtil.canResolveIntent(context, intent)) {
                            Log.v(TAG, "getAppRecordSpan? >>> " + false);
                            GameUtil.openWebPage(context, CommonData.GOV_BEIAN_URL, null);
                            return;
                        }
                        context.startActivity(intent);
                    }
                }, find, find + icpNumber.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return spanString;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure, such as a missing string resource, yields empty text rather than an
        // exception.
        return new SpannableString("");
    }

    public static String getSandboxInfo(Context context, String pkg, int vuid) {
        String sandboxInfo = "vm_default";
        try {
            PMW pmw = PMW.getInstance();
            // The string is assigned only after all three calls succeed, so if getFlags2 throws,
            // the whole result stays "vm_default"; catching Throwable covers errors as well as
            // exceptions.
            sandboxInfo = "sandbox:" + pmw.getSandbox(vuid, pkg) +
                    ", flags:" + Long.toHexString(pmw.getFlags(vuid, pkg)) +
                    ", flag2s:" + Long.toHexString(pmw.getFlags2(vuid, pkg));
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return sandboxInfo;
    }

    public static void cleanWeworkForApp(Context context, AppInfo appInfo) {
        cleanWeworkOnDetect(context, appInfo);
    }

    public static TextView createDialogTextView(Context context) {
        TextView textView = new TextView(context);
        textView.setTextColor(context.getResources().getColor(R.color.color_333333));
        // The size is in scaled pixels; the two factories differ only in the extra line spacing,
        // 10 here and 15 in createInfoTextView.
        textView.setTextSize(8);
        textView.setLineSpacing(10, 1);
        return textView;
    }

    public static TextView createInfoTextView(Context context) {
        TextView textView = new TextView(context);
        textView.setTextColor(context.getResources().getColor(R.color.color_333333));
        textView.setTextSize(8);
        textView.setLineSpacing(15, 1f);
        return textView;
    }

    public static String readInfoProperties(Context context) {
        try (InputStream is = context.getAssets().open("info.properties");
             BufferedReader br = new BufferedReader(new InputStreamReader(is))) {
            String resource = "";
            String line;
            int count = 0;
            // Lines are joined with "\n" and no trailing newline, e.g. lines "a" and "b" give
            // "a\nb"; an empty asset gives "" and a missing one gives null.
            while ((line = br.readLine()) != null) {
                count++;
                if (count != 1) {
                    resource += "\n";
                }
                resource += line;
            }
            return resource;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static StringBuilder buildDebugInfo(Context context) {
        StringBuilder result = new StringBuilder();
        // First line: app version data, an emulator note only when NetworkUtil detects one, and
        // the cloud state.
        result.append("vc=" + DualaidApkInfoUser.getApkVersion(context) +
                " ,vn=" + DualaidApkInfoUser.getApkVersionName(context)
                + " ,first=" + DualaidApkInfoUser.getFirstApkVersion(context)
                + " ,target=" + DualaidApkInfoUser.getTargetSdkVersion(context)
                + (NetworkUtil.isEmulator(context)
                ? " ,模拟器(" + Emulator.getModel() + ")" : "")
                + " ," + "cloud=" + CloudUtil.getState(context)
                + "\n");

        int versionCode = GameUtil.getVersionCode(context, context.getPackageName(), true);
        String versionName = GameUtil.getVersionName(context, context.getPackageName(), true);
        // Compares the installed version against one fixed code and name pair and adds an "error
        // ver" line listing both whenever either differs.
        if (versionCode != 11410 || !TextUtils.equals(versionName, "10.8.1.0")) {
            result.append("error ver: " + versionCode + "|" + versionName
                    + "|[11410|10.8.1.0]" + "\n");
        }

        WifiUtil.WifiState wifiInfo = WifiUtil.instance.getWifiInfo(context);
        result.append("wifi=" + wifiInfo.getSsid() + "|" + wifiInfo.getBssid()
                + "|" + wifiInfo.getIp() + "|" + wifiInfo.getSignal() + "\n");

        int vmVersionCode = 0;
        String vmVersionName = "";
        // Holds an APK path; version code and name are read from that file only when it is
        // non-empty, otherwise they stay 0 and "".
        String processName = VL.getVmApkPath();
        if (!TextUtils.isEmpty(processName)) {
            vmVersionCode = GameUtil.getApkVersionCode(context, processName);
            vmVersionName = GameUtil.getApkVersionName(context, processName);
        }

        Integer cross = 0;
        // The cross count is queried only for the non-mirror build with the VM already
        // initialised; otherwise 0 is printed.
        if (!DualaidApkInfoUser.isMultiApp()) {
            if (GameUtil.isVmInitialized()) {
                cross = PMW.getInstance().getCrossCount();
            }
        }
        result.append("vm=" + DualaidApkInfoUser.getCurrentUseCompVersion(context) +
                " ,real = " + vmVersionCode + ", " + vmVersionName
                + " , " + VL.vmName + " , gameplugins ,init="
                + GameUtil.isVmInitialized() + " ,mirror=" + DualaidApkInfoUser.isMultiApp()
                + " ,cross=" + cross
                + ",plat = " + DualaidApkInfoUser.getTouFangPlatFrom(context)
                + "\n"
        );
        result.append("abi=" + AbiManager.getAbi() + "|64" + ", ");

        // The assistant flag printed below comes from isAssistantInstalled, paired with the
        // version code of the assistant's package.
        boolean vmIsRunning = AbiManager.isAssistantInstalled(context);
        int vmVersionCodeAssist = GameUtil.getPackageVersionCode(context,
                AbiManager.getAssistantPackageName(context));
        PhoneInfo singleton = PhoneInfo.instance;
        result.append("assistant=" + vmIsRunning + " | " + vmVersionCodeAssist
                + " ,phone=" + singleton.getName() + ", " + singleton.getVersion()
                + ", " + getPrimaryCpuAbi(AppPackageUtil.getApplicationInfo(context, context.getPackageName()))
                + "\n");

        result.append("current=1154|292771 , 10700|297400 ,ui=1001 ,tf=true\n");

        int chId = DualaidApkInfoUser.getMainChId(context);
        int sChId = DualaidApkInfoUser.getSubChId(context);
        boolean multi = TextUtils.equals(context.getPackageName(), "com.mibelor.multiaid");
        long time = NetworkUtil.getFirstInstallTime(context);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateString = formatter.format(new Date(time));

        long updateTime = NetworkUtil.getLastUpdateTime(context);
        String updateTimeInString = formatter.format(new Date(updateTime));

        // When the own package equals the fixed package name it is printed once; otherwise the own
        // name and the fixed name are both printed.
        result.append("ChId=" + chId + "-" + sChId + " , "
                + (multi ? "com.mibelor.multiaid" : context.getPackageName() + " , "
                + "com.mibelor.multiaid") + " , " + dateString + " , " + updateTimeInString);


        String androidId = NetworkUtil.getAndroidId(context);
        String imei = NetworkUtil.getImei(context);
        List<String> imeis = DeviceInfoUtil.getImeis(context);
        // The only newline before the Uid line: with an empty Android id, "Uid=" follows the
        // update-time text directly on the same line.
        if (!TextUtils.isEmpty(result.toString()) && !TextUtils.isEmpty(androidId)) {
            result.append("\n");
        }

        AppConfigManager appConfigManager = AppConfigManager.getInstance();
        // The config is loaded before getUid so the uid reflects the stored config rather than an
        // unloaded default.
        appConfigManager.load(context);
        result.append("Uid=" + appConfigManager.getUid() + " ," + "rid="
                + SpAesUtil.getInstance().getRid(context)
                + " ,uuid=" + DualaidApkInfoUser.getUUId(context)
                + " ,uqid=" + DualaidApkInfoUser.getUqID(context) + "\n");

        String ssid = BiManager.getSsid();
        // An empty session id triggers one initSession and a second read; the value printed may
        // still be empty if that did not produce one.
        if (TextUtils.isEmpty(ssid)) {
            BiManager.initSession();
            ssid = BiManager.getSsid();
        }
        result.append("ssid=" + ssid + " ," + "did=" + BiManager.getDid() + " ," + "iid=" + BiManager.getIid() + "\n");
        result.append("AB=" + BiManager.getAbInfo() + " ,");

        if (!TextUtils.isEmpty(androidId)) {
            result.append("AndroidId=" + androidId + " ,");
        }
        if (!TextUtils.isEmpty(result.toString()) && !TextUtils.isEmpty(imei)) {
            result.append("\n");
        }
        if (!TextUtils.isEmpty(imei)) {
            result.append("IMEI: \t" + imei);
        }
        // Each IMEI goes on its own line, indexed from 0, with no newline after the last, e.g. two
        // entries print as "IMIES[0]" and "IMIES[1]".
        if (!TextUtils.isEmpty(result.toString()) && imeis.size() > 0) {
            result.append("\n");
        }
        for (int i = 0; i < imeis.size(); i++) {
            result.append("IMIES[" + i + "]: \t" + imeis.get(i));
            if (i < imeis.size() - 1) {
                result.append("\n");
            }
        }

        String oaid = DualaidApkInfoUser.getOAID(context);
        if (!TextUtils.isEmpty(oaid)) {
            // Unlike the three ids below, OAID gets no leading newline, so it follows the previous
            // text directly.
            result.append("OAID=" + oaid);
        }
        String msaOaid = DualaidApkInfoUser.getMsaOaid(context);
        if (!TextUtils.isEmpty(msaOaid)) {
            result.append("\n");
            result.append("MsaOAID=" + msaOaid);
        }
        String umengOAID = DualaidApkInfoUser.getUmengOAID(context);
        if (!TextUtils.isEmpty(umengOAID)) {
            result.append("\n");
            result.append("UmengOAID=" + umengOAID);
        }
        String byteOAID = DualaidApkInfoUser.getByteOAID(context);
        if (!TextUtils.isEmpty(byteOAID)) {
            result.append("\n");
            result.append("ByteOAID=" + byteOAID);
        }

        result.append("\n");
        result.append("Cpu=" + NetworkUtil.getCpuName()
                + " | " + Runtime.getRuntime().availableProcessors() + "Cores");
        result.append(" ,");
        result.append("Os=" + OsUtil.getOsName());
        result.append(" ,");
        result.append("Api" + Build.VERSION.SDK_INT + " | " + Build.VERSION.RELEASE);
        result.append(" ,");
        result.append("Brand=" + Build.BRAND);
        // The OEM name is added in brackets after the brand only on ROMs NetworkUtil reports as
        // OEM ROMs.
        if (NetworkUtil.isOemRom()) {
            String oem = DialogHelper.getOem(context);
            result.append("(oem=" + oem + ")");
        }
        result.append(" ,");
        result.append("Model=" + Build.MODEL);
        result.append(" ,");
        result.append("Manu=" + Build.MANUFACTURER);
        result.append(" ,");
        result.append("Linux=" + getKernelVersion() );

        String branch = readInfoProperties(context);
        if (!TextUtils.isEmpty(branch)) {
            result.append("\n");
            result.append("Branch=" + branch);
        }

        String apkPath = GameUtil.getSourcePath(context.getApplicationInfo());
        result.append("\n");
        result.append("sign=" + SignUtil.getSignature(context, context.getPackageName()));
        result.append("\n");
        result.append("installer=" + DualaidApkInfoUser.getPackageInstallerPacakgeName(context) +
                ", real = " + DualaidApkInfoUser.getRealInstallerPackageName(context));
        // getInstallSourceInfo exists only from API 30; its failure, such as
        // NameNotFoundException, is printed and the installer line stays without the three extra
        // names.
        if (Build.VERSION.SDK_INT >= 30) {
            try {
                PackageManager packageManager = context.getPackageManager();
                InstallSourceInfo installSourceInfo = packageManager.getInstallSourceInfo(context.getPackageName());
                result.append(" , " + installSourceInfo.getInitiatingPackageName()
                        + " , " + installSourceInfo.getInstallingPackageName() + " , "
                        + installSourceInfo.getOriginatingPackageName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        result.append("\n");
        result.append("TEST=false");
        result.append(" ,");
        result.append("avaliableStorage=" + DualaidApkInfoUser.getAvailableStorage()
                + " ," + "memory=" + ToastUtil2.getMemory(context)
                + ", RAM=" + ToastUtil2.getRam(context)
                + ", ROM=" + ToastUtil2.getRom(context)
                + " ," + "threadCount=" + DualaidApkInfoUser.getThreadCount()
                + ", left=" + ToastUtil2.getLeft(context)
                + ", used=" + ToastUtil2.getUsed(context)
        );
        result.append("\n");

        if (!TextUtils.isEmpty(apkPath)) {
            // Prints the installed APK path and whether that file currently exists.
            result.append("path=" + apkPath + " ,exits = " + new File(apkPath).exists());
        }

        List<Integer> uidList = PMW.getInstance().getUidList();
        result.append("\n");
        // Collections.max throws on an empty uid list and this method does not catch it;
        // writeDebugLog's catch then skips its remaining sections, while prepareAboutDialog never
        // posts the dialog.
        result.append("* max=" + Collections.max(uidList) +
                " ,oldMax=" + PMW.getOldMax() + " ,cMax=" + CleanManager.getMaxUid(context));

        JSONObject debug = BiManager.getDebugInfo();
        if (debug != null) {
            result.append("\n");
            result.append(debug);
        }
        return result;
    }

    public static String getKernelVersion() {
        String kernelVersion = "Unknown";
        java.lang.Process process = null;
        try {
            // Runs "uname -r" and keeps its first output line trimmed; any failure, including no
            // output (readLine returns null), leaves "Unknown". The process is destroyed in
            // finally without waiting for it to exit.
            ProcessBuilder cmd = new ProcessBuilder("uname", "-r");
            process = cmd.start();

            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                kernelVersion = reader.readLine().trim();
            }
        } catch (Exception e) {
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return kernelVersion;
    }

    public static String getPrimaryCpuAbi(ApplicationInfo appInfo) {
        String cpuAbi = null;
        try {
            Class<?> clz = ApplicationInfo.class;
            // Reads the hidden primaryCpuAbi field by reflection; a missing or blocked field, or a
            // null appInfo, lands in the catch and yields null.
            Field field = clz.getDeclaredField("primaryCpuAbi");
            field.setAccessible(true);
            cpuAbi = (String) field.get(appInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cpuAbi;
    }

    public static void prepareAboutDialog(Context context, LoadingDialog loadingDialog) {
        StringBuilder result = buildDebugInfo(context);
        // Appends the same memory suffix as writeDebugLog, using whatever mainMemoryMb holds at
        // this moment.
        result.append("\n").append("main:\t").append(mainMemoryMb).append("M");
        if (assistMemoryMb > 0) {
            result.append(",\t").append("assist:\t").append(assistMemoryMb).append("M");
        }
        // Runs on a background thread, so the dismiss and the dialog are posted to the main
        // thread.
        ThreadUtil.runOnMainThread(() -> showAboutDialogAfterLoad(loadingDialog, context, result));
    }

    public static boolean cleanWework(Context context, int uid) {
        String pkgName = "com.tencent.wework";
        ApplicationInfo kxApp = PMW.getInstance().getApplicationInfo(uid,
                pkgName, 0);
        Log.d(TAG, "cleanWework: info = " + kxApp + ", " + uid);
        // Returns true only when the app is known but its APK file is missing; every other
        // outcome, including a completed cleanup, returns false.
        if (kxApp != null) {
            String rPath = GameUtil.getSourcePath(kxApp);
            Log.d(TAG, "cleanWework sourceDir: " + rPath);
            if (!new File(rPath).exists()) {
                return true;
            }
            // The app is force-stopped before its files are removed so it is not running while its
            // data and cache are deleted.
            PMW.getInstance().forceStop(uid, pkgName);
            String destPath = CleanManager
                    .getDataPath(context, pkgName, uid);
            File dataDir = new File(destPath);
            if (dataDir.isDirectory()) {
                // The filter applies only to direct children of the data directory; kept folders
                // are left whole, including their contents.
                File[] files = dataDir.listFiles(file -> shouldDeleteWeworkFile(file));
                if (files != null) {
                    for (File childFile : files) {
                        FileDeleteUtil.delete(childFile);
                    }
                }
            }

            destPath = PathUtil
                    .getCachePath(context, uid, pkgName);
            File cacheDir = new File(destPath);
            if (cacheDir.exists()) {
                FileDeleteUtil.delete(cacheDir);
            }

            // After the deletions the same APK is reinstalled silently with force and replace; the
            // result is only logged and does not change the return value.
            CleanManager.Builder builder = new CleanManager.Builder();
            boolean ret = builder.setApkPath(rPath)
                    .setUid(uid).setSilent(true).setForce(true).setReplace(true).execute(context);
            Log.d(TAG, "cleanWework ret: " + ret + ", " + uid);
            return false;
        }
        return false;
    }

    // Keeps app_data, files and databases; everything else in the data dir is deleted
    public static boolean shouldDeleteWeworkFile(File file) {
        // Exact, case-sensitive name match, so "Files" or "databases2" are deleted; each kept
        // entry is logged.
        boolean b = file.getName().equals("app_data") ||
                file.getName().equals("files") ||
                file.getName().equals("databases");
        if (b) {
            Log.d(TAG, "cleanWework accept: continue = " + file.getAbsolutePath());
        }
        return !b;
    }

    public static Boolean isWeworkCleanMode(Context context) {
        Boolean isWeworkCleanMode = false;
        // Truth table: switch off gives false whatever the preferences say; switch on with
        // ad_debug true gives true; otherwise the stored wework_clean flag, default false,
        // decides.
        if (!FeatureSwitch.isEnabled()) {
            return isWeworkCleanMode;
        }
        isWeworkCleanMode = isDebugMode(context);
        if (isWeworkCleanMode) {
            return isWeworkCleanMode;
        }
        isWeworkCleanMode = SpM.getBoolean(context, "user_phone_info",
                "wework_clean", false);
        Log.d(TAG, "checkIsWeworkCleanMode: " + isWeworkCleanMode);
        return isWeworkCleanMode;
    }

    public static Boolean isDebugMode(Context context) {
        // The same key showAdSettingDialog flips; it defaults to false when never written.
        Boolean isDebugMode = SpM.getBoolean(context, "user_phone_info",
                "ad_debug", false);
        Log.d(TAG, "checkIsDebugMode: " + isDebugMode);
        return isDebugMode;
    }

    public static void cleanWeworkOnDetect(Context context, AppInfo appInfo) {
        // The mode is read and logged before the package check, so this runs for every app
        // confirmed in the info dialog.
        Boolean isWeworkCleanMode = isWeworkCleanMode(context);
        LogUtil.log(TAG, "checkNeedCleanWework: " + isWeworkCleanMode + ", " + appInfo.getPackageName());
        if (!TextUtils.equals(appInfo.getPackageName(),
                "com.tencent.wework")
        ) {
            return;
        }
        // Called from the dialog's confirm on the main thread: the loading dialog appears here,
        // the cleanup runs on a worker, and finishCleanDialog closes it on the main thread.
        if (isWeworkCleanMode) {
            LoadingDialog loadingDialog = LoadingDialog.getInstance();
            loadingDialog.show(context);
            loadingDialog.setMessage(R.string.checking);
            ThreadUtil.execute(() ->
                    cleanWeworkAndNotify(context, appInfo, loadingDialog));
        }
    }

    public static void cleanWeworkAndNotify(Context context, AppInfo appInfo, LoadingDialog loadingDialog) {
        // The boolean from cleanWework is discarded, so the completion toast appears whatever the
        // cleanup returned.
        cleanWework(context, appInfo.getUid());
        ThreadUtil.runOnMainThread(() -> finishCleanDialog(loadingDialog, context));
    }

    public static void finishCleanDialog(LoadingDialog loadingDialog, Context context) {
        // Must run on the main thread; dismisses the shared loading dialog before the completion
        // toast.
        loadingDialog.dismiss();
        ToastUtil.showRes(context, R.string.clean_complete);
    }
}
