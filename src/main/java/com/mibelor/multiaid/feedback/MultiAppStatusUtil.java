/*
 * Decides what happens when a cloned app entry is opened. If its package is installed on the
 * device, the app is launched on a background thread. If not, a dialog may offer to open the app
 * store page. checkInstallStatus returns false for a null entry or when the not-installed dialog
 * path is taken, and true otherwise. The dialog buttons and the back key each log an analytics
 * click tagged with the calling page. The lazily created singleton holds a main-thread handler
 * that openMarket uses for its failure toast.
 */
package com.mibelor.multiaid.feedback;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.example.bytedancebi.BiReport;
import com.mibelor.multiaid.GameUtil;
import com.mibelor.multiaid.R;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.util.ResUtil;
import com.galtenor.kxqp.util.ThreadUtil;

import page.CloudTabPage;

import network.NetworkUtil;

public class MultiAppStatusUtil {
    private static final String TAG = "MultiAppStatusUtil";
    public static MultiAppStatusUtil instance;
    /**
     * Bound to the main looper so openMarket can show its toast even when called off the main
     * thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    private MultiAppStatusUtil() {
    }

    /**
     * Double-checked creation: the lock is taken only while instance is still null.
     */
    public static MultiAppStatusUtil getInstance() {
        if (instance == null) {
            synchronized (MultiAppStatusUtil.class) {
                if (instance == null) {
                    instance = new MultiAppStatusUtil();
                }
            }
        }
        return instance;
    }

    public boolean checkInstallStatus(Context context, AppInfo multiAppInfo, AppCheckListener listener) {
        if (multiAppInfo == null) {
            return false;
        }
        if (TextUtils.isEmpty(multiAppInfo.getPackageName())) {
            // An empty package name skips the install check and counts as launchable.
            return true;
        }
        Log.d(TAG, "checkMultiAppInstallStatus: context = " + context + ", " + multiAppInfo.getPackageName());
        boolean installResult = GameUtil.isAppInstalled(context, multiAppInfo.getPackageName(), true);
        if (installResult) {
            String pkg = multiAppInfo.getPackageName();
            // The launch runs through ThreadUtil so the caller is not blocked; the return value
            // reflects only the install check.
            ThreadUtil.execute(()->{
                MultiAppStatusUtil.openApp(context, pkg);
            });
        }
        // The dialog path runs only when the app is missing, the package is not com.ld.dianquan,
        // and supportZhuoyitong is false; every other missing case falls through to true.
        if (!installResult && !TextUtils.equals(multiAppInfo.getPackageName(), "com.ld.dianquan") && !DualaidApkInfoUser.supportZhuoyitong(context)) {
            String source;
            // The source label is the CloudTabPage page name or a fixed main-screen label, and it
            // prefixes every analytics key below.
            if (context instanceof CloudTabPage) {
                CloudTabPage pg = (CloudTabPage) context;
                source = pg.getPageName();
            } else {
                source = "主界面";
            }
            String toast = ResUtil.getString(context, R.string.multi_app_install_status_content);
            String app = multiAppInfo.getName();
            if(FeatureSwitch.isEnabled()){
                // strip the copy number from the displayed name
                try{
                    // replace removes every occurrence of uid + 1 as text. With uid 1, a name
                    // Game2 becomes Game, and any other 2 in the name is removed as well.
                    app = app.replace(String.valueOf(multiAppInfo.getUid() + 1), "");
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
            toast = String.format(toast, app);
            Dialog statusDialog = new CommonDialog.Builder().setMessage(toast)
                    .setNegativeText(ResUtil.getString(context, R.string.dialog_cancel))
                    .setPositiveText(ResUtil.getString(context, R.string.install_now))
                    .setListener(new CommonDialog.DialogListener() {

                        @Override
                        public void onNegativeClick(Dialog dialog) {
                            dismissIfShowing(dialog);
                            BiReport.builder().putKey("da_activity", source)
                                    .putKey("da_dialog", source + "_检测到本机未安装应用")
                                    .putKey("da_view", source + "_检测到本机未安装应用_取消")
                                    .putKey("da_pkg", multiAppInfo.getPackageName()).apply("da_click");
                            String none = "本机未安装此应用，启动失败";
                            ToastUtil.showToast(context, none);
                        }

                        @Override
                        public void onPositiveClick(Dialog dialog) {
                            dismissIfShowing(dialog);
                            BiReport.builder().putKey("da_activity", source)
                                    .putKey("da_dialog", source + "_检测到本机未安装应用")
                                    .putKey("da_view", source + "_检测到本机未安装应用_立即安装")
                                    .putKey("da_pkg", multiAppInfo.getPackageName()).apply("da_click");
                            openMarket(context, multiAppInfo.getPackageName(), "");
                        }
                    }).build(context);

            Log.d(TAG, "checkMultiAppInstallStatus: context = " + context);
            // The dialog is shown only for an Activity that is not finishing; with any other
            // context it is built but never shown, and the method still returns false.
            if (statusDialog != null && !statusDialog.isShowing()) {
                if (context instanceof Activity) {
                    boolean finishing = ((Activity) context).isFinishing();
                    if (!finishing) {
                        statusDialog.setCanceledOnTouchOutside(false);
                        statusDialog.show();
                        MultiAppStatusUtil checker = this;
                        // The key listener is attached after show and routes key events to
                        // onBackKeyPressed for logging.
                        statusDialog.setOnKeyListener((dialog, keyCode, event) -> checker.onBackKeyPressed(statusDialog, source, multiAppInfo, dialog, keyCode, event));
                        BiReport.builder().putKey("da_activity", source)
                                .putKey("da_dialog", source + "_检测到本机未安装应用")
                                .putKey("da_pkg", multiAppInfo.getPackageName()).apply("da_dialog_exposure");
                    }
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Reacts only to ACTION_DOWN of the back key, so one press dismisses and logs once. Returning
     * false leaves the dialog's own key handling in place.
     */
    private boolean onBackKeyPressed(Dialog statusDialog, String source, AppInfo multiAppInfo, DialogInterface checker, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            dismissIfShowing(statusDialog);
            BiReport.builder().putKey("da_activity", source)
                    .putKey("da_dialog", source + "_检测到本机未安装应用")
                    .putKey("da_view", source + "_检测到本机未安装应用_back")
                    .putKey("da_pkg", multiAppInfo.getPackageName()).apply("da_click");
        }
        return false;
    }

    public final void dismissIfShowing(Dialog statusDialog) {
        if (statusDialog != null && statusDialog.isShowing()) {
            statusDialog.dismiss();
        }
    }

    public static void openApp(Context context, String pkg) {
        try {
            NetworkUtil.handleInstalledApp(context, pkg);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void openMarket(Context context, String packageName, String marketPackage) {
        try {
            if (TextUtils.isEmpty(packageName)) {
                return;
            }
            StringBuilder urlBuilder = new StringBuilder("market://details?id=");
            urlBuilder.append(packageName);
            Uri uri = Uri.parse(urlBuilder.toString());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(marketPackage)) {
                intent.setPackage(marketPackage);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            getInstance().mainHandler.post(() -> ToastUtil.showToast(context, "未找到应用市场，无法安装"));
        }
    }

    public interface AppCheckListener{

    }
}
