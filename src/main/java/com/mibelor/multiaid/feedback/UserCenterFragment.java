/*
 * Builds the user-center screen: a header with avatar, name, membership status and a message
 * entry, plus a grouped list of setting rows that open other screens. onCreate takes the host
 * activity and the "USERINFO" preferences, starts observing cloud-phone notification items and
 * builds the menu data; onCreateView inflates the layout and wires the views; onResume repaints
 * login, membership and update-dot state every time the screen comes back. Each menu row carries a
 * group number, and the spacing decoration, resolveItemBackground and the divider logic compare
 * neighbouring rows' groups to space the groups apart and give each group top and bottom
 * backgrounds. Header clicks and row clicks go to open methods, most of which report a click event
 * and then start an activity with a slide transition.
 */
package com.mibelor.multiaid.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.app.mirror.ui.InstallTypeSettingActivity;
import com.android.app.ui.MessageSettingActivity;
import com.android.app.util.resource.ResourceUtil;
import com.example.bytedancebi.BiReport;
import com.mibelor.multiaid.R;
import com.mibelor.multiaid.common.SpM;
import com.mibelor.multiaid.banner.ChannelViewHolder;
import com.mibelor.multiaid.banner.CommonRecyclerAdapter;
import com.mibelor.multiaid.banner.BitmapUtil;
import com.mibelor.multiaid.banner.VipDialog;
import com.mibelor.multiaid.free.FSU;
import com.mibelor.multiaid.pay.PU;
import com.mibelor.multiaid.util.enc.AES;
import com.galtenor.kxqp.customer.CustomerConsultActivity;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.pay.PayHandleUtil;
import com.galtenor.kxqp.pay.VipPayHelper;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ResUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.galtenor.kxqp.util.ViewFinder;

import page.CloudTabPage;

import payment.PayInfo;

import app.payment.PayMoreUtil;

import theme.BackgroundUtil;

import network.NetworkUtil;

import tracker.EventTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ui.BaseFragment;

import cloud.CloudPhoneManager;
import cloud.NotificationDotManager;

import cloudmodel.CloudItem;

/**
 * 用户中心 Fragment
 * 展示个人信息、会员信息、功能菜单列表、版本更新等
 */
public class UserCenterFragment extends BaseFragment implements View.OnClickListener, CloudTabPage {

    private static final String TAG = "UserCenterActivity";

    /**
     * Host activity, set once in onCreate; several methods cast it to Activity for transitions, so
     * the fragment must be hosted by an Activity.
     */
    public Context context3;

    public View rootView; // Used by initViews() to find sub-views

    // 控制是否显示返回按钮（由外部设置）
    public boolean showBack;

    // 顶部用户信息区域
    public ImageView avatarView;
    public TextView userNameView;
    /**
     * The "USERINFO" preferences, read through SpAesUtil for login status, nickname and phone, and
     * read directly for the per-user DUE_321_TIME key in onClick.
     */
    public SharedPreferences userInfoPrefs;
    public TextView expirationTimeView;
    public TextView noAdTimeView;          // 免广到期时间
    public View userInfoLayout;

    public ImageView vipIconView;

    // VIP 入口右侧按钮
    public TextView vipOpenButton;
    public ImageView vipArrowView;
    public TextView vipDiscountTagView;

    // 顶部消息通知入口
    public FrameLayout notificationCenterLayout;
    public ImageView hasNotificationView;
    public ImageView accountSettingIcon;   // 账户设置图标
    public MessageDotHelper messageDotHelper;

    // 菜单列表
    public RecyclerView menuList;
    public CommonRecyclerAdapter<MenuItem> menuAdapter;
    /**
     * One list shared by the adapter, the spacing decoration and the background and divider logic;
     * it is filled in onCreate before any view exists, and rows are changed in place so onResume
     * only needs notifyItemChanged.
     */
    public final List<MenuItem> menuItems = new ArrayList<>();

    // 防双击：记录最近两次点击时间
    public final long[] clickTimestamps = new long[2];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() is taken once here, and every later use of the host goes through context3.
        context3 = getActivity();
        userInfoPrefs = context3.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        CouponManager.getInstance().init(context3);
        // 监听云手机通知红点状态
        NotificationDotManager.getInstance().observe(context3, data -> {
            updateNotificationDot(data);
        });
        // 初始化消息通知角标管理器
        messageDotHelper = MessageDotHelper.getInstance();
        messageDotHelper.setContext(context3);
        // 在后台线程记录微信支付状态
        ThreadUtil.runInBackground(() -> {
            logWeChatPayStatus();
        });
        // The menu is built before onCreateView so initMenuList can hand the filled list to the
        // adapter; the general-setting row depends on flags read at this moment and is not checked
        // again later.
        buildMenuItems();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with a null parent, so the layout parameters on the root element are not
        // applied against a container here.
        rootView = LayoutInflater.from(context3).inflate(R.layout.fragment_user_center, null);
        applyStatusBarHeight(rootView);
        if (rootView != null) {
            // initViews needs rootView, and it reads showBack, so setShowBack must already have
            // run by this point.
            initViews();
        }
        Log.d(TAG, "onCreateView: ");
        return rootView;
    }

    /**
     * 处理云手机通知状态变化，更新顶部红点
     */
    private void updateNotificationDot(List data) {
        // A null list leaves the dot as it was.
        if (data == null) {
            return;
        }
        // Counts only items whose state is 0 and whose type is not CloudPhoneManager.IGNORED_TYPE;
        // e.g. states 0, 2, 0 where the last one has the ignored type gives count 1, so the dot
        // shows.
        int count = 0;
        for (int i = 0; i < data.size(); i++) {
            if (((CloudItem) data.get(i)).getState() != 0
                    || TextUtils.equals(((CloudItem) data.get(i)).getType(), CloudPhoneManager.IGNORED_TYPE)) {
                continue;
            }
            count++;
        }
        // The observer is registered in onCreate and can fire before onCreateView assigns this
        // view, hence the null check.
        if (hasNotificationView != null) {
            hasNotificationView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 记录微信支付状态日志
     */
    private void logWeChatPayStatus() {
        // Runs on the background thread started in onCreate; the status is only written to the
        // log.
        Log.d(TAG, "wechatPayStatus = " + PayHandleUtil.checkWeChatPayStatus(context3));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (messageDotHelper != null) {
            // clear and then setContext(null), so the shared helper no longer refers to this host
            // after destruction.
            messageDotHelper.clear();
            messageDotHelper.setContext(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Page id 3 pairs with PageStat.resume(3) in onResume.
        PageStat.pause(context3, 3);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lays content out under the status bar and asks for dark status bar icons; set again on
        // every resume.
        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        StatisticBeanBuilder.obtain().createBean().withPriKey1(121000).withPriKey2(22).enableIntKey0().upload(context3);
        PageStat.resume(3);
        // The top bar background is recoloured on each resume with add_title_bg, under the
        // "main_top" key given to BackgroundUtil.
        View topBg = ViewFinder.findViewById(ResourceUtil.getId(context3, "main_top"), rootView);
        BackgroundUtil.setBgColor(topBg, ResUtil.getColor(context3, R.color.add_title_bg), "main_top");
        // Login status picks the header branch below; both branches end in refreshVipState, so the
        // membership area is repainted either way.
        boolean isLoggedIn = SpAesUtil.getInstance().getBoolean(userInfoPrefs, CommonData.USER_STATUS);
        // 加载优惠券列表
        loadTicketList();
        if (isLoggedIn) {
            String userKey = SpAesUtil.getInstance().getRid(context3);
            // The avatar file name is "usericon" plus the user key, so each account has its own
            // cached icon. It is decoded and cut round from its top-left 400x400. If no
            // file exists, the default logged-in icon is shown.
            Bitmap cachedBitmap = BitmapUtil.decodeFile(BitmapUtil.getIconDir(context3) + File.separator + "usericon" + userKey,
                    400, 400);
            if (cachedBitmap != null) {
                avatarView.setImageBitmap(BitmapUtil.toRoundBitmap(cachedBitmap, 400, 400, 0, 0));
            } else {
                avatarView.setImageResource(R.drawable.icon_login);
            }
            if (!TextUtils.isEmpty(SpAesUtil.getInstance().getString(userInfoPrefs, CommonData.USER_NICKNAME))) {
                userNameView.setText(SpAesUtil.getInstance().getString(userInfoPrefs, CommonData.USER_NICKNAME));
            } else {
                // 未设置昵称时显示手机号脱敏版本
                String phone = SpAesUtil.getInstance().getString(userInfoPrefs, CommonData.USER_PHONENUMBER);
                if (!TextUtils.isEmpty(phone)) {
                    // Keeps characters 0 to 2 and everything from index 7 on, so an 11-character
                    // number ABCDEFGHIJK is shown as ABC****HIJK.
                    String maskedPhone = phone.substring(0, 3) + "****" + phone.substring(7);
                    userNameView.setText(maskedPhone);
                } else {
                    userNameView.setText(R.string.has_login);
                }
            }
            // 账户设置图标：未绑定手机号时显示
            String phone = SpAesUtil.getInstance().getString(userInfoPrefs, CommonData.USER_PHONENUMBER);
            if (accountSettingIcon != null) {
                accountSettingIcon.setVisibility(TextUtils.isEmpty(phone) ? View.VISIBLE : View.GONE);
            }
            refreshVipState();
        } else {
            avatarView.setImageResource(R.drawable.icon_unlogin);
            userNameView.setText(R.string.user_unlogin);
            if (accountSettingIcon != null) {
                accountSettingIcon.setVisibility(View.GONE);
            }
            refreshVipState();
        }
        // 显示VIP类型图标
        if (VipUtil.isFullVip(context3) || VipUtil.isNoAdVip(context3) || VipUtil.isMultiVip(context3)) {
            if (VipUtil.isFullVip(context3)) {
                vipIconView.setImageResource(R.drawable.main_vip_entrance);
            } else if (VipUtil.isNoAdVip(context3)) {
                vipIconView.setImageResource(R.drawable.vip_no_ad_icon);
            } else if (VipUtil.isMultiVip(context3)) {
                vipIconView.setImageResource(R.drawable.vip_only_multi_icon);
            }
            vipIconView.setVisibility(View.VISIBLE);
        } else {
            vipIconView.setVisibility(View.GONE);
        }
        // 同步检查更新的红点状态
        boolean isNewVersion = SpConfig.getInstance(context3).getBoolean("isNewVersion", false);
        // Only the first item titled pop_app_update is changed. Its dot shows only when a new
        // version is flagged and update_ignore is not set.
        for (int i = 0; i < menuItems.size(); i++) {
            if (menuItems.get(i).titleRes == R.string.pop_app_update) {
                if (isNewVersion) {
                    // update_ignore is read only when a new version is flagged; e.g. isNewVersion
                    // true and update_ignore false gives showRedDot true, while isNewVersion false
                    // clears the dot whatever update_ignore holds.
                    Boolean isIgnored = SpConfig.getInstance(context3).getBoolean("update_ignore", false);
                    menuItems.get(i).showRedDot = !isIgnored;
                } else {
                    menuItems.get(i).showRedDot = false;
                }
                // menuAdapter stays null until initViews has run.
                if (menuAdapter != null) {
                    menuAdapter.notifyItemChanged(i);
                }
                break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Avatar and user-info area share one branch; login status from the encrypted preferences
        // picks the profile screen or the login screen, each reported with its own stat key.
        int viewId = view.getId();
        if (viewId == R.id.iv_icon || viewId == R.id.ll_userinfo) {
            // 点击用户头像/信息区域：已登录进资料页，未登录进登录页
            BiReport.builder().clickView(getPageTitle(), getPageTitle() + "-用户头像ICON区域");
            if (SpAesUtil.getInstance().getBoolean(userInfoPrefs, CommonData.USER_STATUS)) {
                StatisticBeanBuilder.obtain().createBean().withId(105).withPriKey1(1).enableIntKey7().upload(context3);
                openUserInfo();
            } else {
                openLogin();
                StatisticBeanBuilder.obtain().createBean().withId(105).withPriKey1(1).enableIntKey8().upload(context3);
            }
        } else if (viewId == R.id.iv_back) {
            // 返回按钮，退出当前 Activity
            Context hostContext = getContext();
            // Only an Activity host is finished; with any other context the click has no effect.
            if (hostContext instanceof Activity) {
                ((Activity) hostContext).finish();
            }
        } else if (viewId == R.id.rl_my_vip) {
            // 防双击
            clickTimestamps[0] = clickTimestamps[1];
            // The previous click moves to slot 0 before the new time is stored: clicks at 1000 and
            // 1300 ms differ by 300, under 500, so the second is dropped. A dropped click still
            // updates the timestamps, so a run of fast clicks stays blocked; the first click
            // compares against 0 and goes through.
            clickTimestamps[1] = System.currentTimeMillis();
            if (clickTimestamps[1] - clickTimestamps[0] < 500) {
                return;
            }
            CouponManager.getInstance().openCoupon(context3 ,2);
            StatisticBeanBuilder.obtain().createBean().withId(105).withPriKey1(2).enableIntKey1().upload(context3);
            BiReport.builder().clickView(getPageTitle(), getPageTitle() + "-会员中心");
            String userKey = SpAesUtil.getInstance().getRid(context3);
            // The key is the user key plus "DUE_321_TIME", so each account has its own value; a
            // missing key reads as 0.
            int dueTime321 = userInfoPrefs.getInt(userKey + "DUE_321_TIME", 0);
            int vipSource;
            // vipSource is 1 when the stored value is 4 and the VIP level is also 4, 2 for any
            // other positive value, and 3 for 0 or below; e.g. value 4 with level 2 gives 2.
            if (dueTime321 == 4 && VipUtil.getVipLevel(context3) == 4) {
                vipSource = 1;
            } else if (dueTime321 > 0) {
                vipSource = 2;
            } else {
                vipSource = 3;
            }
            StatisticBeanBuilder.obtain().createBean()
                    .withPriKey1(121000).withPriKey2(7).withPriKey3(vipSource)
                    .enableIntKey0().upload(context3);
            EventTracker.get(context3).track("vipMember2");
            PU.openVipPage();
        } else if (viewId == R.id.rl_notification_center) {
            // 消息通知入口
            BiReport.builder().clickView(getPageTitle(), getPageTitle() + "-消息中心");
            StatisticBeanBuilder.obtain().createBean().withId(105).withPriKey1(2).enableIntKey3().upload(context3);
            openNotificationCenter();
        }
    }

    /**
     * 检测是否有 VIP 权益（包含专业版/免广/多开/订阅/永久）
     */
    public final boolean hasVipRights() {
        // True when any one of five membership checks passes; refreshVipState combines it with
        // login status to choose between showing membership time and the prompt to open
        // membership.
        return VipUtil.isFullVip(context3) || VipUtil.isNoAdVip(context3)
                || VipUtil.isMultiVip(context3) || PU.isSubscriptionVip(context3) || PU.isLifetimeVip(context3);
    }

    /**
     * 打开消息中心页面
     */
    public final void openNotificationCenter() {
        Intent intent = new Intent(context3, NotificationCenterActivity.class);
        startActivity(intent);
        // The dot is hidden right away; the observer set up in onCreate can show it again when the
        // notification data changes.
        playSlideAnimation();
        if (hasNotificationView != null) {
            hasNotificationView.setVisibility(View.GONE);
        }
    }

    /**
     * 打开登录页面
     */
    public final void openLogin() {
        Log.d(TAG, "enterLogin()");
        Intent loginIntent = new Intent(context3, LoginActivity.class);
        startActivity(loginIntent);
        playSlideAnimation();
    }

    /**
     * 打开用户资料编辑页面
     */
    public final void openUserInfo() {
        Intent userInfoIntent = new Intent(context3, UserInfoActivity.class);
        startActivity(userInfoIntent);
        playSlideAnimation();
    }

    /**
     * Must follow startActivity, because overridePendingTransition applies to the transition just
     * requested; the cast requires context3 to be an Activity.
     */
    public final void playSlideAnimation() {
        ((Activity) context3).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    /**
     * 构建菜单列表数据
     */
    public final void buildMenuItems() {
        // Clearing first lets this run again without duplicate rows. Each group's rows are added
        // next to each other, which the spacing, background and divider code need, since they only
        // compare a row with its neighbours.
        menuItems.clear();
        // 上部独立模块：优惠券 / 应用锁
        menuItems.add(new MenuItem(0, R.string.my_ticket_center, R.drawable.icon_ticket));
        menuItems.add(new MenuItem(0, R.string.app_private_lock, R.drawable.icon_user_center_lock));
        // 通用分组：隐私设置
        menuItems.add(new MenuItem(1, R.string.privacy_setting, R.drawable.icon_privacy_setting));
        // 通用设置：仅当 wechat_dialog_for_cloud_ 为 true，或 first_enter_cloud_tab 为 false 时才展示
        Boolean wechatDialogShown = SpM.getBoolean(context3, "app_info", "wechat_dialog_for_cloud_", false);
        boolean isFirstEnterCloudTab = SpM.getBoolean(context3, "cloud_phone", "first_enter_cloud_tab", true);
        // With the default values (false and true) this row is left out, which moves every later
        // row up one place; clicks are therefore matched by title, not position.
        if (wechatDialogShown || !isFirstEnterCloudTab) {
            menuItems.add(new MenuItem( 1, R.string.general_setting, R.drawable.ic_common_setting));
        }
        // 通用分组：清理缓存
        menuItems.add(new MenuItem(1, R.string.memory_clean, R.drawable.icon_user_center_clean_cache));
// FAQ
        menuItems.add(new MenuItem(1, R.string.f_a_q, R.drawable.ic_helper));
        // 通用分组：消息设置
        menuItems.add(new MenuItem(1, R.string.message_setting, R.drawable.icon_check_message));
        // 帮助分组：客服 / 版本更新 / 关于
        menuItems.add(new MenuItem(2, R.string.consult_customer_service, R.drawable.user_center_contact_us));
        // 检查更新放到关于上面
        menuItems.add(new MenuItem(2, R.string.pop_app_update, R.drawable.usercenter_update));

        menuItems.add(new MenuItem(2, R.string.about, R.drawable.icon_user_center_about));
    }

    /**
     * 组间间距装饰：组内间距0，组与组之间间距6dp，底部最后显示12dp
     */
    public static class GroupSpacingDecoration extends RecyclerView.ItemDecoration {
        /**
         * Pixel values, converted once from the dp arguments in the constructor.
         */
        public final int groupSpacing;
        public final int bottomSpacing;
        public final int sideSpacing;
        /**
         * The same list object as menuItems once setItems runs; while it is null, getItemOffsets
         * adds no offsets.
         */
        public List<MenuItem> items;

        public GroupSpacingDecoration(int sideSpacingDp, int groupSpacingDp, int bottomSpacingDp, Context context) {
            sideSpacing = DensityUtil.dpToPx(context, sideSpacingDp);
            groupSpacing = DensityUtil.dpToPx(context, groupSpacingDp);
            bottomSpacing = DensityUtil.dpToPx(context, bottomSpacingDp);
        }

        public void setItems(List<MenuItem> items) {
            this.items = items;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // NO_POSITION comes back for a view that is not currently bound to an adapter
            // position, such as one being removed.
            int position = parent.getChildAdapterPosition(view);
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            if (items == null) {
                return;
            }
            if (items == null || position >= items.size()) {
                return;
            }
            int total = items.size();
            // 左右两边保留间距
            outRect.left = sideSpacing;
            outRect.right = sideSpacing;

            // 组与组之间：当前项是下一组的第一项时，加上 groupSpacing
            if (position > 0 && position < total) {
                MenuItem current = items.get(position);
                MenuItem prev = items.get(position - 1);
                if (current.groupId != prev.groupId) {
                    outRect.top = groupSpacing;
                }
            }
            // 最后一项底部间距
            if (position == total - 1) {
                outRect.bottom = bottomSpacing;
            }
        }
    }

    // -------------------------------------------------------------------------
    // 菜单项数据结构，用 groupId 标记所属分组，相邻同组合并背景并显示分割线
    // groupId: 0=顶部区（优惠券/应用锁）, 1=通用分组, 2=帮助分组
    // -------------------------------------------------------------------------
    public static class MenuItem {
        public final int groupId;
        public final int titleRes;
        public final int iconRes;
        public boolean showRedDot; // 是否显示右侧红点

        public MenuItem(int groupId, int titleRes, int iconRes) {
            this.groupId = groupId;
            this.titleRes = titleRes;
            this.iconRes = iconRes;
            this.showRedDot = false;
        }
    }

    /**
     * 初始化菜单列表（同组合并背景 + 组内分割线）
     */
    public final void initMenuList() {
        // Called from initViews after rootView is inflated; menuItems must already be built, since
        // the adapter and the decoration take this same list.
        menuList = (RecyclerView) rootView.findViewById(R.id.rv_menu_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context3);
        menuList.setLayoutManager(layoutManager);
        // 左右 6dp、组间 6dp、底部 12dp 间距，组内无间距
        GroupSpacingDecoration spacing = new GroupSpacingDecoration(6, 6, 12, context3);
        menuList.addItemDecoration(spacing);
        // Turning off nested scrolling stops this list from sending nested scroll events to its
        // parents.
        menuList.setNestedScrollingEnabled(false);

        // The adapter reads rows straight from menuItems by position, so in-place changes show
        // after a notify call.
        menuAdapter = new CommonRecyclerAdapter<MenuItem>(context3, R.layout.item_user_center_menu, menuItems) {
            @Override
            public void onBindViewHolder(@androidx.annotation.NonNull ChannelViewHolder holder, int position) {
                // 越界保护
                if (position >= menuItems.size()) {
                    return;
                }
                MenuItem item = menuItems.get(position);
                int groupId = item.groupId;

                ImageView iconView = (ImageView) holder.getView(R.id.item_icon);
                TextView titleView = (TextView) holder.getView(R.id.item_title);
                ImageView redDotView = (ImageView) holder.getView(R.id.item_red_dot);
                View dividerView = holder.getView(R.id.item_divider);

                // 设置图标（iconRes==0 表示隐藏图标）
                if (item.iconRes != 0) {
                    iconView.setVisibility(View.VISIBLE);
                    iconView.setImageResource(item.iconRes);
                } else {
                    iconView.setVisibility(View.GONE);
                }
                if (item.titleRes != 0) {
                    titleView.setText(item.titleRes);
                }

                // 设置红点可见性
                redDotView.setVisibility(item.showRedDot ? View.VISIBLE : View.GONE);

                // 按在分组中的位置设置背景
                Drawable bgDrawable = resolveItemBackground(position);
                // Middle rows get a null drawable, which also clears any background a recycled
                // view was carrying.
                holder.itemView.setBackground(bgDrawable);

                // 分割线：组内除最后一项显示，组间全部不显示
                if (dividerView != null) {
                    // 最后一项 或 下一项属于不同分组 → 不显示分割线
                    boolean isLastInGroup = (position == menuItems.size() - 1)
                            || menuItems.get(position + 1).groupId != groupId;
                    // The position + 1 lookup runs only when the row is not the last one, thanks
                    // to short-circuit evaluation, so it stays in range; e.g. the about row at the
                    // end shows no divider, and the update row above it shows one.
                    dividerView.setVisibility(isLastInGroup ? View.GONE : View.VISIBLE);
                }

                // 点击跳转
                holder.itemView.setOnClickListener(v -> handleClick(position, v));
            }

            private void handleClick(int adapterPosition, View v) {
                // Only the position is used; the clicked view is ignored.
                onMenuItemClick(adapterPosition);
            }
        };
        // The decoration gets the list before setAdapter, so the first layout pass already has
        // group data.
        spacing.setItems(menuItems);
        menuList.setAdapter(menuAdapter);
    }

    /**
     * 菜单点击处理
     */
    public final void onMenuItemClick(int viewOrderIndex) {
        // Out-of-range positions are ignored.
        if (viewOrderIndex < 0 || viewOrderIndex >= menuItems.size()) {
            return;
        }
        MenuItem clickedItem = menuItems.get(viewOrderIndex);
        int title = clickedItem.titleRes;

        // Matched by string resource id instead of position, since the general-setting row may be
        // absent and shift the positions.
        if (title == R.string.my_ticket_center) {
            openTicketCenter();
        } else if (title == R.string.app_private_lock) {
            openAppLock();
        } else if (title == R.string.privacy_setting) {
            openPrivacySettings();
        } else if (title == R.string.general_setting) {
            BiReport.builder().clickView(getPageTitle(), getPageTitle() + "-通用设置");
            // The general-setting screen is opened inline, with the same slide transition that
            // playSlideAnimation uses.
            Intent intent = new Intent(context3, InstallTypeSettingActivity.class);
            startActivity(intent);
            ((Activity) context3).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        } else if (title == R.string.memory_clean) {
            openMemoryClean();
        } else if (title == R.string.f_a_q) {
            openFaq();
        } else if (title == R.string.message_setting) {
            openMessageSettings();
        } else if (title == R.string.consult_customer_service) {
            openCustomerService();
        } else if (title == R.string.pop_app_update) {
            checkAppUpdate();
        } else if (title == R.string.about) {
            openAbout();
        }
    }

    /**
     * 打开优惠券页面
     */
    public final void openTicketCenter() {
        BiReport.builder().clickView(getPageTitle(), getPageTitle() + "-我的优惠券");
        CouponManager.getInstance().openCoupon(context3 ,4);
        EventTracker.get(context3).track("myTicket");
    }

    /**
     * 打开应用私密锁
     */
    public final void openAppLock() {
        BiReport.builder().clickView(getPageTitle(), getPageTitle() + "-应用私密锁");
        StatisticBeanBuilder.obtain().createBean().withId(105).withPriKey1(2).enableIntKey5().upload(context3);
        // Lock-state stats go out only when DualaidApkInfoUser.getFirstApkVersion reports 423 or
        // more: stat 119 with key 2 when the lock is enabled, key 1 otherwise.
        if (DualaidApkInfoUser.getFirstApkVersion(context3) >= 423) {
            if (SpAesUtil.getInstance().isLockEnabled(context3)) {
                StatisticBeanBuilder.obtain().createBean().withId(119).withPriKey1(2).enableIntKey1().upload(context3);
            } else {
                StatisticBeanBuilder.obtain().createBean().withId(119).withPriKey1(1).enableIntKey0().upload(context3);
            }
        }
        StatisticBeanBuilder.obtain().createBean()
                .withPriKey1(121000).withPriKey2(18).enableIntKey0().upload(context3);
        // Lifetime, full, multi or subscription members go straight to the lock screen; everyone
        // else gets the membership dialog below.
        if (PU.isLifetimeVip(context3) || VipUtil.isFullVip(context3) || VipUtil.isMultiVip(context3) || PU.isSubscriptionVip(context3)) {
            openLockApp();
        } else {
            StatisticBeanBuilder.obtain().createBean()
                    .withPriKey1(121000).withPriKey2(19).enableIntKey0().upload(context3);
            SpannableString vipMessage = new SpannableString(context3.getString(R.string.app_lock_vip_rights_content));
            // The first five characters of app_lock_vip_rights_content are shown in bold.
            vipMessage.setSpan(new StyleSpan(Typeface.BOLD), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Read before the dialog shows, so the callbacks see the trial state as it was at that
            // moment.
            final boolean freeTrialUsed = FSU.getInstance(context3).getFreeTrialState() != 0;
            VipDialog.show(context3, vipMessage, new ShortcutCallback.Callback() {

                @Override
                public void onPaySuccess(String productId) {
                    EventTracker.get(context3).track("vipMember2");
                    StatisticBeanBuilder.obtain().createBean()
                            .withPriKey1(121000).withPriKey2(20).enableIntKey0().upload(context3);
                }

                @Override
                public void onPayFailed(String message) {
                    // A failed payment leads to a trial query only when the js2_show_free_trial
                    // flag is on and no trial was used before; otherwise it only records stat 27.
                    if (SpM.getBoolean(context3, "alipay",
                            "js2_show_free_trial", false) && !freeTrialUsed) {
                        TrialManager.getInstance().queryStatus(context3, result -> handleTrialResult(result));
                    } else {
                        StatisticBeanBuilder.obtain().createBean()
                                .withPriKey1(121000).withPriKey2(27).enableIntKey0().upload(context3);
                    }
                }
                private void handleTrialResult( int result) {
                    // Every result is reported first. Result 3 shows the network-error toast; any
                    // other value tries PU.activateFreeTrial, and the lock screen opens only when
                    // that succeeds.
                    TrialManager.getInstance().reportResult(result);
                    if (result == 3) {
                        ToastUtil.showToast(context3 , R.string.network_error);
                    } else if (PU.activateFreeTrial(context3, true)) {
                        ToastUtil.showToast(context3  , R.string.congratulation_for_get_free);
                        openLockApp();
                    } else {
                        ToastUtil.showToast(context3  , R.string.free_trial_toast_2);
                    }
                }

                @Override
                public void onPayCancel() {
                }
            });
        }
    }

    /**
     * 打开应用锁页面
     */
    public final void openLockApp() {
        // An implicit action restricted to this app's own package; the screen to show is named in
        // the "targetActivity" extra.
        Intent lockAppIntent = new Intent("show_lock_app");
        lockAppIntent.setPackage(context3.getPackageName());
        Bundle extras = new Bundle();
        extras.putString("targetActivity", LockAppActivity.class.getName());
        lockAppIntent.putExtras(extras);
        startActivity(lockAppIntent);
        playSlideAnimation();
    }

    /**
     * 打开隐私保护设置页
     */
    public final void openPrivacySettings() {
        BiReport.builder().clickView(getPageTitle(), getPageTitle() + "-隐私设置");
        // Opens with the same slide transition that playSlideAnimation uses, written inline.
        startActivity(new Intent(context3, PrivacySettingActivity.class));
        ((Activity) context3).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    /**
     * 打开清理缓存页面
     */
    public final void openMemoryClean() {
        BiReport.builder().clickView(getPageTitle(), getPageTitle() + "-清理缓存");
        StatisticBeanBuilder.obtain().createBean().withId(105).withPriKey1(1).enableIntKey3().upload(context3);
        Intent taskManagerIntent = new Intent(context3, TaskManagerActivity.class);
        startActivity(taskManagerIntent);
        playSlideAnimation();
    }

    /**
     * 打开常见问题页面
     */
    public final void openFaq() {
        BiReport.builder().clickView(getPageTitle(), getPageTitle() + "-常见问题");
        Intent faqIntent = new Intent();
        faqIntent.setClass(context3, FeedbackActivity3.class);
        // The class is set explicitly and the package is also fixed to this app.
        faqIntent.setPackage(context3.getPackageName());
        startActivity(faqIntent);
        playSlideAnimation();
        // Sent with uploadImmediately, unlike the upload calls elsewhere in this class.
        StatisticBeanBuilder.obtain().createBean().withDescription("点击【常见问题】")
                .withPriKey1(15000).enableIntKey0().uploadImmediately(context3);
    }

    /**
     * 打开消息设置页
     */
    public final void openMessageSettings() {
        // The label here is fixed rather than built from getPageTitle, and the screen starts
        // without the slide transition.
        BiReport.builder().clickView(getPageTitle(), "我的-检查消息设置");
        startActivity(new Intent(context3, MessageSettingActivity.class));
    }

    /**
     * 打开联系客服页
     */
    public final void openCustomerService() {
        BiReport.builder().clickView(getPageTitle(), getPageTitle() + "-联系客服");
        startActivity(new Intent(context3, CustomerConsultActivity.class));
        playSlideAnimation();
    }

    /**
     * 检查应用更新
     */
    public final void checkAppUpdate() {
        BiReport.builder().clickView(getPageTitle(), getPageTitle() + "-版本更新");
        // The click is reported first, then the check runs through checkForUpdate.
        checkForUpdate();
    }

    /**
     * 打开关于页面
     */
    public final void openAbout() {
        BiReport.builder().clickView(getPageTitle(), getPageTitle() + "-关于");
        StatisticBeanBuilder.obtain().createBean().withId(105).withPriKey1(1).enableIntKey6().upload(context3);
        Intent intent = new Intent("show_about");
        intent.setPackage(context3.getPackageName());
        // An implicit "show_about" action within this app's package, started in a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        playSlideAnimation();
    }

    /**
     * 根据菜单位置返回对应的背景 Drawable
     *
     * 规则：
     *   - 同组唯一一项 → white_button_background
     *   - 同组多项：
     *       第一项 → bg_user_center_group_top
     *       最后一项 → bg_user_center_group_bottom
     *       中间项   → null
     */
    public final Drawable resolveItemBackground(int position) {
        // Positions past the end return null, so the row is left without a background.
        if (position >= menuItems.size()) return null;
        int groupId = menuItems.get(position).groupId;

        // First and last are decided only by the neighbouring rows' groups; e.g. rows with groups
        // 0,0,1,1,1,1,2,2,2 give position 2 the top background, positions 3 and 4 null, and
        // position 5 the bottom background.
        boolean isFirstInGroup = (position == 0)
                || menuItems.get(position - 1).groupId != groupId;
        boolean isLastInGroup = (position == menuItems.size() - 1)
                || menuItems.get(position + 1).groupId != groupId;

        if (isFirstInGroup && isLastInGroup) {
            // 同组唯一一项
            return context3.getResources().getDrawable(R.drawable.white_button_background);
        } else if (isFirstInGroup) {
            // 同组第一项
            return context3.getResources().getDrawable(R.drawable.bg_user_center_group_top);
        } else if (isLastInGroup) {
            // 同组最后一项
            return context3.getResources().getDrawable(R.drawable.bg_user_center_group_bottom);
        }
        // 中间项不设置背景
        return null;
    }

    public final void initViews() {
        // This binder is the ViewFinder from this package, not the one imported for onResume.
        com.mibelor.multiaid.feedback.ViewFinder binder = com.mibelor.multiaid.feedback.ViewFinder.getInstance(context3);

        // 根据 showBack 标志控制返回按钮显示
        ImageView backBtn = (ImageView) binder.findViewWithFlag(rootView, R.id.iv_back, 0);
        // showBack is read only here, so a setShowBack call after the view is created does not
        // change the button.
        if (backBtn != null) {
            backBtn.setVisibility(showBack ? View.VISIBLE : View.GONE);
            backBtn.setOnClickListener(this);
        }
        avatarView = (ImageView) rootView.findViewById(R.id.iv_icon);
        if (avatarView != null) {
            avatarView.setOnClickListener(this);
        }
        userInfoLayout = binder.findView(R.id.ll_userinfo, this.rootView);
        if (userInfoLayout != null) {
            userInfoLayout.setOnClickListener(this);
        }
        userNameView = (TextView) rootView.findViewById(R.id.tv_user_name);
        // Clicks on the membership area go to the double-click-guarded branch in onClick.
        rootView.findViewById(R.id.rl_my_vip).setOnClickListener(this);
        expirationTimeView = (TextView) rootView.findViewById(R.id.tv_expiration_time);
        noAdTimeView = (TextView) rootView.findViewById(R.id.tv_no_ad_time);
        vipArrowView = (ImageView) rootView.findViewById(R.id.iv_arrow_vip);
        vipOpenButton = (TextView) rootView.findViewById(R.id.tv_vip_open_btn);
        vipDiscountTagView = (TextView) rootView.findViewById(R.id.tv_vip_discount_tag);
        // 顶部消息通知入口
        notificationCenterLayout = (FrameLayout) binder.findViewWithFlag(rootView, R.id.rl_notification_center, 14);
        // Unlike the views above, this one is used without a null check, so the layout must
        // contain rl_notification_center.
        notificationCenterLayout.setOnClickListener(this);
        hasNotificationView = (ImageView) rootView.findViewById(R.id.iv_has_notification);
        // 账户设置图标
        accountSettingIcon = (ImageView) rootView.findViewById(R.id.iv_accout_setting);
        // VIP类型图标显示
        vipIconView = (ImageView) rootView.findViewById(R.id.iv_vip_icon);
        // 初始化消息通知角标管理器
        messageDotHelper = MessageDotHelper.getInstance();
        // The same helper is fetched and given the context again, as in onCreate.
        messageDotHelper.setContext(context3);
        // 初始化菜单列表
        initMenuList();
    }

    /**
     * Called from both login branches of onResume; it repaints the membership area from login
     * status and hasVipRights.
     */
    public final void refreshVipState() {
        boolean isLoggedIn = SpAesUtil.getInstance().getBoolean(userInfoPrefs, CommonData.USER_STATUS);
        SpAesUtil.getInstance().getRid(context3);
        // The discount tag is hidden at the start of every call, so it shows only on the
        // non-member path when pay is enabled and pay info is present.
        vipDiscountTagView.setVisibility(View.GONE);
        if (isLoggedIn && hasVipRights()) {
            vipOpenButton.setVisibility(View.GONE);
            if (vipArrowView != null) {
                vipArrowView.setVisibility(View.VISIBLE);
            }
            // Plain-text mode is switched on only for this one showVipTime call and switched back
            // off right after it.
            PayMoreUtil.INSTANCE.setPlainTextMode(true);
            PayMoreUtil.INSTANCE.showVipTime(context3, VipUtil.getVipLevel(context3), VipUtil.getFirstLine(context3), VipUtil.getSecondLine(context3), expirationTimeView, noAdTimeView);
            PayMoreUtil.INSTANCE.setPlainTextMode(false);
        } else {
            // Non-member path: one expiration line with the open-rights prompt, the open button
            // shown and the arrow hidden.
            expirationTimeView.setVisibility(View.VISIBLE);
            noAdTimeView.setVisibility(View.GONE);
            // 未开通专业版
            expirationTimeView.setText(R.string.user_center_vip_open_rights);
            vipOpenButton.setVisibility(View.VISIBLE);
            if (vipArrowView != null) {
                vipArrowView.setVisibility(View.GONE);
            }
            if (VipPayHelper.isPayEnabled(context3)) {
                PayInfo payInfo = VipPayHelper.getPayInfo(context3);
                if (payInfo != null) {
                    // The tag shows the discount text from the current pay info.
                    vipDiscountTagView.setText(payInfo.getDiscountText());
                    vipDiscountTagView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 设置是否显示返回按钮
     */
    public void setShowBack(boolean show) {
        // Must be called before onCreateView, because initViews reads the flag once.
        this.showBack = show;
    }

    /**
     * 检查应用更新
     */
    public void checkForUpdate() {
        if (messageDotHelper != null) {
            // A "checking" message is shown while the check runs and is cleared when it ends.
            messageDotHelper.showMessage(R.string.now_check);
        }
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                // The update check runs off the main thread; its result is handed back to the main
                // thread before any view or toast is touched.
                final boolean hasNewVersion = AppUpdater.getInstance(context3).checkUpdate(context3,true);
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the no-update case gets a toast here; when an update is found,
                        // nothing more is shown by this method.
                        if (!hasNewVersion) {
                            ToastUtil.showToast(context3, R.string.now_is_new_version);
                        }
                        if (messageDotHelper != null) {
                            // The checking message is cleared whatever the result.
                            messageDotHelper.clear();
                        }
                    }
                });
            }
        });
    }

    @NonNull
    @Override
    public String getActivityName() {
        return "我的";
    }

    /**
     * 加载用户优惠券列表
     */
    public final void loadTicketList() {
        // Without a network the method returns without a request or a message.
        if (!NetworkUtil.isNetworkAvailable(context3)) {

            return;
        }
        // The same "USERINFO" file as userInfoPrefs, opened again here.
        SharedPreferences sharedPreferences = context3.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        String token = RequestParamBuilder.getInstance().build(sharedPreferences, context3);
        // An empty token shows the server-exception toast and sends no request.
        if (TextUtils.isEmpty(token)) {
            ToastUtil.showTextToast(context3, ResUtil.getString(context3, R.string.server_exception));

            return;
        }
        // The user params (the token) are sent AES-encrypted. The reply is decrypted with
        // CommonData.AESKey and parsed; any exception in that step is only printed.
        String encryptedToken = AES.encrypt(token);
        HttpClient.getInstance().post(CommonData.MY_TICKET_URL, encryptedToken, new HttpClient.HttpCallback() {
            @Override
            public void onFailed(String error) {//请求失败
                // A failed request is only logged.
                Log.d(TAG, "onfalied = " + error);

            }

            @Override
            public void onSuccess(String res) {
                // An empty response is ignored.
                if (TextUtils.isEmpty(res)) {

                    return;
                }
                try {
                    String decodeRes = PU.decrypt(res, CommonData.AESKey, "utf-8");
                    TicketResponse result = MyTicketActivity.parseTicketResponse(decodeRes);
                    processTickets(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 处理优惠券数据
     */
    public final void processTickets(TicketResponse result) {
        // Walks the list and returns at the first ticket that is non-null and usable; a null list
        // returns at once.
        List<Ticket> list = result.getTicketList();
        if (list == null) {

            return;
        }
        for (int i = 0; i < list.size(); i++) {
            Ticket ticket = list.get(i);
            if (ticket != null && ticket.isCanUse()) {
                return;
            }
        }
    }
}
