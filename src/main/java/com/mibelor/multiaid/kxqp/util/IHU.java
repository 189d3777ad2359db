/*
 * Drives the Java side of launching an app in the host. U uses shouldAsk to decide whether to ask
 * for phone state or else coarse location, and hands the answer to a permission listener. Each
 * path reaches V, which may raise dialogs for all-files access and write-settings before
 * callback.onDone continues the launch, so V can run twice for one launch, the second time with
 * granted set after a storage grant. createProgressDialog stores the dialog, progress view and
 * context in statics that sHandler's one-second main-looper tick reads, and DialogDismissListener
 * clears them through O and R and cancels the tick.
 */
package com.mibelor.multiaid.kxqp.util;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.app.permission.PermissionActivity;

import com.android.app.sign.SVS;
import com.mibelor.multiaid.GameUtil;
import com.mibelor.multiaid.R;
import com.mibelor.multiaid.common.SpM;
import com.mibelor.multiaid.feedback.AppInfo;
import com.mibelor.multiaid.feedback.CommonDialog;
import com.mibelor.multiaid.feedback.GameItem;
import com.mibelor.multiaid.util.log.LogUtil;
import com.galtenor.kxqp.model.AppModel;
import com.galtenor.kxqp.util.DialogHelper;
import com.galtenor.kxqp.yingyongbao.ui.view.DownProgress;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Static holder for a dialog, a progress view, a progress counter and a cache of contexts. The
 * Java side runs the launch flow's permission prompts (U, then V), the preparing dialog with its
 * main-thread progress tick, and declares the callback types.
 */
public class IHU {

    /**
     * 存在弹窗
     */
    public static Dialog dialog;
    /**
     * 进度框
     */
    public static DownProgress progressView;
    /**
     * 进度
     */
    public static int sProcess;
    /**
     * Package of the most recent preparing dialog, overwritten by each createProgressDialog call
     * and left in place when that dialog is dismissed.
     */
    public static String sPackageName;
    /**
     * Context of the open preparing dialog, set through R in createProgressDialog and set back to
     * null through R when the dialog is dismissed.
     */
    public static Context mContext;
    public static boolean storageRequest;
    /**
     * 缓存的 Context
     */
    public static Map<String, Context> contextMap = new HashMap<>();
    /**
     * Bound to the main looper, so the tick and its progress-view updates run on the UI thread
     * whichever thread posted the message; message 100 is the only case acted on, any other what
     * value is just logged.
     */
    public static Handler sHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogUtil.debug("InnerHandleUtil", "handleMessage: msg.what = " + msg.what);
            switch (msg.what) {
                case 100:
                    // The counter is raised before the checks, so every tick adds one even when
                    // the dialog has already gone and the value is then reset to 0 below.
                    IHU.M();
                    LogUtil.debug("InnerHandleUtil", "handleMessage: sProcess = " + IHU.K()
                            + ", " + IHU.N());
                    // 弹窗显示期间每秒推进一次进度，最多到 100
                    if (IHU.N() != null && IHU.N().isShowing() && IHU.P() != null) {
                        // Worked example: the dialog opens at 0 and ticks come about once a
                        // second, so the bar reads 100 after the hundredth tick; the 101st tick
                        // raises it to 101, which is pulled back to 100 and ends the ticking with
                        // the bar left full.
                        if (IHU.K() > 100) {
                            IHU.L(100);
                            IHU.Q().removeMessages(100);
                        } else {
                            // Clearing before re-posting folds any duplicate pending ticks, such
                            // as one left by an earlier createProgressDialog call, into a single
                            // one, keeping the pace at one step a second.
                            IHU.Q().removeMessages(100);
                            IHU.Q().sendEmptyMessageDelayed(100, 1000L);
                        }
                        // Runs on both branches, so the clamped value 100 is drawn too before
                        // ticking stops.
                        IHU.P().updateProgress(100, IHU.K());
                    } else {
                        // With no showing dialog or no progress view the counter returns to 0 and
                        // no new tick is posted, which ends the loop.
                        IHU.L(0);
                    }
                    break;
            }
        }
    };

    public static native void A(Context context, String packageName, int uid, int launchType, Callback callback);

    public static native void A0(String activityName, String packageName, Context context, int uid, AppInfo appInfo, LaunchParams launchParams, int launchType, Callback callback);

    public static native void B(Context context, LaunchParams launchParams, String packageName, int uid, Callback callback, int launchType, int option);

    public static native void B0(String activityName, String packageName, Context context, AppInfo appInfo, LaunchParams launchParams, int launchType, Callback callback);

    public static native void C(Callback callback);

    public static native void C0(String activityName, String packageName, Context context, int uid, AppInfo appInfo, LaunchParams launchParams, int launchType, Callback callback);

    public static native void D(String activityName, String packageName, Context context, AppInfo appInfo, LaunchParams launchParams, int launchType, Callback callback);

    public static native void D0(Context context, String packageName, LaunchParams launchParams);

    public static native void E(boolean enabled, Context context, int uid, String packageName, AppInfo appInfo, LaunchParams launchParams, int launchType, Callback callback);

    public static native void E0(GameItem[] items, Context context, int uid, String packageName, LaunchParams launchParams, Callback callback);

    public static native void F(ProgressCallback callback);

    public static native void F0(Context context, GameItem[] items, String packageName, int uid, LaunchParams launchParams, Callback callback);

    public static native void G(Context context, GameItem[] items, String packageName, int uid, LaunchParams launchParams, Callback callback);

    public static native void G0(Context context, String packageName, LaunchParams launchParams);

    public static native void H(Context context, String packageName, int uid, LaunchParams launchParams, Callback callback, int launchType);

    public static native void H0(LaunchParams launchParams);

    public static native void I(Runnable runnable, Context context, LaunchParams launchParams, String packageName, SVS.CheckCallback checkCallback);

    public static native void I0(Callback callback);

    /**
     * DownloadCallback uses the returned raw Map as keyed by package name and removes that key
     * before a download goes on.
     */
    public static native Map J();

    public static native void J0(String packageName, int uid, LaunchParams launchParams, int launchType, Callback callback, int option, Context context);

    /**
     * K reads sProcess, L stores a value and returns it, and M pre-increments it and returns the
     * new value; for example L(0) then M() yields 1.
     */
    public static int K() {
        return sProcess;
    }

    public static native void K0(LaunchParams launchParams, boolean enabled, String packageName, int launchType);

    public static int L(int progress) {
        return sProcess = progress;
    }

    public static native void L0(Callback callback);

    public static int M() {
        return ++sProcess;
    }

    public static native void M0(Context context, AppModel.Group.AppItem appItem, AppInfo appInfo);

    /**
     * N and O read and set the dialog field; O returns what it stored, and DialogDismissListener
     * passes null to clear it.
     */
    public static Dialog N() {
        return IHU.dialog;
    }

    public static native void N0(String packageName, Context context);

    public static Dialog O(Dialog dialog) {
        return IHU.dialog = dialog;
    }

    public static native void O0(Context context, String packageName, int uid, int launchType, Callback callback);

    /**
     * Returns the progress view of the latest createProgressDialog; it is not cleared on dismiss,
     * which is why the handler also checks that the dialog is showing before drawing.
     */
    public static DownProgress P() {
        return progressView;
    }

    public static native boolean P0(DialogInterface dialogInterface, int keyCode, KeyEvent event);

    /**
     * The single shared tick handler; createProgressDialog, the handler itself and
     * DialogDismissListener all post or cancel message 100 through it.
     */
    public static Handler Q() {
        return sHandler;
    }

    public static native boolean Q0(int code);

    /**
     * Stores and returns mContext; called with the dialog's context on creation and with null on
     * dismiss.
     */
    public static Context R(Context context) {
        return mContext = context;
    }

    public static native void R0(Context context, AppInfo appInfo, LaunchParams launchParams, int launchType, Callback callback);

    public static native void S(Context context, String packageName, int uid, LaunchParams launchParams, Callback callback, int launchType);

    /**
     * Shows the preparing dialog for a package with its bar at 0; the tick then moves it once a
     * second until the dialog goes.
     */
    public static Dialog createProgressDialog(Context context, int uid, String packageName) {
        LogUtil.debug("InnerHandleUtil", "createProgressDialog: " + packageName + ", " + uid);
        // The statics hold one dialog at a time; a second call replaces the stored package,
        // dialog, progress view and context.
        sPackageName = packageName;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Converts 20 dp to pixels; at density 2.0 the padding is 40 px, and the int cast drops
        // any fraction, so 1.33 × 20 = 26.6 becomes 26.
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        TextView message = new TextView(context);
        message.setText(context.getString(R.string.preparing_app, GameUtil.getAppName(context, packageName)));
        layout.addView(message);
        progressView = new DownProgress(context);
        layout.addView(progressView);
        Dialog progressDialog = new Dialog(context);
        progressDialog.setContentView(layout);
        // Touches outside do not close the dialog; any dismissal that does happen runs
        // DialogDismissListener.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnDismissListener(new DialogDismissListener());
        // Dialog and context must be stored before show() and the first tick: the handler needs a
        // non-null, showing dialog and progress view, otherwise it resets the counter and stops.
        O(progressDialog);
        R(context);
        // Counter and bar both start at 0 for each new dialog, whatever value an earlier one ended
        // on.
        L(0);
        progressView.updateProgress(100, 0);
        progressDialog.show();
        // The first tick is due one second after show(); the handler then re-posts itself while
        // the dialog stays up.
        Q().sendEmptyMessageDelayed(100, 1000L);
        return progressDialog;
    }

    public static native boolean T(int uid, Context context, LaunchParams launchParams, String packageName, int launchType);

    public static native void T0(Context context, int launchType, String packageName, String path, boolean result, boolean start);

    /**
     * Launch entry: asks once a day for the phone-state permission, else for coarse location,
     * when the app wants one that this host lacks, and then goes on through V.
     */
    public static void U(Context context, AppInfo appInfo, LaunchParams launchParams, int launchType, Callback callback) {
        // appInfo must be non-null; its package decides which permissions the checks look at, and
        // its uid goes to the listeners for their analytics events.
        String packageName = appInfo.getPackageName();
        int uid = appInfo.getUid();
        // Taken before the request so the listeners can measure how fast a denial arrived; the
        // span includes showing the tip and the system prompt.
        long startTime = System.currentTimeMillis();
        // Phone state comes first and excludes the location check: a launch that asks for phone
        // state does not ask for location on the same pass, even if the app wants both.
        if (shouldAsk(context, packageName, Manifest.permission.READ_PHONE_STATE, "permission_read_phone_info")) {
            View view = showTip(context, R.string.permission_tip_phone);
            PhonePermissionListener listener = new PhonePermissionListener(packageName, uid, context, appInfo,
                    launchParams, launchType, callback, view, startTime);
            // The lambda passes the boolean answer to onPermissionResult, which picks the
            // listener's granted or denied branch; the launch then goes on from inside the
            // listener, not from U.
            PermissionActivity.request(context, Manifest.permission.READ_PHONE_STATE,
                    granted -> onPermissionResult(listener, granted));
        } else if (shouldAsk(context, packageName, Manifest.permission.ACCESS_COARSE_LOCATION, "permission_location")) {
            View view = showTip(context, R.string.permission_tip_location);
            LocationPermissionListener listener = new LocationPermissionListener(packageName, uid, view, context,
                    appInfo, launchParams, launchType, callback, startTime);
            PermissionActivity.request(context, Manifest.permission.ACCESS_COARSE_LOCATION,
                    granted -> onPermissionResult(listener, granted));
        } else {
            // Nothing to ask, or refused within the last day: go straight to V with granted false
            // so the storage check still runs.
            V(context, appInfo, launchParams, launchType, false, callback);
        }
    }

    /**
     * Second step: all-files access (unless granted just now) and then the write-settings switch,
     * each behind its own dialog when the app wants it and this host lacks it; then the launch
     * goes on with callback.
     */
    public static void V(Context context, AppInfo appInfo, LaunchParams launchParams, int launchType, boolean granted, Callback callback) {
        // When the storage dialog shows, neither the write-settings check nor callback runs on
        // this pass; V is entered again from StorageDialogListener after a grant.
        String packageName = appInfo.getPackageName();
        // StorageDialogListener passes granted true after a grant, which skips this check;
        // otherwise it needs API level R or above, the app requesting MANAGE_EXTERNAL_STORAGE, and
        // the host lacking all-files access.
        if (!granted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && wants(context, packageName, Manifest.permission.MANAGE_EXTERNAL_STORAGE)
                && !Environment.isExternalStorageManager()) {
            // Simple class name of the context, used to label the storage dialog's analytics
            // events.
            String activityName = context.getClass().getSimpleName();
            // The launch pauses here: callback is held by StorageDialogListener and only runs once
            // the user grants access and the re-entered V finishes.
            CommonDialog.create(context, context.getString(R.string.storage_permission_hint), false,
                    context.getString(R.string.dialog_refuse), context.getString(R.string.dialog_grant),
                    new StorageDialogListener(activityName, packageName, context, appInfo, launchParams, launchType, callback)).show();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && wants(context, packageName, Manifest.permission.WRITE_SETTINGS)
                && !Settings.System.canWrite(context)) {
            // Write-settings needs API level M or above; callback::onDone is wrapped as a
            // Runnable, so skipping continues the launch while granting opens the system page
            // without running it.
            CommonDialog.create(context, context.getString(R.string.write_settings_hint), false,
                    context.getString(R.string.dialog_skip), context.getString(R.string.dialog_grant),
                    new WriteSettingsListener(callback::onDone, context)).show();
        } else {
            // Reached when neither dialog is needed, including below API level M, where both
            // version tests fail.
            callback.onDone();
        }
    }

    /**
     * Bridges the boolean answer from PermissionActivity to the listener; exactly one of its two
     * methods runs per answer.
     */
    public static void onPermissionResult(DialogHelper.DialogCallback listener, boolean granted) {
        if (granted) {
            listener.onPermissionGranted();
        } else {
            listener.onPermissionDenied();
        }
    }

    /**
     * The app asks for the permission, this host lacks it, and the user has not refused it within
     * the last day.
     */
    public static boolean shouldAsk(Context context, String packageName, String permission, String refusalKey) {
        // 0 when the user has never refused, which lets the age check pass; both permission
        // listeners write the current time under this same file on denial, each with its own key.
        long refusedAt = SpM.getLong(context, "user_phone_info", refusalKey, 0L);
        // All three must hold. Worked example: a refusal 3 hours ago gives 10,800,000 ms, under
        // the 86,400,000 ms day, so no prompt; one 25 hours ago gives 90,000,000 ms and the prompt
        // returns. Math.abs also lets a stored time more than a day in the future pass.
        return wants(context, packageName, permission)
                && ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED
                && Math.abs(System.currentTimeMillis() - refusedAt) > 24 * 60 * 60 * 1000L;
    }

    public static boolean wants(Context context, String packageName, String permission) {
        try {
            // Reads the permissions the target package declares, not what it was granted; the
            // host's own grant is checked separately with checkSelfPermission or the settings
            // APIs.
            String[] requested = context.getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_PERMISSIONS).requestedPermissions;
            // requestedPermissions is null for a package that declares none, which counts as not
            // wanting the permission.
            return requested != null && Arrays.asList(requested).contains(permission);
        } catch (PackageManager.NameNotFoundException e) {
            // A package this PackageManager cannot find wants nothing, so no prompt or dialog is
            // raised for it.
            return false;
        }
    }

    /**
     * A line over the top of the screen telling what the permission is for, shown while the
     * system asks.
     */
    public static View showTip(Context context, int textRes) {
        // context must be an Activity, because the tip is added to its content view; any other
        // context fails the cast with a ClassCastException.
        TextView tip = new TextView(context);
        tip.setText(textRes);
        tip.setTextColor(Color.WHITE);
        // ARGB colour: the 0xCC alpha byte makes the dark grey about 80% opaque.
        tip.setBackgroundColor(0xCC333333);
        // 16 dp in pixels, for example 48 px at density 3.0.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        tip.setPadding(padding, padding, padding, padding);
        ((ViewGroup) ((Activity) context).findViewById(android.R.id.content)).addView(tip,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Returned so the listener can hide it once the user answers; this method never takes it
        // away itself.
        return tip;
    }


    public static native void W(Context context, AppInfo appInfo, LaunchParams launchParams, Callback callback);

    public static native void X(Context context, String packageName, int launchType, ProgressCallback callback);

    public static native void Y(Context context, String packageName, int launchType, ProgressCallback callback);

    public static native boolean Z(File srcFile, Context context, File dstFile, String packageName, String type, String suffix, ProgressCallback callback);

    public static native void a(String packageName, Context context);

    public static native void a0(GameItem item, Context context, int uid, Runnable runnable, String packageName, Callback callback);

    public static native void b(String packageName, Context context, ProgressCallback callback);

    public static native AppInfo b0(Context context, String packageName, int launchType);

    public static native void c(LaunchParams launchParams);

    public static native String c0(Context context, String packageName, int uid, int launchType);

    public static native void d(String packageName, int uid, LaunchParams launchParams, int launchType, Callback callback, int option, Context context);

    public static native boolean d0(Context context, AppInfo appInfo, LaunchParams launchParams, int launchType, Callback callback);

    public static native void e(Context context, String packageName, int launchType, ProgressCallback callback);

    public static native boolean e0(Context context, AppInfo appInfo, LaunchParams launchParams, int launchType, Callback callback);

    public static native void f(boolean enabled, String packageName, int launchType, ProgressCallback callback);

    public static native void f0(int uid, Context context, String packageName, int launchType, LaunchParams launchParams, Callback callback, int option);

    public static native void g(Callback callback);

    public static native boolean g0(Context context, String packageName, Runnable runnable);

    public static native void h(String packageName, Context context, String path, ProgressCallback callback, int launchType);

    public static native void h0(Context context, LaunchParams launchParams, String packageName, int uid, Callback callback, int launchType, int option);

    public static native void i(Context context, String packageName, LaunchParams launchParams);

    public static native void i0(Context context, String packageName, int uid, LaunchParams launchParams, Callback callback, int launchType);

    public static native void j(boolean enabled, Context context, int uid, String packageName, AppInfo appInfo, LaunchParams launchParams, int launchType, Callback callback);

    public static native void j0(boolean enabled, Context context, int uid, String packageName, AppInfo appInfo, LaunchParams launchParams, int launchType, Callback callback);

    public static native void k(String activityName, String packageName, Context context, int uid, AppInfo appInfo, LaunchParams launchParams, int launchType, Callback callback);

    public static native void k0(boolean enabled, Context context, int uid, String packageName, AppInfo appInfo, LaunchParams launchParams, int launchType, Callback callback);

    public static native void l(ProgressCallback callback);

    public static native void l0(Runnable runnable, Context context, LaunchParams launchParams, String packageName, SVS.CheckCallback checkCallback);

    public static native void m(String activityName, String packageName, Context context, int uid, AppInfo appInfo, LaunchParams launchParams, int launchType, Callback callback);

    public static native void m0(Context context, String packageName, int launchType, ProgressCallback callback);

    public static native void n(Context context, AppModel.Group.AppItem appItem, AppInfo appInfo);

    public static native void n0(boolean enabled, String packageName, int launchType, ProgressCallback callback);

    public static native void o(ProgressCallback callback);

    public static native void o0(ProgressCallback callback);

    public static native void p(File srcFile, Context context, File dstFile, ProgressCallback callback, String packageName, String type, String suffix);

    public static native void p0(ProgressCallback callback, String packageName, Context context);

    public static native void q(String activityName, String packageName, Context context, AppInfo appInfo, LaunchParams launchParams, int launchType, Callback callback);

    public static native void q0(String packageName, int launchType, ProgressCallback callback);

    public static native boolean r(DialogInterface dialogInterface, int keyCode, KeyEvent event);

    public static native void r0(String packageName, Context context, String path, ProgressCallback callback, int launchType);

    public static native void s(LaunchParams launchParams, boolean enabled, String packageName, int launchType);

    public static native void s0(ProgressCallback callback);

    public static native void t(ProgressCallback callback, boolean enabled);

    public static native void t0(String packageName, Context context, ProgressCallback callback);

    public static native void u(GameItem[] items, Context context, int uid, String packageName, LaunchParams launchParams, Callback callback);

    public static native void u0(ProgressCallback callback);

    public static native void v(String packageName, int launchType, ProgressCallback callback);

    public static native void v0(ProgressCallback callback, boolean enabled);

    public static native void w(Context context, String packageName, LaunchParams launchParams);

    public static native void w0(ProgressCallback callback);

    public static native void x(ProgressCallback callback);

    public static native void x0(File srcFile, Context context, File dstFile, ProgressCallback callback, String packageName, String type, String suffix);

    public static native void y(ProgressCallback callback);

    public static native void y0(ProgressCallback callback);

    public static native void z(ProgressCallback callback, String packageName, Context context);

    public static native void z0(String activityName, String packageName, Context context, AppInfo appInfo, LaunchParams launchParams, int launchType, Callback callback);

    /**
     * Continues the launch once all prompts are settled; V calls onDone directly, so it runs on
     * whatever thread reached V.
     */
    public interface Callback {
        void onDone();
    }

    public interface ResultCallback extends LaunchParams {
        void onResult(int code, String message);
    }

    /**
     * Empty marker type; ResultCallback extends it, so a ResultCallback can be passed wherever
     * launch params are taken.
     */
    public interface LaunchParams {}

    public interface ProgressCallback {
        void onProgress(int progress);
    }
}
