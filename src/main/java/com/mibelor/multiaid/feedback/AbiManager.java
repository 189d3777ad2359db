package com.mibelor.multiaid.feedback;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.NonNull;

import com.galtenor.kxqp.model.ApkPackage;
import com.galtenor.kxqp.model.CloudPhoneManager;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ThreadUtil;
import com.google.gson.Gson;
import com.mibelor.multiaid.AppConfigManager;
import com.mibelor.multiaid.CleanManager;
import com.mibelor.multiaid.R;
import com.mibelor.multiaid.common.SpM;
import com.mibelor.multiaid.util.log.LogUtil;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import downloader.Downloader;

/**
 * ABI 插件相关逻辑：另一 ABI 的助手包的检查、下载、安装提示与启动前的权限提示。
 */
public class AbiManager {

    /**
     * Holds the last assistant prompt opened by Q, stored through X; WaitDialogDismisser closes it
     * and sets it back to null, so only the newest prompt is tracked.
     */
    public static Dialog assistDialog;
    /**
     * Holds the last built-in install prompt opened by launchAfterCheck, stored through Z and
     * cleared by SecondaryDialogDismisser.
     */
    public static Dialog reinstallDialog;
    /**
     * handToAssistant reads this when it builds a ReInstallCheckListener. While it is false, the
     * clone is moved to the assistant without consulting the unavailable-package list; while it is
     * true, the clone moves only if that list names it. It starts false.
     */
    public static boolean needReInstallCheck;
    /**
     * Built-in builds parsed from ABI_PACKAGES_URL. Each check call overwrites it, with null when
     * the request or parsing fails, and findApkItem then finds nothing.
     */
    public static ApkPackage abiInfo;
    /**
     * Cached assistant download information; getAssistantInfo fills it only on a background thread
     * and tries again on each such call while it is still null.
     */
    public static CloudPhoneManager assistantInfo;
    public static AppInfo currentApp;
    /**
     * Mirrors the "don't remind" checkbox in the permission prompt; launchAfterCheck resets it to
     * false before showing the prompt, and PermissionPromptListener persists it when the user
     * allows.
     */
    public static boolean startAssistantPkgPermissionNotRemind;
    public static CompletionCallback pendingCallback;

    private static final String TAG = "AbiManager";

    /**
     * The methods still declared native have no library here and no flow calls them; a call
     * would throw UnsatisfiedLinkError.
     */
    public static native void A(Context context, boolean flag, AppInfo appInfo, Runnable runnable);

    public static native int A0(Context context);

    public static native void A1(ApkInfo[] apkInfos, Context context);

    public static native void B(Context context, AppInfo appInfo, boolean flag, ApkPackage.ApkSource.ApkItem apkItem,
            ApkInfo[] apkInfos, Runnable runnable);

    public static native int B0(Context context, boolean flag);

    public static native void B1(ApkInfo[] apkInfos);

    public static native void C(ApkInfo[] apkInfos);

    /**
     * "64" or "32": the bitness of this process, and so of the engine that runs in it.
     */
    @NonNull
    public static String getAbi() {
        // Process.is64Bit exists only from API 23, so older devices always report "32". Example: a
        // 64-bit process on API 29 gives "64", while a 32-bit process on the same device gives
        // "32".
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Process.is64Bit() ? "64" : "32";
    }

    public static native void C1(Context context);

    public static native void D(ApkPackage.ApkSource.ApkItem apkItem, Context context, String value, File file,
            AppInfo appInfo);

    public static native ApkPackage D0();

    public static native void D1(DialogInterface dialogInterface);

    /**
     * MainActivity's readiness check. Off the UI thread it reloads the server's built-in builds;
     * then, with the assistant missing while a clone needs the other ABI, it fetches the
     * assistant's download information and asks for it.
     */
    public static void check(Context context) {
        // All the work runs on a background thread because fetch, and getAssistantInfo off the
        // main thread, make blocking network requests.
        ThreadUtil.runInBackground(() -> {
            // abiInfo is refreshed before the assistant test, so launchAfterCheck knows the
            // built-in builds even when the assistant is already installed.
            abiInfo = fetch(CommonData.ABI_PACKAGES_URL, ApkPackage.class);
            if (isAssistantInstalled(context)) {
                return;
            }
            // Stops at the first clone that needs the other ABI, so one check call records and
            // prompts at most once.
            for (AppInfo appInfo : getInstalledApps(context)) {
                if (needsOtherAbi(context, appInfo)) {
                    AssistantLogUtil.record(context, appInfo.getPackageName(), appInfo.getUid());
                    // Called here, off the UI thread, so a missing assistantInfo is fetched now
                    // and the prompt's download button can use the cached value.
                    getAssistantInfo();
                    // Q shows a dialog, so it is posted to the UI thread.
                    ThreadUtil.runOnUiThread(() -> Q(context));
                    return;
                }
            }
        });
    }

    public static native boolean E0(Context context, AppInfo appInfo, String value, boolean flag, String value2,
            ApplicationInfo applicationInfo);

    public static native void E1(ApkInfo apkInfo);

    public static native void F();

    public static native boolean F0(Context context, AppInfo appInfo, ApkPackage apkPackage, Runnable runnable,
            boolean flag);

    public static native void F1(ApkInfo apkInfo);

    public static native boolean G(Dialog dialog, AppInfo appInfo, DialogInterface dialogInterface, int keyCode,
            KeyEvent event);

    public static native void G0(Context context, AppInfo appInfo, ApkPackage apkPackage, Runnable runnable);

    public static native void G1(Runnable runnable);

    public static native boolean H(File file, String value);

    public static native boolean H0(ApkPackage apkPackage, boolean flag, AppInfo appInfo, Context context,
            Runnable runnable);

    public static native void H1(Context context, File file, ApkPackage.ApkSource.ApkItem apkItem, ApkInfo apkInfo,
            Runnable runnable);

    public static native void I(Context context, AppInfo appInfo);

    public static native void I0(Context context, ApkPackage.ApkSource.ApkItem apkItem, String value, AppInfo appInfo,
            Runnable runnable);

    public static native void I1(Context context, AppInfo appInfo, Runnable runnable);

    public static native void J(Context context, boolean flag);

    /**
     * The update packages are builds for a 64-bit engine.
     */
    public static boolean isUpdateDisabled() {
        // Example: a 32-bit process gets "32" from getAbi, so this returns true and updates are
        // disabled.
        return !"64".equals(getAbi());
    }

    public static native Boolean J1(Context context, boolean flag);

    public static native void K(DialogInterface dialogInterface);

    /**
     * Whether the clone's APK carries native code only for the ABI that the engine doesn't run.
     */
    public static boolean needsOtherAbi(Context context, AppInfo appInfo) {
        // The result is tested as a set of ABI flags, where zero means nothing was found for
        // either ABI.
        int abi = ApkAbiUtil.getAbi(context, appInfo.getPackageName(), appInfo.getPath());
        int engineAbi = "64".equals(getAbi()) ? ApkAbiUtil.ABI_64 : ApkAbiUtil.ABI_32;
        // True only when some ABI was found and none of it matches the engine. Example: an APK
        // flagged with both ABI_32 and ABI_64 under a "64" engine keeps the ABI_64 flag after the
        // mask, so the result is false; an APK that reports 0 also gives false.
        return abi != 0 && (abi & engineAbi) == 0;
    }

    public static native void K1(Context context, AppInfo appInfo, ApkPackage.ApkSource.ApkItem apkItem,
            Runnable runnable);

    public static native void L();

    public static native boolean L0(Context context, AppInfo appInfo);

    public static native void L1(Context context, ApkPackage.ApkSource.ApkItem apkItem, Runnable runnable, File file);

    public static native void M(int[] numbers, int number, Context context);

    public static native boolean M0(Context context);

    public static native void M1(CloudPhoneManager assistantInfo);

    public static native void N(String value, AppInfo appInfo, Context context, Runnable runnable);

    public static native void N0(ApkInfo[] apkInfos, Context context);

    public static native void N1(CompletionCallback callback);

    public static native void O(ApkInfo apkInfo);

    public static native void O0();

    public static native void O1(Context context);

    public static native void P(ApkInfo apkInfo);

    public static native void P0(Context context, boolean flag);

    public static native void P1(AppInfo appInfo);

    /**
     * Asks for the assistant, in place of an earlier prompt still open; its download button goes
     * through AssistantInfoClickListener.
     */
    public static Dialog Q(Context context) {
        // The dismisser targets the prompt held in assistDialog; X then records the new prompt so
        // the next dismisser can find it.
        new WaitDialogDismisser(context).run();
        return X(prompt(context, R.string.assistant_needed, R.string.abi_cancel, R.string.assistant_download, null,
                new AssistantInfoClickListener(context)));
    }

    public static native void Q0(boolean flag, Context context, boolean flag2);

    public static native void Q1(ApkPackage apkPackage);

    /**
     * Runs before a clone starts: a clone the engine's ABI can run goes on with runnable at once.
     * Otherwise a built-in build from the server is offered for install; without one the
     * assistant is asked for when missing, and else the app goes to the assistant, after the
     * permission prompt unless the user chose not to see it again.
     */
    public static void launchAfterCheck(Context context, AppInfo appInfo, Runnable runnable) {
        // A clone the engine can run starts synchronously on the caller's thread, with no dialog.
        if (!needsOtherAbi(context, appInfo)) {
            runnable.run();
            return;
        }
        // This matches only after check has filled abiInfo; before that, or after a failed fetch,
        // the assistant paths below are taken.
        ApkPackage.ApkSource.ApkItem apkItem = findApkItem(appInfo.getPackageName());
        if (apkItem != null) {
            // Closes an earlier install prompt held in reinstallDialog; Z then records this one.
            new SecondaryDialogDismisser(context).run();
            // The clone's isInAssistant flag becomes the reinstall flag, so offerBuiltInApk asks
            // for confirmation before installing over a clone that was moved to the assistant.
            Z(prompt(context, R.string.abi_install_prompt, R.string.abi_ignore, R.string.abi_install, null,
                    new InstallPromptListener(appInfo, context, apkItem, runnable, appInfo.isInAssistant())));
        } else if (!isAssistantInstalled(context)) {
            // runnable is not run on this path, so the clone doesn't start from this call.
            Q(context);
        } else if (SpM.getBoolean(context, "abi_config", "start_assistant_pkg_permission_not_remind", false)) {
            launchInAssistant(context, appInfo, runnable);
        } else {
            // Resets the shared flag so that the value saved on Allow reflects only this prompt's
            // checkbox.
            startAssistantPkgPermissionNotRemind = false;
            CheckBox notRemind = new CheckBox(context);
            notRemind.setText(R.string.abi_not_remind);
            notRemind.setOnCheckedChangeListener((view, checked) -> startAssistantPkgPermissionNotRemind = checked);
            // This dialog is not stored in a field, so neither dismisser closes it.
            prompt(context, R.string.assistant_permission_prompt, R.string.abi_cancel, R.string.abi_allow, notRemind,
                    new PermissionPromptListener(context, appInfo, runnable));
        }
    }

    public static native void R0(Context context, boolean flag);

    public static native void R1(Context context, boolean flag, AppInfo appInfo);

    public static native void S(Runnable runnable);

    public static native void S0();

    public static native void S1(Context context);

    public static native void T(boolean flag, Context context, AppInfo appInfo, ApkPackage.ApkSource.ApkItem apkItem,
            String[] values, File[] files, String value, File file, ApkInfo[] apkInfos, Runnable runnable,
            String value2);

    public static native boolean T0(File file, String value);

    public static native Dialog T1(Context context, AppInfo appInfo, CommonDialog.DialogListener listener,
            CommonDialog.DialogCallback callback);

    public static native void U(Context context, File file, ApkPackage.ApkSource.ApkItem apkItem, ApkInfo apkInfo,
            Runnable runnable);

    public static native boolean U0(File file, String value);

    public static native void U1(Context context, ApkPackage.ApkSource.ApkItem apkItem, AppInfo appInfo,
            Runnable runnable);

    public static native void V(Context context, int number);

    public static native void V0(ApkInfo[] apkInfos, Context context, ApkPackage.ApkSource.ApkItem apkItem,
            String[] values, AppInfo appInfo, Runnable runnable);

    public static native void V1(Context context, ApkPackage.ApkSource.ApkItem apkItem, AppInfo appInfo,
            Runnable runnable, boolean flag);

    /**
     * WaitDialogDismisser calls this up to three times per dismiss and handles a null result.
     * The assistant prompt (assistDialog).
     */
    public static Dialog W() {
        return assistDialog;
    }

    public static native void W0(ApkInfo[] apkInfos, Context context, ApkPackage.ApkSource.ApkItem apkItem,
            String[] values, AppInfo appInfo, Runnable runnable);

    public static native void W1(Context context, ApkPackage.ApkSource.ApkItem apkItem, Runnable runnable);

    /**
     * Stores and returns the dialog, so Q can record and return a new prompt in one expression;
     * X(null) clears the reference.
     */
    public static Dialog X(Dialog dialog) {
        return assistDialog = dialog;
    }

    public static native void X0(ApkInfo[] apkInfos, File[] files, Context context,
            ApkPackage.ApkSource.ApkItem apkItem, String[] values, AppInfo appInfo, Runnable runnable, String value);

    public static native void X1(Context context);

    /**
     * SecondaryDialogDismisser calls this up to three times per dismiss and handles a null result.
     * The built-in install prompt (reinstallDialog).
     */
    public static Dialog Y() {
        return reinstallDialog;
    }

    public static native void Y0(ApkInfo[] apkInfos);

    public static native void Y1(int number, String value, String value2);

    /**
     * Works the same way for reinstallDialog; launchAfterCheck ignores the return value.
     */
    public static Dialog Z(Dialog dialog) {
        return reinstallDialog = dialog;
    }

    public static native void Z0(boolean flag, Context context, AppInfo appInfo, ApkPackage.ApkSource.ApkItem apkItem,
            String[] values, File[] files, String value, File file, ApkInfo[] apkInfos, Runnable runnable,
            String value2);

    public static native void a(Context context, AppInfo appInfo, Runnable runnable);

    /**
     * ConfirmActionListener calls this only after its dialog has been dismissed.
     * Downloads the built-in build, puts it in the engine in place of the clone's APK, and goes
     * on with runnable, after a failed download too.
     */
    public static void installBuiltInApk(Context context, AppInfo appInfo, ApkPackage.ApkSource.ApkItem apkItem,
            Runnable runnable) {
        // Both the partial file and the final file are named after the built-in build's package,
        // in the app's private apk directory; the listener renames the .tmp file to target on
        // success.
        File dir = new File(context.getFilesDir(), "apk");
        File target = new File(dir, apkItem.getPackageName() + ".apk");
        Downloader.download(apkItem.url, new File(dir, apkItem.getPackageName() + ".tmp"),
                new ApkDownloadReportListener(context, apkItem, target, () -> ThreadUtil.runOnSerialThread(() -> {
                    // After a failed download, target may not exist, so the install is skipped and
                    // only runnable follows.
                    if (target.exists()) {
                        // The build is installed with replace set and the clone's uid; the boolean
                        // result is only logged and doesn't change what follows.
                        boolean installed = new CleanManager.Builder().setApkPath(target.getAbsolutePath())
                                .setUid(appInfo.getUid()).setReplace(true).execute(context);
                        LogUtil.debug(TAG, "installBuiltInApk: " + target + " installed = " + installed);
                    }
                    // runnable always ends on the UI thread, whether or not the install happened
                    // or succeeded.
                    ThreadUtil.runOnUiThread(runnable);
                })));
    }

    public static native void a1(Context context, ApkPackage.ApkSource.ApkItem apkItem, AppInfo appInfo,
            ApkInfo[] apkInfos, boolean flag, String[] values, File[] files, String value, Runnable runnable);

    public static native void b(Context context, ApkPackage.ApkSource.ApkItem apkItem, AppInfo appInfo);

    /**
     * InstallPromptListener calls this after dismissing its prompt and sending the install click
     * report.
     * Moving an app out of the assistant (flag) is confirmed first.
     */
    public static void offerBuiltInApk(Context context, AppInfo appInfo, ApkPackage.ApkSource.ApkItem apkItem,
            Runnable runnable, boolean flag) {
        // With flag set, the install waits for the confirm button; cancelling leaves runnable
        // unrun, so the clone doesn't start.
        if (flag) {
            prompt(context, R.string.abi_reinstall_confirm, R.string.abi_cancel, R.string.abi_install, null,
                    new ConfirmActionListener(context, appInfo, apkItem, runnable));
        } else {
            installBuiltInApk(context, appInfo, apkItem, runnable);
        }
    }

    public static native void b1(Context context, AppInfo appInfo, ApkPackage.ApkSource.ApkItem apkItem,
            ApkInfo[] apkInfos, boolean flag, String[] values, File[] files, String value, Runnable runnable);

    public static native void c(Context context, AppInfo appInfo, ApkPackage.ApkSource.ApkItem apkItem,
            ApkInfo[] apkInfos, boolean flag, String[] values, File[] files, String value, Runnable runnable);

    /**
     * PermissionPromptListener stops when this returns true. Otherwise it calls launchInAssistant
     * with the same three arguments.
     * True for a clone not yet in the assistant: off the UI thread it is handed to the assistant
     * when the engine can't run it (ReInstallCheckListener), and then launchInAssistant goes on.
     */
    public static boolean handToAssistant(Context context, AppInfo appInfo, Runnable runnable) {
        // A clone already in the assistant returns false, and PermissionPromptListener then
        // launches it directly.
        if (appInfo.isInAssistant()) {
            return false;
        }
        // onDismiss is called directly here. It only queues the package check on the serial thread
        // and returns, and launchInAssistant later runs on the UI thread as its completion.
        // needReInstallCheck is read at this moment.
        new ReInstallCheckListener(appInfo.getUid(), appInfo.getPackageName(), needReInstallCheck, context, appInfo,
                () -> launchInAssistant(context, appInfo, runnable)).onDismiss();
        // True tells the caller not to launch now, since the queued work does it.
        return true;
    }

    public static native void c1(Context context, AppInfo appInfo, boolean flag, ApkPackage.ApkSource.ApkItem apkItem,
            ApkInfo[] apkInfos, Runnable runnable);

    public static native void d(Context context, AppInfo appInfo, ApkPackage[] apkPackages, Runnable runnable);

    /**
     * ReInstallCheckListener calls this on its serial worker thread, not on the UI thread.
     * Hands the clone to the assistant: the engine notes it, and the assistant gets its APK to
     * install for the clone's user.
     */
    public static void moveToAssistant(Context context, AppInfo appInfo) {
        // init is called before saveAppInfo on every move.
        AppConfigManager config = AppConfigManager.getInstance();
        config.init(context);
        // Records the assistant marker for this clone's path, package and uid in the engine's app
        // configuration.
        config.saveAppInfo(appInfo.getPath(), appInfo.getPackageName(), Collections.singletonMap("assistant", "1"),
                appInfo.getUid());
        // The in-memory object is updated too, so later launchAfterCheck and handToAssistant calls
        // treat the clone as moved.
        appInfo.setInAssistant(true);
        String assistant = getAssistantPackageName(context);
        // The broadcast is limited to the assistant package, and its action begins with that
        // package name; the receiver gets the APK path, package name and uid.
        context.sendBroadcast(new Intent(assistant + ".action.INSTALL").setPackage(assistant)
                .putExtra("path", appInfo.getPath())
                .putExtra("pkg", appInfo.getPackageName())
                .putExtra("uid", appInfo.getUid()));
    }

    public static native boolean d1(File file, String value);

    public static native void e(Context context, AppInfo appInfo, ApkPackage[] apkPackages, Runnable runnable);

    /**
     * Presence test for the assistant package, used by check, launchAfterCheck and
     * isMigrationSupported; a missing package shows up as NameNotFoundException.
     */
    public static boolean isAssistantInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(getAssistantPackageName(context), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static native void e1(int[] numbers, int number, Context context);

    public static native void f(ApkInfo[] apkInfos);

    /**
     * Moving an app's data between the engine and the assistant needs the assistant.
     */
    public static boolean isMigrationSupported(Context context) {
        return isAssistantInstalled(context);
    }

    public static native boolean f1(Dialog dialog, AppInfo appInfo, DialogInterface dialogInterface, int keyCode,
            KeyEvent event);

    public static native void g(ApkInfo[] apkInfos, Context context, ApkPackage.ApkSource.ApkItem apkItem,
            String[] values, AppInfo appInfo, Runnable runnable);

    public static native boolean g0(Context context, boolean flag);

    public static native void g1(Context context, AppInfo appInfo);

    public static native void h(ApkInfo[] apkInfos, Context context);

    public static native boolean h0(Context context, boolean flag, boolean flag2);

    public static native void h1(Context context, AppInfo appInfo);

    public static native void i(Context context, AppInfo appInfo);

    public static native boolean i0(Context context);

    public static native void i1(boolean flag);

    public static native void j(File file, Context context, AppInfo appInfo);

    public static native boolean j0(Context context);

    public static native void j1(Context context, boolean flag, AppInfo appInfo, Runnable runnable);

    public static native boolean k(File file, String value);

    public static native boolean k0(Context context, boolean flag);

    public static native void k1(Context context, ApkPackage.ApkSource.ApkItem apkItem, AppInfo appInfo);

    public static native void l(boolean flag, AppInfo appInfo, Context context, File file,
            ApkPackage.ApkSource.ApkItem apkItem);

    public static native boolean l0(Context context, AppInfo appInfo);

    public static native void l1(String value, AppInfo appInfo, Context context, Runnable runnable);

    public static native void m(File file, Context context, AppInfo appInfo);

    public static native void m0(AppInfo appInfo, Context context);

    public static native void m1(Context context, AppInfo appInfo, Runnable runnable);

    public static native void n(boolean flag, Context context, boolean flag2);

    public static native boolean n0();

    public static native void n1(Context context, AppInfo appInfo, Runnable runnable);

    public static native void o(Context context, AppInfo appInfo);

    public static native boolean o0(Context context, String value);

    public static native void o1(AtomicBoolean atomicFlag, AppInfo appInfo, Context context, Runnable runnable);

    public static native void p(ApkInfo[] apkInfos, File[] files, Context context,
            ApkPackage.ApkSource.ApkItem apkItem, String[] values, AppInfo appInfo, Runnable runnable, String value);

    public static native void p0(String value, int number, Context context);

    public static native void p1(Context context, AppInfo appInfo, ApkPackage[] apkPackages, Runnable runnable);

    public static native void q(DialogInterface dialogInterface);

    /**
     * PermissionPromptListener and ConfirmCallback both reach this with the values they were
     * constructed with.
     * Starts the app in the assistant; without the assistant, runnable starts it in the engine.
     */
    public static void launchInAssistant(Context context, AppInfo appInfo, Runnable runnable) {
        // The intent is null when the assistant is not installed or has no launchable activity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(getAssistantPackageName(context));
        if (intent == null) {
            // As a fallback, runnable starts the clone in the engine instead.
            runnable.run();
            return;
        }
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the assistant, and the extras
        // tell it which package and uid to open.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("pkg", appInfo.getPackageName())
                .putExtra("uid", appInfo.getUid());
        context.startActivity(intent);
    }

    public static native void q1(Context context, AppInfo appInfo, ApkPackage[] apkPackages, Runnable runnable);

    public static native void r(boolean flag);

    public static native boolean r0(Context context, AppInfo appInfo, Runnable runnable);

    public static native void r1(Context context, AppInfo appInfo, ApkPackage[] apkPackages, Runnable runnable);

    public static native void s(AppInfo appInfo, Context context, Runnable runnable);

    public static native boolean s0(Context context);

    public static native void s1(Context context, AppInfo appInfo);

    public static native void t(ApkInfo[] apkInfos, Context context);

    public static native void t0(Context context, AppInfo appInfo, ApkPackage.ApkSource.ApkItem apkItem,
            Runnable runnable, boolean flag);

    public static native void t1(AppInfo appInfo, Context context, Runnable runnable);

    public static native void u(ApkInfo[] apkInfos, Context context, ApkPackage.ApkSource.ApkItem apkItem,
            String[] values, AppInfo appInfo, Runnable runnable);

    public static native void u0(File file);

    public static native void u1(Context context);

    public static native boolean v(File file, String value);

    /**
     * AssistantInfoClickListener calls this on the UI thread and only with a non-null second
     * argument.
     * Downloads the assistant; the listener hands the file to the installer.
     */
    public static void downloadAssistant(Context context, CloudPhoneManager assistantInfo) {
        // The assistant is downloaded to assistant.tmp in the same apk directory as the built-in
        // builds, and the listener renames it to assistant.apk before installing.
        File dir = new File(context.getFilesDir(), "apk");
        Downloader.download(assistantInfo.url, new File(dir, "assistant.tmp"),
                new AssistantApkStatsDownloadListener(context, new File(dir, "assistant.apk")));
    }

    public static native void v1(File file, Context context, AppInfo appInfo);

    public static native void w(Context context, ApkPackage.ApkSource.ApkItem apkItem, AppInfo appInfo,
            ApkInfo[] apkInfos, boolean flag, String[] values, File[] files, String value, Runnable runnable);

    public static native void w0(Context context, int number);

    public static native void w1(boolean flag, AppInfo appInfo, Context context, File file,
            ApkPackage.ApkSource.ApkItem apkItem);

    public static native void x(Context context, boolean flag);

    /**
     * The clones the engine holds, for every user.
     */
    public static List<AppInfo> getInstalledApps(Context context) {
        return InitialData.getInstance(context).getAppList(-1, 0);
    }

    public static native void x1(ApkPackage.ApkSource.ApkItem apkItem, Context context, String value, File file,
            AppInfo appInfo);

    public static native void y(AtomicBoolean atomicFlag, AppInfo appInfo, Context context, Runnable runnable);

    /**
     * AssistantInfoClickListener treats null as "not available yet" and calls this again on a
     * background thread.
     * Off the UI thread a missing one is fetched from the server first.
     */
    public static CloudPhoneManager getAssistantInfo() {
        // On the main thread only the cached value is returned, possibly null, because a network
        // request there is not allowed; a failed fetch leaves null, so the next background call
        // tries again.
        if (assistantInfo == null && Looper.myLooper() != Looper.getMainLooper()) {
            assistantInfo = fetch(CommonData.ASSISTANT_INFO_URL, CloudPhoneManager.class);
        }
        return assistantInfo;
    }

    public static native void y1(File file, Context context, AppInfo appInfo);

    public static native void z(Context context, AppInfo appInfo, ApkPackage[] apkPackages, Runnable runnable);

    public static String getAssistantPackageName(Context context) {
        // Example: a host package a.b gives a.b.assistant, the name that isAssistantInstalled,
        // launchInAssistant and moveToAssistant all use.
        return context.getPackageName() + ".assistant";
    }

    public static native void z1(DialogInterface dialogInterface);

    /**
     * A linear search by package name; the first matching item wins, and null comes back when
     * abiInfo, its source or its items are missing.
     */
    private static ApkPackage.ApkSource.ApkItem findApkItem(String packageName) {
        if (abiInfo != null && abiInfo.source != null && abiInfo.source.items != null) {
            for (ApkPackage.ApkSource.ApkItem item : abiInfo.source.items) {
                if (packageName.equals(item.getPackageName())) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Builds, shows and returns a dialog. message and the button labels are string resource ids,
     * left is the negative button and right the positive one, and a non-null content is placed in
     * the dialog body. It must run on the UI thread because it shows a dialog.
     */
    private static Dialog prompt(Context context, int message, int left, int right, View content,
            CommonDialog.DialogListener listener) {
        CommonDialog.Builder builder = new CommonDialog.Builder()
                .setMessage(context.getString(message))
                .setNegativeText(context.getString(left))
                .setPositiveText(context.getString(right))
                .setListener(listener);
        if (content != null) {
            builder.setContentView(content);
        }
        Dialog dialog = builder.build(context);
        dialog.show();
        return dialog;
    }

    /**
     * A blocking GET of url, parsed as JSON into type. Any exception, including an HTTP error
     * status raised by getInputStream, is logged and becomes null. The stream is closed before the
     * connection is disconnected.
     */
    private static <T> T fetch(String url, Class<T> type) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = conn.getInputStream()) {
                return new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), type);
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            LogUtil.debug(TAG, "fetch: " + url + ", " + e);
            return null;
        }
    }

    /**
     * The type of pendingCallback; onComplete takes no arguments and returns nothing.
     */
    public interface CompletionCallback {
        void onComplete();
    }

}
