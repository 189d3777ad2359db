/*
 * Feeds a home-screen grid with shortcut cells: the user's added apps first, then recommended
 * apps, activity icons, recommendation ads, ad items, an optional special cell and an add button,
 * with an optional settings cell at position 0. getCount and getItemViewType treat these sections
 * as back-to-back position ranges whose sizes come from countOf, and getView inflates a layout per
 * view type and hands it to the matching bind method, which attaches the click and long-click
 * handlers. Launch, download, install-type and unblock flows start from those handlers and often
 * continue through numbered messages on the main-looper handler. State is shared through static
 * fields, several SharedPreferences files and broadcasts built from the host package name. init,
 * called by the constructor, must run before anything else, and onDestroy unregisters the receiver
 * and drops every pending message.
 */
package com.mibelor.multiaid.feedback;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.android.app.alone.AloneManager;
import com.android.app.cloud.AccountUnblockDialog;
import com.android.app.content.avds.NativeListAvd;
import com.android.app.manager.AITD;
import com.android.app.util.resource.ResourceUtil;
import com.example.bytedancebi.BiReport;
import com.mibelor.multiaid.AppConfigManager;
import com.mibelor.multiaid.AppInfo2;
import com.mibelor.multiaid.BaseGameUtil;
import com.mibelor.multiaid.ChannelUtil;
import com.mibelor.multiaid.CleanManager;
import com.mibelor.multiaid.DragState;
import com.mibelor.multiaid.DrawableUtil;
import com.mibelor.multiaid.GameUtil;
import com.mibelor.multiaid.R;
import com.mibelor.multiaid.app.platforms.ASM;
import com.mibelor.multiaid.common.SpM;
import com.mibelor.multiaid.banner.LaunchAnimator;
import com.mibelor.multiaid.home.launch.LaunchOverlay;
import com.mibelor.multiaid.banner.PrivacyActivity;
import com.mibelor.multiaid.banner.ShareUtil;
import com.mibelor.multiaid.pay.PU;
import com.mibelor.multiaid.statistic.StatisticUtil;
import com.mibelor.multiaid.ui.MainActivity;
import com.mibelor.multiaid.ui.MainFragment;
import com.mibelor.multiaid.util.log.LogUtil;
import com.galtenor.kxqp.DownloadReporter;
import com.galtenor.kxqp.DownloadState;
import com.galtenor.kxqp.DownloadTask;
import com.galtenor.kxqp.ReportReceiver;
import com.galtenor.kxqp.callback.ImageLoadingListener;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.AppIconUtil;
import com.galtenor.kxqp.util.DialogHelper;
import com.galtenor.kxqp.util.FileNameHelper;
import com.galtenor.kxqp.util.GlideUtil;
import com.galtenor.kxqp.util.ResUtil;
import com.galtenor.kxqp.util.ThreadUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import abtest.AbTestUtil;

import cloud.CloudUtil;

import device.DeviceInfoUtil;

import dialog.OptionDialog;

import network.NetworkUtil;

import apps.AppPackageUtil;

import app.launch2.ProducerHelper;

import storage.StorageUtil;

import theme.BackgroundUtil;
import theme.ThemeConfig;

public class AppShortcutGridAdapter extends BaseAppAdapter {
    /**
     * Static, so every adapter instance sees the same recommended list; it adds cells only while
     * showRecommend is true, and setRecommendList ignores null, so the last non-null list stays in
     * place.
     */
    public static List<AppInfo2> recommendList;
    /**
     * URLs that downloadFile is fetching right now. Every access synchronizes on the set itself,
     * so a second request for a URL already in flight returns at once, and the worker removes its
     * URL in a finally block even when the transfer fails.
     */
    public static final HashSet<String> downloadingUrls = new HashSet<>();
    /**
     * Static popup shared by all instances; init resets it to null, and dismissPopup closes it and
     * clears it only when it is showing.
     */
    public static PopupWindow popupWindow = null;
    public static int lastClickedPosition = -1;
    /**
     * Set to true by the add button, the recommended-app click and handleAppClickView; nothing in
     * this class sets it back to false.
     */
    public static boolean appClicked = false;
    public static final String[] typeCodes = {"0", "1", "2", "3", "4", "5", "6", "11"};
    public AdapterCallback callback;
    /**
     * Cell chosen by bindAppItem to play the new-app animation; message 4 animates it and clears
     * it, and message 22 clears it after a launch.
     */
    public View pendingView;
    /**
     * Built in init and released and nulled in onDestroy, so calls made after destruction find
     * null here.
     */
    public AdCache adCache;
    /**
     * Ad cells shown in the type 2 section; filterRecommend replaces the list, and updateAppStatus
     * changes download state in place by id.
     */
    public List<AppInfo> adItems;
    /**
     * Launch intent, download state and item taken from an ad click of type "0"; message 22 reads
     * all three to decide whether to start the intent directly.
     */
    public Intent launchIntent;
    public int launchType;
    public AppInfo currentApp;
    public NativeListAvd nativeAvd;
    /**
     * Recommendation cells of the type 7 section; setRecommItems and getRecommItems empty it in
     * place for members and VIP users.
     */
    public List<AppInfo> recommItems;
    /**
     * Progress ring of the activity cell whose download was last started or is running;
     * startDownloadApk resets it to 0 or hides it and drops the reference once the APK is
     * installed.
     */
    public CircleProgressView progressView;
    public NativeListAvd recommAvd;
    public List<NativeListAvd> avdList;
    public CustomPopupWindow clickHandler;
    public SharedPreferences deleRommPrefs;
    /**
     * Holds a semicolon-separated list under "offLineAdNames" in the "offLineClick" file; written
     * by saveOfflineAdNameToX, read by isOfflineAdName.
     */
    public SharedPreferences offLineClickPrefs;
    /**
     * Same key "offLineAdNames" but in a separate preferences file; written by saveOfflineAdName
     * and read by isOfflineAdSaved, so the two name lists never mix.
     */
    public SharedPreferences offLineAdPrefs;
    public SharedPreferences lockAppPrefs;
    /**
     * Time of the last redraw that updateAppStatus allowed; used to limit progress-driven redraws
     * to one per second.
     */
    public long lastClickTime;
    public ProgressDialog progressDialog;
    /**
     * Pending overlay-hide task; showOverlay removes the previous one before posting a new one, so
     * only the latest timer can hide the overlay.
     */
    public Runnable runnable;
    /**
     * When true, checkLaunchOverlay always shows the overlay without animation.
     */
    public boolean skipOverlay;
    public ASM appLauncher;
    public Context context;
    /**
     * Set to true once openRedPocket has swapped in the alternate icon; bindAdItem resets it to
     * false on every bind.
     */
    public boolean adShown;
    /**
     * The import dialog currently shown, if any; showImportDialog dismisses it before making a new
     * one, and its buttons null it.
     */
    public Dialog dialog;
    public final boolean isDebugMode = false;
    public final String offlinePrefsName = "OFFLINECLICKCC_FILE_NAME";
    public boolean isLoading = false;
    /**
     * Changes the launch paths: click-guard checks are skipped, long press enters delete mode, and
     * the launcher is told the launch is private.
     */
    public boolean isPrivate = false;
    /**
     * When true, position 0 is the settings cell and every other section shifts down by one
     * position.
     */
    public boolean hasHeader = false;
    public boolean showRecommend = true;
    public boolean showFooter = false;
    public boolean showExtra = false;
    public boolean showSpecial = false;
    public boolean showRecommList = true;
    public boolean showActivityIcons = false;
    public boolean isNotifying = false;
    /**
     * Shared delete/edit state; most click handlers first leave this mode and redraw instead of
     * doing their normal action, and the host is kept in step through ShortcutHost.setDeleteMode.
     */
    public boolean isDeleteMode = false;
    public boolean showAd = false;
    public int defaultColumns = 2;
    /**
     * Apps still waiting for their new-app animation; a non-empty list also lets onAppClick pass
     * even when ClickGuard is blocking.
     */
    public List<AppInfo> newApps = new ArrayList<>();
    /**
     * Listens for "<package>.action.dele" and leaves delete mode in the adapter and in its host;
     * registered in init and unregistered in onDestroy.
     */
    public BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again because onReceive may see any intent delivered to this
            // receiver; only the exact package-prefixed action resets the mode.
            if ((AppShortcutGridAdapter.this.context.getPackageName() + ".action.dele").equals(intent.getAction())) {
                isDeleteMode = false;
                Context host = AppShortcutGridAdapter.this.context;
                if (host instanceof ShortcutHost) {
                    ((ShortcutHost) host).setDeleteMode(false);
                }
                notifyDataSetChanged();
            }
        }
    };
    /**
     * Raw list of AppInfo shortcut entries backing the type 0 cells; getItem and drag reordering
     * index into it directly.
     */
    public List appList = new ArrayList<>();
    /**
     * Package name to config entry for the recommended and installed entries that onAppsLoaded
     * keeps; an app from the loaded list is shown only if its package is a key here or its
     * category is -1.
     */
    public Map<String, AppInfo2> recommMap = new HashMap<>();
    public boolean isFirstLoad = false;
    public int selectedIndex = 0;
    /**
     * Overwritten in the constructor with 40 dp converted to pixels.
     */
    public int dpSize = 38;
    /**
     * Reset to -1 when ad index 0 is bound, then raised once for each type "1" ad that gets its
     * view registered.
     */
    public int adIndex = -1;
    public boolean canRegisterAvd = true;
    public List<AppInfo> activityList = new ArrayList<>();
    public boolean isFreedomIcon = false;
    /**
     * Number of cells per row; every cell's width and height is derived from screenWidth divided
     * by this.
     */
    public int columnCount = 4;
    /**
     * Start of the view-caching window in getView; views are cached only while less than 800 ms
     * have passed since this time.
     */
    public long mReflashTime = 0L;
    public Dialog tempDialog1 = null;
    public Dialog tempDialog2 = null;
    /**
     * Height of the add-button cell, measured once the first time it is bound (-1 means not
     * measured yet).
     */
    public int measuredHeight = -1;
    /**
     * Parallel lists indexed by adapter position: the last view returned and its view type, filled
     * only inside the caching window.
     */
    public List<View> viewCache = new ArrayList<>();
    public List<Integer> viewTypeCache = new ArrayList<>();
    /**
     * Set by onDestroy; requestLoad asks for a recommendation refresh only when this is true and
     * the refresh switch is on.
     */
    public boolean isDestroyed = false;
    /**
     * Main-looper handler that runs the delayed or cross-thread parts of the launch and animation
     * flows; message.what picks the action, and any unknown code is ignored.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                // Message 0 closes the host screen.
                case 0: {
                    Context host = AppShortcutGridAdapter.this.context;
                    Activity activity = (Activity) host;
                    if (host != null) {
                        activity.finish();
                    }
                    break;
                }
                case 1:
                    dismissProgressDialog();
                    break;
                // Message 3 carries a load result in arg1 (0 means success), a package name in obj
                // and, in arg2, whether to broadcast a recommendation refresh; it is sent by
                // requestLoad.
                case 3:
                    if (adCache != null) {
                        adCache.cancelLoading();
                        int result = message.arg1;
                        String packageName = (String) message.obj;
                        // On success the cache result becomes 1, and a refresh broadcast goes out
                        // only if the sender set arg2 to 1; any other result stores -1.
                        if (result == 0) {
                            adCache.setLoadResult(1);
                            if (message.arg2 == 1 && AppShortcutGridAdapter.this.context != null) {
                                Intent intent = new Intent(AppShortcutGridAdapter.this.context.getPackageName() + AppConfigManager.ACTION_SUFFIX);
                                intent.putExtra("type", AppConfigManager.TYPE_REFRESH);
                                intent.putExtra("refreshRecomm", true);
                                AppShortcutGridAdapter.this.context.sendBroadcast(intent);
                            }
                        } else {
                            adCache.setLoadResult(-1);
                        }
                        adCache.notifyChanged();
                        // About 500 ms later the package is started unless AppStateUtil already
                        // reports it running, which keeps a second launch from stacking on a
                        // running app.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!AppStateUtil.isAppRunning(AppShortcutGridAdapter.this.context, packageName, 0)) {
                                    startByPackage(packageName);
                                }
                            }
                        }, 500L);
                    }
                    break;
                // Message 4 shows the new-app dot on pendingView, hides its front view and lets
                // the cache animate the name and icon; pendingView is cleared only when the cache
                // exists.
                case 4:
                    if (pendingView != null) {
                        AppHolder viewHolder = (AppHolder) pendingView.getTag();
                        ImageView pointNew = viewHolder.hintPoint;
                        pointNew.setImageDrawable(AppShortcutGridAdapter.this.context.getResources().getDrawable(R.drawable.point_new));
                        pointNew.setVisibility(View.VISIBLE);
                        viewHolder.frontView.setVisibility(View.GONE);
                        if (adCache != null) {
                            adCache.playAnim(pendingView, pointNew, viewHolder.nameView, viewHolder.frontView);
                            pendingView = null;
                        }
                    }
                    break;
                // Message 5 starts the last entry of the app list; setShowAd sends it when ads are
                // turned off while the cache holds a new app.
                case 5: {
                    AppInfo lastApp = (AppInfo) appList.get(appList.size() - 1);
                    if (lastApp != null) {
                        startApp(lastApp);
                    }
                    break;
                }
                // Message 7 comes 800 ms after an ad click whose banner file is already on disk: a
                // marker file in the data directory is deleted first, then the app is installed
                // with the APK validity result.
                case 7: {
                    try {
                        File markerFile = new File(AppShortcutGridAdapter.this.context.getApplicationInfo().dataDir + "/"
                                + FileNameHelper.getInstance().getFileName());
                        if (markerFile.exists()) {
                            markerFile.delete();
                        }
                    } catch (Exception ignored) {
                    }
                    AppInfo app = (AppInfo) message.obj;
                    if (app != null) {
                        boolean apkValid = GameUtil.isApkValid(app.getApkPath());
                        installApp(app, apkValid);
                    }
                    break;
                }
                // Message 9 ends the launch animation started by a private-mode click; it is
                // posted 500 ms after that click.
                case 9:
                    LaunchAnimator.getInstance().finish(AppShortcutGridAdapter.this.context);
                    break;
                case 10: {
                    String packageName = (String) message.obj;
                    int uid = message.arg1;
                    showImportDialog(packageName, uid);
                    break;
                }
                // Message 17 releases the ad cache and hides the launch overlay if it is showing;
                // onStop removes any pending 17 so this does not run after the screen stops.
                case 17:
                    if (adCache != null) {
                        adCache.release();
                    }
                    if (!LaunchOverlay.getInstance().isHidden()) {
                        LaunchOverlay.getInstance().hide();
                    }
                    break;
                // Message 20 launches every ad item whose ad type is "0".
                case 20:
                    Log.e("AppShortcutGridAdapter", "\u5f00\u59cb\u79bb\u7ebf\u5e7f\u544a");
                    if (adItems != null && adItems.size() > 0) {
                        for (int i = 0; i < adItems.size(); i++) {
                            if (!StringUtil.isEmpty(adItems.get(i).getAdType()) && "0".equals(adItems.get(i).getAdType())) {
                                startApp(adItems.get(i));
                            }
                        }
                    }
                    break;
                // Message 22 runs after the cache reports a launch; the saved intent is started
                // only when the download state was 5 or the app is not external.
                case 22:
                    adCache.onLaunched();
                    pendingView = null;
                    if (launchIntent != null && currentApp != null && (launchType == 5 || !currentApp.isExternal())) {
                        AppShortcutGridAdapter.this.context.startActivity(launchIntent);
                    }
                    break;
                // Message 66 asks the cache to reload its content.
                case 66:
                    adCache.reload(AppShortcutGridAdapter.this.context);
                    break;
                default:
                    break;
            }
        }
    };
    public boolean isPaused = false;
    /**
     * Two-slot click timestamp buffer (previous, latest) used by several cell types; because it is
     * shared, a quick tap on one cell can block a tap on a different cell.
     */
    public long[] clickTimes = new long[2];
    /**
     * Separate buffer for app-cell taps so that their 800 ms window is not reset by taps on ad or
     * add cells.
     */
    public long[] launchClickTimes = new long[2];
    public String packageName;
    /**
     * Screen size in pixels, read in the constructor and updated by onConfigChanged; cell sizes
     * depend on screenWidth.
     */
    public int screenWidth;
    public int screenHeight;

    /**
     * init must come first because it stores the context that every following line reads.
     */
    public AppShortcutGridAdapter(Context context) {
        init(context);
        packageName = this.context.getPackageName();
        dpSize = GameUtil.dip2px(this.context, 40.0F);
        // getScreenSize returns "width,height"; for "1080,2340" the width becomes 1080 and the
        // height 2340, and a string without a comma would throw here.
        screenWidth = Integer.parseInt(ScreenUtil.getScreenSize(this.context).split(",")[0]);
        screenHeight = Integer.parseInt(ScreenUtil.getScreenSize(this.context).split(",")[1]);
        Log.d("AppShortcutGridAdapter", "screen:" + screenWidth + " X " + screenHeight);
        // Opens the 800 ms window during which getView reuses cached cell views.
        mReflashTime = System.currentTimeMillis();
    }

    private void handleAppClickDelayed(View view, AppInfo app) {
        handleAppClickView(view, app);
    }

    /**
     * Goes straight to ASM.launchDirect only when InstallChecker says the app still needs
     * installing and the adapter is not private; otherwise ProducerHelper handles the click.
     */
    private void startInstallOrLaunch(AppInfo app) {
        if (InstallChecker.getInstance().needsInstall(context, app) && !isPrivate) {
            ASM.launchDirect(context, app, false);
        } else {
            ProducerHelper.INSTANCE.handleItemClick(context, app);
        }
    }

    /**
     * Delete-icon handler of an activity cell: removes the entry at once, with no confirmation.
     */
    private void deleteActivityIcon(String type, AppInfo app, View view) {
        // For type "4" a false flag keyed by the entry id is stored, so the icon is not shown
        // again when the list is rebuilt.
        if ("4".equals(type)) {
            SpM.putBoolean(context, "activity_icon_sp_file", "show_wa_icon_boolean_" + app.getId(), false);
        }
        activityList.remove(app);
        // If the download tracker points at this entry, the pointer is cleared so progress updates
        // do not go to a removed cell.
        AppInfo current = DownloadState.getCurrentApp();
        if (current != null && TextUtils.equals(current.getId(), app.getId())) {
            DownloadState.setCurrentApp(null);
        }
        notifyDataSetChanged();
    }

    /**
     * Long-press handler of an activity cell; returning false while ClickGuard blocks leaves the
     * long press unconsumed, otherwise it always returns true after opening the dialog.
     */
    private boolean confirmDeleteActivityIcon(String type, AppInfo app, View view) {
        if (ClickGuard.isBlocked(context)) {
            return false;
        }
        String message = ResUtil.getString(context, R.string.custom_dialog_message_del);
        String deleteText = ResUtil.getString(context, R.string.dele);
        String cancelText = ResUtil.getString(context, R.string.dialog_cancel);
        // The left button runs the same removal steps as deleteActivityIcon and then closes the
        // dialog; the right button only closes it.
        Dialog deleteDialog = CommonDialog.create(context, message, false, deleteText, cancelText, new CommonDialog.DialogListener() {
            @Override
            public void onLeftClick(Dialog dialog) {
                if ("4".equals(type)) {
                    SpM.putBoolean(AppShortcutGridAdapter.this.context, "activity_icon_sp_file", "show_wa_icon_boolean_" + app.getId(), false);
                }
                activityList.remove(app);
                AppInfo current = DownloadState.getCurrentApp();
                if (current != null && TextUtils.equals(current.getId(), app.getId())) {
                    DownloadState.setCurrentApp(null);
                }
                notifyDataSetChanged();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onRightClick(Dialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        // show is called only when the dialog exists and is not already showing; touching outside
        // it cannot cancel it.
        if (deleteDialog != null && !deleteDialog.isShowing()) {
            deleteDialog.setCanceledOnTouchOutside(false);
            deleteDialog.show();
        }
        return true;
    }

    /**
     * Stores the chosen install type and then broadcasts "<package>.action.refresh.app" so the
     * lists are reloaded with it; onInstallTypeChosen runs this on a background thread.
     */
    private void saveInstallType(AppInfo app, int type) {
        AloneManager.INSTANCE.saveInstallType(context, app, type);
        context.sendBroadcast(new Intent(context.getPackageName() + ".action.refresh.app"));
    }

    /**
     * Result of the install-type dialog: 2 opens the cloud-phone screen, -1 launches without
     * saving, and any other value is saved and also set on the app before launching.
     */
    private void onInstallTypeChosen(AppInfo app, View view, int type) {
        if (type != 2) {
            if (type != -1) {
                // The save happens in the background, but setInstallType is applied at once, so
                // launchByInstallType sees the new value: for example, choice 1 leads straight
                // into the prepareLaunch branch.
                ThreadUtil.runOnBackground(() -> saveInstallType(app, type));
                app.setInstallType(type);
            }
            launchByInstallType(view, app);
        } else {
            ((MainActivity) context).getMainFragment().showCloudPhone();
        }
    }

    /**
     * Click path of an added-app cell: debounce, then selected or private-mark handling,
     * install-state checks, special entries and install-type selection, ending in
     * launchByInstallType.
     */
    private void onAppClick(AppInfo app, boolean selected, View root, ImageView hintView, ImageView frontView, View clickedView) {
        // Shifts the last tap time into slot 0 and stores now in slot 1, so the check below
        // measures the gap between the two most recent taps, e.g. taps at 1000 and 1500 ms give
        // 500 and are dropped.
        long[] times = launchClickTimes;
        times[0] = times[1];
        times[1] = System.currentTimeMillis();
        // ignore repeated clicks within 800 ms
        if (launchClickTimes[1] - launchClickTimes[0] < 800L) {
            Log.d("AppShortcutGridAdapter", "onClick: use app fast click in 800ms");
            BiReport.builder().putKey("da_pkg", app.getPackageName()).putKey("da_uid", app.getUid())
                    .putKey("da_launch_status", "error_\u65e0\u6548\u70b9\u51fb")
                    .putKey("da_launch_position", "\u4e3b\u754c\u9762ICON").apply("da_launch_app");
            return;
        }
        Log.d("AppShortcutGridAdapter", "isPrivate = " + isPrivate + ", " + app.getInstallStatus());
        LaunchAnimator launchAnimator = LaunchAnimator.getInstance();
        // A selected cell does not launch: it clears the new flag, broadcasts a private-click
        // event with uid and package and plays the launch animation.
        if (selected) {
            launchAnimator.running = false;
            app.setNewFlag(false);
            Intent intent = new Intent(context.getPackageName() + AppConfigManager.ACTION_SUFFIX);
            intent.putExtra("type", AppConfigManager.TYPE_PRIVATE_CLICK);
            intent.putExtra("user", app.getUid());
            intent.putExtra("pkg", app.getPackageName());
            context.sendBroadcast(intent);
            launchAnimator.start(context, root, hintView, frontView);
            // Removing any queued message 9 before posting keeps repeated clicks to one
            // animation-finish call, 500 ms after the latest click.
            handler.removeMessages(9);
            Message message = handler.obtainMessage(9);
            handler.sendMessageDelayed(message, 500L);
            return;
        }
        // Install status 1 and 2 both stop the launch with a toast and a failed-launch report,
        // each with its own status text.
        if (app.getInstallStatus() == 1) {
            ToastUtil.show(context, R.string.waiting_app);
            BiReport.builder().putKey("da_pkg", app.getPackageName()).putKey("da_uid", app.getUid())
                    .putKey("da_launch_status", "error_waitting_install")
                    .putKey("da_launch_position", "\u4e3b\u754c\u9762ICON").apply("da_launch_app");
            return;
        }
        if (app.getInstallStatus() == 2) {
            ToastUtil.show(context, R.string.toast_adv_animation);
            BiReport.builder().putKey("da_pkg", app.getPackageName()).putKey("da_uid", app.getUid())
                    .putKey("da_launch_status", "error_installing_status")
                    .putKey("da_launch_position", "\u4e3b\u754c\u9762ICON").apply("da_launch_app");
            return;
        }
        // Reads as (newApps non-empty) OR (ClickGuard not blocking); when neither holds the click
        // is ignored without a report.
        List<AppInfo> pending = newApps;
        if (pending != null && !pending.isEmpty() || !ClickGuard.isBlocked(context)) {
            int installType = app.getInstallType();
            String aloneType = AloneManager.INSTANCE.getAppType(app);
            PackageInfo packageInfo = AppPackageUtil.findPackageInfo(context, app.getPackageName(), true);
            BiReport.builder().putKey("da_pkg", app.getPackageName()).putKey("da_uid", app.getUid())
                    .putKey("da_launch_status", "\u70b9\u51fb\u542f\u52a8").putKey("da_app_type", aloneType)
                    .putKey("da_install_status", packageInfo != null ? 1 : 0)
                    .putKey("da_launch_position", "\u4e3b\u754c\u9762ICON").apply("da_launch_app");
            // The unblock entry package opens the account-unblock dialog instead of launching
            // anything.
            if (TextUtils.equals("com.mm.tencent.unblock", app.getPackageName())) {
                showUnblockDialog(context);
                return;
            }
            // A plugin app whose per-user config file does not exist yet is installed as a plugin,
            // when ASM allows it, and is not launched on this click.
            String configPath = CleanManager.getConfigPath(context, app.getPackageName(), app.getUid());
            if (!new File(configPath).exists() && ASM.isPluginApp(app.getPackageName())) {
                if (appLauncher.canInstall(context)) {
                    ASM.installPlugin(context, app, appLauncher);
                }
                return;
            }
            Log.d("AppShortcutGridAdapter", "getUseView: getAppInstallType=" + installType);
            // An install type of -1 means none has been chosen yet, so the user may be asked to
            // choose before launching.
            if (installType == -1) {
                boolean needChoose;
                // For the one hard-coded package, the dialog shows only for uid 0 with cloud
                // enabled, and only once per uid: the first check stores the flag, so a second
                // click (flag already true) launches directly.
                if (TextUtils.equals(app.getPackageName(), "com.tencent.mm")) {
                    needChoose = app.getUid() == 0 && CloudUtil.isCloudEnabled(context);
                    boolean hasShowDialog = SpM.getBoolean(context, "app_info", "wechat_dialog_for_cloud_" + app.getUid(), false);
                    LogUtil.debug("AppShortcutGridAdapter", "createListForInstall: hasShowDialog = $hasShowDialog");
                    if (!hasShowDialog) {
                        SpM.putBoolean(context, "app_info", "wechat_dialog_for_cloud_" + app.getUid(), true);
                    } else {
                        needChoose = false;
                    }
                } else {
                    // Every other package with no install type always gets the choice dialog, and
                    // the launch continues from its callback.
                    needChoose = true;
                }
                LogUtil.debug("AppShortcutGridAdapter", "createListForInstall: needChoose = " + needChoose);
                if (needChoose) {
                    AITD.showInstallTypeDialog(context, app.getUid(), app.getPackageName(),
                            type -> onInstallTypeChosen(app, clickedView, type));
                    return;
                }
            }
            // Reached when a type is already set or no dialog is needed.
            launchByInstallType(clickedView, app);
        }
    }

    /**
     * Long press on an added-app cell; it returns true, consuming the press, except for the
     * unblock entry while the list holds the hard-coded package.
     */
    private boolean onAppLongClick(AppInfo app, ImageView iconView, int position, View view) {
        Log.d("AppShortcutGridAdapter", "\u957f\u6309");
        // In delete mode a long press only shows a hint toast.
        if (isDeleteMode) {
            ToastUtil2.show(context, R.string.delete_status_hint, ToastUtil2.LENGTH_DEFAULT);
            return true;
        }
        if (ClickGuard.isBlocked(context)) {
            return true;
        }
        // Private grids enter delete mode and tell the host; the normal grid opens the item's
        // popup menu instead.
        if (isPrivate) {
            isDeleteMode = true;
            Context host = context;
            if (host instanceof ShortcutHost) {
                ((ShortcutHost) host).setDeleteMode(true);
            }
            notifyDataSetChanged();
        } else {
            // The unblock entry gets no popup menu while the app list contains that package;
            // returning false passes the long press on.
            if (TextUtils.equals("com.mm.tencent.unblock", app.getPackageName())) {
                // the unblock entry only has a menu while WeChat is not in the list
                boolean hasWechat = false;
                List list = appList;
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < appList.size(); i++) {
                        if (TextUtils.equals("com.tencent.mm", ((AppInfo) appList.get(i)).getPackageName())) {
                            hasWechat = true;
                            break;
                        }
                    }
                }
                if (hasWechat) {
                    return false;
                }
            }
            clickHandler.show(context, iconView, position, app, this);
        }
        return true;
    }

    /**
     * Confirm handler of the unblock dialog: a previous unblock that started less than 1,740,000
     * ms (29 minutes) ago offers continue or start-new, otherwise a new unblock starts right away.
     */
    private void onUnblockConfirm(Context context, AccountUnblockDialog unblockDialog) {
        long unblockTime = SpM.getLong(context, "cloud_phone", "unblock_account_time", 0L);
        // Math.abs counts a stored time in the future as recent too; a stored 0 means no earlier
        // unblock.
        if (unblockTime > 0L && Math.abs(System.currentTimeMillis() - unblockTime) < 1740000L) {
            ArrayList<AITD.Option> list = new ArrayList<>();
            // Option ids 1 and 2 are matched in onItemClicked: 1 continues the earlier unblock,
            // any other id starts a new one.
            list.add(new AITD.Option(context.getResources().getString(R.string.continue_unblock), null, 1, true));
            list.add(new AITD.Option(context.getResources().getString(R.string.new_acount_unblock), null, 2, false));
            new OptionDialog(context, list).setListener(new OptionDialog.Listener() {
                @Override
                public void onKeyBack() {
                    Log.d("AppShortcutGridAdapter", "onKeyBack: ");
                }

                @Override
                public void onItemClicked(AITD.Option option) {
                    Log.d("AppShortcutGridAdapter", "onItemClicked: " + option.getId());
                    if (option.getId() == 1) {
                        ((MainActivity) context).continueUnblock();
                    } else {
                        ((MainActivity) context).getMainFragment().startUnblock(true);
                    }
                    unblockDialog.dismiss();
                }

                @Override
                public void onCloseClicked() {
                    Log.d("AppShortcutGridAdapter", "onCloseClicked: ");
                }
            }).show();
        } else {
            ((MainActivity) context).getMainFragment().startUnblock(true);
            unblockDialog.dismiss();
        }
    }

    /**
     * Starts the new-app animation only when the cache has one pending; DragState.animating is set
     * first so onAppsLoaded does not redraw the grid during it.
     */
    public void requestRefresh() {
        if (adCache.hasPendingAnim()) {
            DragState.animating = true;
            handler.removeMessages(4);
            Message message = handler.obtainMessage(4);
            handler.sendMessage(message);
        }
    }

    /**
     * Hides the red dot on a recommendation ad cell and stores its name so later binds keep the
     * dot hidden.
     */
    public void hideAdItem(NativeListAvd avd, int index, ViewGroup group) {
        List<AppInfo> list = recommItems;
        if (list != null && index < list.size()) {
            saveOfflineAdName(recommItems.get(index).getName());
            // The child position is the start of the type 7 section plus index plus one; with a
            // header, 5 apps, no recommended apps and 2 activity icons, index 0 gives 1+5+0+2+0+1
            // = 9.
            int position = positionOffset(7) + index + 1;
            Log.v("AppShortcutGridAdapter", "index1 :" + position + "  appname:" + recommItems.get(index).getName());
            // getChildAt indexes the group's current children, so a cell that is not present
            // returns null and nothing else happens.
            View child = group.getChildAt(position);
            if (child == null) {
                return;
            }
            Object tag = child.getTag();
            AdHolder holder;
            if (tag instanceof AdHolder) {
                holder = (AdHolder) tag;
            } else {
                holder = null;
            }
            if (holder == null) {
                return;
            }
            holder.hintPoint.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the dot of the index-th entry of the avd's block at the end of the ad list and asks
     * the main fragment to remove that ad.
     */
    public void hideAdItemAt(NativeListAvd avd, int index, ViewGroup group) {
        List<AppInfo> list = adItems;
        AppInfo lastItem;
        int offset;
        // When the last ad item has ad type "2" it takes one extra slot at the end, so every
        // position below shifts back by one.
        if (list != null && (lastItem = list.get(list.size() - 1)) != null && lastItem.getAdType() != null
                && lastItem.getAdType().equals("2")) {
            offset = 1;
        } else {
            offset = 0;
        }
        // For 20 cells, that extra slot and an avd of 3 items, index 0 maps to child 20-1-1-3+0 =
        // 15.
        int position = getCount() - 1 - offset - avd.getCount() + index;
        mainFragment.removeAd(adItems.size() - offset - avd.getCount() + index);
        ((AdHolder) group.getChildAt(position).getTag()).hintPoint.setVisibility(View.GONE);
    }

    /**
     * Tear-down in order: mark destroyed, unregister the receiver, drop queued work, release the
     * cache, hide the overlay and empty the app list.
     */
    public void onDestroy() {
        isDestroyed = true;
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; that is swallowed, so a second onDestroy does not crash here.
        try {
            context.unregisterReceiver(deleteReceiver);
        } catch (IllegalArgumentException ignored) {
        }
        Handler handler = this.handler;
        if (handler != null) {
            // A null token removes every queued message and posted runnable, including the
            // overlay-hide task and delayed launches.
            handler.removeCallbacksAndMessages(null);
        }
        AdCache cache = adCache;
        if (cache != null) {
            cache.release();
            adCache = null;
        }
        if (!LaunchOverlay.getInstance().isHidden()) {
            LaunchOverlay.getInstance().hide();
        }
        List list = appList;
        if (list != null) {
            list.clear();
        }
    }

    /**
     * Clears DragState.adHidden if set; the result is always false.
     */
    public boolean resetAdFlag() {
        if (DragState.adHidden) {
            DragState.adHidden = false;
        }
        return false;
    }

    /**
     * Shows a download percentage on a recommendation ad cell found by child position.
     */
    public void showDownloadProgress(NativeListAvd avd, int index, GridView gridView, int progress) {
        List<AppInfo> list = recommItems;
        if (list != null && list.size() > index) {
            // With one recommendation the child is section start plus index, with two it is start
            // plus index plus one, and with any other count child 0 is used.
            AdHolder holder = (AdHolder) gridView.getChildAt(recommItems.size() == 1 ? positionOffset(7) + index
                    : recommItems.size() == 2 ? positionOffset(7) + index + 1 : 0).getTag();
            holder.progressView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.gamebox_item_press_bg));
            holder.progressView.setVisibility(View.VISIBLE);
            holder.progressView.setProgress(progress);
        }
    }

    /**
     * Releases the ad cache if there is one and always returns false.
     */
    public boolean cancelAdManager() {
        AdCache cache = adCache;
        if (cache != null) {
            cache.release();
        }
        return false;
    }

    /**
     * Opens the web page for an activity icon, and marks it clicked so its red dot stays hidden on
     * the next bind; an empty URL only logs.
     */
    public final void accessToWebViewActivity(AppInfo app) {
        Intent intent = new Intent(context, CommentWebActivity.class);
        String url = app.getDownloadUrl();
        Log.d("AppShortcutGridAdapter", "accessToAliWebViewActivity url=" + url);
        if (!TextUtils.isEmpty(url)) {
            intent.putExtra("click_url", app.getDownloadUrl());
            // A URL ending in ".apk" adds type "apk" to the intent.
            if (url.endsWith(".apk")) {
                intent.putExtra("type", "apk");
            }
            context.startActivity(intent);
            saveActivityClicked(app.getId());
        } else {
            Log.d("AppShortcutGridAdapter", "activity icon url is empty");
        }
    }

    public void requestFilter() {}

    /**
     * Appends an id to the clicked-activity list in preferences; "a;b" plus "c" becomes "a;b;c",
     * and an id already present is appended again.
     */
    public final void saveActivityClicked(String id) {
        String saved = SpM.getString(context, "activity_icon_sp_file", "activity_icon_string_", "");
        StringBuilder builder;
        if (TextUtils.isEmpty(saved)) {
            builder = new StringBuilder();
            builder.append(id);
        } else {
            builder = new StringBuilder(saved);
            builder.append(";" + id);
        }
        SpM.putString(context, "activity_icon_sp_file", "activity_icon_string_", builder.toString());
    }

    /**
     * Removes queued messages 16 and 17 and hides the launch overlay, so nothing shows the overlay
     * or releases the cache after the screen stops.
     */
    public void onStop() {
        Log.d("AppShortcutGridAdapter", "onStop");
        Handler handler = this.handler;
        if (handler != null) {
            handler.removeMessages(16);
            this.handler.removeMessages(17);
        }
        LaunchOverlay.getInstance().hide();
    }

    /**
     * Same append rule as saveActivityClicked but on the offLineAdPrefs file; commit writes
     * synchronously, so a following read already sees the name.
     */
    public final void saveOfflineAdName(String name) {
        String adNames = offLineAdPrefs.getString("offLineAdNames", null);
        Log.v("AppShortcutGridAdapter", "name:" + name + " adNames:" + adNames);
        StringBuilder builder;
        if (adNames != null && !"".equals(adNames)) {
            builder = new StringBuilder(adNames);
            builder.append(";" + name);
        } else {
            builder = new StringBuilder();
            builder.append(name);
        }
        offLineAdPrefs.edit().putString("offLineAdNames", builder.toString()).commit();
    }

    /**
     * Sets up the context, the ad cache, four preference files, the delete receiver and the launch
     * helpers; the constructor calls it before using the context.
     */
    public void init(Context context) {
        this.context = context;
        adCache = new AdCache(context, this);
        lockAppPrefs = this.context.getSharedPreferences("lock_app", 0);
        deleRommPrefs = this.context.getSharedPreferences("deleRomm", 0);
        offLineClickPrefs = this.context.getSharedPreferences("offLineClick", 0);
        offLineAdPrefs = this.context.getSharedPreferences("OFFLINECLICKCC_FILE_NAME", 0);
        IntentFilter filter = new IntentFilter();
        filter.addAction(this.context.getPackageName() + ".action.dele");
        // Registered here and unregistered in onDestroy; calling init twice would register the
        // same receiver twice.
        this.context.registerReceiver(deleteReceiver, filter);
        // Clears any popup left from an earlier instance, since the field is static.
        popupWindow = null;
        clickHandler = new CustomPopupWindow();
        appLauncher = new ASM(this.context);
    }

    /**
     * Writes to the offLineClickPrefs list that isOfflineAdName reads; bindAdItem and
     * openRedPocket call it on the first click of an ad.
     */
    public final void saveOfflineAdNameToX(String name) {
        String adNames = offLineClickPrefs.getString("offLineAdNames", null);
        StringBuilder builder;
        if (adNames != null && !"".equals(adNames)) {
            builder = new StringBuilder(adNames);
            builder.append(";" + name);
        } else {
            builder = new StringBuilder();
            builder.append(name);
        }
        offLineClickPrefs.edit().putString("offLineAdNames", builder.toString()).commit();
    }

    /**
     * Moves the entry at toPos to fromPos, after removing the header shift, by inserting a copy
     * and then removing the original.
     */
    public void onItemMove(int fromPos, int toPos) {
        List list = appList;
        if (list != null) {
            // Grid positions include the header cell, so one is subtracted when it is shown.
            int offset = hasHeader ? 1 : 0;
            int from = fromPos - offset;
            int to = toPos - offset;
            AppInfo app = (AppInfo) list.get(to);
            // Example with [A,B,C,D,E]: to=1, from=3 inserts B at 4 and removes index 1, giving
            // [A,C,D,B,E]; to=3, from=1 inserts D at 1 and removes the shifted index 4, giving
            // [A,D,B,C,E].
            if (to < from) {
                from++;
                appList.add(from, app);
                appList.remove(to);
            } else {
                appList.add(from, app);
                to++;
                appList.remove(to);
            }
        }
    }

    /**
     * cancel also dismisses the dialog; a null dialog is skipped.
     */
    public final void dismissProgressDialog() {
        Dialog progress = progressDialog;
        if (progress != null) {
            progress.cancel();
        }
    }

    /**
     * Broadcasts "<package>.action.switch.button" with behavior 4 when the cache reports its
     * animation finished.
     */
    public void onAnimCallback() {
        Log.d("AppShortcutGridAdapter", "ANIM_CALLBACK");
        Intent intent = new Intent(packageName + ".action.switch.button");
        intent.putExtra("behavior", 4);
        context.sendBroadcast(intent);
    }

    /**
     * Decides whether to show the launch overlay and whether to animate it.
     */
    public final void checkLaunchOverlay(AppInfo app, View view) {
        boolean overlayEnabled = GameUtil.isOverlayEnabled();
        // Despite its name, the value is true only when the overlay switch is on, the app is not
        // restricted by LaunchPolicy, and CleanManager wants an overlay for it.
        boolean restricted = overlayEnabled && !LaunchPolicy.getInstance().isRestricted(context, app)
                && CleanManager.getInstance().shouldShowOverlay(context, app.getPackageName());
        // Nothing is shown only when that value is true and skipOverlay is false. Otherwise the
        // overlay animates if it is enabled, the app is not a silent launch and skipOverlay is
        // false; if not, it shows without animation.
        if (!overlayEnabled || !restricted || skipOverlay) {
            boolean enabled = LaunchOverlay.getInstance().isEnabled(context);
            if ((app.isSilentLaunch() ? false : enabled) && !skipOverlay) {
                showOverlay(app, view, true);
            } else if (!restricted || skipOverlay) {
                showOverlay(app, view, false);
            }
        }
    }

    /**
     * Copies into the existing list instead of replacing it, so holders of the list reference see
     * the new content.
     */
    public void setAppList(List<AppInfo> list) {
        activityList.clear();
        activityList.addAll(list);
    }

    /**
     * Size of a section as the grid counts it: null counts 0, and the recommended and activity
     * lists count 0 while their show flag is off.
     */
    public final int countOf(List<?> list) {
        int size = list == null ? 0 : list.size();
        // Identity comparison: only the exact list objects held in recommendList and activityList
        // are hidden by their flags.
        if (list == recommendList && !showRecommend) {
            return 0;
        }
        if (list == activityList && !showActivityIcons) {
            return 0;
        }
        return size;
    }

    public void setCallback(AdapterCallback callback) {
        this.callback = callback;
    }

    /**
     * True when the last icon click stored by openRedPocket is less than 86,400,000 ms (24 hours)
     * old; bindAdItem then shows the alternate icon.
     */
    public final boolean isAdRecentlyClicked() {
        Context ctx = context;
        if (ctx != null) {
            long clickTime = ctx.getSharedPreferences("adSwitcherTime", 0).getLong("last_icon_click_time", 0L);
            // A stored 0 means no click yet; a time in the future makes the difference negative
            // and also counts as recent.
            if (clickTime > 0L && System.currentTimeMillis() - clickTime < 86400000L) {
                return true;
            }
        }
        return false;
    }

    /**
     * Applies a download status change to the ad item with this id and redraws at most once a
     * second for routine progress.
     */
    public void updateAppStatus(String id, int status, int progress) {
        if (id != null) {
            List<AppInfo> list = adItems;
            if (list != null && !list.isEmpty()) {
                Iterator<AppInfo> iterator = adItems.iterator();
                AppInfo app = null;
                int index;
                boolean found;
                // Finds the first ad with a matching id; with no match the method ends without any
                // change.
                while (true) {
                    if (!iterator.hasNext()) {
                        found = false;
                        index = 0;
                        break;
                    }
                    app = iterator.next();
                    if (id.equals(app.getId())) {
                        index = adItems.indexOf(app);
                        found = true;
                        break;
                    }
                }
                // Status 0 (progress) and 1 both only raise progress, never lower it; status 0
                // leaves an item already in state 4 alone, while 2, 4 and 6 set that state
                // directly.
                if (found) {
                    if (status == 0) {
                        if (app.getDownloadState() != 4) {
                            app.setDownloadState(2);
                            if (progress > app.getProgress()) {
                                app.setProgress(progress);
                            }
                        }
                    } else if (status == 1) {
                        app.setDownloadState(1);
                        if (progress > app.getProgress()) {
                            app.setProgress(progress);
                        }
                    } else if (status == 2) {
                        app.setDownloadState(2);
                        if (app.getDownloadState() != 4) {
                            app.setDownloadState(2);
                            AppConfigManager.getInstance();
                        }
                    } else if (status == 4) {
                        app.setDownloadState(4);
                        AppConfigManager.getInstance();
                    } else if (status == 6) {
                        app.setDownloadState(6);
                        AppConfigManager.getInstance();
                    }
                    adItems.set(index, app);
                    long now = System.currentTimeMillis();
                    // Routine updates (status 0 or 1) at 90% or less, within 1000 ms of the last
                    // redraw, return without redrawing: e.g. 40% 300 ms later is skipped, 95%
                    // redraws. lastClickTime moves only when a redraw happens.
                    if (status != 4 && status != 2 && status != 6 && now - lastClickTime < 1000L && progress <= 90) {
                        return;
                    }
                    lastClickTime = now;
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Launch branch for an already chosen install type.
     */
    public final void launchByInstallType(View view, AppInfo app) {
        int installType = app.getInstallType();
        Log.d("AppShortcutGridAdapter", "getUseView: getAppInstallType=" + installType);
        // Type 1 reports the launch and goes through appLauncher.prepareLaunch; types 0 and -1 go
        // through LaunchChecker; any other type does nothing here.
        if (installType != -1 && installType != 0) {
            if (installType == 1) {
                PackageInfo packageInfo = AppPackageUtil.getPackageInfo(context, app.getPackageName());
                BiReport.builder().putKey("da_pkg", app.getPackageName()).putKey("da_uid", app.getUid())
                        .putKey("da_launch_status", "\u5f00\u59cb\u542f\u52a8\u5e94\u7528")
                        .putKey("da_launch_position", "\u4e3b\u754c\u9762ICON")
                        .putKey("da_app_type", "\u72ec\u7acb\u5206\u8eab")
                        .putKey("da_install_status", packageInfo == null ? 0 : 1).apply("da_launch_app");
                // prepareLaunch receives the next step as a callback, which decides between direct
                // launch and ProducerHelper.
                appLauncher.prepareLaunch(context, app, () -> startInstallOrLaunch(app));
            }
        } else {
            // LaunchChecker runs the normal click handling only through this callback.
            LaunchChecker.check(context, app, () -> handleAppClickDelayed(view, app));
        }
    }

    /**
     * Turning ads off either launches the newest app through message 5, when the cache holds one,
     * or disables and releases the cache; turning them on only stores the flag.
     */
    public void setShowAd(boolean show) {
        if (showAd && adCache.hasNewApp() && !show) {
            handler.removeMessages(5);
            handler.sendEmptyMessage(5);
        } else if (showAd && !show) {
            adCache.setEnabled(false);
            adCache.release();
        }
        showAd = show;
    }

    /**
     * Checks the network before an APK download: no connection shows a toast, a mobile network
     * asks for confirmation first, and any other connection downloads at once.
     */
    public final void showNetworkDialog(AppInfo app) {
        if (!NetworkUtil.isConnected(context)) {
            ToastUtil.show(context, R.string.check_network);
            return;
        }
        // Statistics are sent both when the dialog opens and when the user continues, with ids 143
        // for type "6" and 172 for type "11".
        if (DeviceInfoUtil.isMobileNetwork(context)) {
            String tip = context.getString(R.string.new_no_wifi_ad_download);
            String cancel = context.getString(R.string.custom_dialog_btn_cancel);
            String goOn = context.getString(R.string.go_on);
            Dialog networkDialog = CommonDialog.create(context, tip, false, cancel, goOn, new CommonDialog.DialogListener() {
                @Override
                public void onLeftClick(Dialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onRightClick(Dialog dialog) {
                    dialog.dismiss();
                    startDownloadApk(app, true);
                    if ("6".equals(app.getType())) {
                        StatisticBeanBuilder.obtain().createBean().withId(143).withPriKey1(2).enableIntKey1().upload(AppShortcutGridAdapter.this.context);
                    } else if ("11".equals(app.getType())) {
                        StatisticBeanBuilder.obtain().createBean().withId(172).withPriKey1(1).enableIntKey6().upload(AppShortcutGridAdapter.this.context);
                    }
                }
            });
            // The dialog may be cancelled by touching outside, which skips the download.
            networkDialog.setCanceledOnTouchOutside(true);
            networkDialog.show();
            if ("6".equals(app.getType())) {
                StatisticBeanBuilder.obtain().createBean().withId(143).withPriKey1(2).enableIntKey0().upload(context);
            } else if ("11".equals(app.getType())) {
                StatisticBeanBuilder.obtain().createBean().withId(172).withPriKey1(1).enableIntKey5().upload(context);
            }
        } else {
            startDownloadApk(app, true);
        }
    }

    /**
     * Sets delete mode without telling the host, unlike the click and long-click paths.
     */
    public void setEditMode(boolean editMode) {
        isDeleteMode = editMode;
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the app list from a fresh load; only entries that also appear in the config
     * manager's recommended or installed lists are kept.
     */
    @Override
    public void onAppsLoaded(List list) {
        boolean empty = list == null || list.isEmpty();
        recommMap.clear();
        appList.clear();
        AppConfigManager manager = AppConfigManager.getInstance();
        manager.init(context);
        // getRecommendApps(false) and getInstalledApps(false, true) are merged into one list
        // before filtering.
        List<AppInfo2> apps = manager.getRecommendApps(false);
        apps.addAll(manager.getInstalledApps(false, true));
        Iterator<AppInfo2> iterator = apps.iterator();
        while (iterator.hasNext()) {
            AppInfo2 item = iterator.next();
            Log.d("AppShortcutGridAdapter", "addList()" + item.name + "  CID = " + item.cid);
            int cid = item.cid;
            // Only cid 0 or 1 entries whose status is not 4 go into recommMap; for example cid 2,
            // or cid 0 with status 4, are skipped.
            if (cid != 0 && cid != 1 || item.status == 4) {
                continue;
            }
            recommMap.put(item.packageName, item);
        }
        // A null or empty list leaves the grid with no added apps.
        if (!empty) {
            for (AppInfo app : (List<AppInfo>) list) {
                boolean exists = false;
                for (AppInfo existing : (List<AppInfo>) appList) {
                    // An app counts as a duplicate when package, apk type and uid all match an
                    // entry already kept; the inner loop keeps scanning after a match.
                    if (existing.getPackageName().equals(app.getPackageName()) && existing.getApkType().equals(app.getApkType())
                            && existing.getUid() == app.getUid()) {
                        exists = true;
                    }
                }
                // Category -1 entries are kept even without a matching config entry.
                if (!exists && (recommMap.containsKey(app.getPackageName()) || app.category == -1)) {
                    appList.add(app);
                }
            }
        }
        // While an animation is running, the redraw is left to that flow.
        if (!DragState.animating) {
            notifyDataSetChanged();
        }
    }

    /**
     * Returns true only when it actually closed a showing popup, and then also clears the static
     * reference.
     */
    public boolean dismissPopup() {
        PopupWindow popup = popupWindow;
        if (popup != null && popup.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
            return true;
        }
        return false;
    }

    public void setNativeAvd(NativeListAvd avd) {
        nativeAvd = avd;
    }

    @Override
    public AdapterCallback getCallback() {
        return callback;
    }

    /**
     * Downloads a file on a new thread, resuming from a partial ".dload" file with an HTTP Range
     * request, and renames it to the final path when done.
     */
    public void downloadFile(String url, String path) {
        // Claim the URL before starting a thread, so two quick calls for the same banner start
        // only one download.
        synchronized (downloadingUrls) {
            if (downloadingUrls.contains(url)) {
                return;
            }
            downloadingUrls.add(url);
        }
        // A plain thread per download; failures are only printed, and no result is reported to the
        // caller.
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[1024];
                String dirPath = Environment.getExternalStorageDirectory().getPath() + "/proic";
                // Data always goes to the ".dload" file first; the final name exists only after a
                // full transfer.
                String tempPath = path + ".dload";
                BufferedInputStream stream = null;
                RandomAccessFile writer = null;
                try {
                    new File(dirPath).mkdirs();
                    File tempFile = new File(tempPath);
                    File file = new File(path);
                    URL downloadUrl = new URL(url);
                    HttpURLConnection connection = (HttpURLConnection) downloadUrl.openConnection();
                    // 30-second connect and read timeouts; identity encoding keeps Content-Length
                    // equal to the bytes on disk, which the offset math below depends on.
                    connection.setConnectTimeout(30000);
                    connection.setReadTimeout(30000);
                    connection.setRequestProperty("Accept-Encoding", "identity");
                    int downloaded;
                    // A partial file asks the server for the rest: with 4000 bytes on disk the
                    // header is "bytes=4000-".
                    if (tempFile.exists()) {
                        // resume the partial download
                        downloaded = (int) tempFile.length();
                        connection.setRequestProperty("Range", "bytes=" + downloaded + "-");
                        // 206 means the server honored the range; anything else opens a new
                        // request without a range so the full length can be compared.
                        if (connection.getResponseCode() != 206) {
                            connection.disconnect();
                            connection = (HttpURLConnection) downloadUrl.openConnection();
                            connection.setConnectTimeout(30000);
                            connection.setReadTimeout(30000);
                            connection.setRequestProperty("Accept-Encoding", "identity");
                            int contentLength = connection.getContentLength();
                            // If the partial file already has the full length, it is renamed to
                            // the final name and the thread ends.
                            if (downloaded == contentLength) {
                                String finalPath = tempPath.substring(0, tempPath.lastIndexOf(".dload"));
                                new File(finalPath).delete();
                                new File(tempPath).renameTo(new File(finalPath));
                                connection.disconnect();
                                return;
                            }
                            // Otherwise the partial file cannot be resumed and the download
                            // restarts from byte 0.
                            tempFile.delete();
                            downloaded = 0;
                        }
                    } else if (file.exists()) {
                        downloaded = (int) file.length();
                        connection.setRequestProperty("Range", "bytes=" + downloaded + "-");
                        if (connection.getResponseCode() != 206) {
                            connection.disconnect();
                            connection = (HttpURLConnection) downloadUrl.openConnection();
                            connection.setConnectTimeout(30000);
                            connection.setReadTimeout(30000);
                            connection.setRequestProperty("Accept-Encoding", "identity");
                            if (downloaded == connection.getContentLength()) {
                                connection.disconnect();
                                return;
                            }
                            file.delete();
                            downloaded = 0;
                        }
                    } else {
                        downloaded = 0;
                    }
                    // Content-Length covers only the remaining bytes on a 206 reply, so the bytes
                    // already on disk are added: 6000 remaining plus 4000 present gives 10000.
                    int total = connection.getContentLength() + downloaded;
                    stream = new BufferedInputStream(connection.getInputStream());
                    // Opened in read-write mode and moved to the resume offset, so new bytes are
                    // written after the existing ones.
                    writer = new RandomAccessFile(tempFile, "rw");
                    writer.seek(downloaded);
                    int lastProgress = 0;
                    int read;
                    while ((read = stream.read(buffer)) != -1) {
                        downloaded += read;
                        writer.write(buffer, 0, read);
                        // Percentage of the whole file: 2500 of 10000 bytes gives 25.
                        int progress = (int) ((float) downloaded / total * 100.0F);
                        if (progress != lastProgress) {
                            lastProgress = progress;
                        }
                    }
                    connection.disconnect();
                    stream.close();
                    writer.close();
                    // Strips the ".dload" suffix to get the final path and replaces any old file
                    // there.
                    String finalPath = tempPath.substring(0, tempPath.lastIndexOf(".dload"));
                    new File(finalPath).delete();
                    new File(tempPath).renameTo(new File(finalPath));
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (stream != null) {
                            stream.close();
                        }
                        if (writer != null) {
                            writer.close();
                        }
                    } catch (Exception ignored) {
                    }
                    // Releasing the URL in finally lets a later call try again after success or
                    // failure.
                    synchronized (downloadingUrls) {
                        downloadingUrls.remove(url);
                    }
                }
            }
        }).start();
    }

    public void setAvdList(List<NativeListAvd> list) {
        avdList = list;
    }

    /**
     * Redraws and, when no cell is left, broadcasts a switch-button event with behavior 2 and
     * view_gone_visible 8, the value of View.GONE.
     */
    @Override
    public void refresh() {
        notifyDataSetChanged();
        if (getCount() == 0) {
            Intent intent = new Intent(packageName + ".action.switch.button");
            intent.putExtra("behavior", 2);
            intent.putExtra("view_gone_visible", 8);
            Context ctx = context;
            if (ctx != null) {
                ctx.sendBroadcast(intent);
            }
        }
    }

    /**
     * Installs an activity APK that is already fully on disk, or starts the download service for
     * it.
     */
    public final void startDownloadApk(AppInfo app, boolean showTip) {
        // Without storage permission the method stops; the confirm callback calls it again with
        // the same arguments after the user grants it.
        if (!PermissionChecker.checkStorage(context, new DialogHelper.DialogCallback() {
            @Override
            public void onCancel() {}

            @Override
            public void onConfirm() {
                startDownloadApk(app, showTip);
            }
        })) {
            return;
        }
        // The file name joins package name, category and ".apk": "com.example" with category 3
        // gives "com.example3.apk".
        String fileName = app.getPackageName() + app.category + ".apk";
        String downloadPath = StorageUtil.getBasePath(packageName) + "apk";
        File apkFile = new File(downloadPath, fileName);
        boolean isExist = apkFile.isFile();
        Log.d("AppShortcutGridAdapter", apkFile.getPath() + " is exist:" + isExist);
        long fileSize = app.fileSize;
        // A known fileSize larger than the file on disk marks a partial file; fileSize 0 means the
        // size is unknown and any existing file counts as complete.
        boolean incomplete = fileSize != 0L && apkFile.length() < fileSize;
        // A complete file drops its tracked task, installs, clears the current download and hides
        // the progress ring before telling the main fragment.
        if (isExist && !incomplete) {
            DownloadTask cachedTask = DownloadState.getTask(app.getDownloadUrl());
            if (cachedTask != null) {
                DownloadState.removeTask(cachedTask);
            }
            ApkInstaller.install(context, apkFile);
            DownloadState.setCurrentApp(null);
            View view = progressView;
            if (view != null) {
                view.setVisibility(View.GONE);
                progressView = null;
            }
            ((MainActivity) context).getMainFragment().onActivityApkReady(app.getType(), app.getId());
        } else {
            // The download service gets name, target folder, URL and type through the intent,
            // limited to this package.
            Intent intent = new Intent(context.getPackageName() + ".action.download");
            intent.putExtra("filename", fileName);
            intent.putExtra("gameid", app.getPackageName());
            intent.putExtra("isShowUpatePrompt", false);
            intent.setPackage(context.getPackageName());
            intent.putExtra("filepath", downloadPath);
            intent.putExtra("urlpath", app.getDownloadUrl());
            intent.putExtra("type", "apk");
            ChannelUtil.startDownloadService(context, intent);
            // When a download is not already running (state 2), the progress ring starts at 0 and
            // any stale partial file is deleted before the service writes a new one.
            if (app.getDownloadState() != 2) {
                CircleProgressView progress = progressView;
                if (progress != null) {
                    progress.setProgress(0);
                    progressView.setVisibility(View.VISIBLE);
                }
                if (isExist) {
                    LogUtil.debug("AppShortcutGridAdapter", "downloadApk: delete=" + apkFile.delete());
                }
                ToastUtil.show(context, R.string.downloading);
                // A tracked task is marked as state 2 and reported, and the app becomes the
                // current download so later progress goes to this ring.
                DownloadTask cachedTask = DownloadState.getTask(app.getDownloadUrl());
                if (cachedTask != null) {
                    cachedTask.downloadStatus = 2;
                    ReportReceiver.getInstance().reportDownload(context, cachedTask);
                    DownloadReporter.report(context, 2, cachedTask);
                    app.setDownloadState(2);
                    DownloadState.setCurrentApp(app);
                }
            }
        }
    }

    /**
     * Builds adItems from a candidate list: users for whom PU.isPaid or isVip is true get none,
     * and others get ads only after sharing or when at least one candidate is labelled "new".
     */
    public void filterRecommend(List<AppInfo> list) {
        boolean hasNew = false;
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (TextUtils.equals("new", list.get(i).getLabel())) {
                    hasNew = true;
                }
            }
        }
        if (!PU.isPaid(context) && !VipStateChecker.isVip(context) && (ShareUtil.hasShared(context) || hasNew)) {
            // Apps the user removed from recommendations stay hidden for 86,400,000 ms (one day)
            // after removal; after that the record is deleted so they can come back.
            String[] deleted = DeletedRecommStore.getDeleted(context);
            if (deleted != null && deleted.length > 0 && list != null) {
                SharedPreferences prefs = context.getSharedPreferences("deleRomm", 0);
                Iterator<AppInfo> iterator = list.iterator();
                while (iterator.hasNext()) {
                    AppInfo app = iterator.next();
                    for (int i = 0; i < deleted.length; i++) {
                        // The deletion time is read per package from the "deleRomm" preferences
                        // file under "<package>_time"; with no time stored the value 0 is far in
                        // the past.
                        long deleteTime = prefs.getLong(app.getPackageName() + "_time", 0L);
                        // drop apps the user deleted within the last day
                        if (deleted[i].equals(app.getPackageName())
                                && Math.abs(System.currentTimeMillis() - deleteTime) < 86400000L) {
                            iterator.remove();
                            break;
                        }
                        if (deleted[i].equals(app.getPackageName())) {
                            DeletedRecommStore.remove(app.getPackageName(), context);
                        }
                    }
                }
            }
            // Before sharing, only "new"-labelled candidates remain: from [new, hot, new] two
            // entries are kept.
            if (!ShareUtil.hasShared(context) && hasNew && list != null && list.size() > 0) {
                Iterator<AppInfo> iterator = list.iterator();
                while (iterator.hasNext()) {
                    if (!TextUtils.equals("new", iterator.next().getLabel())) {
                        iterator.remove();
                    }
                }
            }
        } else {
            // Paid or VIP users, or users who neither shared nor have a "new" candidate, get an
            // empty list.
            list = new ArrayList<>();
        }
        // The candidate list itself, filtered in place, becomes adItems.
        adItems = list;
    }

    public List<AppInfo> getActivityList() {
        return activityList;
    }

    /**
     * Members and VIP users get the list cleared in place, so the section disappears for them.
     */
    public void setRecommItems(List<AppInfo> list) {
        if (list != null && (VipStateChecker.isMember(context) || VipStateChecker.isVip(context))) {
            list.clear();
        }
        recommItems = list;
    }

    /**
     * Shows the edit menu for an app, together with the app list and the ad list.
     */
    @Override
    public void showEditMenu(AppInfo app) {
        AppEditMenu editMenu = new AppEditMenu();
        editMenu.init(context, this, getAppList(), adItems);
        editMenu.show(app);
    }

    /**
     * Binds an activity icon cell: corner badge, red dot, name, icon, download ring and click,
     * delete and long-press handlers.
     */
    public final void bindActivityIcon(ActivityIconHolder holder, int index, View view) {
        Log.d("AppShortcutGridAdapter", "getActivityIconView ");
        List<AppInfo> list = activityList;
        if (list != null && list.size() > 0) {
            ImageView iconView = holder.iconView;
            Log.d("AppShortcutGridAdapter", "activity tag = " + iconView.getTag());
            // The tag is cleared before loading, since an image loader may use it to match a
            // request to this view.
            iconView.setTag(null);
            AppInfo app = activityList.get(index);
            String type = app.getType();
            int cornerTag = app.getCornerTag();
            Log.d("AppShortcutGridAdapter", "getActivityIconView: tag:" + cornerTag + " type:" + app.getType());
            int gone = View.GONE;
            int superscriptRes;
            int frontRes;
            // Corner tags 0 and 3 use the ad badge, 5 the freedom or activity badge depending on
            // isFreedomIcon, 7 the welfare badge, 8 the recommend badge; any other tag gets
            // resource 0.
            if (cornerTag != 0 && cornerTag != 3) {
                if (cornerTag != 5) {
                    if (cornerTag != 7) {
                        if (cornerTag != 8) {
                            superscriptRes = 0;
                            frontRes = 0;
                        } else {
                            superscriptRes = ResourceUtil.getIdOfDrawable(context, "icon_foot_recommend");
                            frontRes = R.drawable.br_icon_foot_recommend;
                        }
                    } else {
                        superscriptRes = ResourceUtil.getIdOfDrawable(context, "icon_foot_welfare");
                        frontRes = R.drawable.br_icon_foot_welfare;
                    }
                } else if (isFreedomIcon) {
                    superscriptRes = ResourceUtil.getIdOfDrawable(context, "icon_freedom_superscript");
                    frontRes = R.drawable.br_icon_freedom_superscript;
                } else {
                    superscriptRes = ResourceUtil.getIdOfDrawable(context, "icon_activity_foot");
                    frontRes = R.drawable.br_icon_activity_foot;
                }
            } else {
                superscriptRes = R.drawable.icon_ad_foot;
                frontRes = R.drawable.br_icon_ad_foot;
            }
            // The default theme draws the badge in the superscript view; other themes hide it and
            // draw the themed badge as the front view background.
            if (ThemeConfig.isDefaultTheme()) {
                holder.superscriptView.setImageDrawable(context.getResources().getDrawable(superscriptRes));
            } else {
                holder.superscriptView.setVisibility(View.GONE);
                holder.frontView.setVisibility(View.VISIBLE);
                BackgroundUtil.setBgDrawable(holder.frontView, ResUtil.getDrawable(context, frontRes), "item_front");
            }
            holder.hintPoint.setImageResource(R.drawable.point_new_red);
            // The red dot stays hidden once the id has been stored by saveActivityClicked.
            boolean clicked = isActivityClicked(app.getId());
            Log.d("AppShortcutGridAdapter", "clickedActivityIcon = " + clicked);
            holder.hintPoint.setVisibility(clicked ? View.GONE : View.VISIBLE);
            holder.nameView.setText(app.getName());
            holder.progressView.setVisibility(View.GONE);
            // Only icon paths starting with "http" (any case) are loaded; other paths leave the
            // view unchanged.
            if (index >= 0 && index < activityList.size()) {
                String iconPath = app.getIconPath();
                if (iconPath != null && iconPath.toLowerCase().startsWith("http")) {
                    GlideUtil.loadAsMix(context, iconPath, 0, iconView);
                }
            }
            // A download in progress makes this cell's ring the one that startDownloadApk updates.
            if (app.getDownloadState() == 2) {
                (progressView = holder.progressView).setVisibility(View.VISIBLE);
            }
            app.getDownloadUrl();
            // Tap handler: ignores taps while blocked or within 1000 ms of the previous tap,
            // reports statistics by type, then acts by type.
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clickedView) {
                    if (ClickGuard.isBlocked(context)) {
                        return;
                    }
                    clickTimes[0] = clickTimes[1];
                    clickTimes[1] = System.currentTimeMillis();
                    if (clickTimes[1] - clickTimes[0] < 1000L) {
                        return;
                    }
                    try {
                        // Statistic id 107 is keyed by the numeric entry id; an id that is not a
                        // number throws, and the catch below keeps the tap going.
                        if ("0".equals(type)) {
                            AdClickReporter.getInstance().report(context, 3);
                            StatisticBeanBuilder.obtain().createBean().withId(107).withPriKey1(Integer.parseInt(app.getId())).enableIntKey0().upload(context);
                        } else if ("1".equals(type)) {
                            StatisticBeanBuilder.obtain().createBean().withId(107).withPriKey1(Integer.parseInt(app.getId())).enableIntKey1().upload(context);
                        } else if ("2".equals(type)) {
                            StatisticBeanBuilder.obtain().createBean().withId(107).withPriKey1(Integer.parseInt(app.getId())).enableIntKey2().upload(context);
                        } else if ("3".equals(type)) {
                            StatisticBeanBuilder.obtain().createBean().withId(107).withPriKey1(Integer.parseInt(app.getId())).enableIntKey3().upload(context);
                        } else if ("4".equals(type)) {
                            StatisticBeanBuilder.obtain().createBean().withId(107).withPriKey1(Integer.parseInt(app.getId())).enableIntKey4().upload(context);
                        } else if ("6".equals(type)) {
                            StatisticBeanBuilder.obtain().createBean().withId(107).withPriKey1(Integer.parseInt(app.getId())).enableIntKey4().upload(context);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Type "3" only marks the entry clicked, type "4" does nothing, "6" with sub
                    // type "2" and "11" download an APK, entry id "10042" hides its badges, and
                    // any other type opens the web page.
                    if ("3".equals(type)) {
                        saveActivityClicked(app.getId());
                    } else if (!"4".equals(type)) {
                        if ("6".equals(type)) {
                            // A download already in state 2 goes straight to startDownloadApk,
                            // which installs it if the file is complete; otherwise this ring is
                            // remembered and confirmDownload decides about dialogs.
                            if ("2".equals(app.getSubType())) {
                                if (app.getDownloadState() == 2) {
                                    startDownloadApk(app, false);
                                    return;
                                }
                                progressView = holder.progressView;
                                confirmDownload(app);
                            }
                            saveActivityClicked(app.getId());
                        } else if ("11".equals(type)) {
                            if (app.getDownloadState() == 2) {
                                startDownloadApk(app, false);
                                return;
                            }
                            progressView = holder.progressView;
                            confirmDownload(app);
                            StatisticBeanBuilder.obtain().createBean().withId(172).withPriKey1(1).enableIntKey1().upload(context);
                            saveActivityClicked(app.getId());
                        } else if (TextUtils.equals(app.getId(), "10042")) {
                            saveActivityClicked(app.getId());
                            holder.hintPoint.setVisibility(View.GONE);
                            holder.superscriptText.setVisibility(View.GONE);
                        } else {
                            accessToWebViewActivity(app);
                        }
                    }
                }
            });
            // The delete button appears only for entries marked deletable; its tap removes the
            // entry without asking, while a long press asks first.
            holder.deleteView.setVisibility(app.isDeletable() ? View.VISIBLE : gone);
            holder.deleteView.setOnClickListener(clickedView -> deleteActivityIcon(type, app, clickedView));
            holder.root.setOnLongClickListener(clickedView -> confirmDeleteActivityIcon(type, app, clickedView));
        }
    }

    public void setRecommendList(List<AppInfo2> list) {
        if (list != null) {
            AppShortcutGridAdapter.recommendList = list;
        }
    }

    /**
     * Binds the add-button cell, which opens AddGameActivity or leaves delete mode.
     */
    public final void bindAddButton(AddButtonHolder holder, View view) {
        holder.iconView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.icn_add));
        holder.nameView.setText(R.string.gamebox_add_text);
        Intent intent = new Intent(context, AddGameActivity.class);
        // 64 is PackageManager.GET_RESOLVED_FILTER; when no activity resolves for the intent, the
        // whole cell is hidden.
        if (context.getPackageManager().resolveActivity(intent, 64) == null) {
            Log.d("AppShortcutGridAdapter", "getView AddGameActivity is not exist");
            view.setVisibility(View.GONE);
        }
        // The long press is consumed with no action, so it does not reach any parent listener.
        holder.root.setLongClickable(true);
        holder.root.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appClicked = true;
                // Taps less than 300 ms apart are dropped; the tap time is stored in "isClickTime"
                // before the block check.
                clickTimes[0] = clickTimes[1];
                clickTimes[1] = System.currentTimeMillis();
                if (clickTimes[1] - clickTimes[0] < 300L) {
                    return;
                }
                Context ctx = context;
                if (ctx != null) {
                    SharedPreferences.Editor editor = ctx.getSharedPreferences("isClickTime", 0).edit();
                    editor.putLong("clickTime", System.currentTimeMillis());
                    editor.apply();
                }
                if (ClickGuard.isBlocked(context)) {
                    return;
                }
                // In delete mode the tap only leaves the mode and redraws.
                if (isDeleteMode) {
                    isDeleteMode = false;
                    Context host = context;
                    if (host instanceof ShortcutHost) {
                        ((ShortcutHost) host).setDeleteMode(false);
                    }
                    notifyDataSetChanged();
                    return;
                }
                Intent addIntent = new Intent(context, AddGameActivity.class);
                // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK, needed because the context may not
                // be an Activity.
                addIntent.setFlags(268435456);
                context.startActivity(addIntent);
                Context host = context;
                // The zoom transition applies only when the host is one of the two home
                // activities.
                if (host instanceof MainActivity || host instanceof PrivateHomeActivity) {
                    ((Activity) host).overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
                }
            }
        });
        // measure(0, 0) uses UNSPECIFIED specs, so the stored height is the cell's natural height,
        // measured once.
        if (measuredHeight == -1) {
            view.measure(0, 0);
            measuredHeight = view.getMeasuredHeight();
        }
    }

    /**
     * Shows the account-unblock dialog; the context must be a FragmentActivity, or the cast
     * throws.
     */
    public final void showUnblockDialog(Context context) {
        AccountUnblockDialog unblockDialog = new AccountUnblockDialog();
        // The dialog passes itself to onUnblockConfirm, so that method can close it after the
        // user's choice.
        unblockDialog.setOnConfirmListener(() -> onUnblockConfirm(context, unblockDialog));
        unblockDialog.show(((FragmentActivity) context).getSupportFragmentManager(), "accountUnblockDialog");
    }

    /**
     * Binds a recommendation ad cell; entries with category -2 are drawn as "new" items rather
     * than ads.
     */
    public final void bindRecommItem(AdHolder holder, int index, View view) {
        List<AppInfo> list = recommItems;
        if (list != null && list.size() > 0 && index != -1) {
            AppInfo app = recommItems.get(index);
            List<NativeListAvd> avds = avdList;
            NativeListAvd avd;
            // avdList is read at the same index as recommItems, so the two lists must stay in
            // step.
            if (avds != null && avds.size() > 0) {
                avd = avdList.get(index);
            } else {
                avd = null;
            }
            // An item is marked exposed the first time it is bound; later binds leave the flag
            // set.
            boolean exposed = app.isExposed();
            boolean vip = true;
            if (!exposed) {
                app.setExposed(true);
            }
            holder.secretView.setVisibility(View.GONE);
            ImageView downloadView = holder.downloadView;
            if (downloadView != null) {
                // Category -2 hides the download arrow and uses the new-item badge and red point;
                // every other category shows the arrow, the ad badge and the plain point.
                if (app.category != -2) {
                    downloadView.setVisibility(View.VISIBLE);
                } else {
                    downloadView.setVisibility(View.GONE);
                }
            }
            int footRes = app.category == -2 ? R.drawable.icon_new_foot : R.drawable.icon_ad_foot;
            ImageView adHintView = holder.adHintView;
            if (adHintView != null) {
                if (footRes == 0) {
                    adHintView.setVisibility(View.GONE);
                } else {
                    adHintView.setVisibility(View.VISIBLE);
                }
            }
            ImageView iconView = holder.iconView;
            // The GIF view is paused and hidden, and the static icon shown, because a recycled
            // cell may still be showing a GIF.
            iconView.setTag(null);
            GifView gifView = holder.gifView;
            if (gifView != null) {
                iconView.setVisibility(View.VISIBLE);
                gifView.setPaused(true);
                gifView.setVisibility(View.GONE);
            }
            Log.d("AppShortcutGridAdapter", "advCC tag = " + iconView.getTag());
            int pointRes;
            if (app.category == -2) {
                pointRes = R.drawable.point_new_red;
            } else {
                pointRes = R.drawable.point_new;
            }
            if (pointRes != 0) {
                holder.hintPoint.setImageDrawable(context.getResources().getDrawable(pointRes));
            }
            String name = app.getName();
            // Ad items hide the dot once their name is in the offLineAdPrefs list; new items never
            // show it.
            if (app.category != -2) {
                if (isOfflineAdSaved(name)) {
                    holder.hintPoint.setVisibility(View.GONE);
                } else {
                    holder.hintPoint.setVisibility(View.VISIBLE);
                }
            } else {
                holder.hintPoint.setVisibility(View.GONE);
            }
            View progress = holder.progressView;
            if (progress != null) {
                progress.setVisibility(View.GONE);
            }
            if (index >= 0 && index < recommItems.size()) {
                String iconPath = app.getIconPath();
                Bitmap bitmap = app.getIcon();
                if (iconPath != null) {
                    // Icon sources in order: bitmap cached by AdCache for the path, the item's own
                    // bitmap, then loading by the path's form.
                    Bitmap cached = AdCache.getBitmap(iconPath);
                    if (cached != null) {
                        iconView.setImageBitmap(cached);
                    } else if (bitmap != null) {
                        iconView.setImageBitmap(bitmap);
                    } else {
                        setDefaultIcon(iconView);
                        iconView.setImageDrawable(null);
                        // "http" paths load through GlideUtil, "android.resource" paths are set as
                        // a URI, and anything else is looked up as a drawable name in this
                        // package; an unknown name leaves the default icon.
                        if (iconPath.toLowerCase().startsWith("http")) {
                            GlideUtil.setUseAppIcon(context, iconPath, iconView);
                        } else if (iconPath.startsWith("android.resource")) {
                            iconView.setImageURI(Uri.parse(iconPath));
                            iconView.setBackgroundColor(0);
                        } else {
                            int identifier = context.getResources().getIdentifier(iconPath, "drawable", context.getPackageName());
                            if (identifier != 0) {
                                iconView.setImageDrawable(context.getResources().getDrawable(identifier));
                                iconView.setBackgroundColor(0);
                            }
                        }
                    }
                }
                holder.nameView.setText(name);
                // The ad SDK view gets its interaction registration only when an avd exists for
                // this index.
                if (avd != null) {
                    avd.registerForViewInteraction(view, null, app.adData);
                }
            }
            view.setLongClickable(true);
            // vip stays true only when PU.isPaid or isVip holds.
            if (!PU.isPaid(context) && !VipStateChecker.isVip(context)) {
                vip = false;
            }
            // New items for non-VIP users get no long-press menu; all other cases open the
            // recommendation menu.
            if (app.category == -2 && !vip) {
                view.setOnLongClickListener(null);
            } else {
                boolean isVip = vip;
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View clickedView) {
                        // After the list has shrunk, a stale index on a non-VIP user only consumes
                        // the press.
                        if (index >= recommItems.size() && !isVip) {
                            return true;
                        }
                        showRecommMenu(app);
                        return true;
                    }
                });
            }
        }
    }

    /**
     * When the "switch_dialog" setting is 1, asks before downloading, without checking the network
     * type; otherwise showNetworkDialog checks the connection first.
     */
    public final void confirmDownload(AppInfo app) {
        if (SpM.getInt(context, "activity_icon_sp_file", "switch_dialog", 0) == 1) {
            String message = String.format(context.getString(R.string.dialog_download), app.getName());
            String cancel = context.getString(R.string.dialog_cancel);
            String sure = context.getString(R.string.dialog_sure);
            CommonDialog.create(context, message, false, cancel, sure, new CommonDialog.DialogListener() {
                @Override
                public void onLeftClick(Dialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onRightClick(Dialog dialog) {
                    dialog.dismiss();
                    startDownloadApk(app, true);
                }
            }).show();
        } else {
            showNetworkDialog(app);
        }
    }

    /**
     * Total cells: header, footer, extra and special count one each when shown, recommended apps
     * count only while showRecommend is true, and both ad lists only while showRecommList is true.
     */
    @Override
    public int getCount() {
        int count = appList.size();
        if (hasHeader) {
            count++;
        }
        if (showFooter) {
            count++;
        }
        if (showExtra) {
            count++;
        }
        // Example: header, 6 apps, footer, 2 recommended, 3 ad items, 1 recommendation and 2
        // activity icons shown give 1+6+1+2+3+1+2 = 16.
        List<AppInfo2> recommends = recommendList;
        if (recommends != null && showRecommend) {
            count += recommends.size();
        }
        if (showSpecial) {
            count++;
        }
        if (showRecommList) {
            if (adItems != null && adItems.size() > 0) {
                count += adItems.size();
            }
            if (recommItems != null && recommItems.size() > 0) {
                count += recommItems.size();
            }
        }
        // Activity icons go through countOf, so they count only while showActivityIcons is true.
        return count + countOf(activityList);
    }

    /**
     * Only added-app positions have an item; the header and every later section return null.
     */
    @Override
    public Object getItem(int position) {
        if (hasHeader && position == 0) {
            return null;
        }
        int size = appList.size();
        int offset = hasHeader ? 1 : 0;
        // With a header, position 1 maps to appList index 0.
        if (position < size + offset) {
            return appList.get(offset != 0 ? position - 1 : position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Maps a position to a view type by walking the sections in order: header 6, apps 0,
     * recommended 1, activity 8, recommendations 7, ads 2, special 3, footer 4, then 5 for
     * anything left.
     */
    @Override
    public int getItemViewType(int position) {
        int offset = hasHeader ? 1 : 0;
        if (offset != 0 && position == 0) {
            return 6;
        }
        // Each check compares against the running total of the sections before it plus the header
        // offset.
        if (position < appList.size() + offset) {
            return 0;
        }
        if (position < countOf(recommendList) + countOf(appList) + offset) {
            return 1;
        }
        // Example from getCount: 0 is 6, 1-6 are 0, 7-8 are 1, 9-10 are 8, 11 is 7, 12-14 are 2,
        // 15 is 4.
        if (showActivityIcons && position < countOf(recommendList) + countOf(appList) + countOf(activityList) + offset) {
            return 8;
        }
        if (showRecommList && position < countOf(recommendList) + countOf(appList) + countOf(activityList) + countOf(recommItems) + offset) {
            return 7;
        }
        if (showRecommList && position < countOf(recommendList) + countOf(appList) + countOf(activityList) + countOf(adItems) + offset
                + countOf(recommItems)) {
            return 2;
        }
        if (showSpecial && position < countOf(recommendList) + countOf(appList) + countOf(activityList) + 1 + countOf(adItems) + offset
                + countOf(recommItems)) {
            return 3;
        }
        if (showFooter && position < countOf(recommendList) + countOf(appList) + countOf(activityList) + countOf(adItems)
                + (showSpecial ? 1 : 0) + 1 + offset + countOf(recommItems)) {
            return 4;
        }
        // Type 5 has no case in getView, so such a position returns the convert view unchanged.
        return 5;
    }

    /**
     * Builds or reuses the cell for a position: type from getItemViewType, a new layout when the
     * recycled view holds a different holder type, then the matching bind method.
     */
    @Override
    public View getView(int parmInt, View paramView, ViewGroup parent) {
        View itemView = paramView;
        // Inside the 800 ms window after mReflashTime, views are remembered per position; outside
        // it both caches are emptied.
        long now = System.currentTimeMillis();
        long refreshTime = mReflashTime;
        // views built shortly after a refresh are cached and reused
        boolean useCache = refreshTime != 0L && Math.abs(now - refreshTime) < 800L;
        int itemViewType = getItemViewType(parmInt);
        LogUtil.verbose("AppShortcutGridAdapter", "  parmInt:" + parmInt + ", paramView = " + paramView);
        packageName = context.getPackageName();
        View cacheView;
        int cacheType;
        // Returns the recycled view without rebinding only when the cached entry has the same
        // type, is not an ad cell (type 2) and is the very view passed in.
        if (useCache) {
            if (parmInt < viewCache.size()) {
                cacheView = viewCache.get(parmInt);
            } else {
                cacheView = null;
            }
            if (parmInt < viewTypeCache.size()) {
                cacheType = viewTypeCache.get(parmInt).intValue();
            } else {
                cacheType = -1;
            }
            if (cacheType != -1 && cacheType == itemViewType && cacheType != 2 && cacheView != null && cacheView == paramView) {
                return paramView;
            }
        } else {
            viewCache.clear();
            viewTypeCache.clear();
            cacheView = null;
            cacheType = -1;
        }
        switch (itemViewType) {
            case 0:
                // A reused app cell first copies the item's selected flag into its holder, so the
                // highlight below matches the item.
                if (paramView != null && paramView.getTag() != null && paramView.getTag() instanceof AppHolder) {
                    AppHolder appHolder = (AppHolder) paramView.getTag();
                    AppInfo app = (AppInfo) getItem(parmInt);
                    if (app != null) {
                        appHolder.selected = app.isSelected();
                    }
                }
                if (paramView == null || paramView.getTag() == null || !(paramView.getTag() instanceof AppHolder)) {
                    AppInfo app = (AppInfo) getItem(parmInt);
                    itemView = LayoutInflater.from(context).inflate(R.layout.app_category_shortcut_activity_recomm, null);
                    AppHolder holder = new AppHolder();
                    holder.root = itemView.findViewById(R.id.root);
                    // App cells are square: screen width minus 7.5 dp, divided by the column
                    // count; on a 1080 px screen at density 3 that is about 1058 / 4 = 264 px.
                    int margin = DensityUtil.dip2px(context, 7.5F);
                    int width = screenWidth - margin;
                    AbsListView.LayoutParams params = new AbsListView.LayoutParams(width / columnCount, width / columnCount);
                    holder.root.setLayoutParams(params);
                    holder.frontView = (ImageView) itemView.findViewById(R.id.item_front);
                    // Private grids and the unblock entry never show the front overlay image.
                    if (isPrivate || TextUtils.equals(app.getPackageName(), "com.mm.tencent.unblock")) {
                        holder.frontView.setVisibility(View.GONE);
                    }
                    View recommParent = itemView.findViewById(R.id.ll_recommon_parent);
                    View useParent = itemView.findViewById(R.id.rl_use_view_parent);
                    recommParent.setVisibility(View.GONE);
                    useParent.setVisibility(View.VISIBLE);
                    (holder.hintPoint = (ImageView) itemView.findViewById(R.id.hint_point_use)).setVisibility(View.GONE);
                    holder.nameView = (TextView) itemView.findViewById(R.id.item_app_name_use);
                    holder.iconView = (ImageView) itemView.findViewById(R.id.item_app_icon);
                    holder.countView = (ImageView) itemView.findViewById(R.id.item_count);
                    if (app != null) {
                        holder.selected = app.isSelected();
                    }
                    holder.editView = (ImageView) itemView.findViewById(R.id.edit_item);
                    holder.deleteView = (ImageView) itemView.findViewById(R.id.delete_item);
                    holder.menuView = (ImageView) itemView.findViewById(R.id.item_menu);
                    itemView.setTag(holder);
                }
                // The holder of a reused or new view is bound here.
                bindAppItem((AppHolder) itemView.getTag(), parmInt, itemView);
                break;
            // Finds the index inside recommendList by counting from the section start; position 8
            // with a start of 7 gives index 1, and no match leaves -1.
            case 1: {
                int recommPos = -1;
                if (countOf(recommendList) > 0) {
                    int start = countOf(appList) + (hasHeader ? 1 : 0);
                    int position = -1;
                    for (int i = 0; i < recommendList.size(); i++) {
                        if (position < 0) {
                            position = start;
                        } else {
                            position++;
                        }
                        if (position == parmInt) {
                            recommPos = i;
                            break;
                        }
                    }
                }
                if (paramView == null || paramView.getTag() == null || !(paramView.getTag() instanceof RecommHolder)) {
                    itemView = LayoutInflater.from(context).inflate(R.layout.app_category_shortcut_activity_recomm, null);
                    RecommHolder holder = new RecommHolder();
                    (holder.root = (LinearLayout) itemView.findViewById(R.id.root))
                            .setLayoutParams(new AbsListView.LayoutParams(screenWidth / columnCount, screenWidth / columnCount));
                    holder.frontView = (ImageView) itemView.findViewById(R.id.item_front);
                    View recommParent = itemView.findViewById(R.id.ll_recommon_parent);
                    View useParent = itemView.findViewById(R.id.rl_use_view_parent);
                    recommParent.setVisibility(View.VISIBLE);
                    useParent.setVisibility(View.GONE);
                    holder.frontView.setVisibility(View.GONE);
                    holder.nameView = (TextView) itemView.findViewById(R.id.item_app_name);
                    holder.iconView = (ImageView) itemView.findViewById(R.id.item_app_icon);
                    (holder.hintPoint = (ImageView) itemView.findViewById(R.id.hint_point)).setVisibility(View.GONE);
                    holder.deleteView = (ImageView) itemView.findViewById(R.id.delete_item);
                    itemView.setTag(holder);
                }
                bindRecommHolder((RecommHolder) itemView.getTag(), recommPos, itemView);
                break;
            }
            // Ad cells show the list rotated by the "move" value stored in "spAdinfosList": with 3
            // ads and move 1, slot 2 shows ad (2+1) % 3 = 0.
            case 2: {
                int adPos;
                if (showRecommList) {
                    int move = context.getSharedPreferences("spAdinfosList", 0).getInt("move", 0);
                    // The ad section starts after the header, apps, recommended apps, activity
                    // icons and recommendation items.
                    int start = countOf(recommendList) + countOf(appList) + countOf(activityList) + countOf(recommItems) + (hasHeader ? 1 : 0);
                    List<AppInfo> list = adItems;
                    if (list != null && list.size() > 0) {
                        int position = -1;
                        int index = 0;
                        while (true) {
                            if (index >= countOf(adItems)) {
                                index = -1;
                                break;
                            }
                            if (position < 0) {
                                position = start;
                            } else {
                                position++;
                            }
                            if (position == parmInt) {
                                break;
                            }
                            index++;
                        }
                        adPos = (index + move) % adItems.size();
                    } else {
                        adPos = -1;
                    }
                } else {
                    adPos = -1;
                }
                // Ad, settings and recommendation cells all use AdHolder, so one type's view can
                // be reused by another and is rebound in full by the bind method.
                if (paramView == null || paramView.getTag() == null || !(paramView.getTag() instanceof AdHolder)) {
                    itemView = LayoutInflater.from(context).inflate(R.layout.app_category_shortcut_activity_adv, null);
                    DrawableUtil.setItemBackground(R.drawable.dr_leftmenu_item, itemView, itemView.getContext());
                    AdHolder holder = new AdHolder();
                    (holder.root = (RelativeLayout) itemView.findViewById(R.id.root_relative))
                            .setLayoutParams(new LinearLayout.LayoutParams(screenWidth / columnCount, screenWidth / columnCount));
                    holder.nameView = (TextView) itemView.findViewById(R.id.item_app_name);
                    holder.iconView = (ImageView) itemView.findViewById(R.id.item_app_icon);
                    holder.progressView = (CircleProgressView) itemView.findViewById(R.id.circle_progress_view);
                    (holder.hintPoint = (ImageView) itemView.findViewById(R.id.hint_point)).setVisibility(View.GONE);
                    (holder.secretView = (ImageView) itemView.findViewById(R.id.secret_item)).setVisibility(View.GONE);
                    holder.adHintView = (ImageView) itemView.findViewById(R.id.adv_hint_img);
                    holder.downloadView = (ImageView) itemView.findViewById(R.id.adv_download_img);
                    holder.gifView = (GifView) itemView.findViewById(R.id.item_gif_view);
                    itemView.setTag(holder);
                }
                bindAdItem((AdHolder) itemView.getTag(), adPos, itemView);
                break;
            }
            // Type 3 is the special cell, bound as the lucky entry.
            case 3:
                if (paramView == null || paramView.getTag() == null || !(paramView.getTag() instanceof LuckHolder)) {
                    itemView = LayoutInflater.from(context).inflate(R.layout.app_category_shortcut_activity_adv, null);
                    DrawableUtil.setItemBackground(R.drawable.dr_leftmenu_item, itemView, itemView.getContext());
                    LuckHolder holder = new LuckHolder();
                    (holder.root = (LinearLayout) itemView.findViewById(R.id.root))
                            .setLayoutParams(new AbsListView.LayoutParams(screenWidth / columnCount, screenWidth / columnCount));
                    holder.nameView = (TextView) itemView.findViewById(R.id.item_app_name);
                    holder.iconView = (ImageView) itemView.findViewById(R.id.item_app_icon);
                    (holder.hintPoint = (ImageView) itemView.findViewById(R.id.hint_point)).setVisibility(View.GONE);
                    itemView.setTag(holder);
                }
                bindLuckView((LuckHolder) itemView.getTag(), itemView);
                break;
            // Type 4 is the add button.
            case 4:
                if (paramView == null || paramView.getTag() == null || !(paramView.getTag() instanceof AddButtonHolder)) {
                    itemView = LayoutInflater.from(context).inflate(R.layout.app_category_shortcut_activity_adv, null);
                    DrawableUtil.setItemBackground(R.drawable.dr_leftmenu_item, itemView, itemView.getContext());
                    AddButtonHolder holder = new AddButtonHolder();
                    (holder.root = (LinearLayout) itemView.findViewById(R.id.root))
                            .setLayoutParams(new AbsListView.LayoutParams(screenWidth / columnCount, screenWidth / columnCount));
                    holder.nameView = (TextView) itemView.findViewById(R.id.item_app_name);
                    holder.iconView = (ImageView) itemView.findViewById(R.id.item_app_icon);
                    itemView.setTag(holder);
                }
                bindAddButton((AddButtonHolder) itemView.getTag(), itemView);
                break;
            // Type 6 is the header cell at position 0, bound as the settings entry.
            case 6:
                if (paramView == null || paramView.getTag() == null || !(paramView.getTag() instanceof AdHolder)) {
                    itemView = LayoutInflater.from(context).inflate(R.layout.app_category_shortcut_activity_adv, null);
                    AdHolder holder = new AdHolder();
                    // type 6 marks this holder as the header; other AdHolders keep 0.
                    holder.type = 6;
                    (holder.root = (RelativeLayout) itemView.findViewById(R.id.root_relative))
                            .setLayoutParams(new LinearLayout.LayoutParams(screenWidth / columnCount, screenWidth / columnCount));
                    (holder.hintPoint = (ImageView) itemView.findViewById(R.id.hint_point)).setVisibility(View.GONE);
                    (holder.progressView = (CircleProgressView) itemView.findViewById(R.id.circle_progress_view))
                            .setVisibility(View.GONE);
                    holder.nameView = (TextView) itemView.findViewById(R.id.item_app_name);
                    holder.iconView = (ImageView) itemView.findViewById(R.id.item_app_icon);
                    holder.secretView = (ImageView) itemView.findViewById(R.id.secret_item);
                    holder.adHintView = (ImageView) itemView.findViewById(R.id.adv_hint_img);
                    holder.downloadView = (ImageView) itemView.findViewById(R.id.adv_download_img);
                    holder.gifView = (GifView) itemView.findViewById(R.id.item_gif_view);
                    itemView.setTag(holder);
                }
                bindSettingsItem((AdHolder) itemView.getTag(), parmInt, itemView);
                break;
            case 7: {
                if (paramView == null || paramView.getTag() == null || !(paramView.getTag() instanceof AdHolder)) {
                    itemView = LayoutInflater.from(context).inflate(R.layout.app_category_shortcut_activity_adv, null);
                    DrawableUtil.setItemBackground(R.drawable.dr_leftmenu_item, itemView, itemView.getContext());
                    AdHolder holder = new AdHolder();
                    (holder.root = (RelativeLayout) itemView.findViewById(R.id.root_relative))
                            .setLayoutParams(new LinearLayout.LayoutParams(screenWidth / columnCount, screenWidth / columnCount));
                    holder.nameView = (TextView) itemView.findViewById(R.id.item_app_name);
                    holder.iconView = (ImageView) itemView.findViewById(R.id.item_app_icon);
                    holder.progressView = (CircleProgressView) itemView.findViewById(R.id.circle_progress_view);
                    (holder.hintPoint = (ImageView) itemView.findViewById(R.id.hint_point)).setVisibility(View.GONE);
                    (holder.hintPoint = (ImageView) itemView.findViewById(R.id.hint_point)).setVisibility(View.GONE);
                    (holder.secretView = (ImageView) itemView.findViewById(R.id.secret_item)).setVisibility(View.GONE);
                    holder.adHintView = (ImageView) itemView.findViewById(R.id.adv_hint_img);
                    holder.downloadView = (ImageView) itemView.findViewById(R.id.adv_download_img);
                    itemView.setTag(holder);
                }
                // Index within recommItems: position minus the start of the type 7 section.
                int index = parmInt - positionOffset(7);
                LogUtil.verbose("AppShortcutGridAdapter",
                        "index:" + index + "  parmInt:" + parmInt + " -recommNum:" + countOf(recommendList) + " checkList(mAppList):" + countOf(appList));
                bindRecommItem((AdHolder) itemView.getTag(), index, itemView);
                break;
            }
            case 8: {
                Log.d("AppShortcutGridAdapter", "type = 8");
                if (paramView == null || paramView.getTag() == null || !(paramView.getTag() instanceof ActivityIconHolder)) {
                    itemView = LayoutInflater.from(context).inflate(R.layout.ly_item_activity_icon, null);
                    DrawableUtil.setItemBackground(R.drawable.dr_leftmenu_item, itemView, itemView.getContext());
                    ActivityIconHolder holder = new ActivityIconHolder();
                    (holder.root = (RelativeLayout) itemView.findViewById(R.id.root_relative))
                            .setLayoutParams(new LinearLayout.LayoutParams(screenWidth / columnCount, screenWidth / columnCount));
                    (holder.frontView = (ImageView) itemView.findViewById(R.id.item_front)).setVisibility(View.GONE);
                    holder.superscriptView = (ImageView) itemView.findViewById(R.id.iv_superscript);
                    holder.nameView = (TextView) itemView.findViewById(R.id.item_app_name);
                    holder.iconView = (ImageView) itemView.findViewById(R.id.item_app_icon);
                    holder.progressView = (CircleProgressView) itemView.findViewById(R.id.circle_progress_view);
                    (holder.hintPoint = (ImageView) itemView.findViewById(R.id.hint_point)).setVisibility(View.GONE);
                    (holder.superscriptText = (TextView) itemView.findViewById(R.id.tv_superscript)).setVisibility(View.GONE);
                    holder.deleteView = (ImageView) itemView.findViewById(R.id.delete_item);
                    itemView.setTag(holder);
                }
                // Index within activityList: position minus the start of the type 8 section.
                int index = parmInt - positionOffset(8);
                bindActivityIcon((ActivityIconHolder) itemView.getTag(), index, itemView);
                break;
            }
            default:
                break;
        }
        // Any selected app cell hides its front view and gets the pressed background, whichever
        // branch built it.
        if (itemView != null && itemView.getTag() instanceof AppHolder && ((AppHolder) itemView.getTag()).selected) {
            ((AppHolder) itemView.getTag()).frontView.setVisibility(View.GONE);
            itemView.setBackgroundColor(context.getResources().getColor(R.color.app_main_press_multiple));
        }
        // The caches are filled in position order; set replaces an entry that already exists for
        // this position, add appends, so list index and position stay equal only while positions
        // arrive in order.
        if (useCache) {
            if (cacheView != null) {
                viewCache.set(parmInt, itemView);
            } else {
                viewCache.add(itemView);
            }
            if (cacheType != -1) {
                viewTypeCache.set(parmInt, itemViewType);
            } else {
                viewTypeCache.add(Integer.valueOf(itemViewType));
            }
        }
        return itemView;
    }

    /**
     * Binds an ad cell: exposure, badges, red dot, progress ring, icon, name, and long-press and
     * tap handlers, then starts fetching its banner.
     */
    public final void bindAdItem(AdHolder holder, int index, View view) {
        // Binding index 0 restarts the count of registered type "1" ads.
        if (index == 0) {
            adIndex = -1;
        }
        List<AppInfo> list = adItems;
        if (list != null && list.size() > 0) {
            if (!adItems.get(index).isExposed()) {
                adItems.get(index).setExposed(true);
            }
            ImageView iconView = holder.iconView;
            GifView gifView = holder.gifView;
            Log.d("AppShortcutGridAdapter", "advView tag = " + iconView.getTag());
            iconView.setBackground(null);
            iconView.setTag(null);
            holder.secretView.setVisibility(View.GONE);
            AppInfo app = adItems.get(index);
            String adType = app.getAdType();
            // Ad type "1" cells stop here, after exposure and tag reset, and keep any listeners
            // they had before.
            if ("1".equals(adType)) {
                return;
            }
            if ("0".equals(adType) && app.getDownloadState() == 1 && app.getApkVersion() >= 0
                    && String.valueOf(1).equals(app.getApkType())) {
                ResourceUtil.getIdOfDrawable(context, "icon_temp_install");
            } else if (TextUtils.equals("new", app.getLabel())) {
                ResourceUtil.getIdOfDrawable(context, "icon_foot_welfare");
            }
            ImageView adHintView = holder.adHintView;
            boolean loadedIcon = false;
            if (adHintView != null) {
                adHintView.setVisibility(View.VISIBLE);
                // The small ad badge is hidden when AbTestUtil reports disabled.
                if (!AbTestUtil.isEnabled(context)) {
                    holder.adHintView.setVisibility(View.GONE);
                }
            }
            if ("0".equals(adType)) {
                ImageView downloadView = holder.downloadView;
                if (downloadView != null) {
                    downloadView.setVisibility(View.VISIBLE);
                }
            }
            holder.hintPoint.setImageDrawable(context.getResources().getDrawable(R.drawable.point_new));
            holder.hintPoint.setVisibility(View.VISIBLE);
            // The red dot starts visible and is hidden once the ad name is in the
            // offLineClickPrefs list.
            if (isOfflineAdName(adItems.get(index).getName())) {
                holder.hintPoint.setVisibility(View.GONE);
            } else {
                holder.hintPoint.setVisibility(View.VISIBLE);
            }
            CircleProgressView progress = holder.progressView;
            // Progress and dots depend on mainFragment: type "2" follows the lucky-click state,
            // type "1" the per-index ad-click state, and type "0" shows the ring only in download
            // states 2, 4 and 6.
            if (progress != null && mainFragment != null && ("1".equals(adItems.get(index).getAdType()) || "2".equals(adItems.get(index).getAdType()))) {
                progress.setVisibility(View.GONE);
            }
            ImageView hintPoint = holder.hintPoint;
            if (mainFragment != null && "2".equals(adItems.get(index).getAdType())) {
                if (!mainFragment.isLuckyClicked()) {
                    hintPoint.setVisibility(View.VISIBLE);
                } else {
                    hintPoint.setVisibility(View.GONE);
                }
            }
            if (mainFragment != null && "1".equals(adItems.get(index).getAdType())) {
                if (!mainFragment.isAdClicked(index)) {
                    hintPoint.setVisibility(View.VISIBLE);
                } else {
                    hintPoint.setVisibility(View.GONE);
                }
            } else if (mainFragment != null && "0".equals(adItems.get(index).getAdType()) && progress != null) {
                int state = adItems.get(index).getDownloadState();
                if (state != 2 && state != 4 && state != 6) {
                    progress.setVisibility(View.GONE);
                } else {
                    progress.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.gamebox_item_press_bg));
                    progress.setVisibility(View.VISIBLE);
                    progress.setProgress(adItems.get(index).getProgress());
                }
            }
            // adShown is reset so that openRedPocket can swap the icon once for this binding.
            adShown = false;
            Bitmap altIcon;
            String altIconUrl;
            if (index >= 0 && index < adItems.size()) {
                String iconPath = adItems.get(index).getIconPath();
                Bitmap bitmap = adItems.get(index).getIcon();
                altIconUrl = adItems.get(index).altIconUrl;
                altIcon = adItems.get(index).altIcon;
                // An alternate icon URL shows only within 24 hours of the last icon click;
                // otherwise a local GIF path plays in the GIF view and anything else goes through
                // loadAppIcon.
                if (!TextUtils.isEmpty(altIconUrl) && isAdRecentlyClicked()) {
                    loadAppIcon(iconView, altIconUrl, altIcon);
                } else {
                    if (iconPath.endsWith("gif") && !iconPath.startsWith("http") && gifView != null) {
                        gifView.setVisibility(View.VISIBLE);
                        iconView.setVisibility(View.GONE);
                        gifView.setMovieResource(iconPath);
                    } else {
                        loadAppIcon(iconView, iconPath, bitmap);
                    }
                    loadedIcon = true;
                }
                holder.nameView.setText(adItems.get(index).getName());
                // Type "2" always shows the lucky label instead of the item name.
                if ("2".equals(adItems.get(index).getAdType())) {
                    holder.nameView.setText(ResourceUtil.getIdOfString(context, "try_lucky"));
                }
                if (!StringUtil.isEmpty(adType)) {
                    if (adType.equals("2")) {
                        int giftId = ResourceUtil.getIdOfString(context, "icn_gift");
                        if (giftId > 0) {
                            iconView.setBackgroundDrawable(context.getResources().getDrawable(giftId));
                        }
                    } else if (adType.equals("0")) {
                        iconView.setBackgroundDrawable(null);
                    }
                    // Pre-increment keeps adIndex counting type "1" ads from -1 upward; the avd
                    // registers the view for its ad data.
                    if (adType.equals("1") && ++adIndex > -1) {
                        NativeListAvd avd = nativeAvd;
                        if (avd != null) {
                            avd.registerForViewInteraction(view, null, adItems.get(index).adData);
                        }
                        canRegisterAvd = false;
                    }
                }
            } else {
                altIconUrl = "";
                altIcon = null;
                loadedIcon = false;
            }
            view.setLongClickable(true);
            // Long press consumes the event and shows the edit menu for type "0" or the ad menu
            // for type "3"; other types do nothing.
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View clickedView) {
                    // Handlers keep the bound index, so they check it against the current list
                    // size first.
                    if (index >= adItems.size()) {
                        return true;
                    }
                    AppInfo item = adItems.get(index);
                    if (item != null && item.getAdType() != null && item.getAdType().equals("0")) {
                        showEditMenu(adItems.get(index));
                    }
                    if (item != null && item.getAdType() != null && item.getAdType().equals("3")) {
                        showAdMenu(adItems.get(index));
                    }
                    return true;
                }
            });
            // Copied into locals so the tap handler keeps the values of this bind.
            boolean refreshIcon = loadedIcon;
            String clickIconUrl = altIconUrl;
            Bitmap clickIcon = altIcon;
            // Tap handler: blocked, too fast, delete mode or stale index each end the tap, then ad
            // type "2" opens the lucky page, "0" launches the app and "3" opens the red-packet
            // page.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clickedView) {
                    if (ClickGuard.isBlocked(context)) {
                        return;
                    }
                    boolean bannerReady = false;
                    // Taps less than 300 ms apart are dropped, using the buffer shared with other
                    // cells.
                    clickTimes[0] = clickTimes[1];
                    clickTimes[1] = System.currentTimeMillis();
                    if (clickTimes[1] - clickTimes[0] < 300L) {
                        return;
                    }
                    // In delete mode a tap only leaves the mode and redraws.
                    if (isDeleteMode) {
                        isDeleteMode = false;
                        Context host = context;
                        if (host instanceof ShortcutHost) {
                            ((ShortcutHost) host).setDeleteMode(false);
                        }
                        notifyDataSetChanged();
                        return;
                    }
                    // A tap on an index that no longer exists only redraws.
                    if (index >= adItems.size()) {
                        notifyDataSetChanged();
                        return;
                    }
                    String clickedType = adItems.get(index).getAdType();
                    if (!StringUtil.isEmpty(clickedType)) {
                        if ("2".equals(clickedType)) {
                            MainFragment fragment = mainFragment;
                            if (fragment != null) {
                                fragment.openLucky(true);
                            }
                            hintPoint.setVisibility(View.GONE);
                        } else if (!"1".equals(clickedType)) {
                            // A type "0" tap hides the dot, records the name once, remembers the
                            // item and its launch intent for message 22, then launches it.
                            if ("0".equals(clickedType)) {
                                hintPoint.setVisibility(View.GONE);
                                if (!isOfflineAdName(adItems.get(index).getName())) {
                                    saveOfflineAdNameToX(adItems.get(index).getName());
                                }
                                currentApp = adItems.get(index);
                                // The banner is stored in "/proic" under the last URL segment:
                                // ".../b.png" becomes "/proic/b.png", and a URL without "/" is
                                // used as the whole file name.
                                String bannerUrl = currentApp.getBannerUrl();
                                if (bannerUrl != null && bannerUrl.length() > 0) {
                                    String dirPath = Environment.getExternalStorageDirectory().getPath() + "/proic";
                                    String bannerPath;
                                    if (bannerUrl.lastIndexOf("/") >= 0) {
                                        bannerPath = dirPath + bannerUrl.substring(bannerUrl.lastIndexOf("/"));
                                    } else {
                                        bannerPath = dirPath + "/" + bannerUrl;
                                    }
                                    // A missing banner is fetched in the background and this
                                    // launch goes on without it; an existing one lets the delayed
                                    // install run below.
                                    if (!new File(bannerPath).exists()) {
                                        downloadFile(bannerUrl, bannerPath);
                                    } else {
                                        bannerReady = true;
                                    }
                                }
                                // The download state and launch intent are kept in fields so
                                // message 22 can decide later whether to start the intent.
                                launchType = currentApp.getDownloadState();
                                PackageManager packageManager = context.getPackageManager();
                                launchIntent = packageManager.getLaunchIntentForPackage(adItems.get(index).getPackageName());
                                String apkPath = currentApp.getApkPath();
                                if (currentApp.getVersionCode() != null && currentApp.getVersionCode().length() > 0) {
                                    Integer.parseInt(currentApp.getVersionCode());
                                }
                                // A local APK in state 1 with apk type "1" shows the overlay, or
                                // lets the cache launch it when the overlay is off, before
                                // starting.
                                if (new File(apkPath).exists() && launchType == 1 && currentApp.getApkVersion() >= 0
                                        && String.valueOf(1).equals(currentApp.getApkType())) {
                                    if (LaunchOverlay.getInstance().isEnabled(context)) {
                                        LaunchOverlay.getInstance().setShowing(true).setAnchor(clickedView);
                                    } else {
                                        adCache.launch(currentApp, context, clickedView);
                                    }
                                    // With the banner present, installation runs through message 7
                                    // after 800 ms, and any earlier queued message 7 is dropped;
                                    // otherwise the app starts at once.
                                    if (bannerReady) {
                                        handler.removeMessages(7);
                                        Message message = handler.obtainMessage(7);
                                        message.obj = currentApp;
                                        handler.sendMessageDelayed(message, 800L);
                                    } else {
                                        startApp(currentApp);
                                    }
                                } else {
                                    startApp(currentApp);
                                }
                            } else if ("3".equals(clickedType)) {
                                // A playing GIF is paused and swapped for the static icon before
                                // the red-packet page opens.
                                View gif = gifView;
                                if (gif != null && gif.getVisibility() == View.VISIBLE) {
                                    iconView.setVisibility(View.VISIBLE);
                                    gifView.setPaused(true);
                                    gifView.setVisibility(View.GONE);
                                }
                                openRedPocket(hintPoint, index, refreshIcon, clickIconUrl, iconView, clickIcon);
                            }
                        }
                    }
                }
            });
            // Fetches the banner at bind time too, so that by the first tap it is often on disk;
            // downloadFile ignores a URL that is already downloading.
            List<AppInfo> items = adItems;
            if (items != null && index >= 0 && index < items.size()) {
                String bannerUrl = adItems.get(index).getBannerUrl();
                if (bannerUrl != null && bannerUrl.length() > 0) {
                    String dirPath = Environment.getExternalStorageDirectory().getPath() + "/proic";
                    String bannerPath;
                    if (bannerUrl.lastIndexOf("/") >= 0) {
                        bannerPath = dirPath + bannerUrl.substring(bannerUrl.lastIndexOf("/"));
                    } else {
                        bannerPath = dirPath + "/" + bannerUrl;
                    }
                    if (!new File(bannerPath).exists()) {
                        downloadFile(bannerUrl, bannerPath);
                    }
                }
            }
        }
    }

    /**
     * Sets an icon from the AdCache bitmap, then from the given bitmap, then resets to the default
     * icon and, for "http" URLs, loads it with GlideUtil; a null URL changes nothing.
     */
    public final void loadAppIcon(ImageView imageView, String url, Bitmap defaultIcon) {
        if (url != null) {
            Bitmap cached = AdCache.getBitmap(url);
            if (cached != null) {
                imageView.setImageBitmap(cached);
            } else if (defaultIcon != null) {
                imageView.setImageBitmap(defaultIcon);
            } else {
                setDefaultIcon(imageView);
                imageView.setImageDrawable(null);
                if (url.toLowerCase().startsWith("http")) {
                    GlideUtil.setUseAppIcon(context, url, imageView);
                }
            }
        }
    }

    /**
     * Returns the last index whose package and uid both match, or -1 when none matches or the list
     * is empty.
     */
    public int indexOfApp(String packageName, int user) {
        List list = appList;
        int appIndex = -1;
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < appList.size(); i++) {
                AppInfo appInfo = (AppInfo) appList.get(i);
                if (TextUtils.equals(appInfo.getPackageName(), packageName) && user == appInfo.getUid()) {
                    appIndex = i;
                }
            }
        }
        Log.d("AppShortcutGridAdapter", "getAppIndexFromList: appIndex=" + appIndex);
        return appIndex;
    }

    /**
     * Asks whether to import a package for a user; the import result picks the success or failure
     * toast, and a refresh broadcast follows either way.
     */
    public void showImportDialog(String packageName, int uid) {
        // Only one import dialog is kept: a showing one is closed before the new one replaces it.
        Dialog current = dialog;
        if (current != null && current.isShowing()) {
            dialog.dismiss();
        }
        String importText = ResUtil.getString(context, R.string.import_now);
        String cancelText = ResUtil.getString(context, R.string.dialog_cancel);
        String message = ResUtil.getString(context, R.string.import_line_camera);
        Dialog importDialog = CommonDialog.create(context, message, false, cancelText, importText, new CommonDialog.DialogListener() {
            @Override
            public void onLeftClick(Dialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    AppShortcutGridAdapter.this.dialog = null;
                }
            }

            @Override
            public void onRightClick(Dialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    AppShortcutGridAdapter.this.dialog = null;
                }
                // importApp returning non-null counts as success.
                int textRes = AppConfigManager.getInstance().importApp(packageName, uid) != null ? R.string.add_success
                        : R.string.add_fail;
                ToastUtil.show(context, textRes);
                Intent intent = new Intent(context.getPackageName() + AppConfigManager.ACTION_SUFFIX);
                intent.putExtra("type", AppConfigManager.TYPE_REFRESH);
                context.sendBroadcast(intent);
            }
        });
        dialog = importDialog;
        if (importDialog != null) {
            // Not cancelable, so back cannot close it; only the two buttons do.
            importDialog.setCancelable(false);
        }
        Dialog shown = dialog;
        if (shown != null && !shown.isShowing()) {
            dialog.show();
        }
    }

    public List getAppList() {
        return appList;
    }

    /**
     * Starts an app through the launcher, passing on whether the grid is private; with no context
     * nothing happens.
     */
    public void startApp(AppInfo app) {
        LogUtil.debug("AppShortcutGridAdapter", "startApp: mContext=" + context);
        if (context != null) {
            appLauncher.setPrivate(isPrivate);
            appLauncher.launch(context, app);
        }
    }

    /**
     * Returns the cache, or null after onDestroy.
     */
    public AdCache getAdCache() {
        AdCache cache = adCache;
        if (cache != null) {
            return cache;
        }
        return null;
    }

    /**
     * Installs or starts the app as if its APK had already been checked.
     */
    public void startAppNoCheck(AppInfo app) {
        installApp(app, true);
    }

    /**
     * First position of a section, using the same order as getItemViewType: 0 header offset, 1
     * apps, 8 activity icons, 7 recommendations, 2 ads, 3 special, 4 footer, 5 after the footer; 6
     * is always 0 and any other code is -1.
     */
    public int positionOffset(int type) {
        int offset = hasHeader ? 1 : 0;
        switch (type) {
            case 0:
                break;
            case 1:
                offset += countOf(appList);
                break;
            case 2:
                return offset + countOf(appList) + countOf(recommendList) + countOf(activityList) + countOf(recommItems);
            case 3:
                return offset + countOf(appList) + countOf(recommendList) + countOf(activityList) + countOf(recommItems) + countOf(adItems);
            case 4:
                return offset + countOf(appList) + countOf(recommendList) + countOf(activityList) + countOf(recommItems) + countOf(adItems)
                        + (showSpecial ? 1 : 0);
            case 5:
                return offset + countOf(appList) + countOf(recommendList) + countOf(activityList) + countOf(recommItems) + countOf(adItems)
                        + (showSpecial ? 1 : 0) + 1;
            case 6:
                return 0;
            case 7:
                // With the getCount example, the recommendations start at 1+6+2+2 = 11, matching
                // the type 7 position there.
                return offset + countOf(appList) + countOf(recommendList) + countOf(activityList);
            case 8:
                return offset + countOf(appList) + countOf(recommendList);
            default:
                return -1;
        }
        return offset;
    }

    /**
     * Passes the APK validity flag to the launcher's start call.
     */
    public void installApp(AppInfo app, boolean apkValid) {
        appLauncher.startApp(app, apkValid);
    }

    /**
     * Binds the lucky cell: gift icon, lucky label and red dot; a tap only hides the dot after the
     * debounce and delete-mode checks, and long press is consumed.
     */
    @Deprecated
    public final void bindLuckView(LuckHolder holder, View view) {
        ImageView hintPoint = holder.hintPoint;
        View iconView = holder.iconView;
        int giftId = ResourceUtil.getIdOfDrawable(context, "icn_gift");
        iconView.setBackgroundDrawable(context.getResources().getDrawable(giftId));
        holder.root.setLongClickable(true);
        holder.root.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
        holder.nameView.setText(ResourceUtil.getIdOfString(context, "try_lucky"));
        holder.hintPoint.setImageDrawable(context.getResources().getDrawable(R.drawable.point_new));
        holder.hintPoint.setVisibility(View.VISIBLE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                clickTimes[0] = clickTimes[1];
                clickTimes[1] = System.currentTimeMillis();
                if (clickTimes[1] - clickTimes[0] < 300L) {
                    Log.d("AppShortcutGridAdapter", "onClick: ------getLuckView-----");
                    return;
                }
                if (isDeleteMode) {
                    isDeleteMode = false;
                    Context host = context;
                    if (host instanceof ShortcutHost) {
                        ((ShortcutHost) host).setDeleteMode(false);
                    }
                    notifyDataSetChanged();
                    return;
                }
                hintPoint.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Posts message 3 with a success result right away, replacing any queued one.
     */
    public void requestLoad() {
        handler.removeMessages(3);
        Message message = handler.obtainMessage(3);
        message.arg1 = 0;
        // arg2 is 1 only when the adapter has been destroyed and GameUtil allows recommendation
        // refresh.
        message.arg2 = isDestroyed && GameUtil.isRecommendRefreshEnabled() ? 1 : 0;
        handler.sendMessage(message);
    }

    public List<AppInfo> getAdItems() {
        return adItems;
    }

    /**
     * Looks up an app by package in InitialData, shows the overlay rules for it and starts it; an
     * unknown package does nothing.
     */
    public final void startByPackage(String packageName) {
        Log.d("AppShortcutGridAdapter", "toStart: packageName = " + packageName);
        AppInfo app = InitialData.getInstance(context).findApp(-1, 0, packageName);
        if (app != null) {
            checkLaunchOverlay(app, null);
            startAppNoCheck(app);
        }
    }

    /**
     * Shows the launch overlay for an app and schedules it to hide later.
     */
    public final void showOverlay(AppInfo app, View view, boolean animated) {
        LaunchOverlay.getInstance().setApp(app).setShowing(true).setAnimated(animated).setPrivate(isPrivate).setAnchor(view).show(context, false);
        // The previous hide task is removed before the new one is stored, so an earlier timer
        // cannot hide this overlay.
        this.handler.removeCallbacks(runnable);
        Handler handler = this.handler;
        Runnable hideTask = runnable = new Runnable() {
            @Override
            public void run() {
                LaunchOverlay.getInstance().setShowing(false).hide();
            }
        };
        TimeUnit unit;
        long duration;
        // Packages listed in LongLaunchApps keep the overlay for 5 minutes, all others for 100
        // seconds.
        if (LongLaunchApps.contains(app.getPackageName())) {
            unit = TimeUnit.MINUTES;
            duration = 5L;
        } else {
            unit = TimeUnit.SECONDS;
            duration = 100L;
        }
        handler.postDelayed(hideTask, unit.toMillis(duration));
    }

    /**
     * Like setRecommItems, members and VIP users get the list emptied in place before it is
     * returned.
     */
    public List<AppInfo> getRecommItems() {
        if (recommItems != null && (VipStateChecker.isMember(context) || VipStateChecker.isVip(context))) {
            recommItems.clear();
        }
        return recommItems;
    }

    /**
     * Shows the action menu for a recommendation with the app list, the recommendation list and
     * recommAvd.
     */
    public void showRecommMenu(AppInfo app) {
        AppActionMenu appActionMenu = new AppActionMenu();
        appActionMenu.init(context, this, getAppList(), recommItems, recommAvd);
        appActionMenu.show(app);
    }

    /**
     * Binds a recommended-app cell: name and icon, delete-mode shake, long press into delete mode,
     * and a tap that either deletes the entry or adds the app.
     */
    public final void bindRecommHolder(RecommHolder holder, int index, View view) {
        int safeIndex = index;
        // The name and icon lookup clamps an index past the end to the last entry.
        if (index >= recommendList.size()) {
            safeIndex = recommendList.size() - 1;
        }
        String name = recommendList.get(safeIndex).name;
        Drawable icon = recommendList.get(safeIndex).icon;
        ImageView hintPoint = holder.hintPoint;
        View iconView = holder.iconView;
        ImageView frontView = holder.frontView;
        hintPoint.setImageDrawable(context.getResources().getDrawable(R.drawable.point_new));
        hintPoint.setVisibility(View.VISIBLE);
        frontView.setVisibility(View.GONE);
        iconView.setBackgroundDrawable(icon);
        if (name != null) {
            holder.nameView.setText(name);
        } else {
            holder.nameView.setText("");
        }
        // In delete mode the icon and delete badge shake; otherwise animations are cleared, since
        // a recycled cell may still be shaking.
        if (isDeleteMode) {
            ImageView deleteView = holder.deleteView;
            deleteView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_dele));
            deleteView.setVisibility(View.VISIBLE);
            iconView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake));
            deleteView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake));
        } else {
            ImageView deleteView = holder.deleteView;
            deleteView.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_dele));
            deleteView.setVisibility(View.GONE);
            deleteView.clearAnimation();
            iconView.clearAnimation();
        }
        // Long press enters delete mode for the grid and the host; a stale index only redraws.
        holder.root.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View clickedView) {
                if (ClickGuard.isBlocked(context)) {
                    return true;
                }
                if (index >= recommendList.size()) {
                    notifyDataSetChanged();
                    return true;
                }
                isDeleteMode = true;
                Context host = context;
                if (host instanceof ShortcutHost) {
                    ((ShortcutHost) host).setDeleteMode(true);
                }
                refresh();
                return true;
            }
        });
        // The item id is the hash of name plus package written as text, so the same name and
        // package always give the same id.
        AppInfo recommApp = new AppInfo(context, recommendList.get(index).packageName, name, null, "", "", "0", String.valueOf(5),
                "" + (name + recommendList.get(index).packageName).hashCode(), 0L);
        recommApp.setDownloadState(1);
        recommApp.state = 0;
        // Tap handler: 300 ms debounce and block check, record the tap time, then delete in delete
        // mode or add the app to the grid.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                clickTimes[0] = clickTimes[1];
                clickTimes[1] = System.currentTimeMillis();
                if (clickTimes[1] - clickTimes[0] < 300L) {
                    return;
                }
                if (ClickGuard.isBlocked(context)) {
                    return;
                }
                appClicked = true;
                Context ctx = context;
                if (ctx != null) {
                    SharedPreferences.Editor editor = ctx.getSharedPreferences("isClickTime", 0).edit();
                    editor.putLong("clickTime", System.currentTimeMillis());
                    editor.apply();
                }
                if (index >= recommendList.size()) {
                    notifyDataSetChanged();
                    return;
                }
                boolean installed = GameUtil.isAppInstalled(context, recommendList.get(index).packageName);
                // In delete mode the tap stores a deleted flag for the package, reports it,
                // removes the entry from the shared static list and redraws.
                if (isDeleteMode) {
                    SpM.putBoolean(context, "has_delete_recomm_mm", "has_delete_recomm_mm_" + recommendList.get(index).packageName,
                            true);
                    StatisticUtil.reportRecommDelete(context, recommendList.get(index).packageName, 0,
                            "\u6fc0\u6d3b\u8def\u5f84\u7edf\u8ba1-\u63a8\u8350\u4f4d\u5220\u9664 ", 12, installed);
                    recommendList.remove(index);
                    refresh();
                    return;
                }
                if (ClickGuard.isBlocked(context)) {
                    return;
                }
                StatisticUtil.reportRecommClick(context, recommendList.get(index).packageName, 0);
                String pkg = recommendList.get(index).packageName;
                PackageInfo info = null;
                try {
                    // Package info comes from PackageCache first and from the package manager only
                    // on a miss; a NameNotFoundException leaves it null.
                    info = PackageCache.getPackageInfo(pkg);
                    if (info == null) {
                        info = context.getPackageManager().getPackageInfo(pkg, 0);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // An installed package, or the one hard-coded package even if not installed, is
                // added; anything else shows the not-installed toast.
                if (info != null || TextUtils.equals(pkg, "com.tencent.mm")) {
                    if (mainFragment != null) {
                        ArrayList<String> list = new ArrayList<>();
                        list.add(pkg);
                        mainFragment.addApps(list, 2, 0);
                    }
                    // The main fragment adds the cell on this thread, while recording the package
                    // and notifying the channel run in the background.
                    ThreadUtil.runOnBackground(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList<String> packages = new ArrayList<>();
                            packages.add(pkg);
                            RecommendManager.getInstance(context).addPackages(packages);
                            ChannelUtil.notifyAppAdded(context, pkg);
                        }
                    });
                } else {
                    ToastUtil.show(context, R.string.uninstall);
                }
            }
        });
    }

    /**
     * Same menu as showRecommMenu but over the ad list and without an avd.
     */
    public void showAdMenu(AppInfo app) {
        AppActionMenu appActionMenu = new AppActionMenu();
        appActionMenu.init(context, this, getAppList(), adItems, null);
        appActionMenu.show(app);
    }

    /**
     * Wraps the bitmap and lets GameUtil derive a per-user icon from it for this package and uid.
     */
    public final BitmapDrawable makeIconDrawable(AppInfo app, Bitmap icon) {
        BitmapDrawable drawable = new BitmapDrawable(icon);
        Bitmap userIcon = GameUtil.getUserIcon(context, drawable, app.getPackageName(), app.getUid());
        return new BitmapDrawable(userIcon);
    }

    /**
     * Converts the new configuration's dp size to pixels; density is densityDpi / 160, so 480 dpi
     * gives 3.0 and 360 dp becomes 1080 px.
     */
    public void onConfigChanged(Configuration newConfig) {
        float density = newConfig.densityDpi / 160.0F;
        screenHeight = (int) (newConfig.screenHeightDp * density);
        screenWidth = (int) (newConfig.screenWidthDp * density);
    }

    /**
     * Binds the header settings cell: fixed icon and label, badges hidden, no long press, and a
     * tap that opens either PrivacyActivity or the private home.
     */
    public final void bindSettingsItem(AdHolder holder, int position, View view) {
        AppInfo app = (AppInfo) getItem(position);
        TextView nameView = holder.nameView;
        ImageView iconView = holder.iconView;
        holder.progressView.setVisibility(View.GONE);
        holder.hintPoint.setVisibility(View.GONE);
        ImageView adHintView = holder.adHintView;
        if (adHintView != null) {
            adHintView.setVisibility(View.GONE);
        }
        ImageView secretView = holder.secretView;
        GifView gifView = holder.gifView;
        if (gifView != null) {
            gifView.setPaused(true);
            gifView.setVisibility(View.GONE);
        }
        // The corner drawable is looked up by name, but its id is not applied to any view.
        String cornerName = !PU.isPaid(context) ? "corner_try" : "corner_pre";
        context.getResources().getIdentifier(cornerName, "drawable", packageName);
        secretView.setVisibility(View.VISIBLE);
        view.setClickable(true);
        view.setLongClickable(true);
        iconView.setVisibility(View.VISIBLE);
        nameView.setText(R.string.priv_sz);
        // The settings icon is turned into an icon bitmap and set as background, with the
        // foreground cleared.
        Bitmap bitmap = GameUtil.toIconBitmap((BitmapDrawable) context.getResources().getDrawable(R.drawable.icn_sz),
                "icn_sz", 0);
        iconView.setBackground(new BitmapDrawable(bitmap));
        iconView.setImageDrawable(null);
        iconView.setLongClickable(false);
        view.setLongClickable(false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In delete mode the tap only leaves the mode; otherwise it is checked for
                // blocking and then the 300 ms debounce.
                if (isDeleteMode) {
                    isDeleteMode = false;
                    Context host = context;
                    if (host instanceof ShortcutHost) {
                        ((ShortcutHost) host).setDeleteMode(false);
                    }
                    notifyDataSetChanged();
                    return;
                }
                if (ClickGuard.isBlocked(context)) {
                    return;
                }
                clickTimes[0] = clickTimes[1];
                clickTimes[1] = System.currentTimeMillis();
                if (clickTimes[1] - clickTimes[0] < 300L) {
                    return;
                }
                Intent intent;
                // When both PU.isPaid and PU.isTrial are false the privacy screen opens; otherwise
                // a "show_lock_app" intent for this package names PrivateHomeActivity as target,
                // with from=1.
                if (!PU.isPaid(context) && !PU.isTrial(context)) {
                    intent = new Intent();
                    intent.setComponent(new ComponentName(context, PrivacyActivity.class));
                } else {
                    intent = new Intent("show_lock_app");
                    intent.setPackage(context.getPackageName());
                    Bundle bundle = new Bundle();
                    bundle.putString("targetActivity", PrivateHomeActivity.class.getName());
                    intent.putExtras(bundle);
                    intent.putExtra("from", 1);
                }
                // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK, needed because the context may not
                // be an Activity.
                intent.setFlags(268435456);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Binds an added-app cell: animation target, label, icon with count badge, tap and long-press
     * handlers, drag state and private delete-mode shake.
     */
    public final void bindAppItem(AppHolder holder, int position, View view) {
        AppInfo app = (AppInfo) getItem(position);
        if (app == null) {
            return;
        }
        // While the cache has a pending animation this cell may become pendingView, the view that
        // message 4 animates.
        if (adCache.hasPendingAnim()) {
            // Without a header the last app is at position size-1, with one at size, so this
            // offset points at the last app cell either way.
            int offset = !hasHeader ? 1 : 0;
            List<AppInfo> pending = newApps;
            // With no queued new apps, the last app cell with install status 0 is chosen;
            // otherwise the cell whose package matches the first queued app is.
            if (pending != null && pending.size() != 0 || position != appList.size() - offset || app.getInstallStatus() != 0) {
                List<AppInfo> pendingApps = newApps;
                if (pendingApps != null && pendingApps.size() > 0 && app.getPackageName().equals(newApps.get(0).getPackageName())) {
                    pendingView = view;
                }
            } else {
                pendingView = view;
            }
        }
        TextView nameView = holder.nameView;
        if (hasHeader) {
            holder.frontView.setVisibility(View.VISIBLE);
        }
        View root = holder.root;
        ImageView iconView = holder.iconView;
        ImageView frontView = holder.frontView;
        ImageView hintView = holder.hintPoint;
        ImageView countView = holder.countView;
        iconView.setVisibility(View.VISIBLE);
        if (app.getInstallStatus() == 1) {
            nameView.setText(R.string.waitting_install);
        } else {
            String name = app.getName();
            // The independent-install suffix is added only when not in multi-app mode,
            // IndependentUtil supports it and the install type is 1.
            nameView.setText(!DualaidApkInfoUser.isMultiApp() && IndependentUtil.isSupported(context) && app.getInstallType() == 1
                    ? name + context.getString(R.string.app_independent) : name);
        }
        if (TextUtils.equals(app.getPackageName(), "com.mm.tencent.unblock")) {
            iconView.setBackgroundResource(R.drawable.icon_account_unblock);
        } else {
            Bitmap bitmap = app.getIcon();
            String iconName = app.getIconName();
            BitmapDrawable drawable;
            // Icon sources in order: the item's own bitmap, IconCache keyed by package plus uid,
            // then a resource named by iconName unless that name contains a path separator.
            if (bitmap != null) {
                drawable = makeIconDrawable(app, bitmap);
            } else {
                bitmap = IconCache.getInstance(context).get(app.getPackageName() + app.getUid());
                drawable = bitmap != null ? makeIconDrawable(app, bitmap) : null;
            }
            LogUtil.debug("AppShortcutGridAdapter",
                    "appIconPath = " + iconName + ", bd = " + drawable + ", appInfo count = " + app.count);
            if (drawable == null && !iconName.contains(File.separator)) {
                try {
                    bitmap = ResourceUtil.getBitmap(context, iconName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (bitmap != null) {
                    drawable = makeIconDrawable(app, bitmap);
                }
            }
            // A found icon is stored on the item, greyed if the app was updated in the last
            // minute, and drawn with the theme background.
            if (drawable != null) {
                app.setIcon(drawable.getBitmap());
                applyUpdateFilter(app, drawable);
                BackgroundUtil.setBgDrawable(iconView, drawable, "item_app_icon");
            } else {
                String iconUrl = AppIconUtil.getIconUrl(app.getPackageName());
                // With no local icon, GlideUtil loads it from the URL AppIconUtil gives for the
                // package, using the listener below.
                GlideUtil.setUseAppIconAsRoundBackground(context, app, iconView, iconUrl, new ImageLoadingListener() {
                    // Stores a fallback icon on the item and in IconCache under its icon path,
                    // then sets it as the view background.
                    private void applyLoadedIcon(AppInfo item, Bitmap bitmap, ImageView view) {
                        item.setIcon(bitmap);
                        IconCache.getInstance(context).put(item.getIconPath(), bitmap);
                        view.setBackground(new BitmapDrawable(bitmap));
                    }

                    @Override
                    public void onLoadingComplete(Bitmap loaded) {
                        Log.d("AppShortcutGridAdapter", "onLoadingComplete: ");
                        BitmapDrawable loadedDrawable = new BitmapDrawable(loaded);
                        app.setIcon(loaded);
                        applyUpdateFilter(app, loadedDrawable);
                        ImageView badgeView = countView;
                        if (badgeView != null) {
                            // The count badge is drawn onto the loaded icon when the count is
                            // positive; otherwise the badge is hidden.
                            if (app.count > 0) {
                                Bitmap countBitmap = GameUtil.drawCount(GameUtil.toIconBitmap(loadedDrawable, app.getPackageName(), app.getUid()), app.count,
                                        context);
                                BitmapDrawable countDrawable = new BitmapDrawable(countBitmap);
                                BackgroundUtil.setBgDrawable(countView, countDrawable, "item_count");
                                countView.setVisibility(View.VISIBLE);
                            } else {
                                badgeView.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onLoadingFailed() {
                        Log.d("AppShortcutGridAdapter", "onLoadingFailed: ");
                        Bitmap apkIcon = GameUtil.getApkIcon(context, app.getPackageName());
                        LogUtil.debug("AppShortcutGridAdapter", "onLoadingFailed: bitmapFromApk = " + apkIcon);
                        if (apkIcon != null) {
                            ThreadUtil.runOnUiThread(() -> applyLoadedIcon(app, apkIcon, iconView));
                        } else if (DualaidApkInfoUser.isMultiApp() && TextUtils.equals("com.tencent.mm", app.getPackageName())) {
                            Drawable appIcon = GameUtil.getAppIcon(context, app.getPackageName());
                            if (appIcon != null) {
                                iconView.setBackground(appIcon);
                            } else {
                                iconView.setBackgroundResource(R.drawable.icon_wechat);
                            }
                        } else if (TextUtils.equals(app.getPackageName(), "com.mm.tencent.unblock")) {
                            iconView.setBackgroundResource(R.drawable.icon_account_unblock);
                        }
                    }
                });
            }
            // The same count-badge rule, using the icon found locally.
            if (countView != null) {
                if (app.count > 0) {
                    Bitmap countBitmap = GameUtil.drawCount(GameUtil.toIconBitmap(drawable, app.getPackageName(), app.getUid()), app.count, context);
                    BackgroundUtil.setBgDrawable(countView, new BitmapDrawable(countBitmap), "item_count");
                    countView.setVisibility(View.VISIBLE);
                } else {
                    countView.setVisibility(View.GONE);
                }
            }
        }
        // The selected flag is read now, so the tap handler uses the state from this bind, not a
        // later one.
        boolean selected = holder.selected;
        view.setOnClickListener(clickedView -> onAppClick(app, selected, root, hintView, frontView, clickedView));
        ImageView editView = holder.editView;
        view.setEnabled(true);
        view.setAlpha(1.0F);
        // DragState.mode 0 shows the light-blue drag background, -1 the normal white one, and any
        // other mode dims the cell to 70% and disables it.
        int mode = DragState.mode;
        if (mode == 0) {
            editView.setVisibility(View.GONE);
            view.setBackgroundColor(Color.parseColor("#E5F3FF"));
        } else if (mode != -1) {
            view.setAlpha(0.7F);
            view.setEnabled(false);
        } else {
            view.setBackgroundColor(Color.parseColor("#ffffff"));
            editView.setVisibility(View.GONE);
        }
        // Only private grids show the shaking delete badge in delete mode; outside delete mode the
        // animations are cleared.
        if (isPrivate) {
            if (isDeleteMode) {
                editView.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_dele));
                editView.setVisibility(View.VISIBLE);
                holder.iconView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake));
                editView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake));
            } else {
                editView.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_dele));
                editView.setVisibility(View.GONE);
                editView.clearAnimation();
                holder.iconView.clearAnimation();
            }
        }
        view.setLongClickable(true);
        view.setOnLongClickListener(clickedView -> onAppLongClick(app, iconView, position, clickedView));
    }

    /**
     * Shows the default icon scaled to the app icon size with rounded corners, or the plain
     * drawable when rounding returns null.
     */
    public final void setDefaultIcon(ImageView view) {
        Drawable drawable = context.getResources().getDrawable(R.drawable.default_icon);
        if (view != null) {
            Bitmap bitmap = BaseGameUtil.drawableToBitmap(drawable);
            int iconSize = ResUtil.getDimension(context, R.dimen.w_app);
            float size = iconSize;
            Bitmap scaled = ResourceUtil.scalBitmap(context, bitmap, size, size);
            int radius = ResUtil.getDimension(context, R.dimen.round_radius);
            Bitmap rounded = ResourceUtil.drawableToRoundBitmap(scaled, radius, radius);
            DrawableUtil.setImage(view, rounded != null ? new BitmapDrawable(context.getResources(), rounded) : drawable);
        }
    }

    /**
     * Last step before a launch: permission guide, click record, delete-mode menu and launch
     * interception, then the launcher start.
     */
    public final void handleAppClickView(View view, AppInfo app) {
        // When the guide is on and the AB switch allows it, a shown permission guide ends the
        // click; the fragment keeps the clicked view.
        if (GuideUtil.isEnabled(context)) {
            MainFragment fragment = mainFragment;
            if (fragment != null) {
                fragment.clickedView = view;
                if (AbTestUtil.isEnabled(context) && PermissionGuide.showIfNeeded(mainFragment.getActivity())) {
                    return;
                }
            }
        }
        ClickRecorder.record(context.getApplicationContext(), app, false);
        appClicked = true;
        Context ctx = context;
        if (ctx != null) {
            SharedPreferences.Editor editor = ctx.getSharedPreferences("isClickTime", 0).edit();
            editor.putLong("clickTime", System.currentTimeMillis());
            editor.apply();
        }
        // In delete mode nothing launches; private grids open the edit menu instead.
        if (isDeleteMode) {
            if (isPrivate) {
                AppEditMenu editMenu = new AppEditMenu();
                editMenu.init(context, this, getAppList(), adItems);
                editMenu.show(app);
            }
            return;
        }
        // Outside private mode LaunchInterceptor may stop the launch; AppLaunchCallback gets this
        // adapter and app, so it can continue later.
        if (!isPrivate && !LaunchInterceptor.getInstance().check(context, app, new AppLaunchCallback(this, app))) {
            return;
        }
        // The overlay is anchored to the tapped cell before the app starts.
        LaunchOverlay.getInstance().setAnchor(view);
        startApp(app);
    }

    /**
     * Greys an icon when its package is flagged in "pkgUpdateInfo" and the stored update time is
     * less than 60,000 ms old.
     */
    public final void applyUpdateFilter(AppInfo app, BitmapDrawable drawable) {
        Context ctx = context;
        if (ctx == null) {
            return;
        }
        SharedPreferences prefs = ctx.getSharedPreferences("pkgUpdateInfo", 0);
        // grey out icons of apps updated within the last minute
        if (prefs.getBoolean(app.getPackageName(), false)
                && Math.abs(System.currentTimeMillis() - prefs.getLong("updateTime", 0L)) < 60000L) {
            // -7829368 is 0xFF888888, the platform's Color.GRAY; MULTIPLY darkens the icon toward
            // grey.
            drawable.setColorFilter(-7829368, PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Opens the red-packet web page for an ad, marks its name clicked and, once per bind, swaps in
     * the alternate icon.
     */
    public final void openRedPocket(ImageView clickView, int position, boolean refreshAd, String iconUrl, ImageView iconView, Bitmap defaultBitmap) {
        clickView.setVisibility(View.GONE);
        if (!isOfflineAdName(adItems.get(position).getName())) {
            saveOfflineAdNameToX(adItems.get(position).getName());
        }
        String clickUrl = (currentApp = adItems.get(position)).getDownloadUrl();
        Intent intent = new Intent(context, CommentWebActivity.class);
        // HTML-escaped "&amp;" in the click URL is turned back into "&"; a null URL is passed as
        // null.
        intent.putExtra("click_url", clickUrl != null ? clickUrl.replaceAll("&amp;", "&") : clickUrl);
        intent.putExtra("isRedPocketPage", true);
        context.startActivity(intent);
        // Storing the click time makes isAdRecentlyClicked true for the next 24 hours, so later
        // binds keep the alternate icon.
        if (refreshAd && !adShown && !TextUtils.isEmpty(iconUrl)) {
            loadAppIcon(iconView, iconUrl, defaultBitmap);
            context.getSharedPreferences("adSwitcherTime", 0).edit()
                    .putLong("last_icon_click_time", System.currentTimeMillis()).commit();
            adShown = true;
        }
    }

    /**
     * True when the id is one of the ";"-separated ids stored by saveActivityClicked; an empty
     * list gives false.
     */
    public final boolean isActivityClicked(String id) {
        String activityNames = SpM.getString(context, "activity_icon_sp_file", "activity_icon_string_", "");
        Log.d("AppShortcutGridAdapter", "activityNames = " + activityNames);
        if (!TextUtils.isEmpty(activityNames)) {
            String[] names = activityNames.split(";");
            if (names != null) {
                for (String name : names) {
                    if (id.equals(name)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Checks the offLineClickPrefs list, written on ad clicks by saveOfflineAdNameToX.
     */
    public final boolean isOfflineAdName(String name) {
        String adNames = offLineClickPrefs.getString("offLineAdNames", null);
        if (adNames != null) {
            String[] names = adNames.split(";");
            if (names != null) {
                for (String saved : names) {
                    if (name.equals(saved)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Checks the offLineAdPrefs list, written by saveOfflineAdName when a recommendation's dot is
     * hidden; a null name gives false.
     */
    public final boolean isOfflineAdSaved(String name) {
        String adNames = offLineAdPrefs.getString("offLineAdNames", null);
        Log.v("AppShortcutGridAdapter", "5445 name:" + name + " adNames:" + adNames);
        if (adNames != null && name != null) {
            String[] names = adNames.split(";");
            if (names != null) {
                for (String saved : names) {
                    if (name.equals(saved)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * View refs of an activity icon cell (type 8).
     */
    public class ActivityIconHolder {
        public RelativeLayout root;
        public ImageView frontView;
        public ImageView superscriptView;
        public ImageView iconView;
        public ImageView hintPoint;
        public TextView nameView;
        public CircleProgressView progressView;
        public TextView superscriptText;
        public ImageView deleteView;
    }

    /**
     * View refs of the add-button cell (type 4).
     */
    public class AddButtonHolder {
        public LinearLayout root;
        public ImageView iconView;
        public TextView nameView;
    }

    /**
     * View refs of the special lucky cell (type 3).
     */
    public class LuckHolder {
        public LinearLayout root;
        public ImageView iconView;
        public ImageView hintPoint;
        public TextView nameView;
    }

    /**
     * Shared by ad (type 2), header settings (type 6) and recommendation (type 7) cells; not every
     * bind fills every field.
     */
    public class AdHolder {
        public RelativeLayout root;
        public ImageView iconView;
        public ImageView secretView;
        public ImageView adHintView;
        public ImageView hintPoint;
        public CircleProgressView progressView;
        public TextView nameView;
        public ImageView downloadView;
        public GifView gifView;
        /**
         * 6 for the header cell; other holders keep the default 0.
         */
        public int type;
    }

    /**
     * View refs of a recommended-app cell (type 1).
     */
    public class RecommHolder {
        public LinearLayout root;
        public ImageView deleteView;
        public ImageView iconView;
        public ImageView hintPoint;
        public TextView nameView;
        public ImageView frontView;
    }

    /**
     * View refs of an added-app cell (type 0).
     */
    public class AppHolder {
        public View root;
        public ImageView iconView;
        public ImageView deleteView;
        public ImageView editView;
        public TextView nameView;
        public ImageView frontView;
        public ImageView hintPoint;
        public ImageView countView;
        public ImageView menuView;
        /**
         * Copied from the item in getView; bindAppItem passes it to the tap handler and getView
         * uses it for the pressed background.
         */
        public boolean selected;
    }
}
