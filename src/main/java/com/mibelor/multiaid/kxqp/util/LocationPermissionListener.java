/*
 * Receives the user's answer to the coarse-location request made by IHU.U and decides how the
 * launch goes on. Both answers send an analytics event with the package, uid and outcome, and hide
 * the tip view. A grant refreshes location info through AdNewConfigUtil and then enters IHU.V. A
 * denial stores its time so IHU.shouldAsk skips the prompt for a day, then enters V unless the
 * answer came fast with no rationale, in which case the host's settings page opens instead.
 */
package com.mibelor.multiaid.kxqp.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.android.app.content.avds.AdNewConfigUtil;
import com.example.bytedancebi.BiReport;
import com.mibelor.multiaid.common.SpM;
import com.mibelor.multiaid.feedback.AppInfo;
import com.mibelor.multiaid.feedback.ViewUtil;
import com.mibelor.multiaid.util.log.LogUtil;
import com.galtenor.kxqp.util.DialogHelper;
import com.galtenor.kxqp.util.IntentUtil;

public class LocationPermissionListener implements DialogHelper.DialogCallback {
    public final String packageName;
    public final int uid;
    public final View view;
    public final Context context;
    public final AppInfo appInfo;
    public final IHU.LaunchParams launchParams;
    public final int launchType;
    public final IHU.Callback callback;
    public final long startTime;

    public LocationPermissionListener(String packageName, int uid, View view, Context context, AppInfo appInfo, IHU.LaunchParams launchParams, int launchType, IHU.Callback callback, long startTime) {
        this.packageName = packageName;
        this.uid = uid;
        this.view = view;
        this.context = context;
        this.appInfo = appInfo;
        this.launchParams = launchParams;
        this.launchType = launchType;
        this.callback = callback;
        this.startTime = startTime;
    }

    @Override
    public void onPermissionDenied() {
        Log.d("InnerHandleUtil", "onPermissionDenied: ");
        BiReport.builder()
                .putKey("da_pkg", packageName)
                .putKey("da_uid", uid)
                .putKey("da_launch_status", "位置权限-禁止")
                .putKey("da_launch_position", "主界面ICON")
                .apply("da_launch_app");
        ViewUtil.hideView(view);
        // Time from IHU.U's start to this answer. Worked example: no rationale and 400 ms takes
        // the settings branch; no rationale and 2500 ms, or any time with a rationale, continues
        // to V.
        long diffTime = Math.abs(System.currentTimeMillis() - startTime);
        // context must be an Activity here, or the cast throws.
        boolean showRequestPermissionRationale =
                ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                        Manifest.permission.ACCESS_COARSE_LOCATION);
        LogUtil.debug("InnerHandleUtil", "handleLocationPermission onClickRight: "
                + "showRequestPermissionRationale = " + showRequestPermissionRationale
                + ", diffTime = " + diffTime);
        // Written before the branch, so the one-day pause applies on both paths.
        SpM.putLong(context, "user_phone_info",
                "permission_location",
                System.currentTimeMillis());
        if (showRequestPermissionRationale || diffTime > 1000) {
            IHU.V(context, appInfo, launchParams, launchType, false, callback);
        } else {
            // On this path V is never called, so callback does not run from this listener; a null
            // intent ends the flow with no further action.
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
                .putKey("da_launch_status", "位置权限-允许")
                .putKey("da_launch_position", "主界面ICON")
                .apply("da_launch_app");
        ViewUtil.hideView(view);
        // Runs before V is entered, with the true flag passed as given.
        AdNewConfigUtil.INSTANCE.getLocationInfo(context, true);
        IHU.V(context, appInfo, launchParams, launchType, false, callback);
    }
}
