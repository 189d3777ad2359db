/*
 * Handles the two buttons of the all-files access dialog that IHU.V shows. Refusing dismisses the
 * dialog, logs the click and leaves the launch stopped, since callback is never run on that path.
 * Granting logs the click and opens PermissionActivity. Its boolean answer goes to
 * handleStorageResult, which on success dismisses the dialog and re-enters IHU.V with granted
 * true, and otherwise shows a toast.
 */
package com.mibelor.multiaid.kxqp.util;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;

import com.android.app.permission.PermissionActivity;
import com.example.bytedancebi.BiReport;
import com.mibelor.multiaid.R;
import com.mibelor.multiaid.feedback.ToastUtil;
import com.mibelor.multiaid.feedback.AppInfo;
import com.mibelor.multiaid.feedback.CommonDialog;

public class StorageDialogListener implements CommonDialog.DialogListener {
    public final String activityName;
    public final String packageName;
    public final Context context;
    public final AppInfo appInfo;
    public final IHU.LaunchParams launchParams;
    public final int launchType;
    public final IHU.Callback callback;

    public StorageDialogListener(String activityName, String packageName,Context context, AppInfo appInfo, IHU.LaunchParams launchParams, int launchType, IHU.Callback callback) {
        this.activityName = activityName;
        this.packageName = packageName;
        this.context = context;
        this.appInfo = appInfo;
        this.launchParams = launchParams;
        this.launchType = launchType;
        this.callback = callback;
    }



    @Override
    public void onCancel(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        BiReport.builder().putKey("da_activity", activityName).putKey("da_pkg", packageName)
                .putKey("da_dialog", activityName + "-" + "所有文件访问权限预申请弹框")
                .putKey("da_button", "拒绝").apply("da_click");
    }

    @Override
    public void onConfirm(Dialog dialog) {
        Log.d("InnerHandleUtil", "showDialogForExternalStorageManager onClickRight: " + dialog);
        BiReport.builder().putKey("da_activity", activityName).putKey("da_pkg", packageName)
                .putKey("da_dialog", activityName + "-" + "所有文件访问权限预申请弹框")
                .putKey("da_button", "同意授权").apply("da_click");
        // Local copy captured by the lambda; the other fields are final and are read through this
        // instance when the answer arrives.
        Context context = this.context;
        PermissionActivity.start(context, granted -> handleStorageResult(dialog, context, appInfo, launchParams, launchType, callback, granted));
    }

    public static void handleStorageResult(Dialog dialog, Context context, AppInfo appInfo, IHU.LaunchParams launchParams, int launchType, IHU.Callback callback, boolean granted) {
        Log.d("InnerHandleUtil", "startSelfForExternalStorageManager: result = " + granted);
        if (granted) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // Passing true makes V skip the storage check, so access is not asked for again and
            // the write-settings step comes next.
            IHU.V(context, appInfo, launchParams, launchType, true, callback);
        } else {
            // On refusal the dialog is left as it is and callback does not run.
            ToastUtil.show(context, R.string.not_agree_permission);
        }
    }
}
