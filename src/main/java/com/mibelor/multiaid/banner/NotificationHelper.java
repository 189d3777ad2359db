/*
 * Detects when the app's notifications are fully or partly turned off and prompts the user through
 * a centered popup or a bottom sheet that leads to system notification settings or an in-app push
 * settings page. isLessNotification rebuilds a JSON summary of the app-level and per-channel
 * states, stores it, reads it back and gates the bottom sheet. The two dialog paths coordinate
 * through static fields: popupDialog holds the current centered popup, and bottomDialogShowing
 * blocks the popup while a type-1 bottom sheet is up. Persistent choices go through SpM under one
 * group: per-package ignore flags, per-type bottom-sheet ignore flags, applied flags, the stored
 * JSON and next-local-midnight timestamps that limit each dialog to once a day. Every dialog
 * listener delegates to a public static handler that dismisses, reports a click event when the
 * context is a CloudTabPage, and may open a settings screen.
 */
package com.mibelor.multiaid.banner;

import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;

import com.android.app.util.resource.ResourceUtil;
import com.example.bytedancebi.BiReport;
import com.mibelor.multiaid.R;
import com.mibelor.multiaid.common.SpM;
import com.mibelor.multiaid.feedback.FeatureSwitch;
import com.mibelor.multiaid.feedback.CommentWebActivity;
import com.mibelor.multiaid.component.DialogFactory;
import com.mibelor.multiaid.ui.MainActivity;
import com.mibelor.multiaid.util.log.LogUtil;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.DialogUtil;

import page.CloudTabPage;

import java.lang.reflect.Method;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ad.AdSwitch;

public class NotificationHelper {
    /**
     * The centered popup currently owned by this class; replaced on each successful
     * showNotificationPopup and set to null by onPopupDismiss.
     */
    public static Dialog popupDialog;
    /**
     * Set true only when a type-1 bottom sheet is shown and reset in onBottomDialogDismiss; while
     * true, showNotificationPopup returns false without showing anything.
     */
    public static boolean bottomDialogShowing;
    /**
     * Set true by onBottomDialogRightClick when the ad switch is on, the context is MainActivity
     * and the one-time guide flag is still false.
     */
    public static boolean shouldShowGuide;

    /**
     * Cached lazily by getNotificationManager from the first context passed to it.
     */
    public static NotificationManager notificationManager;

    /**
     * For the app's own package, isAlreadyApplied defaults to false, so this returns false until
     * saveAlreadyAppliedFlag has stored true. After that, every call overwrites the stored JSON
     * with a fresh buildChannelsJson result and returns its less_notification value. A parse
     * failure yields false.
     */
    public static boolean isLessNotification(Context context) {
        if (!isAlreadyApplied(context, context.getPackageName())) {
            return false;
        }
        String jsonString = buildChannelsJson(context).toString();
        savePermissionJson(context, context.getPackageName(), jsonString);
        boolean lessNotification = false;
        String local = getSavedPermissionJson(context, context.getPackageName());
        if (null != local) {
            try {
                JSONObject jsonObject = new JSONObject(local);
                lessNotification = jsonObject.optBoolean("less_notification", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return lessNotification;
    }

    /**
     * Returns false without showing anything when the current time is before the stored
     * next-midnight, when the user ticked the ignore box for pkg, or when a type-1 bottom sheet is
     * showing. Past those checks it returns true.
     */
    public static boolean showNotificationPopup(Context context, String pkg, DialogInterface.OnDismissListener listener) {
        long tomorrowTime = SpM.getLong(context.getApplicationContext(), "check_notification_permission", "dialog_tomorrow_time_center", 0L);
        if (System.currentTimeMillis() < tomorrowTime || isIgnored(context, pkg) || NotificationHelper.bottomDialogShowing) {
            return false;
        }

        // Only one centered popup is kept, so a visible earlier one is dismissed before the new
        // one is built.
        if (popupDialog != null && popupDialog.isShowing()) {
            popupDialog.dismiss();
        }
        // The feature switch chooses between a hint dialog with four icon-and-label items and the
        // request-permission dialog.
        if (FeatureSwitch.useMessageHintDialog()) {
            popupDialog = DialogFactory.create(context, R.layout.dialog_message_setting_hint);
            // The two arrays are paired by index, and the loop runs over imgIds.length, so textIds
            // must be at least as long.
            int[] imgIds = {R.drawable.icon_notification, R.drawable.icon_notification_banner, R.drawable.icon_ring, R.drawable.icno_shake};
            int[] textIds = {R.string.notification, R.string.banner, R.string.ring, R.string.vibration};
            LinearLayout llContent = popupDialog.findViewById(R.id.ll_content);
            for (int i = 0; i < imgIds.length; i++) {
                View item = LayoutInflater.from(context).inflate(R.layout.item_notification_permission, null);
                ImageView img = item.findViewById(R.id.item_img);
                TextView desc = item.findViewById(R.id.item_describe);
                img.setBackgroundResource(imgIds[i]);
                desc.setText(textIds[i]);
                // A width of 0 with weight 1 splits the row equally among the four items.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.weight = 1;
                llContent.addView(item, layoutParams);
            }
            TextView left = popupDialog.findViewById(R.id.tv_left);
            left.setOnClickListener(v -> onPopupLeftClick(context, left, v));
            TextView right = popupDialog.findViewById(R.id.tv_right);
            right.setOnClickListener(v -> onPopupRightClick(context, right, v));
            CheckBox noToast = popupDialog.findViewById(R.id.cb_noToast);
            // The checkbox writes the same ignore_ key that isIgnored reads, so once it is ticked,
            // later calls for pkg return false at the first check.
            noToast.setOnCheckedChangeListener((v, isChecked) -> onPopupNoToastChecked(context, pkg, v, isChecked));
        } else {
            // createRequestPermissionDialog already tries to show the dialog itself before
            // returning it.
            popupDialog = createRequestPermissionDialog(context, pkg);
        }
        Log.d("NotificationHelper", "showDialog: urlaaaa");
        if (popupDialog != null) {

            // 记录下一个本地零点，当天不再弹出
            long currentTime = System.currentTimeMillis();
            // The next local midnight is found by rounding down to the start of the local day and
            // adding one day. Example at UTC+8 (offset 28,800,000 ms) when local time is 15:00:
            // (current + offset) % 86,400,000 = 54,000,000. The result is then current -
            // 54,000,000 + 86,400,000, which is current + 9 hours, so the popup stays blocked
            // until local midnight.
            tomorrowTime = currentTime - (currentTime + TimeZone.getDefault().getRawOffset()) % (24 * 60 * 60 * 1000) + 24 * 60 * 60 * 1000;
            SpM.putLong(context, "check_notification_permission", "dialog_tomorrow_time_center", tomorrowTime);
            // Not cancelable, so back and outside touches do not close it; only the buttons do.
            popupDialog.setCancelable(false);
            // Wraps the caller's listener so that popupDialog is cleared before the caller is
            // notified.
            popupDialog.setOnDismissListener(dialog -> onPopupDismiss(listener, dialog));
            DialogUtil.show(popupDialog);
            // Exposure is reported only when the context is a CloudTabPage, because the page name
            // comes from it; the click handlers follow the same rule.
            if (context instanceof CloudTabPage) {
                String activity = ((CloudTabPage) context).getPageName();
                BiReport.builder().putKey("da_activity", activity)
                        .putKey("da_dialog", activity + "-" + "消息设置提示弹窗")
                        .apply("da_dialog_exposure");
            }

        }
        return true;
    }

    /**
     * Type 1 is limited to once per local day and marks bottomDialogShowing; other types skip the
     * daily check. Every type needs isLessNotification to be true, no ignore flag for that type
     * and API level 26 or higher. Calling this also refreshes the stored channel JSON through
     * isLessNotification.
     */
    public static void showMessageSettingBottomDialog(Context context, int type) {
        long tomorrowTime = SpM.getLong(context, "check_notification_permission", "dialog_tomorrow_time_bottom", 0L);
        Boolean toastNone = SpM.getBoolean(context, "check_notification_permission", "ignore_bottom_dialog_" + type, false);
        boolean isLessNotification = isLessNotification(context);
        LogUtil.log("NotificationHelper", "showMessageSettingBottomDialog: " + toastNone + ", " + isLessNotification);
        // For example, type 2 skips the time check, so it depends only on isLessNotification; type
        // 1 also needs the current time to have reached the stored midnight.
        if ((type != 1 || System.currentTimeMillis() >= tomorrowTime) && isLessNotification) {
            if (!toastNone && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                final Dialog dialog = DialogFactory.create(context, R.layout.dialog_message_setting_bottom);
                TextView left = dialog.findViewById(R.id.tv_left);
                left.setOnClickListener(v -> onBottomDialogLeftClick(dialog, context, left, v));
                View close = dialog.findViewById(R.id.iv_close);
                close.setOnClickListener(v -> onBottomDialogCloseClick(dialog, context, v));
                CheckBox noToast = dialog.findViewById(R.id.cb_noToast);
                noToast.setOnCheckedChangeListener((v, isChecked) -> onBottomNoToastChecked(context, type, v, isChecked));
                TextView right = dialog.findViewById(R.id.tv_right);
                right.setOnClickListener(v -> onBottomDialogRightClick(dialog, context, right, v));
                // Only type 1 records the next midnight and sets the flag that blocks the centered
                // popup.
                if (type == 1) {
                    NotificationHelper.bottomDialogShowing = true;

                    long currentTime = System.currentTimeMillis();
                    tomorrowTime = currentTime - (currentTime + TimeZone.getDefault().getRawOffset()) % (24 * 60 * 60 * 1000) + 24 * 60 * 60 * 1000;
                    SpM.putLong(context, "check_notification_permission", "dialog_tomorrow_time_bottom", tomorrowTime);


                }
                // The dismiss handler clears bottomDialogShowing for every type, although only
                // type 1 sets it.
                dialog.setOnDismissListener(dialog1 -> onBottomDialogDismiss(dialog1));
                // Whether back or outside touches close the sheet follows the same switch that
                // changes the mini-mode default.
                dialog.setCancelable(FeatureSwitch.useCancelableDialog());
                DialogUtil.show(dialog);
                if (context instanceof CloudTabPage) {
                    String activity = ((CloudTabPage) context).getPageName();
                    BiReport.builder().putKey("da_activity", activity).putKey("da_dialog", activity + "-" + "消息设置提示底部弹窗")
                            .apply("da_dialog_exposure");
                }
            }
        }
    }


    /**
     * The texts are looked up by resource name through ResourceUtil. Cancel only dismisses,
     * confirm opens the per-app notification settings for packageName and then dismisses, and the
     * never-remind box writes the same ignore key as the hint dialog. Exceptions from show are
     * printed and swallowed, so the dialog is returned whether or not it appeared.
     */
    public static Dialog createRequestPermissionDialog(Context context, String packageName) {
        Dialog dialog = DialogFactory.create(context, R.layout.dialog_request_permission);
        TextView title = dialog.findViewById(R.id.request_permission_title);
        TextView content = dialog.findViewById(R.id.request_permission_content);
        TextView cancel = dialog.findViewById(R.id.tv_request_permission_left);
        TextView confirm = dialog.findViewById(R.id.tv_request_permission_right);
        CheckBox neverRemind = dialog.findViewById(R.id.check_box_never_remind);
        title.setText(ResourceUtil.getString(context, "open_notification_permission"));
        content.setText(ResourceUtil.getString(context, "request_notification_permission_content"));
        cancel.setOnClickListener(view -> onRequestDialogCancel(dialog, view));
        confirm.setOnClickListener(view -> onRequestDialogConfirm(context, packageName, dialog, view));
        neverRemind.setOnCheckedChangeListener((button, isChecked) -> onRequestNeverRemindChecked(context, packageName, button, isChecked));
        try {
            if (!dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return dialog;
    }

    /**
     * Per-package flag, read back by isAlreadyApplied.
     */
    public static void saveAlreadyAppliedFlag(Context context, String packageName, boolean already) {
        SpM.putBoolean(context, "check_notification_permission", "alreadied_app_" + packageName, already);
    }

    /**
     * Stores the JSON text from buildChannelsJson per package; isLessNotification reads it back
     * right after writing it.
     */
    public static void savePermissionJson(Context context, String packageName, String permissionJson) {
        SpM.putString(context, "check_notification_permission", "permission_" + packageName, permissionJson);
    }

    public static String getSavedPermissionJson(Context context, String packageName) {
        return SpM.getString(context, "check_notification_permission", "permission_" + packageName, null);
    }

    /**
     * With no stored flag, the default is false for the app's own package and true for any other
     * package. For example, querying the own package before saveAlreadyAppliedFlag gives false.
     */
    public static boolean isAlreadyApplied(Context context, String packageName) {
        return SpM.getBoolean(context, "check_notification_permission", "alreadied_app_" + packageName, !TextUtils.equals(context.getPackageName(), packageName));
    }

    /**
     * Reuses the cached manager after the first call, whichever context is passed later.
     */
    public static NotificationManager getNotificationManager(Context context) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    /**
     * Builds an object with an "all" entry for the package-level state, one boolean per channel
     * keyed by display name, a data_sort array giving key order with the "其他通知" channel moved
     * last, and less_notification. less_notification is true if notifications are off app-wide,
     * the package check fails or any channel has importance NONE. Example: channels A on and 其他通知
     * off give data_sort ["all","A","其他通知"] and less_notification true. Below API 26, only the
     * app-wide state decides.
     */
    public static JSONObject buildChannelsJson(Context context) {
        JSONObject jsonObject = new JSONObject();
        JSONArray order = new JSONArray();
        boolean notificationEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
        Log.d("NotificationHelper", "getNotificationChannels: enabled = " + notificationEnabled);
        boolean lessNotification = !notificationEnabled;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                // The uid is -1 if getAppUid could not find the package.
                boolean allNotification = areNotificationsEnabledForPackage(context, context.getPackageName(), getAppUid(context));
                lessNotification = lessNotification || (!allNotification);
                jsonObject.put("all", allNotification);
                order.put("all");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // If listing the channels throws, channels stays null and the per-channel loop is
            // skipped.
            List<NotificationChannel> channels = null;
            try {
                channels = getNotificationManager(context).getNotificationChannels();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (null != channels) {
                for (NotificationChannel channel : channels) {
                    try {
                        // Channels are keyed by display name, not id, so two channels with the
                        // same name share one JSON entry, the last one wins, and the name appears
                        // twice in data_sort.
                        String group = String.valueOf(channel.getName());
                        boolean channelEnabled = channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
                        lessNotification = lessNotification || (!channelEnabled);
                        jsonObject.put(group, channelEnabled);
                        if (!TextUtils.equals(group, "其他通知")) {
                            order.put(group);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        try {
            // Added after the loop so this channel always sorts last when present.
            if (jsonObject.has("其他通知")) {
                order.put("其他通知");
            }
            jsonObject.put("data_sort", order);
            jsonObject.put("less_notification", lessNotification);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("NotificationHelper", "getNotificationChannels: " + jsonObject);
        return jsonObject;
    }

    /**
     * Returns -1 when the package lookup fails.
     */
    public static int getAppUid(Context context){
        int uid = -1;
        try {
            uid = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).uid;
            Log.i("ai.uid: ", uid + "");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return uid;
    }

    /**
     * Opens the system notification settings for pkg; a failure to start the activity is only
     * printed.
     */
    public static void openAppNotificationSettings(Context context, String pkg) {
        try {
            Intent intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("android.provider.extra.APP_PACKAGE", pkg);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the notification settings for this app, with app_package and app_uid extras alongside
     * the standard package extra. If starting it throws, the app details page is opened instead;
     * that second start is outside any try, so its failure reaches the caller.
     */
    public static void openNotificationSettings(Context context) {
        try {
            Intent localIntent = new Intent();
            localIntent.setAction("android.settings." + "APP_NOTIFICATION_SETTINGS");

            localIntent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
            localIntent.putExtra("android.intent.extra.CHANNEL_ID", context.getApplicationInfo().uid);
            localIntent.putExtra("app_package", context.getPackageName());
            localIntent.putExtra("app_uid", context.getApplicationInfo().uid);

            context.startActivity(localIntent);
        } catch (Exception e1) {
            e1.printStackTrace();

            // 跳转失败时打开应用详情页
            Intent localIntent = new Intent();
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", context.getPackageName(), null));

            context.startActivity(localIntent);
        }
    }

    /**
     * Opens the push settings URL in the in-app web activity. FLAG_ACTIVITY_NEW_TASK lets a
     * non-activity context start it.
     */
    public static void openNewsPushSetting(Context context) {
        Intent intent = new Intent(context, CommentWebActivity.class);
        intent.putExtra("click_url", CommonData.NEWS_PUSH_SETTING_URL);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Unset means not ignored. The flag is written by onPopupNoToastChecked and
     * onRequestNeverRemindChecked.
     */
    public static boolean isIgnored(Context context, String packageName) {
        return SpM.getBoolean(context, "check_notification_permission", "ignore_" + packageName, false);
    }

    /**
     * getDeclaredMethod finds only methods declared on the runtime class itself, not inherited
     * ones, so a lookup miss lands in the catch.
     */
    public static boolean areNotificationsEnabledForPackage(Context mContext, String pkg, int uid) {
        // 反射调用系统通知服务的 areNotificationsEnabledForPackage，失败时视为已开启
        try {
            NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            Class localClass = mNotificationManager.getClass();
            Class[] arrayOfClass = new Class[2];
            arrayOfClass[0] = String.class;
            arrayOfClass[1] = Integer.TYPE;

            Method getServiceMethod = localClass.getDeclaredMethod("getService");
            getServiceMethod.setAccessible(true);

            Object nmService = getServiceMethod.invoke(mNotificationManager);
            Method mMethod = nmService.getClass().getDeclaredMethod("areNotificationsEnabledForPackage", arrayOfClass);
            mMethod.setAccessible(true);
            // A null result fails when it is unboxed on return, and that exception is caught like
            // any other.
            Boolean enable = (Boolean) mMethod.invoke(nmService, pkg, uid);

            return enable;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Only dismisses and reports the click with the button's current label; nothing is opened.
     */
    public static void onPopupLeftClick(Context context, TextView left, View v) {
        if (popupDialog != null && popupDialog.isShowing()) {
            popupDialog.dismiss();
        }
        if (context instanceof CloudTabPage) {
            String activity = ((CloudTabPage) context).getPageName();
            BiReport.builder().putKey("da_activity", activity)
                    .putKey("da_dialog", activity + "-" + "消息设置提示弹窗")
                    .putKey("da_view", activity + "-" + "消息设置提示弹窗" + "-" + left.getText().toString())
                    .apply("da_click");
        }
    }

    /**
     * Reports before opening settings, while the context is still in front.
     */
    public static void onPopupRightClick(Context context, TextView right, View v) {
        if (popupDialog != null && popupDialog.isShowing()) {
            popupDialog.dismiss();
        }
        if (context instanceof CloudTabPage) {
            String activity = ((CloudTabPage) context).getPageName();
            BiReport.builder().putKey("da_activity", activity)
                    .putKey("da_dialog", activity + "-" + "消息设置提示弹窗")
                    .putKey("da_view", activity + "-" + "消息设置提示弹窗" + "-" + right.getText().toString())
                    .apply("da_click");
        }
        openNotificationSettings(context);
    }

    /**
     * Shares the ignore_ key with onRequestNeverRemindChecked, so ticking either box suppresses
     * both popup variants for pkg.
     */
    public static void onPopupNoToastChecked(Context context, String pkg, CompoundButton compoundButton, boolean isChecked) {
        SpM.putBoolean(context, "check_notification_permission", "ignore_" + pkg, isChecked);
    }

    /**
     * popupDialog is cleared before forwarding, so a caller that opens the popup again from its
     * listener is not blocked by a stale reference.
     */
    public static void onPopupDismiss(DialogInterface.OnDismissListener listener, DialogInterface dialog) {
        popupDialog = null;
        if (listener != null) {
            listener.onDismiss(dialog);
        }
    }

    /**
     * After reporting, shows MessageSettingGuide only while AdSwitch is enabled.
     */
    public static void onBottomDialogLeftClick(Dialog dialog, Context context, TextView left, View v) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }

        if (context instanceof CloudTabPage) {
            String activity = ((CloudTabPage) context).getPageName();
            BiReport.builder().putKey("da_activity", activity)
                    .putKey("da_dialog", activity + "-" + "消息设置提示底部弹窗")
                    .putKey("da_view", activity + "-" + "消息设置提示底部弹窗" + "-" + left.getText().toString())
                    .apply("da_click");
        }
        if (AdSwitch.isEnabled()) {
            new MessageSettingGuide().show(context);
        }
    }

    /**
     * The push settings page always opens; shouldShowGuide is raised only when the ad switch is
     * on, the context is MainActivity and the one-time guide flag is still false.
     */
    public static void onBottomDialogRightClick(Dialog dialog, Context context, TextView right, View v) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        if (context instanceof CloudTabPage) {
            String activity = ((CloudTabPage) context).getPageName();
            BiReport.builder().putKey("da_activity", activity)
                    .putKey("da_dialog", activity + "-" + "消息设置提示底部弹窗")
                    .putKey("da_view", activity + "-" + "消息设置提示底部弹窗" + "-" + right.getText().toString())
                    .apply("da_click");
        }

        Boolean shouldShowNewsPush = SpM.getBoolean(context, "user_phone_info", "show_guide_message_once_2", false);
        if (AdSwitch.isEnabled() && context instanceof MainActivity && !shouldShowNewsPush) {
            NotificationHelper.shouldShowGuide = true;
        }
        openNewsPushSetting(context);
    }

    /**
     * Reports the close button under a fixed label, because the icon has no text.
     */
    public static void onBottomDialogCloseClick(Dialog dialog, Context context, View v) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        if (context instanceof CloudTabPage) {
            String activity = ((CloudTabPage) context).getPageName();
            BiReport.builder().putKey("da_activity", activity)
                    .putKey("da_dialog", activity + "-" + "消息设置提示底部弹窗")
                    .putKey("da_view", activity + "-" + "消息设置提示底部弹窗" + "-" + "关闭按钮")
                    .apply("da_click");
        }
    }

    /**
     * Keyed by type, so ignoring one bottom sheet type leaves the others active; read back at the
     * start of showMessageSettingBottomDialog.
     */
    public static void onBottomNoToastChecked(Context context, int type, CompoundButton compoundButton, boolean isChecked) {
        SpM.putBoolean(context, "check_notification_permission", "ignore_bottom_dialog_" + type, isChecked);
    }

    /**
     * Reopens the way for showNotificationPopup after a type-1 bottom sheet closes.
     */
    public static void onBottomDialogDismiss(DialogInterface dialog) {
        bottomDialogShowing = false;
    }

    public static void onRequestDialogCancel(Dialog dialog, View view) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Settings are opened first and the dialog is dismissed afterward; a null dialog is tolerated.
     */
    public static void onRequestDialogConfirm(Context context, String packageName, Dialog dialog, View view) {
        openAppNotificationSettings(context, packageName);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Same key that isIgnored reads, so a ticked box stops future popups for packageName.
     */
    public static void onRequestNeverRemindChecked(Context context, String packageName, CompoundButton buttonView, boolean isChecked) {
        SpM.putBoolean(context, "check_notification_permission", "ignore_" + packageName, isChecked);
    }
}
