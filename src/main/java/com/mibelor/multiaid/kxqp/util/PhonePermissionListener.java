/*
 * Handles the answer to the phone-state request started by IHU.U, in step with the location
 * listener but for READ_PHONE_STATE and its own refusal key. Each answer sends an analytics event
 * and hides the tip. A grant goes straight to IHU.V. A denial stores its time under
 * permission_read_phone_info, so IHU.shouldAsk waits a day before asking again, and then either
 * continues to V or, for a fast denial with no rationale, opens the host's settings.
 */
package com.mibelor.multiaid.kxqp.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.example.bytedancebi.BiReport;
import com.mibelor.multiaid.common.SpM;
import com.mibelor.multiaid.feedback.AppInfo;
import com.mibelor.multiaid.feedback.ViewUtil;
import com.galtenor.kxqp.util.DialogHelper;
import com.galtenor.kxqp.util.IntentUtil;

public class PhonePermissionListener implements DialogHelper.DialogCallback {
    public final String packageName;
    public final int uid;
    public final Context context;
    public final AppInfo appInfo;
    public final IHU.LaunchParams launchParams;
    public final int launchType;
    public final IHU.Callback callback;
    public final View view;
    public final long startTime;

    public PhonePermissionListener(String packageName, int uid, Context context, AppInfo appInfo, IHU.LaunchParams launchParams, int launchType, IHU.Callback callback, View view, long startTime) {
        this.packageName = packageName;
        this.uid = uid;
        this.context = context;
        this.appInfo = appInfo;
        this.launchParams = launchParams;
        this.launchType = launchType;
        this.callback = callback;
        this.view = view;
        this.startTime = startTime;
    }

    @Override
    public void onPermissionDenied() {
        Log.d("InnerHandleUtil", "onPermissionDenied: ");
        BiReport.builder()
                .putKey("da_pkg", packageName)
                .putKey("da_uid", uid)
                .putKey("da_launch_status", "设备信息权限-禁止")
                .putKey("da_launch_position", "主界面ICON")
                .apply("da_launch_app");
        ViewUtil.hideView(view);
        // Saved before the rationale check and the branch, so even the settings path suppresses
        // the next prompt for 24 hours.
        SpM.putLong(context, "user_phone_info",
                "permission_read_phone_info",
                System.currentTimeMillis());
        boolean showRequestPermissionRationale =
                ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                        Manifest.permission.READ_PHONE_STATE);
        // Measured from the startTime IHU.U took before the request; 1000 ms is the cut-off, so
        // 999 ms with no rationale opens settings while 1001 ms continues to V.
        long diffTime = Math.abs(System.currentTimeMillis() - startTime);
        Log.d("InnerHandleUtil", "handlePhoneStatePermission onClickRight: "
                + "showRequestPermissionRationale = " + showRequestPermissionRationale
                + ", diffTime = " + diffTime);
        if (showRequestPermissionRationale || diffTime > 1000) {
            IHU.V(context, appInfo, launchParams, launchType, false, callback);
        } else {
            // V and callback are not reached from this path; a null intent from IntentUtil ends it
            // with no action.
            Intent intent = IntentUtil.getSettingsIntent(context.getPackageName());
            if (intent != null) {
                context.startActivity(intent);
            }
        }
    }

    @Override
    public void onPermissionGranted() {
        Log.d("InnerHandleUtil", "onPermissionGranted: ");
        BiReport.builder()
                .putKey("da_pkg", packageName)
                .putKey("da_uid", uid)
                .putKey("da_launch_status", "设备信息权限-允许")
                .putKey("da_launch_position", "主界面ICON")
                .apply("da_launch_app");
        // V runs before the tip is hidden, so a callback.onDone that V calls directly also runs
        // while the tip is still attached.
        IHU.V(context, appInfo, launchParams, launchType, false, callback);
        ViewUtil.hideView(view);
    }
}
