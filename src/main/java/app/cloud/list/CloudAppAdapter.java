/*
 * Fills a RecyclerView grid from CloudAppInfo entries, picking a header banner, an app tile or a
 * full-width divider by each entry's type code, and routes taps on type 2 tiles to folder,
 * ordering, tutorial or launch actions. A long press builds a full-screen highlight popup with
 * function, order/renew, clean and delete entries. Delete goes through a confirmation dialog that
 * either removes the entry locally or requests a refresh off the main thread. Tile size and
 * vertical alignment come from the parent width, shared between onCreateViewHolder and
 * onBindViewHolder through parentView, itemWidth, lastWidth and alignBottom. Clicks and long
 * presses store the chosen entry in selectedItem before acting on it.
 */
package app.cloud.list;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.app.cloud.data.CloudAppInfo;
import com.android.app.cloud.data.CloudAppStore;
import com.android.app.cloud.folder.FileFolderActivity;
import com.android.app.cloudPhone.client.R;
import com.example.bytedancebi.BiReport;
import com.mibelor.multiaid.feedback.IndependentSpaceChecker;
import com.mibelor.multiaid.feedback.ScreenUtil;
import com.mibelor.multiaid.feedback.banner.HighlightLayout;
import com.mibelor.multiaid.util.log.LogUtil;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ThreadUtil;

import translate.CloudTranslateDialog;

import image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import launcher.CloudLauncher;

import login.LoginManager;

import network.NetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

import session.CloudSessionStore;

import state.CloudStateManager;

import com.mibelor.multiaid.feedback.ToastUtil;

public class CloudAppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Adapter's own list of entries. The constructor and setItems copy the given elements into it,
     * so later changes to the caller's list are not seen until setItems is called again.
     */
    public List<CloudAppInfo> items = new ArrayList<>();
    public final LayoutInflater inflater;
    /**
     * Last entry tapped or long-pressed; each such gesture overwrites it.
     */
    public CloudAppInfo selectedItem;
    public Activity activity;
    /**
     * Time in milliseconds of the last accepted tap, used by onItemClick to drop a second tap
     * within 500 ms.
     */
    public long lastClickTime = 0;
    //默认底部对齐
    public boolean alignBottom = true;

    /**
     * Width of the parent RecyclerView in pixels. Each tile is a square a quarter of it wide, so a
     * 1080 px parent gives 270 by 270 px tiles.
     */
    public int itemWidth;
    /**
     * Parent width seen at the previous bind, compared with the current width to tell whether the
     * layout grew or shrank. It stays zero until the first bind with a known parent.
     */
    public int lastWidth;
    /**
     * Parent captured in onCreateViewHolder so that onBindViewHolder can read its current width.
     */
    public ViewGroup parentView;


    /**
     * Sends the package-scoped cloud refresh broadcast only when CloudStateManager reports state 1
     * for the entry's uid; for any other state nothing is sent.
     */
    public static void notifyCloudRefresh(CloudAppInfo d, Context context) {
        if (CloudStateManager.getInstance().getState(d.getUid()) == 1) {
            context.sendBroadcast(new Intent(context.getPackageName() + ".action.cloud.refresh.data"));
        }
    }

    public CloudAppAdapter(Activity context, List<CloudAppInfo> appInfoList) {
        inflater = LayoutInflater.from(context);
        items.clear();
        items.addAll(appInfoList);
        activity = context;
        Log.d("AppRecycleViewAdapter", "AppRecycleViewAdapter: appInfoList.size() = " + appInfoList.size() + ", context = " + context);
    }

    /**
     * Replaces all entries and redraws every row through notifyDataSetChanged, since no per-item
     * difference is computed.
     */
    public void setItems(List<CloudAppInfo> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * The entry's own type code is the view type, so the codes handled in onCreateViewHolder (1
     * header, 2 and 3 tiles, 4 divider) must match those set on CloudAppInfo.
     */
    @Override
    public int getItemViewType(int position) {
        final int type = items.get(position).getType();
        Log.d("AppRecycleViewAdapter", "getItemViewType: position = " + position + ", type = " + type + ", " + items.get(position));
        return type;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Builds a holder for each view type. Types 2 and 3 share the tile layout, but only type 2
     * gets click and long-click handlers. Any other code is logged and yields no holder.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
        if (parentView != parent) {
            parentView = parent;
        }
        if (type == 1) {
            View headerView = inflater.inflate(R.layout.layout_cloud_header, parent, false);
            RecyclerView.ViewHolder viewHolder = new HeaderViewHolder(headerView);
            viewHolder.itemView.setOnClickListener(this::onBannerClicked);
            return viewHolder;
        } else if (type == 2 || type == 3) {
            // The parent width can still be zero before the parent is laid out, which is why
            // onBindViewHolder reapplies the size from the parent's width at bind time.
            itemWidth = parent.getWidth();
            // A parent wider than 1200 px switches tiles to centered alignment. The flag is not
            // set back to true here; only onBindViewHolder does that, when the width shrinks.
            if (itemWidth > 1200) {
                alignBottom = false;
            }
            View view = inflater.inflate(R.layout.item_app_recycler, parent, false);
            view.setLayoutParams(new LinearLayout.LayoutParams(itemWidth / 4, itemWidth / 4));

            final AppViewHolder holder = new AppViewHolder(view);
            if (type == 2) {
                holder.contentLayout.setOnClickListener(v ->
                        onItemClick(holder, v));
                holder.contentLayout.setOnLongClickListener(v ->
                        onItemLongClick(holder, v));
            }
            return holder;
        } else if (type == 4) {
            View divider = inflater.inflate(R.layout.item_uid_divider, parent, false);
            final ViewGroup.LayoutParams layoutParams = divider.getLayoutParams();
            Log.d("AppRecycleViewAdapter", "onCreateViewHolder: layoutParams = " + layoutParams.width + ", " + layoutParams.height);
            // The divider keeps its inflated height but spans the parent's full width.
            divider.setLayoutParams(new ViewGroup.LayoutParams(parent.getWidth(), layoutParams.height));
            return new DividerViewHolder(divider);
        } else {
            Log.d("AppRecycleViewAdapter", "onCreateViewHolder: viewType = " + type);
        }
        return null;
    }

    /**
     * Reports the banner click under the shared report prefix, then opens the tutorial page.
     */
    private void onBannerClicked(View v) {
        String header = getReportPrefix();
        BiReport.builder().clickView(header, header + "-Banner");
        openTutorial();
    }

    public final String getReportPrefix() {
        return "云多开";
    }

    /**
     * Ignores a tap that arrives within 500 ms of the last accepted one. For example, with taps at
     * 1000 and 1300 ms the second is dropped and lastClickTime stays 1000.
     */
    private void onItemClick(AppViewHolder holder, View v) {
        long now = System.currentTimeMillis();
        if (Math.abs(now - lastClickTime) < 500) {
            Log.e("AppRecycleViewAdapter", "onCreateViewHolder: click in 500ms");
            return;
        }
        lastClickTime = now;

        // The holder position can be -1 while a row is being removed or the data has just changed,
        // so it is checked against the list before use.
        int position = holder.getAdapterPosition();
        if (position < 0 || position >= items.size()) {
            return;
        }
        selectedItem = items.get(position);
        // The new flag is cleared before dispatch, so it is cleared whichever branch handles the
        // tap.
        selectedItem.setNewFlag(false);
        Log.d("AppRecycleViewAdapter", "onClick: adapterPosition = " + position + ", " + selectedItem);
        String header = getReportPrefix();
        BiReport.builder().clickView(header, header + "-" + selectedItem.appName,
                null, String.valueOf(selectedItem.getUid()));

        // Dispatch is by package name. A folder entry opens FileFolderActivity with the uid in its
        // bundle, and order and renewal entries need network before starting the order flow. The
        // tutorial entry opens the web tutorial, and anything else is launched.
        if (TextUtils.equals("com.phopne.folder", selectedItem.getPackageName())) {
            Bundle data = new Bundle();
            data.putInt("uid", selectedItem.getUid());
            FileFolderActivity.start(activity, data);
        } else if (TextUtils.equals("com.phone.order", selectedItem.getPackageName())
                || TextUtils.equals("com.phone.renewal", selectedItem.getPackageName())) {
            boolean isNetWorkConnect = NetworkUtil.isNetworkAvailable(activity);
            if (!isNetWorkConnect) {
                Toast.makeText(activity, "网络不可用，请先检查网络状态", Toast.LENGTH_SHORT).show();
                return;
            }
            LoginManager.startOrder(activity, selectedItem);
        } else if (TextUtils.equals("what.is.cloud.phone", selectedItem.getPackageName())) {
            //云多开介绍
            String reportPrefix = getReportPrefix();
            BiReport.builder().clickView(reportPrefix, reportPrefix + "-ICON-" + selectedItem.appName);
            openTutorial();
        } else {
            // Marks the launch as user-started, so launchApp reports it as a click launch rather
            // than a pre-launch.
            selectedItem.setPreLaunch(false);
            launchApp(activity, selectedItem);
        }
    }

    /**
     * Returns true to consume the long press once the menu is shown. An invalid position returns
     * false, so the platform's default handling continues.
     */
    private boolean onItemLongClick(AppViewHolder holder, View v) {
        int position = holder.getAdapterPosition();
        if (position < 0 || position >= items.size()) {
            return false;
        }
        selectedItem = items.get(position);
        showCloudMenu(activity, selectedItem, holder.iconView);
        return true;
    }

    /**
     * Reports the launch with its package, uid, VIP type and launch kind, then hands the entry to
     * CloudLauncher. For uid 0 with package com.tencent.mm, a connection-check broadcast is sent
     * first when the session store has recorded no successful launch for uid 0.
     */
    public void launchApp(Activity context, CloudAppInfo appInfo) {
        Log.d("AppRecycleViewAdapter", "launchAppInfo: ");
        BiReport.builder()
                .putKey("da_pkg", appInfo.getPackageName())
                .putKey("da_uid", appInfo.getUid())
                .putKey("da_cloud_vip_type", CloudLauncher.getVipType(appInfo))
                .putKey("da_launch_status", appInfo.isPreLaunch() ? "预启动" : "点击启动")
                .putKey("da_launch_position", "主界面ICON")
                .putKey("da_app_type", "云分身")
                .apply("da_launch_app");
        if (appInfo.getUid() == 0 && TextUtils.equals("com.tencent.mm", appInfo.getPackageName())) {
            int launchedWxSuccessedCount = CloudSessionStore.getInstance().getLaunchSuccessCount(0);
            LogUtil.debug("AppRecycleViewAdapter", "launchAppInfo: MSG_CHECK_CONNECT after 10s, launchedWxSuccessedCount = " + launchedWxSuccessedCount);
            if (launchedWxSuccessedCount == 0) {
                context.sendBroadcast(new Intent(context.getPackageName() + ".action.check_cloud_connect"));
            }
        }
        new CloudLauncher(context)
                .launch(appInfo);
    }

    /**
     * Puts the tutorial address from CommonData under click_url and asks LoginManager to open it
     * as a web page; a JSON failure is only printed.
     */
    public final void openTutorial() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("click_url", CommonData.CLOUD_PHONE_TUTORIAL_MAJIA);
            LoginManager.getInstance().openWeb(activity, jsonObject);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }


    /**
     * Shows the long-press menu as a full-screen, focusable popup whose content is a
     * HighlightLayout marking the anchor icon. Tapping the highlight layout dismisses the popup.
     */
    public final void showCloudMenu(Activity activity, CloudAppInfo appInfo, View anchor) {
        ViewGroup contentView = (ViewGroup) activity.getWindow().getDecorView();
        HighlightLayout topLayout = new HighlightLayout(activity);
        HighlightLayout.BannerListener positionParams = new HighlightLayout.BannerListener(activity).setTargetView(anchor, 0, 21, true);
        topLayout.setHighlightInfo(positionParams);

        PopupWindow popupWindow = new PopupWindow(activity);
        // Rectangle of the highlighted anchor taken from the banner listener, used below to place
        // the menu next to the icon.
        RectF position = positionParams.getRect();
        View layout = LayoutInflater.from(activity).inflate(R.layout.layout_menu, null);
        layout.findViewById(R.id.item_function).setOnClickListener(v -> onFunctionClick(appInfo, v));
        View layout1 = layout.findViewById(R.id.item_pay_or_renew);
        // The order/renew entry is hidden for uid 0 and shown for every other uid.
        layout1.setVisibility(appInfo.getUid() == 0 ? View.GONE : View.VISIBLE);
        layout1.setOnClickListener(v -> onRenewClick(popupWindow, activity, appInfo, v));
        layout.findViewById(R.id.item_clean).setOnClickListener(v -> onCleanClick(appInfo, activity, v));
        layout.findViewById(R.id.item_delete).setOnClickListener(v -> onDeleteClick(popupWindow, activity, appInfo, v));

        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Measuring with unspecified specs (0, 0) gives the menu's natural size, which positioning
        // needs before the menu has been laid out.
        layout.measure(0, 0);
        Log.d("AppRecycleViewAdapter", "showCloudMenu: " + layout.getMeasuredWidth() + ", " + layout.getMeasuredHeight());

        // The menu starts at the anchor's left edge unless it would run past the screen's right
        // edge; then it is shifted left to end flush with that edge. For example, with screen
        // 1080, menu 400 and anchor left 800, 1200 exceeds 1080, so the left margin becomes 680.
        if (position.left + layout.getMeasuredWidth() > ScreenUtil.getScreenWidth(activity)) {
            params.leftMargin = ScreenUtil.getScreenWidth(activity) - layout.getMeasuredWidth();
        } else {
            params.leftMargin = (int) position.left;
        }
        final int margin = ScreenUtil.dip2px(activity, 10);
        // When the space below the anchor is smaller than the menu height plus 40 dp, the menu
        // goes above the anchor with a 10 dp gap; otherwise it goes 10 dp below it.
        if (ScreenUtil.getScreenHeight(activity) - position.bottom < layout.getMeasuredHeight() + ScreenUtil.dip2px(activity, 40)) {
            params.topMargin = (int) position.top - layout.getMeasuredHeight() - margin;
        } else {
            params.topMargin = (int) position.bottom + margin;
        }

        topLayout.addView(layout, params);
        topLayout.invalidate();
        topLayout.setOnClickListener(v -> dismissPopup(popupWindow, v));
        topLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        popupWindow.setContentView(topLayout);
        popupWindow.setFocusable(true);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(null);
        // Shown over the decor view at gravity 0 and offset 0,0, so the full-screen highlight
        // layout covers the whole window.
        popupWindow.showAtLocation(contentView, 0, 0, 0);
    }

    private void onFunctionClick(CloudAppInfo appInfo, View v) {
        String header = getReportPrefix();
        BiReport.builder().clickView(header, header + "POP框-功能介绍", null, String.valueOf(appInfo.getUid()));
        openTutorial();
    }

    /**
     * The popup is dismissed before the network check, so the menu closes even when only the
     * no-network toast follows.
     */
    private void onRenewClick(PopupWindow popupWindow, Activity activity, CloudAppInfo appInfo, View v) {
        popupWindow.dismiss();
        boolean isNetWorkConnect = NetworkUtil.isNetworkAvailable(activity);
        if (!isNetWorkConnect) {
            Toast.makeText(activity, "网络不可用，请先检查网络状态", Toast.LENGTH_SHORT).show();
            return;
        }
        String header = getReportPrefix();
        BiReport.builder().clickView(header, header + "POP框-订购", null, String.valueOf(appInfo.getUid()));
        LoginManager.startOrder(activity, appInfo);
    }

    /**
     * Launches the space-cleaning entry for the same uid. It builds a fresh type 2 CloudAppInfo
     * with the cleaner package and passes it through launchApp, so the launch is reported like a
     * user click.
     */
    private void onCleanClick(CloudAppInfo appInfo, Activity activity, View v) {
        String header = getReportPrefix();
        BiReport.builder().clickView(header, header + "POP框-空间专清", null, String.valueOf(appInfo.getUid()));
        // 发射微信专清
        CloudAppInfo d = new CloudAppInfo(2, false, appInfo.getUid());
        d.appName = activity.getString(R.string.cloud_app_name_clean);
        d.setPackageName("com.eg.cleanmaster");
        d.setPreLaunch(false);
        launchApp(activity, d);
    }

    /**
     * Deletion needs network. An entry with no expire time (zero or less) or one already expired
     * gets the confirmation dialog, while one still inside its validity gets a toast refusing
     * deletion.
     */
    private void onDeleteClick(PopupWindow popupWindow, Activity activity, CloudAppInfo appInfo, View v) {
        popupWindow.dismiss();
        boolean isNetWorkConnect = NetworkUtil.isNetworkAvailable(activity);
        if (!isNetWorkConnect) {
            Toast.makeText(activity, "网络不可用，请先检查网络状态", Toast.LENGTH_SHORT).show();
        } else {
            String header = getReportPrefix();
            BiReport.builder().clickView(header, header + "-删除分身", null, String.valueOf(appInfo.getUid()));
            if (appInfo.getExpireTime() <= 0 || appInfo.isExpired()) {
                showDeleteDialog(activity, appInfo);
            } else {
                ToastUtil.show(activity, "有效期内不可删除");
            }
        }
    }

    /**
     * Builds the confirmation dialog from a shared custom layout and sets the title, message and
     * button texts. The left button confirms and the right cancels; the close icon and the back
     * key also dismiss it.
     */
    public final void showDeleteDialog(Context context, CloudAppInfo appInfo) {
        Dialog dialog = CloudTranslateDialog.createDialog(context, R.layout.dialog_custom_cloud);
        TextView mTvContent = (TextView) dialog.findViewById(R.id.tv_content);
        TextView mTvConfirm = (TextView) dialog.findViewById(R.id.tv_left);
        TextView mTvCancel = (TextView) dialog.findViewById(R.id.tv_right);
        ((TextView) dialog.findViewById(R.id.tv_title)).setText("删除提示");
        mTvContent.setText(R.string.delete_app_sure);
        mTvConfirm.setText("确认删除");
        mTvCancel.setText("取消");
        mTvConfirm.setOnClickListener(v -> onConfirmDelete(dialog, appInfo, context, v));
        mTvCancel.setOnClickListener(v -> onCancelClick(dialog, v));
        dialog.findViewById(R.id.iv_close).setOnClickListener(v -> onCloseClick(dialog, v));
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * These static handlers take a View parameter so they fit click-listener lambdas; each only
     * dismisses its popup or dialog.
     */
    public static void dismissPopup(PopupWindow popupWindow, View v) {
        popupWindow.dismiss();
    }

    public static void onCancelClick(Dialog dialog, View v) {
        dialog.dismiss();
    }

    public static void onCloseClick(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Local removal needs both an expire time of exactly zero and the expired flag; then the store
     * entry for the uid is deleted and the refresh broadcast is sent at once. Any other case posts
     * notifyCloudRefresh to a background thread, which broadcasts only when the uid's state is 1.
     */
    public static void onConfirmDelete(Dialog dialog, CloudAppInfo appInfo, Context context, View v) {
        dialog.dismiss();
        if (appInfo.getExpireTime() == 0 && appInfo.isExpired()) {
            // 本地删除过期分身
            CloudAppStore.INSTANCE.deleteApp(context, appInfo.getUid());
            context.sendBroadcast(new Intent(context.getPackageName() + ".action.cloud.refresh.data"));
        } else {
            ThreadUtil.runInBackground(() -> notifyCloudRefresh(appInfo, context));
        }
    }

    /**
     * Holder for the full-width divider row, which has no bound data.
     */
    public class DividerViewHolder extends RecyclerView.ViewHolder {
        public DividerViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Holder for the header row, keeping a reference to the banner image view.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public ImageView bannerView;

        public HeaderViewHolder(View view) {
            super(view);
            bannerView = view.findViewById(R.id.iv_header_banner);
        }
    }

    /**
     * Holder for app tiles. Bind code sets the visibility of the hat views (image, count, title)
     * in every branch, because a recycled holder may still show values from another row.
     */
    public class AppViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rootLayout;
        public LinearLayout contentLayout;
        public ImageView iconView;
        public TextView nameView;
        public ImageView hatImage;
        public TextView hatCount;
        public TextView hatTitle;

        public AppViewHolder(View view) {
            super(view);
            rootLayout = view.findViewById(R.id.item_app_root);
            contentLayout = view.findViewById(R.id.item_app_layout);
            iconView = (ImageView) view.findViewById(R.id.item_app_icon);
            nameView = (TextView) view.findViewById(R.id.item_app_name);
            hatImage = (ImageView) view.findViewById(R.id.iv_hat);
            hatCount = (TextView) view.findViewById(R.id.tv_hat_num);
            hatTitle = (TextView) view.findViewById(R.id.tv_hat_title);
        }
    }

    /**
     * True when the timestamp, in milliseconds, is at most three days (259,200,000 ms) ahead of
     * now, and also when it is already past. An expiry two days away gives 172,800,000, which is
     * within the limit, so the result is true.
     */
    public boolean isNearExpiry(long timeStamp) {
        return timeStamp - System.currentTimeMillis() <= 3 * 24 * 60 * 60 * 1000;
    }

    /**
     * Binds only tile types 2 and 3; header and divider rows get no per-position data. Size and
     * alignment are set first, then the icon and hat, then the name's color and text.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final CloudAppInfo appInfo = items.get(position);
        int type = appInfo.getType();
        if (type == 2 || type == 3) {
            AppViewHolder appHolder = (AppViewHolder) holder;

            // A parent narrower than at the last bind sets bottom alignment, a wider one sets
            // centered alignment, and an unchanged width keeps the current flag. For example,
            // going from lastWidth 1080 to a width of 1600 sets alignBottom to false and lastWidth
            // to 1600.
            if (parentView != null) {
                itemWidth = parentView.getWidth();
                if (lastWidth > 0) {
                    if (lastWidth > itemWidth) {
                        alignBottom = true;
                    } else if (lastWidth < itemWidth) {
                        alignBottom = false;
                    }
                }
                if (lastWidth != itemWidth) {
                    lastWidth = itemWidth;
                }
                // The quarter-width square is applied to the root layout at every bind, so tiles
                // follow the parent's current width.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth / 4, itemWidth / 4);
                appHolder.rootLayout.setLayoutParams(layoutParams);
                appHolder.contentLayout.setGravity(alignBottom ? Gravity.BOTTOM : Gravity.CENTER);
            }

            // Icons and hats are shown only for type 2 entries whose icon path is not -1. Type 3
            // entries and entries without an icon get a cleared image and hidden hats.
            if (appInfo.getType() == 2 && appInfo.iconPath != -1) {
                // In an independent space, ScreenUtil builds the icon bitmap from the icon path
                // with a white color and the uid. Otherwise a bundled drawable is chosen by
                // package name and loaded through ImageLoader.
                if (IndependentSpaceChecker.isIndependentSpace(activity)) {
                    int color = Color.parseColor("#ffffff");
                    Bitmap bitmap = ScreenUtil.getIconBitmap(activity,
                            appInfo.iconPath,
                            R.drawable.icon_front_cloud,
                            appInfo.getUid(),
                            color);
                    appHolder.iconView.setImageBitmap(bitmap);
                } else {
                    // Default drawable for com.tencent.mm and for any package not matched below.
                    int launchIcon = R.drawable.cloud_icon_wechat;
                    if (!TextUtils.equals(appInfo.getPackageName(), "com.tencent.mm")) {
                        if (TextUtils.equals(appInfo.getPackageName(), "what.is.cloud.phone")) {
                            launchIcon = R.drawable.ic_how_use;
                        } else if (TextUtils.equals(appInfo.getPackageName(), "com.eg.cleanmaster")) {
                            launchIcon = R.drawable.ic_wechat_clean;
                        } else if (TextUtils.equals(appInfo.getPackageName(), "what.is.cloud.phone")) {
                            launchIcon = R.drawable.ic_what_is_cloud;
                        } else if (TextUtils.equals(appInfo.getPackageName(), "com.phone.renewal")) {
                            launchIcon = R.drawable.ic_renewal;
                        } else if (TextUtils.equals(appInfo.getPackageName(), "com.phone.order")) {
                            launchIcon = R.drawable.ic_order;
                        }
                    }
                    ImageLoader.with(activity)
                            .newRequest()
                            .load(launchIcon).into(appHolder.iconView);

                }

                // In an independent space, uid 0 gets a gift badge. Other uids get a badge only
                // when the expire time is set and the entry is expired or within three days of
                // expiry. Count and title stay hidden unless a hat title is requested. Outside an
                // independent space, image, count and title are all shown.
                if (appInfo.isShowHat()) {
                    if (IndependentSpaceChecker.isIndependentSpace(activity)) {
                        appHolder.hatImage.setVisibility(View.VISIBLE);

                        if (appInfo.getUid() == 0) {
                            appHolder.hatImage.setImageResource(R.drawable.ic_vip_gift);
                        } else {
                            // Multiplying by 1000 puts the expire time on the millisecond scale
                            // that isNearExpiry compares with System.currentTimeMillis.
                            long expireTime = appInfo.getExpireTime() * 1000L;
                            if (expireTime > 0 && appInfo.isExpired()) {
                                appHolder.hatImage.setImageResource(R.drawable.ic_diagonal_vip_overdue);
                            } else if (expireTime > 0 && isNearExpiry(expireTime)) {
                                appHolder.hatImage.setImageResource(R.drawable.ic_diagonal_near_overdue);
                            } else {
                                appHolder.hatImage.setVisibility(View.GONE);
                            }
                        }
                        appHolder.hatCount.setVisibility(View.GONE);
                        appHolder.hatTitle.setVisibility(View.GONE);
                        ((LinearLayout.LayoutParams) appHolder.iconView.getLayoutParams()).topMargin = 0;
                        if (appInfo.isShowHatTitle()) {
                            appHolder.hatTitle.setVisibility(View.VISIBLE);
                            appHolder.hatTitle.setText(appInfo.getHatTitle());
                        }
                    } else {
                        // Expired entries get one title color pair and all others another. The
                        // count shows uid plus one, so uid 0 is numbered 1.
                        appHolder.hatImage.setVisibility(View.VISIBLE);
                        appHolder.hatCount.setVisibility(View.VISIBLE);
                        appHolder.hatTitle.setVisibility(View.VISIBLE);
                        appHolder.hatTitle.setText(appInfo.getHatTitle());
                        if (appInfo.isExpired()) {
                            appHolder.hatTitle.setTextColor(activity.getResources().getColor(R.color.color_ffff6f36));
                            appHolder.hatTitle.setBackgroundColor(activity.getResources().getColor(R.color.color_ffffc389));
                        } else {
                            appHolder.hatTitle.setTextColor(activity.getResources().getColor(R.color.color_ff4267b2));
                            appHolder.hatTitle.setBackgroundColor(activity.getResources().getColor(R.color.color_446a8bd1));
                        }
                        appHolder.hatCount.setText(String.valueOf(appInfo.getUid() + 1));
                    }
                } else {
                    // Hats are hidden explicitly, because the holder may be recycled from a row
                    // that showed them.
                    appHolder.hatImage.setVisibility(View.GONE);
                    appHolder.hatCount.setVisibility(View.GONE);
                    appHolder.hatTitle.setVisibility(View.GONE);
                }
            } else {
                appHolder.iconView.setImageDrawable(null);
                appHolder.hatImage.setVisibility(View.GONE);
                appHolder.hatCount.setVisibility(View.GONE);
                appHolder.hatTitle.setVisibility(View.GONE);
            }

            // Order and renewal entries get a fixed name color; all others use the
            // cloud_color_707789 resource.
            if (TextUtils.equals("com.phone.renewal", appInfo.getPackageName())
                    || TextUtils.equals("com.phone.order", appInfo.getPackageName())) {
                appHolder.nameView.setTextColor(Color.parseColor("#3b84d8"));
            } else {
                appHolder.nameView.setTextColor(activity.getResources().getColor(R.color.cloud_color_707789));
            }
            appHolder.nameView.setText(appInfo.appName);
        }
    }

}
