/*
 * A PopupWindow of actions for one app entry that is shown after a long press. show() stores the
 * context, entry and adapter in fields, adds a full-screen highlight overlay over the decor view
 * and inflates the layout. It then defers to showPopup, which fills a 4-column action grid,
 * measures it, and places it above or below the anchor with a pointer triangle. A tapped grid item
 * runs one action: shortcut creation, the custom icon or name dialogs, lock, repair, update check,
 * migration, reordering or a layout switch. The dialogs save edits through AppConfigManager and
 * refresh the caller's adapter 50 ms later through the shared handler, so `context` and `appInfo`
 * must be set by show() or the dialog openers before other methods run.
 */
package com.mibelor.multiaid.feedback;

import com.mibelor.multiaid.free.FSU;
import com.mibelor.multiaid.pay.PU;
import com.mibelor.multiaid.process.ProcessUtil;
import com.mibelor.multiaid.wra.PMW;

import icon.IconItem;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import android.util.LruCache;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.app.mirror.ui.MirrorProducerActivity;
import com.android.app.util.resource.ResourceUtil;
import com.example.bytedancebi.BiReport;
import com.mibelor.multiaid.AppConfigManager;
import com.mibelor.multiaid.ConfigLoader;
import com.mibelor.multiaid.DragState;
import com.mibelor.multiaid.DrawableUtil;
import com.mibelor.multiaid.GameUtil;
import com.mibelor.multiaid.R;
import com.mibelor.multiaid.feedback.banner.HighlightLayout;
import com.mibelor.multiaid.feedback.banner.BaseRecyclerAdapter;
import com.mibelor.multiaid.banner.ChannelViewHolder;
import com.mibelor.multiaid.banner.ImagePicker;
import com.mibelor.multiaid.banner.MinifyUtil;
import com.mibelor.multiaid.banner.OperationListener;
import com.mibelor.multiaid.banner.RoundDrawable;
import com.mibelor.multiaid.banner.VipDialog;
import com.mibelor.multiaid.common.SpM;
import com.mibelor.multiaid.uuu.ATFU;
import com.mibelor.multiaid.util.log.LogUtil;
import com.galtenor.kxqp.callback.ImageLoadingListener;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.DialogHelper;
import com.galtenor.kxqp.util.DialogUtil;
import com.galtenor.kxqp.util.GlideUtil;
import com.galtenor.kxqp.util.ResUtil;
import com.galtenor.kxqp.util.ThreadUtil;

import page.CloudTabPage;
import abtest.AbTestUtil;
import image.ImageLoader;
import network.NetworkUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomPopupWindow extends PopupWindow {
    /**
     * Assigned by show(), showAddShortcutDialog and openCustomIconDialog, and read by nearly every
     * other method; show() casts it to both CloudTabPage and Activity.
     */
    public Context context;
    public RecyclerView recyclerView;
    public int screenWidth;
    public int screenHeight;
    /**
     * Replaced in the constructor by a Handler on the constructing thread's Looper; the delayed
     * adapter refreshes and the repair dialog updates run on that thread.
     */
    public Handler handler = null;
    /**
     * The view with id full_layout in the activity's decor view; showPopup displays the popup only
     * when this lookup found it.
     */
    public View full_layout;
    /**
     * Cleared to false at the start of each computeLocation call.
     */
    public boolean needsRelayout;
    /**
     * Screen position in pixels computed by computeLocation and passed to showAtLocation with
     * LEFT|TOP gravity.
     */
    public Point offset;
    public View anchorView;
    public String packageName;
    /**
     * A fresh overlay is attached to the decor view on each show(); dismiss() hides it, and the
     * next show() detaches it.
     */
    public HighlightLayout overlayView;
    public AppInfo appInfo;
    public int position;
    /**
     * If set, it is hidden at the start of every show().
     */
    public HighlightLayout oldOverlay;
    /**
     * Ten percent of the anchor width, truncated: a 205 px wide anchor gives (int) 20.5 = 20; a
     * null anchor gives 0.
     */
    public int anchorInset;
    /**
     * Adapter refreshed after edits; addShortcut and onConfirmCustomIcon clear it after their
     * delayed refresh, so later edits in the same popup skip that refresh.
     */
    public BaseAppAdapter addIconCallback;
    /**
     * When true, getPopupItems returns only the delete action; it is read when the grid is built,
     * so it must be set before show().
     */
    public boolean isLimited = false;
    /**
     * Overwritten in show() with the page's title and used as the prefix of every reported
     * exposure and click label.
     */
    public String pageTitle = "首页";
    public OperationListener operationListener;

    /**
     * A no-argument Handler binds to the current thread's Looper and throws on a thread without
     * one, so construct this on a Looper thread such as the main thread.
     */
    public CustomPopupWindow() {
        super();
        handler = new Handler();
    }

    /**
     * One grid action; click dispatch compares textRes against string resource ids, so textRes
     * alone identifies which action runs.
     */
    public static class PopupItem {
        public int textRes;
        public int iconRes;

        public PopupItem(int textRes, int iconRes) {
            this.textRes = textRes;
            this.iconRes = iconRes;
        }

        public int getTextRes() {
            return textRes;
        }
    }

    /**
     * Passes no adapter, so the list refreshes that follow icon edits and deletes are skipped for
     * popups opened this way.
     */
    public void showForApp(Context context, View anchorView, int position, AppInfo appInfo) {
        show(context, anchorView, position, appInfo, null);
    }

    public void show(Context context, View anchorView, int position, AppInfo appInfo, BaseAppAdapter adapter) {
        // Closes any popup still showing and hides its overlay before the fields below are
        // overwritten for the new entry.
        dismiss();
        this.context = context;
        this.packageName = context.getPackageName();
        this.appInfo = appInfo;
        this.addIconCallback = adapter;
        // The context must be both a CloudTabPage and an Activity; otherwise these casts throw
        // ClassCastException.
        CloudTabPage page = (CloudTabPage) context;
        pageTitle = page.getPageTitle();
        ViewGroup parent = (ViewGroup) ((Activity) context).getWindow().getDecorView();
        full_layout = parent.findViewById(R.id.full_layout);
        if (oldOverlay != null) {
            oldOverlay.setVisibility(View.GONE);
        }
        // Detaches the previous overlay so repeated show() calls do not stack overlays inside the
        // decor view.
        if (overlayView != null && overlayView.getParent() instanceof ViewGroup) {
            ((ViewGroup) overlayView.getParent()).removeView(overlayView);
        }
        overlayView = new HighlightLayout((Activity) context);
        parent.addView(overlayView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        overlayView.setVisibility(View.VISIBLE);
        overlayView.show();
        // The inset and the fixed 23 are handed to the highlight target; for a 300 px anchor the
        // inset is 30.
        anchorInset = anchorView == null ? 0 : (int) (anchorView.getWidth() * 0.1f);
        HighlightLayout.BannerListener listener = new HighlightLayout.BannerListener((Activity) context)
                .setTargetView(anchorView, anchorInset, 23, false);
        overlayView.setHighlightInfo(listener);
        overlayView.invalidate();
        this.anchorView = anchorView;
        // With a null anchor the overlay stays visible, but no content is inflated and nothing is
        // shown until dismiss() hides it.
        if (anchorView == null) {
            return;
        }
        this.position = position;
        // A transparent background leaves only the inflated layout's own drawables visible.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View chatGroupView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.lyl_pop_window, null);
        if (chatGroupView == null) {
            return;
        }
        setContentView(chatGroupView);
        // An exposure event is reported on each successful inflation, labelled with the page
        // title.
        BiReport.builder().putKey("da_activity", pageTitle)
                .putKey("da_pop-window", pageTitle + "应用pop框")
                .apply("da_pop_exposure");
        setOutsideTouchable(false);
        // Focusable lets the popup take key events such as back while it is open.
        setFocusable(true);
        getContentView().setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // getScreenSize returns "width,height"; for "1080,2340" this yields screenWidth 1080 and
        // screenHeight 2340. A string without a comma would throw here.
        screenWidth = Integer.parseInt(ScreenUtil.getScreenSize(context).split(",")[0]);
        screenHeight = Integer.parseInt(ScreenUtil.getScreenSize(context).split(",")[1]);
        // Building and placing the popup is deferred until after show() returns; postShow then
        // hops onto the UI thread.
        ThreadUtil.post(CustomPopupWindow.this::postShow);
    }

    /**
     * Whatever thread ThreadUtil.post ran on, view work is forced back onto the UI thread here.
     */
    private void postShow() {
        ThreadUtil.runOnUiThread(CustomPopupWindow.this::showPopup);
    }

    private void showPopup() {
        // The grid is filled before computeLocation measures the content, so the measured height
        // includes the item rows.
        initRecyclerView();
        computeLocation();
        // If full_layout was not found, nothing is shown, though the overlay added by show()
        // remains visible.
        if (full_layout != null) {
            showAtLocation(full_layout, Gravity.LEFT | Gravity.TOP, offset.x, offset.y);
        }
    }

    // 临时替换名称和图标生成快捷方式，完成后恢复原值
    public final void applyShortcut(Context context, AppInfo appInfo, String name, Bitmap icon) {
        // The four saved fields are restored after the try block, so they come back even when
        // shortcut creation throws, because the catch swallows every Exception.
        String oldName = appInfo.getName();
        Bitmap oldIcon = appInfo.getIcon();
        String oldIconPath = appInfo.getIconPath();
        boolean oldNameChanged = appInfo.nameChanged;
        String pnm = context.getPackageName();
        try {
            GameUtil util = GameUtil.getInstance();
            util.setContext(context);
            // nameChanged is forced false first and set true only when a non-empty name is
            // supplied, so a null or empty name creates the shortcut with the entry's current name
            // and nameChanged false.
            if (appInfo.nameChanged) {
                appInfo.nameChanged = false;
            }
            if (!TextUtils.isEmpty(name)) {
                appInfo.nameChanged = true;
                appInfo.setName(name);
            }
            // A supplied bitmap also points the icon path at the host package name; a null bitmap
            // leaves both icon fields untouched.
            if (icon != null) {
                appInfo.setIconPath(pnm);
                appInfo.setIcon(icon);
            }
            util.createShortcut(context, appInfo);
        } catch (Exception ignored) {
        }
        appInfo.setName(oldName);
        appInfo.setIcon(oldIcon);
        appInfo.setIcon(oldIcon);
        appInfo.setIconPath(oldIconPath);
        appInfo.nameChanged = oldNameChanged;
    }

    /**
     * Uses the popup's own context and entry, so show() or a dialog opener must have set them
     * first.
     */
    public final void applyShortcutForCurrentApp(String name, Bitmap icon) {
        applyShortcut(context, appInfo, name, icon);
    }

    /**
     * iconPath is either a file path, if it contains a separator, decoded at 72x72, or the name of
     * a drawable in the host package. A null iconPath stores no "ppath" key and keeps the current
     * icon, and an empty name stores no "gname" key.
     */
    public final void addShortcut(String name, String iconPath, AppInfo appInfo, OperationListener listener) {
        Map<String, String> map = new HashMap<>();
        Bitmap bitmap = null;
        if (iconPath != null) {
            if (iconPath.contains(File.separator)) {
                bitmap = ImagePicker.decodeBitmap(iconPath, 72, 72);
            } else {
                int identifier = context.getResources().getIdentifier(iconPath, "drawable", context.getPackageName());
                // getIdentifier returns 0 when no drawable has that name, so an unknown name
                // leaves bitmap null and only the path is saved.
                if (identifier > 0) {
                    // The resource must be a bitmap drawable, since the result is cast to
                    // BitmapDrawable.
                    bitmap = ((BitmapDrawable) context.getResources().getDrawable(identifier)).getBitmap();
                }
            }
            if (bitmap != null) {
                bitmap = GameUtil.drawableToBitmap(new BitmapDrawable(bitmap));
                // The cache key is package plus "_" plus user id, for example "com.example.app_0",
                // so the new icon is found under the same key for that cloned entry.
                LruCache cache = GameUtil.getIconCache();
                if (cache != null) {
                    cache.put(appInfo.getPackageName() + "_" + appInfo.getUid(), bitmap);
                }
            }
            map.put("ppath", iconPath);
        }
        if (!TextUtils.isEmpty(name)) {
            map.put("gname", name);
        }
        // The edit is saved before the list is reloaded, so the 50 ms delayed getAppList call
        // reads the stored name and icon.
        AppConfigManager.getInstance().saveAppInfo(appInfo.getAppPath(), appInfo.getPackageName(), map, appInfo.getUid());
        if (addIconCallback != null) {
            // The refresh runs on the handler's thread after 50 ms, then drops the adapter
            // reference so it is not refreshed twice.
            handler.postDelayed(() -> {
                addIconCallback.setData(InitialData.getInstance(context).getAppList(-1, appInfo.getUid()));
                addIconCallback = null;
            }, 50L);
        }
        // With a listener the passed entry gets the shortcut and the listener hears code 2;
        // without one the popup's own appInfo field is used.
        if (listener != null) {
            applyShortcut(context, appInfo, name, bitmap);
            listener.onShortcutAdded(2);
        } else {
            applyShortcutForCurrentApp(name, bitmap);
        }
    }

    /**
     * Compares up to four versions: the bundled apk at getApkPath, the installed apk, a local apk
     * and, for arm64 entries only, a remote VersionInfo. A checking dialog covers
     * ConfigLoader.load on a background thread, and all comparisons run back on the UI thread.
     */
    public final void checkAppUpdate() {
        Log.d("CustomPopupWindow", "checkAppUpdate: ");
        final LoadingDialog checkingDialog = LoadingDialog.create();
        checkingDialog.attach(context);
        checkingDialog.setMessage(R.string.now_check);
        Runnable checkTask = () -> {
            ConfigLoader.load(context);
            ThreadUtil.runOnUiThread(() -> {
                String apkPath = AppUpdateUtil.getApkPath(context, appInfo.getPackageName());
                File apkFile = new File(apkPath);
                checkingDialog.dismiss();
                // If the bundled apk file does not exist, the checking dialog closes and no
                // message at all is shown.
                if (apkFile.exists()) {
                    int apkVersion = GameUtil.getApkVersionCode(context, apkPath);
                    String installedPath = AppUpdateUtil.getInstalledApkPath(context, appInfo.getPackageName());
                    int installedVersion = GameUtil.getApkVersionCode(context, installedPath);
                    String localPath = GameUtil.getLocalApkPath(context, appInfo.getPackageName());
                    if (AppUpdateUtil.isLocalApkValid(context, appInfo.getPackageName(), localPath)) {
                        int localVersion = GameUtil.getApkVersionCode(context, localPath);
                        Log.d("CustomPopupWindow", "apkVersionWithLocalPath: = " + localVersion + ", " + apkVersion + ", " + installedVersion);
                        // Both comparisons are strict: local 120, bundled 110 and installed 115
                        // updates, while local 115 and installed 115 shows the "latest version"
                        // toast.
                        if (localVersion > apkVersion && localVersion > installedVersion) {
                            final LoadingDialog updatingDialog = LoadingDialog.create();
                            updatingDialog.attach(context);
                            updatingDialog.setMessage(R.string.inner_apk_has_update_ing);
                            // Killing the app, clearing its tasks and repairing it run on a
                            // background thread; only dialog and toast work returns to the UI
                            // thread.
                            ThreadUtil.runOnBackground(() -> {
                                ProcessUtil.killApp(context, appInfo.getPackageName(), true);
                                TaskCleaner.clean(context, null, appInfo);
                                GameUtil.repairApp(context, appInfo);
                                ThreadUtil.runOnUiThread(() -> {
                                    updatingDialog.dismiss();
                                    ToastUtil.showText(context, context.getResources()
                                            .getString(R.string.inner_apk_has_update_last));
                                });
                            });
                        } else {
                            ToastUtil.showText(context, context.getResources()
                                    .getString(R.string.now_is_the_last_version));
                        }
                    } else {
                        boolean arm64 = AppUpdateUtil.isArm64(context, appInfo.getPackageName());
                        Log.d("CustomPopupWindow", "run: arm64 = " + arm64);
                        if (arm64) {
                            VersionInfo versionInfo = AppUpdateUtil.findVersionInfo(context, appInfo.getPackageName());
                            Log.d("CustomPopupWindow", (versionInfo != null ? versionInfo.getVersionCode() : 0)
                                    + ", " + apkVersion + ", " + installedVersion);
                            // A null VersionInfo, or a remote code not strictly above both local
                            // codes, falls through to the "latest version" toast.
                            if (versionInfo != null && versionInfo.getVersionCode() > apkVersion
                                    && versionInfo.getVersionCode() > installedVersion) {
                                String apkMd5 = versionInfo.getMd5();
                                String installedMd5 = GameUtil.getInstance().computeFileMd5(installedPath);
                                Log.d("CustomPopupWindow", "TAG_ITEM_POP_CHECK_UPDATE: apkMd5 = " + apkMd5 + ", " + installedMd5);
                                // Digests are compared ignoring case; a match means the installed
                                // file already equals the remote build, so the user is told it is
                                // current despite the higher version code.
                                if (apkMd5 != null && apkMd5.equalsIgnoreCase(installedMd5)) {
                                    ToastUtil.showText(context, context.getResources()
                                            .getString(R.string.now_is_the_last_version));
                                    Log.d("CustomPopupWindow", "md5 is same");
                                    // This return leaves only the UI-thread runnable; nothing else
                                    // is waiting on the result.
                                    return;
                                }
                                showDialogForNewVersion(appInfo.getPackageName());
                            } else {
                                ToastUtil.showText(context, context.getResources()
                                        .getString(R.string.now_is_the_last_version));
                            }
                        } else {
                            ToastUtil.showText(context, context.getResources()
                                    .getString(R.string.now_is_the_last_version));
                        }
                    }
                }
            });
        };
        // Posting first and then running on a background thread keeps ConfigLoader.load off the UI
        // thread.
        ThreadUtil.post(() -> ThreadUtil.runOnBackground(checkTask));
    }

    /**
     * Returns true when the user ticked "not_remind" in the guide dialog or ShortcutStateUtil
     * reports state 0; otherwise the caller shows the shortcut guide dialog.
     */
    public final boolean checkShortcutGuideSkipped() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("permissionSp", Context.MODE_PRIVATE);
        if (sharedPreferences.getBoolean("not_remind", false)) {
            return true;
        }
        // "from" is recorded as "addIcon" on every path that gets past the not_remind check.
        sharedPreferences.edit().putString("from", "addIcon").apply();
        if (ShortcutStateUtil.getState() == 0) {
            sharedPreferences.edit().putString("from", "addIcon").apply();
            return true;
        }
        return false;
    }

    /**
     * Stores the entry's user id in the static DragState.editUid. It then shows a 3-second tip, a
     * rounded 20dp box on a translucent black fill, and broadcasts the host-specific switch action
     * with behavior 1 and the uid; the receiver is registered elsewhere.
     */
    public final void launchChangePosition() {
        DragState.editUid = appInfo.getUid();
        View tipView = LayoutInflater.from(context).inflate(R.layout.layout_guide_change_position, null);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(DensityUtil.dp2px(context, 20.0F));
        // In the #AARRGGBB form, B3 is 179 of 255 alpha, about 70 % opaque black.
        drawable.setColor(Color.parseColor("#B3000000"));
        tipView.setBackground(drawable);
        ToastUtil.showView(context, tipView, 3000);
        Intent intent = new Intent(packageName + ".action.switch.button");
        intent.putExtra("behavior", 1);
        intent.putExtra("uid", appInfo.getUid());
        context.sendBroadcast(intent);
    }

    /**
     * Order decides placement in the 4-column grid: eight fixed actions fill two rows, and up to
     * three optional ones add a third, for at most 11 items.
     */
    public final List<PopupItem> getPopupItems() {
        List<PopupItem> list = new ArrayList<>();
        PopupItem del = new PopupItem(R.string.pop_delete_app, R.drawable.pop_app_delete);
        // A limited entry, or the single hard-coded package, gets a one-item grid containing only
        // delete.
        if (isLimited || TextUtils.equals(appInfo.getPackageName(), "com.mm.tencent.unblock")) {
            list.add(del);
            return list;
        }
        list.add(new PopupItem(R.string.pop_add_icon, R.drawable.pop_icon_add));
        list.add(new PopupItem(R.string.pop_custom_icon, R.drawable.pop_app_custom));
        list.add(new PopupItem(R.string.pop_custom_name, R.drawable.pop_custom_name));
        list.add(new PopupItem(R.string.lock_manager_name, R.drawable.pop_app_lock));
        list.add(new PopupItem(R.string.pop_repair_app, R.drawable.pop_app_repair));
        list.add(new PopupItem(R.string.pop_change_pos, R.drawable.pop_move_icon));
        list.add(new PopupItem(R.string.pop_change_style, R.drawable.pop_change_style));
        list.add(del);
        // The update item needs four things: updates not disabled by AbiManager, an installer
        // string containing the host package name, the A/B switch enabled, and a bundled apk file
        // on disk.
        if (appInfo != null && !AbiManager.isUpdateDisabled()) {
            String pkgName = appInfo.getPackageName();
            int userId = appInfo.getUid();
            PackageInfo packageInfo = PMW.getInstance().getPackageInfo(userId, pkgName, 0);
            String installer = GameUtil.getInstaller(packageInfo);
            if (!TextUtils.isEmpty(installer) && installer.contains(context.getPackageName())) {//内置安装of应用才显示
                String path = AppUpdateUtil.getApkPath(context, pkgName);
                if (AbTestUtil.isUpdateEnabled(context) && new File(path).exists()) {
                    //判断apk是否存在
                    list.add(new PopupItem(R.string.pop_app_update, R.drawable.pop_app_update));
                }
            }
        }
        if (AbiManager.isMigrationSupported(context)) {
            list.add(new PopupItem(R.string.pop_data_migration_icon, R.drawable.pop_app_custom));
        }
        // The info action appears when ATFU reports debug mode or LogUtil logging is on.
        if (ATFU.isDebugMode(context) || LogUtil.logEnabled) {
            //debug模式下显示应用信息
            list.add(new PopupItem(R.string.pop_app_info, R.drawable.pop_app_repair));
        }
        return list;
    }

    /**
     * Reads the label the system PackageManager has for the package. It returns null for a null
     * name or when lookup fails, for example a package not installed on the device itself, and
     * onResetName then keeps the current name.
     */
    public String getAppLabel(Context context, String pnm) {
        if (pnm == null) {
            return null;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo appInfo = packageManager.getApplicationInfo(pnm, 0);
            return GameUtil.loadLabel(appInfo, packageManager);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public final void initRecyclerView() {
        recyclerView = getContentView().findViewById(R.id.recycle_view);
        // Four columns match the row arithmetic in onBindViewHolder below.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        List<PopupItem> list = getPopupItems();
        BaseRecyclerAdapter<PopupItem> adapter = new BaseRecyclerAdapter<PopupItem>(context, R.layout.item_popup_view, list) {
            @Override
            public void onBindViewHolder(ChannelViewHolder holder, int position) {
                PopupItem popupItem = mDatas.get(position);
                TextView textView = (TextView) holder.getView(R.id.item_name);
                ImageView imageView = (ImageView) holder.getView(R.id.item_img);
                View lineView = holder.getView(R.id.view_line);
                // Integer division gives the row: positions 0 to 3 are row 0 with no divider,
                // while position 5 gives 5 / 4 = 1 and shows it.
                if (position / 4 > 0) {
                    lineView.setVisibility(View.VISIBLE);
                } else {
                    lineView.setVisibility(View.GONE);
                }
                imageView.setImageResource(popupItem.iconRes);
                textView.setText(context.getString(popupItem.getTextRes()));
            }

            @NonNull
            @Override
            public ChannelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                ChannelViewHolder holder = super.onCreateViewHolder(parent, viewType);
                // One listener per holder is attached at creation, and the position is read at
                // click time because holders are rebound to other positions.
                holder.itemView.setOnClickListener(v -> {
                    int pos = getAdapterPosition(holder);
                    // -1 is RecyclerView's NO_POSITION, for example a holder being removed; the
                    // click is then ignored and the popup stays open.
                    if (pos == -1) {
                        return;
                    }
                    PopupItem item = mDatas.get(pos);
                    if (item.getTextRes() == R.string.pop_add_icon) {
                        BiReport.builder().clickView(pageTitle, pageTitle + "长按应用pop框-添加桌面");
                        // Install type 1 is treated as already having a shortcut: the user is told
                        // so and nothing is created.
                        if (appInfo.getInstallType() == 1) {
                            ToastUtil.show(context, R.string.shortcut_already_exist);
                            dismiss();
                            return;
                        }
                        if (checkShortcutGuideSkipped()) {
                            addToDesktop(appInfo, context);
                            dismiss();
                            return;
                        }
                        // Left proceeds to the shortcut dialog. Right opens the setup guide but
                        // leaves this dialog open, and close only dismisses. The checkbox writes
                        // the not_remind flag that checkShortcutGuideSkipped reads on the next
                        // tap.
                        Dialog dialog = DialogHelper.createLayoutDialog(context, R.layout.guide_check_shortcut_new);
                        dialog.findViewById(R.id.btn_left).setOnClickListener(click -> {
                            dialog.dismiss();
                            addToDesktop(appInfo, context);
                        });
                        dialog.findViewById(R.id.btn_right).setOnClickListener(click -> {
                            SetupGuideUtil.openGuide(context);
                        });
                        dialog.findViewById(R.id.iv_close).setOnClickListener(click -> {
                            dialog.dismiss();
                        });
                        ((CheckBox) dialog.findViewById(R.id.cb_noToast)).setOnCheckedChangeListener((buttonView, isChecked) -> {
                            LogUtil.debug("CustomPopupWindow", "onCheckedChanged: isChecked=" + isChecked);
                            final SharedPreferences permissionTip = context.getSharedPreferences("permissionSp", Context.MODE_PRIVATE);
                            if (isChecked) {
                                permissionTip.edit().putBoolean("not_remind", true).apply();
                            } else {
                                permissionTip.edit().remove("not_remind").apply();
                            }
                        });
                        DialogUtil.show(dialog);
                    } else if (item.getTextRes() == R.string.pop_custom_name) {
                        BiReport.builder().clickView(pageTitle, pageTitle + "长按应用pop框-编辑备注");
                        openEditName(appInfo, context, operationListener);
                    } else if (item.getTextRes() == R.string.pop_custom_icon) {
                        BiReport.builder().clickView(pageTitle, pageTitle + "长按应用pop框-自定义图标");
                        openCustomIconDialog(appInfo, context, addIconCallback, operationListener);
                    } else if (item.getTextRes() == R.string.lock_manager_name) {
                        BiReport.builder().clickView(pageTitle, pageTitle + "长按应用pop框-私密加锁");
                        if (VipStateChecker.isVip(context)) {
                            openLockManager();
                        } else {
                            SpannableString spannableString = new SpannableString(context.getString(R.string.app_lock_vip_rights_content));
                            // Bolds the first five characters, so the string resource must be at
                            // least five characters long or setSpan throws.
                            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, 5,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            // Despite its name, this is true when FSU reports the free trial as
                            // not enabled; the trial flow below runs only when it is false and the
                            // stored "js2_show_free_trial" flag is true.
                            final boolean canUseTrial = !FSU.getInstance(context).isFreeTrialEnabled();
                            VipDialog.show(context, spannableString, new ShortcutCallback.Callback() {
                                @Override
                                public void onPaySuccess(String pos) {
                                    // VipDialog has opened the VIP page already.
                                }

                                @Override
                                public void onPayFailed(String pos) {
                                    boolean showFreeTrial = SpM.getBoolean(context, "alipay", "js2_show_free_trial", false);
                                    if (showFreeTrial && !canUseTrial) {
                                        TrialManager.getInstance().queryStatus(context, new TrialManager.StatusCallback() {
                                            @Override
                                            public void onResult(int status) {
                                                TrialManager.getInstance().reportResult(status);
                                                Log.d("CustomPopupWindow", "status = " + status);
                                                // Status 3 is handled as a network error; any other
                                                // status goes on to try the trial claim, and success
                                                // opens the lock manager.
                                                if (status == 3) {
                                                    ToastUtil.show(context, R.string.network_error);
                                                } else {
                                                    boolean succeed = PU.claimFreeTrial(context, true);
                                                    Log.d("CustomPopupWindow", "freePay = " + succeed);
                                                    if (succeed) {
                                                        ToastUtil.show(context, R.string.congratulation_for_get_free);
                                                        openLockManager();
                                                    } else {
                                                        ToastUtil.show(context, R.string.free_trial_toast_2);
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onPayCancel() {

                                }
                            });
                        }
                    } else if (item.getTextRes() == R.string.pop_delete_app) {
                        BiReport.builder().clickView(pageTitle, pageTitle + "长按应用pop框-删除应用");
                        // Delete runs at once with no confirmation; the listener hears code 2, and
                        // the adapter drops the entry only when both the entry and adapter exist.
                        if (operationListener != null) {
                            operationListener.onDelete(2);
                        }
                        if (appInfo != null && addIconCallback != null) {
                            addIconCallback.removeApp(appInfo);
                        }
                    } else if (item.getTextRes() == R.string.pop_repair_app) {
                        BiReport.builder().clickView(pageTitle, pageTitle + "长按应用pop框-问题修复");
                        // Dismissed before branching; install type 1 opens the mirror activity in
                        // place of the in-process repair.
                        dismiss();
                        if (appInfo.getInstallType() == 1) {
                            MirrorProducerActivity.Companion.startActivity(context, appInfo.getPackageName(), true, appInfo.getUid());
                            return;
                        }
                        // repairApp blocks on cleanup and repair, so it runs through
                        // ThreadUtil.execute, and its dialog updates are posted to the handler.
                        ThreadUtil.execute(this::repairApp);
                    } else if (item.getTextRes() == R.string.pop_app_update) {
                        BiReport.builder().clickView(pageTitle, pageTitle + "长按应用pop框-检查更新");
                        checkAppUpdate();
                    } else if (item.getTextRes() == R.string.pop_data_migration_icon) {
                        BiReport.builder().clickView(pageTitle, pageTitle + "长按应用pop框-迁移数据");
                        AssistantPkgUtil.migrateData(context, appInfo);
                    } else if (item.getTextRes() == R.string.pop_app_info) {
                        BiReport.builder().clickView(pageTitle, pageTitle + "长按应用pop框-应用信息");
                        ATFU.showAppInfo(context, appInfo);
                    } else if (item.getTextRes() == R.string.pop_change_pos) {
                        BiReport.builder().clickView(pageTitle, pageTitle + "长按应用pop框-重新排序");
                        launchChangePosition();
                    } else if (item.getTextRes() == R.string.pop_change_style) {
                        BiReport.builder().clickView(pageTitle, pageTitle + "长按应用pop框-切换布局");
                        Intent broadcast = new Intent(packageName + ".action.switch.button");
                        broadcast.putExtra("behavior", 5);
                        // The layout flag is inverted once and the same value is broadcast and
                        // stored: if minify is currently false, true is both sent with behavior 5
                        // and saved.
                        final boolean minifying = MinifyUtil.isMinify(context);
                        broadcast.putExtra("minify", !minifying);
                        MinifyPrefs.getInstance().setMinify(context, !minifying);
                        context.sendBroadcast(broadcast);
                    }
                    // Reached by every branch that did not return early; those early returns
                    // already dismissed, except the NO_POSITION one.
                    dismiss();
                });
                return holder;
            }

            // Runs off the UI thread. The message update and the final dismiss are posted to the
            // handler, and only a successful repair shows a toast.
            private void repairApp() {
                final LoadingDialog progressDialog = LoadingDialog.create();
                progressDialog.attach(context);
                handler.post(() -> progressDialog.setMessage(R.string.repairing));
                TaskCleaner.clean(context, null, appInfo);
                final boolean success = GameUtil.repairApp(context, appInfo);
                handler.post(() -> {
                    progressDialog.dismiss();
                    if (success) {
                        String notice = ResUtil.getString(context, R.string.repair_success);
                        ToastUtil.showText(context, notice);
                    }
                });
            }
        };
        recyclerView.setAdapter(adapter);
    }

    /**
     * Uses the window token of the given view; it does nothing when the view, the stored context
     * or the input method service is null.
     */
    public final void hideSoftInput(View v) {
        if (v != null) {
            Context context = this.context;
            if (context != null) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
    }

    /**
     * Places the popup below the anchor unless the anchor bottom plus the popup height would pass
     * 70dp above the screen bottom. Example at density 3: screenHeight 2340 gives a limit of 2130.
     * An anchor at y 1800, 300 px tall, with ph 500 gives 2600, so the popup goes above at y =
     * 1800 - 500 - 21 = 1279.
     */
    public final void computeLocation() {
        needsRelayout = false;
        offset = new Point();
        int[] position = new int[2];
        anchorView.getLocationOnScreen(position);
        // A 7dp gap, 21 px at density 3, is kept between anchor and popup for the pointer
        // triangle.
        int size = DensityUtil.dp2px(context, 7.0F);
        //空出条目的下方为了小三角形展示
        View triangleView = getContentView().findViewById(R.id.pop_triangle);
        View rootView = getContentView().findViewById(R.id.rootView);
        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        DrawableUtil.setBackground(rootView, context.getResources().getDrawable(R.drawable.pop_window_bg));
        rootView.setLayoutParams(rootParams);
        // measure(0, 0) passes UNSPECIFIED specs, so the measured height is the content's natural
        // height, grid rows included.
        rootView.measure(0, 0);
        int ph = rootView.getMeasuredHeight() + size;
        offset.x = 0;
        RelativeLayout.LayoutParams triangleParams = (RelativeLayout.LayoutParams) triangleView.getLayoutParams();
        // Above placement puts the triangle under the content and pointing down; below placement
        // stacks the content under a triangle pointing up.
        if (position[1] + anchorView.getHeight() + ph > screenHeight - DensityUtil.dp2px(context, 70.0F)) {
            offset.y = position[1] - ph - size;
            triangleView.setBackground(new RoundDrawable(Color.parseColor("#ffffff"), Gravity.BOTTOM));
            triangleParams.addRule(RelativeLayout.BELOW, R.id.rootView);
        } else {
            offset.y = position[1] + anchorView.getHeight() + size;
            rootParams.addRule(RelativeLayout.BELOW, R.id.pop_triangle);
            triangleView.setBackground(new RoundDrawable(Color.parseColor("#ffffff"), Gravity.TOP));
        }
        // The whole content is measured again so the triangle's measured width is known for
        // centering.
        getContentView().measure(0, 0);
        // Centers the triangle on the anchor: anchor x 540, width 270 and triangle width 42 give
        // 540 + 135 - 21 = 654.
        triangleParams.leftMargin = position[0] + anchorView.getWidth() / 2 - triangleView.getMeasuredWidth() / 2;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Height is the content height plus one 7dp gap, and width spans the screen, so x stays 0.
        setHeight(ph);
        setAnimationStyle(R.style.pop_window_animation); // 设置动画
    }

    @Override
    public void dismiss() {
        // The overlay is only hidden, not detached; the next show() removes it from the decor
        // view.
        super.dismiss();
        if (overlayView != null) {
            overlayView.setVisibility(View.GONE);
        }
    }

    public void addToDesktop(AppInfo appInfo, Context context) {
        // Passes no listener, so addShortcut later applies the shortcut to the popup's own appInfo
        // field.
        showAddShortcutDialog(appInfo, context, null);
    }

    /**
     * Shortcut state 1 means shortcuts cannot be added: a toast is shown and the dialog never
     * opens. Otherwise the dialog previews the current name and icon, and confirming creates a
     * shortcut with them unchanged.
     */
    public void showAddShortcutDialog(AppInfo appInfo, Context context, OperationListener operationListener) {
        this.context = context;
        if (ShortcutStateUtil.getState() == 1) {
            ToastUtil.showText(context, ResUtil.getString(context, R.string.can_not_add_shortcut));
            dismiss();
            return;
        }
        final Dialog dialog = DialogHelper.createLayoutDialog(context, R.layout.lyl_pop_custom_icon_dialog);
        ImageView dialogBack = dialog.findViewById(R.id.dialog_image_back);
        dialogBack.setOnClickListener(v -> DialogUtil.dismiss(dialog));
        // On the device family NetworkUtil flags, from Android Q on, a hint appears; characters 15
        // to 19 become an underlined link to this app's overlay permission screen, so the string
        // must be at least 19 characters long.
        if (NetworkUtil.isVivo() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            TextView introduceForVivoTW = dialog.findViewById(R.id.hint_for_vivo_shortcut);
            introduceForVivoTW.setVisibility(View.VISIBLE);
            SpannableString spannableString = new SpannableString(
                    context.getString(R.string.hint_for_vivo_shortcut));
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    Intent i = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    i.setData(Uri.parse("package:" + context.getPackageName()));
                    context.startActivity(i);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(context.getColor(R.color.add_title_bg));
                }
            }, 15, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new UnderlineSpan(), 15, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            introduceForVivoTW.setText(spannableString);
            introduceForVivoTW.setMovementMethod(LinkMovementMethod.getInstance());
        }
        ImageView app_icon_iv = dialog.findViewById(R.id.iv_app_icon);
        TextView nameView = dialog.findViewById(R.id.tv_app_name);
        nameView.setText(appInfo.getName());
        String imgPath = appInfo.getDisplayIconPath();
        if (imgPath != null) {
            // A display path without a separator is a drawable name resolved to an id and drawn
            // with corner radius 18; a file path goes through GlideUtil with default_icon as
            // placeholder.
            if (!imgPath.contains(File.separator)) {
                int res = ResourceUtil.getIdOfDrawable(context, imgPath);
                ImageLoader.with(context).newRequest().load(res).round(18).into(app_icon_iv);
            } else {
                GlideUtil.setImageDrawable(context, imgPath, R.drawable.default_icon, false, true, app_icon_iv, new ImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(Bitmap loadedImage) {
                        app_icon_iv.setImageDrawable(new BitmapDrawable(context.getResources(), loadedImage));
                    }

                    @Override
                    public void onLoadingFailed() {
                        Log.d("CustomPopupWindow", "onLoadingFailed: ");
                    }
                });
            }
        }
        Button resetBtn = dialog.findViewById(R.id.pop_reset_but);
        // "Reset" here only closes the dialog; nothing is saved.
        resetBtn.setOnClickListener(v -> DialogUtil.dismiss(dialog));
        Button okBtn = dialog.findViewById(R.id.pop_sure_but);
        // Confirming passes null name and icon to addShortcut, so the shortcut uses the entry's
        // existing name and icon.
        okBtn.setOnClickListener(v -> onConfirmDefaultIcon(okBtn, dialog, appInfo, operationListener, v));
        DialogUtil.show(dialog);
    }

    public void showCustomIconDialog(AppInfo appInfo, Context context, OperationListener operationListener) {
        // Passes no adapter, so confirming an icon does not trigger a list reload.
        openCustomIconDialog(appInfo, context, null, operationListener);
    }

    /**
     * Shows the six icon choices in a 3-column grid. Confirm goes to onConfirmCustomIcon with the
     * adapter and listener given here; reset only closes the dialog.
     */
    public final void openCustomIconDialog(AppInfo appInfo, Context context, BaseAppAdapter adapter, OperationListener operationListener) {
        LogUtil.debug("CustomPopupWindow", "popCustomIconDialog: " + appInfo);
        this.context = context;
        String pnm = context.getPackageName();
        ViewGroup dialogContainer = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.lyl_pop_self_icon_dialog, null);
        final Dialog dialog = new Dialog(context, R.style.pop_custom_dialog_theme);
        dialog.setContentView(dialogContainer);
        ImageView dialogBack = dialogContainer.findViewById(R.id.dialog_image_back);
        dialogBack.setOnClickListener(v -> DialogUtil.dismiss(dialog));
        List<IconItem> list = getEditIconList(appInfo.getIconPath());
        CustomIconAdapter adapter1 = new CustomIconAdapter(context, list);
        RecyclerView rv = dialogContainer.findViewById(R.id.icon_recycler_view);
        if (rv != null) {
            rv.addItemDecoration(new RecyclerView.ItemDecoration() {
                final int margin = DensityUtil.dp2px(context, 7.0F);

                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    // Rows after the first get a 7dp top gap; position 4 gives 4 / 3 = 1, and
                    // NO_POSITION (-1) gives 0 in Java integer division, so no gap.
                    int pt = parent.getChildAdapterPosition(view);
                    if (pt / 3 > 0) {
                        outRect.top = margin;
                    }
                }
            });
            rv.setLayoutManager(new GridLayoutManager(CustomPopupWindow.this.context, 3));
            rv.setAdapter(adapter1);
            rv.setItemAnimator(new DefaultItemAnimator());
        }

        Button okBtn = dialogContainer.findViewById(R.id.pop_sure_but);
        okBtn.setOnClickListener(v -> onConfirmCustomIcon(okBtn, dialog, adapter1, context, pnm, appInfo, adapter, operationListener, v));
        Button resetBtn = dialogContainer.findViewById(R.id.pop_reset_but);
        resetBtn.setOnClickListener(v -> onResetCustomIcon(resetBtn, dialog, v));
        dialogContainer.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        // The dialog window is centered and widened to the full display width, and the soft
        // keyboard starts hidden.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams params = window.getAttributes();
            WindowManager wm = (WindowManager) dialogContainer.getContext().getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            params.width = width;
            window.setAttributes(params);
        }
        DialogUtil.show(dialog);
    }

    /**
     * The hint shows the current name and the field starts empty. Cancel restores the package
     * label through onResetName, save applies the typed text through onSaveName, and tapping
     * outside does not close the dialog.
     */
    public final void openEditName(AppInfo appInfo, Context context, OperationListener operationListener) {
        final Dialog dialog = DialogHelper.createLayoutDialog(context, R.layout.lyl_pop_self_name_dialog);
        final EditText editText = dialog.findViewById(R.id.et_app_name);
        final ImageView clearBtn = dialog.findViewById(R.id.iv_clear);
        clearBtn.setOnClickListener(v -> editText.setText(""));
        final String defaultName = appInfo.getName();
        editText.setHint(defaultName);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button shows only while the field has text.
                if (s.length() > 0) {
                    clearBtn.setVisibility(View.VISIBLE);
                } else {
                    clearBtn.setVisibility(View.GONE);
                }
            }
        });
        dialog.findViewById(R.id.ic_close).setOnClickListener(v -> dialog.dismiss());
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(v -> onResetName(dialog, context, appInfo, operationListener, v));
        dialog.findViewById(R.id.tv_save_changed).setOnClickListener(v -> onSaveName(dialog, editText, operationListener, appInfo, v));
        dialog.setCanceledOnTouchOutside(false);
        // The context must be an Activity; the host window's keyboard is forced hidden while the
        // dialog is open.
        Window window = ((Activity) context).getWindow();
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        DialogUtil.show(dialog);
    }

    /**
     * Always returns six items in fixed order: the default icon, four built-in drawables named by
     * resource, and a last "custom_more" slot that the adapter treats as the picker.
     */
    public List<IconItem> getEditIconList(String selectedIconPath) {
        List<IconItem> list = new ArrayList<>();
        Log.d("CustomPopupWindow", "getEditIconList: appInfo.iconPath = " + selectedIconPath);
        String defaultIconPath = AppConfigManager.getIconDir(context) + appInfo.getPackageName() + ".png";
        // The default item counts as selected when the selected path equals the default file path
        // or is empty; this is decided before the fallback below rewrites defaultIconPath.
        boolean isDefaultSelected = TextUtils.equals(defaultIconPath, selectedIconPath) || TextUtils.isEmpty(selectedIconPath);
        // 微信图标文件不存在时使用内置资源
        int defaultResId = 0;
        // For one hard-coded package whose icon file is missing, the default item uses a bundled
        // drawable and its name in place of the file path.
        if (!new File(defaultIconPath).exists() && TextUtils.equals(appInfo.getPackageName(), "com.tencent.mm")){
            defaultIconPath = "com_tencent_mm";
            defaultResId = R.drawable.com_tencent_mm;
        }
        list.add(new IconItem(defaultResId, null, defaultIconPath, isDefaultSelected));
        list.add(new IconItem(R.drawable.custom_photo, null, "custom_photo", TextUtils.equals("custom_photo", selectedIconPath)));
        list.add(new IconItem(R.drawable.custom_game, null, "custom_game", TextUtils.equals("custom_game", selectedIconPath)));
        list.add(new IconItem(R.drawable.custom_calculator, null, "custom_calculator", TextUtils.equals("custom_calculator", selectedIconPath)));
        list.add(new IconItem(R.drawable.custom_edit, null, "custom_edit", TextUtils.equals("custom_edit", selectedIconPath)));
        // The last slot counts as selected when the entry's icon path is a file path without
        // "dygameres.apps"; it then carries that path, so the adapter draws the picked image.
        boolean isCustomMoreSelected = appInfo.getIconPath() != null && !appInfo.getIconPath().contains("dygameres.apps") && appInfo.getIconPath().contains(File.separator);
        list.add(new IconItem(R.drawable.custom_more, null, isCustomMoreSelected ? appInfo.getIconPath() : "custom_more", isCustomMoreSelected));
        return list;
    }

    public void setLimited(boolean isLimited) {
        this.isLimited = isLimited;
    }

    /** An install entry (not cloned yet) only offers delete. */
    public void setAddItem(boolean isAddItem) {
        // Like setLimited, it takes effect the next time the grid is built, which is the next
        // show().
        setLimited(isAddItem);
    }

    public void showPopup(Context context, View anchorView, int position, AppInfo appInfo, BaseAppAdapter adapter) {
        // Same as show(); passing an adapter enables the delayed list refreshes after edits.
        show(context, anchorView, position, appInfo, adapter);
    }

    public void setOperationListener(OperationListener operationListener) {
        // Read when grid items are tapped, by the name, icon and delete actions, so set it before
        // the user can tap.
        this.operationListener = operationListener;
    }

    /**
     * Cancel only closes the dialog. Accept looks up VersionInfo again, tags it with the popup
     * entry's uid and package, and starts the download; success or failure is only logged.
     */
    public final void showDialogForNewVersion(final String pkg) {
        String msg = context.getResources().getString(R.string.app_wechat_need_update);
        String refuse = context.getResources().getString(R.string.not_care);
        String accept = context.getResources().getString(R.string.update_yes);
        Dialog dialog = new CommonDialog.Builder()
                .setMessage(msg)
                .setNegativeText(refuse)
                .setPositiveText(accept)
                .setListener(new CommonDialog.DialogListener() {
                    @Override
                    public void onNegative(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onPositive(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        VersionInfo versionInfo = AppUpdateUtil.findVersionInfo(context, pkg);
                        if (versionInfo != null) {
                            versionInfo.setUid(appInfo.getUid());
                            versionInfo.setPackageName(appInfo.getPackageName());
                            AppUpdateUtil.downloadUpdate(context, versionInfo, false, appInfo, true, new AppUpdateUtil.UpdateCallback() {
                                @Override
                                public void onFailed(String msg) {
                                    Log.d("CustomPopupWindow", "onFailed: " + msg);
                                }

                                @Override
                                public void onSuccess() {
                                    Log.d("CustomPopupWindow", "onSuccess: ");
                                }
                            });
                        }
                    }
                })
                .build(context);
        Log.d("CustomPopupWindow", "showDialogForNewVersion: dialog = " + dialog);
        // The dialog is shown only when the builder returned one that is not already showing.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * setPackage limits the "show_lock_app" action to this app, and the extra names the lock
     * screen class. With no FLAG_ACTIVITY_NEW_TASK added, the context must be an Activity.
     */
    public final void openLockManager() {
        Intent intent = new Intent("show_lock_app");
        intent.setPackage(context.getPackageName());
        Bundle extras = new Bundle();
        extras.putString("targetActivity", LockAppActivity.class.getName());
        intent.putExtras(extras);
        context.startActivity(intent);
    }

    private void onResetCustomIcon(Button button, Dialog dialog, View v) {
        // Only hides the keyboard and closes the dialog; the stored icon is unchanged.
        hideSoftInput(button);
        DialogUtil.dismiss(dialog);
    }

    private void onConfirmDefaultIcon(Button button, Dialog dialog, AppInfo appInfo, OperationListener listener, View v) {
        hideSoftInput(button);
        DialogUtil.dismiss(dialog);
        // Null name and icon path mean nothing is overridden; only a shortcut is created.
        addShortcut(null, null, appInfo, listener);
    }

    private void onConfirmCustomIcon(Button button, Dialog dialog, CustomIconAdapter iconAdapter, Context context,
            String pnm, AppInfo appInfo, BaseAppAdapter adapter, OperationListener listener, View v) {
        hideSoftInput(button);
        DialogUtil.dismiss(dialog);
        // selectedPosition starts at -1 and changes only on a tap, so confirming without tapping
        // an icon returns at the empty check below and saves nothing, even though one item is
        // drawn as selected.
        IconItem selected = iconAdapter.getSelectedItem();
        Bitmap bitmap = null;
        String iconPath;
        if (selected != null) {
            iconPath = selected.getPath();
        } else {
            iconPath = null;
        }
        if (TextUtils.isEmpty(iconPath)) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        // Same decoding as addShortcut: a file path is decoded at 72x72, and a drawable name is
        // looked up in the host package.
        if (iconPath.contains(File.separator)) {
            bitmap = ImagePicker.decodeBitmap(iconPath, 72, 72);
        } else {
            int identifier = context.getResources().getIdentifier(iconPath, "drawable", pnm);
            if (identifier > 0) {
                bitmap = ((BitmapDrawable) context.getResources().getDrawable(identifier)).getBitmap();
            }
        }
        if (bitmap != null) {
            bitmap = GameUtil.drawableToBitmap(new BitmapDrawable(bitmap));
            LruCache cache = GameUtil.getIconCache();
            if (cache != null) {
                cache.put(appInfo.getPackageName() + "_" + appInfo.getUid(), bitmap);
            }
        }
        map.put("ppath", iconPath);
        // The path is written to the popup's current entry before saving. The bitmap is set only
        // when decoding worked, and no shortcut is created here.
        this.appInfo.setIconPath(iconPath);
        if (bitmap != null) {
            appInfo.setIcon(bitmap);
        }
        AppConfigManager.getInstance().updateAppInfo(appInfo.getAppPath(), appInfo.getPackageName(), map,
                appInfo.getUid(), appInfo.hasExtraFlag());
        if (adapter != null) {
            // The passed adapter is reloaded 50 ms later; the popup's own addIconCallback is
            // cleared at that point too.
            handler.postDelayed(() -> {
                adapter.setData(InitialData.getInstance(context).getAppList(-1, appInfo.getUid()));
                addIconCallback = null;
            }, 50L);
        }
        if (listener != null) {
            // The listener hears code 2 after the same 50 ms delay, so it sees the saved icon.
            handler.postDelayed(() -> listener.onAppInfoChanged(2), 50L);
        }
    }

    /**
     * Restores the label the system reports for the package when it differs ignoring case; "Foo"
     * against the name "foo" counts as equal, so nothing changes. updateAppInfo is still called
     * with an empty map, and the listener hears code 1.
     */
    private void onResetName(Dialog dialog, Context context, AppInfo appInfo, OperationListener listener, View v) {
        dialog.dismiss();
        hideSoftInput(v);
        Map<String, String> map = new HashMap<>();
        String label = getAppLabel(context, appInfo.getPackageName());
        if (label != null && !label.equalsIgnoreCase(appInfo.getName())) {
            map.put("gname", label);
            this.appInfo.setName(label);
        }
        AppConfigManager.getInstance().updateAppInfo(appInfo.getAppPath(), appInfo.getPackageName(), map,
                appInfo.getUid(), appInfo.hasExtraFlag());
        if (listener != null) {
            listener.onAppInfoChanged(1);
        }
        if (addIconCallback != null) {
            addIconCallback.notifyDataSetChanged();
        }
    }

    /**
     * Empty text keeps the current name but still notifies the listener with code 2 and saves an
     * empty map.
     */
    private void onSaveName(Dialog dialog, EditText editText, OperationListener listener, AppInfo appInfo, View v) {
        dialog.dismiss();
        String name = editText.getText().toString();
        if (!TextUtils.isEmpty(name)) {
            this.appInfo.setName(name);
        }
        if (listener != null) {
            listener.onAppInfoChanged(2);
        }
        if (addIconCallback != null) {
            addIconCallback.notifyDataSetChanged();
        }
        // The entry in memory and the UI update first; saving runs on a background thread and may
        // finish after the listener has already reacted.
        ThreadUtil.runOnBackground(() -> {
            Map<String, String> editMap = new HashMap<>();
            if (!TextUtils.isEmpty(name)) {
                editMap.put("gname", name);
            }
            LogUtil.debug("CustomPopupWindow", "onClick: editMap = " + editMap);
            AppConfigManager.getInstance().updateAppInfo(appInfo.getAppPath(), appInfo.getPackageName(), editMap,
                    appInfo.getUid(), false);
        });
    }

    /**
     * An inner class, so it reads the popup's context and appInfo directly. selectedPosition is -1
     * until an item is tapped or a picked image is stored.
     */
    public class CustomIconAdapter extends BaseRecyclerAdapter<IconItem> {
        public int selectedPosition = -1;

        public CustomIconAdapter(Context context, List<IconItem> list) {
            super(context, R.layout.item_custom_app_icon, list);
        }

        @Override
        public void onBindViewHolder(@NonNull ChannelViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            IconItem item = mDatas.get(position);
            final ImageView icon = (ImageView) holder.getView(R.id.iv_mirror_icon);
            final ImageView selectIcon = (ImageView) holder.getView(R.id.iv_select);
            String iconPath = item.getPath();
            // A file path loads through GlideUtil; otherwise a positive resource id is drawn. An
            // item with neither leaves whatever image the recycled view last showed. The path must
            // be non-null.
            if (iconPath.contains(File.separator)) {
                GlideUtil.setImageDrawable(CustomPopupWindow.this.context, iconPath, R.drawable.default_icon, false, false, icon, new ImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(Bitmap loadedImage) {
                        icon.setImageDrawable(new BitmapDrawable(mContext.getResources(), loadedImage));
                    }

                    @Override
                    public void onLoadingFailed() {
                        Log.d("CustomPopupWindow", "onLoadingFailed: ");
                    }
                });
            } else if (item.getResId() > 0) {
                icon.setImageResource(item.getResId());
            }
            icon.setSelected(item.isSelected());
            selectIcon.setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);
            // Only while the last slot still holds the "custom_more" placeholder does it get 16dp
            // padding and its own background; once a picked path replaces it, it is styled like
            // the others.
            if ("custom_more".equals(item.getPath())) {
                int padding = DensityUtil.dp2px(CustomPopupWindow.this.context, 16.0F);
                icon.setPadding(padding, padding, padding, padding);
                icon.setBackgroundResource(R.drawable.shape_custom_more);
            } else {
                // A 2dp padding on the selected item shows the selection background around the
                // image.
                int padding = DensityUtil.dp2px(CustomPopupWindow.this.context, item.isSelected() ? 2.0F : 0.0F);
                icon.setPadding(padding, padding, padding, padding);
                icon.setBackgroundResource(R.drawable.bg_custom_icon_choose);
            }
        }

        @NonNull
        @Override
        public ChannelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final ChannelViewHolder holder = super.onCreateViewHolder(parent, viewType);
            holder.itemView.setOnClickListener(v -> {
                // A tap on the last item always opens the picker, even when it already holds a
                // picked image; the pick callback selects it. NO_POSITION (-1) reaches
                // selectItem(-1), which clears every selection.
                if (holder.getAdapterPosition() == mDatas.size() - 1) {
                    requestCustomIcon(holder.getAdapterPosition());
                    return;
                }
                selectItem(holder.getAdapterPosition());
            });
            return holder;
        }

        /**
         * Single choice: every item's flag is rewritten, so at most one stays selected, and all
         * rows are rebound.
         */
        public void selectItem(int position) {
            for (int i = 0; i < mDatas.size(); i++) {
                mDatas.get(i).setSelected(i == position);
            }
            selectedPosition = position;
            notifyDataSetChanged();
        }

        public IconItem getSelectedItem() {
            // Returns null for -1 or any index outside the list.
            if (selectedPosition >= 0 && selectedPosition < mDatas.size()) {
                return mDatas.get(selectedPosition);
            }
            return null;
        }

        /**
         * A picked bitmap is saved at 72x72 in the ".icon" storage folder as package_uid_millis.
         * The slot takes the bitmap and that path and is selected, so confirming saves it; a null
         * bitmap changes nothing, and an error shows a toast.
         */
        public final void requestCustomIcon(int position) {
            ImagePicker.getInstance().pickImage(context, new ImagePicker.PickCallback() {
                @Override
                public void onPicked(Bitmap bitmap) {
                    if (bitmap != null) {
                        String iconFolder = ImagePicker.getStoragePath(context, ".icon");
                        String fileName = appInfo.getPackageName() + "_" + appInfo.getUid() + "_" + System.currentTimeMillis();
                        ImagePicker.getInstance().saveBitmap(bitmap, 72, 72, iconFolder, fileName);
                        String path = iconFolder + fileName;
                        IconItem icon = mDatas.get(position);
                        icon.setBitmap(bitmap);
                        icon.setPath(path);
                        selectItem(position);
                    }
                }

                @Override
                public void onError(String error) {
                    ToastUtil.show(context, R.string.custom_more_error);
                }
            });
        }
    }
}
