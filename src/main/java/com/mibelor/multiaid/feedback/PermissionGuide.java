package com.mibelor.multiaid.feedback;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.mibelor.multiaid.R;
import com.mibelor.multiaid.common.SpM;

/**
 * Once, before a launch: asks the user to let the app draw over other apps, and opens the setting.
 */
public class PermissionGuide {
    /** True when the guide was shown, so the launch waits. */
    public static boolean showIfNeeded(Activity activity) {
        if (activity == null || SpM.getBoolean(activity, "app_info", "overlay_guide_shown", false)) {
            return false;
        }
        SpM.putBoolean(activity, "app_info", "overlay_guide_shown", true);
        CommonDialog.create(activity, activity.getString(R.string.overlay_guide), false,
                activity.getString(R.string.dialog_cancel), activity.getString(R.string.dialog_sure),
                new CommonDialog.DialogListener() {
                    @Override
                    public void onLeftClick(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightClick(Dialog dialog) {
                        dialog.dismiss();
                        activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + activity.getPackageName())));
                    }
                }).show();
        return true;
    }
}
