/*
 * Drives the main page's ad banner from one process-wide object: it binds the info views around a
 * BannerPager, fills them from the selected item, and adds a non-ad share item that opens the
 * guide screen. getInstance builds the object once, opening three preference files through
 * AbTestUtil's context. initShareTotal creates the share BannerItem, initShareBanner builds its
 * view, and initAdvView puts it into the pager, so the share banner appears only when they run in
 * that order. A close-guide popup offers close, VIP upgrade and cancel choices, reporting each tap
 * through BiReport. loadMainAd and loadNativeListAd choose an ad source from preferences, build a
 * factory through InitFactory and hand the native list ad to MainFragment callbacks.
 */
package com.mibelor.multiaid.feedback.banner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.app.content.avds.AvdImageFilterManager;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.InitFactory;
import com.android.app.content.avds.NativeAvd;
import com.android.app.content.avds.NativeListAvd;
import com.android.app.content.avds.banner.view.ViewPollingLayout;
import com.example.bytedancebi.BiReport;
import com.mibelor.multiaid.GameUtil;
import com.mibelor.multiaid.GuideActivity;
import com.mibelor.multiaid.R;
import com.mibelor.multiaid.banner.RoundDrawable;
import com.mibelor.multiaid.banner.ShareUtil;
import com.mibelor.multiaid.common.SpM;
import com.mibelor.multiaid.feedback.AdBlockChecker;
import com.mibelor.multiaid.feedback.AppInfoUtil;
import com.mibelor.multiaid.feedback.DensityUtil;
import com.mibelor.multiaid.feedback.GuideReporter;
import com.mibelor.multiaid.feedback.StatisticBeanBuilder;
import com.mibelor.multiaid.feedback.VipStateChecker;
import com.mibelor.multiaid.pay.PU;
import com.mibelor.multiaid.ui.MainFragment;

import page.CloudTabPage;

import callback.AdCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import theme.BackgroundUtil;

import abtest.AbTestUtil;

import forbid.ForbidChecker;

import ad.AdSwitch;

public class AdManagerOfMain {
    /**
     * Filled lazily by getInstance and set back to null by destroyInstance, after which the next
     * getInstance builds a new object and opens the preferences again.
     */
    public static AdManagerOfMain instance;
    public TextView titleView;
    public TextView buttonView;
    public TextView littleTitleView;
    public TextView littleDescView;
    public ImageView logoView;
    /**
     * Set by initAdvView; hideBanner and showAdContent cast its parent to RelativeLayout, so the
     * pager must sit directly in one.
     */
    public BannerPager bannerPager;
    public FrameLayout titleLayout;
    public RelativeLayout littleContentLayout;
    /**
     * Both this field and adsFactory are overwritten by each loadMainAd or loadNativeListAd call,
     * so they hold the result of the latest call.
     */
    public NativeListAvd nativeListAd;
    public AvdsFactory adsFactory;
    public ViewGroup bannerInfoLayout;
    /**
     * Keeps addShareBannerClose from adding a second close button to the same share view;
     * initShareBanner resets it whenever it builds a new view.
     */
    public boolean shareShown;
    /**
     * Its position is b_total + 1, set by initShareTotal, so it follows the counted banners.
     */
    public BannerItem shareBanner;
    public long lastClickTime;

    /**
     * Nothing is posted through this handler here; clearAds and destroyInstance still remove
     * anything queued on it.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    /**
     * Cleared by initAdvView and clearAds; resumeAds resumes the factory of each entry.
     */
    public Map<String, BannerItem> bannerMap = new HashMap<>();


    /**
     * switcherPrefs holds the ad-source settings read by getAdSourceType, loadNativeListAd and
     * initShareTotal.
     */
    public SharedPreferences switcherPrefs;
    public SharedPreferences switcherTimePrefs;
    public SharedPreferences channelTabPrefs;

    public ArrayList<BannerItem> bannerList = new ArrayList<BannerItem>();
    /**
     * Rebuilt by reportShownBanner, which clears it and may record the current item's position as
     * a string.
     */
    public HashSet<String> shownPositions = new HashSet<String>(); // 需要统计的banner已经播放的广告

    /**
     * While false, initAdvView binds the info views and each page selection refreshes them through
     * showAdContent.
     */
    public boolean groupInitialized = false;

    public ArrayList<AvdsFactory> factoryList = new ArrayList<AvdsFactory>();


    /**
     * Private so instances come only from getInstance; AbTestUtil must already be able to supply a
     * context when this runs.
     */
    private AdManagerOfMain() {
        initPrefs(AbTestUtil.getContext());
    }

    /**
     * Opens the three private preference files; initPrefs is public, so it can reopen them with
     * another context.
     */
    public final void initPrefs(Context context) {

        switcherPrefs = context.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE);
        switcherTimePrefs = context.getSharedPreferences("adSwitcherTime", Context.MODE_PRIVATE);
        channelTabPrefs = context.getSharedPreferences("adChannelTab", Context.MODE_PRIVATE);
    }


    // 初始化share_banner
    public void initShareBanner(Context context) {
        // Nothing to build until initShareTotal has created the item.
        if (shareBanner == null) {
            return;
        }
        Log.v("AdManagerOfMain", "clSharebanner.i:" + shareBanner.position);

        // The view is built only once; later calls keep the existing view, its close button and
        // its click listener.
        if (shareBanner.view == null) {
            BannerViewHolder bannerViewHolder = new BannerViewHolder(context);
            // The share item is the app's own entry, so the ad label is hidden and isAd is
            // cleared.
            bannerViewHolder.adLabelView.setVisibility(View.GONE);
            shareBanner.isAd = false;
            shareBanner.view = bannerViewHolder.rootView;
            bannerViewHolder.rootView.setTag(R.id.viewholder, bannerViewHolder);
            bannerViewHolder.iconView.setImageResource(R.drawable.share);
            String adsTitle = context.getString(R.string.ic_share);
            // Uses the same slots as ad items: index 0 is the title and index 1 the button text,
            // both set to the share string here.
            shareBanner.contents.append(0, adsTitle);
            shareBanner.contents.append(1, adsTitle);
            // A new view has no close button yet, so the flag is reset to let addShareBannerClose
            // add one.
            shareShown = false;
            addShareBannerClose(context);
            // A tap goes through launchGuideActivity, which can refuse it for several reasons
            // before starting anything.
            shareBanner.view.setOnClickListener(view -> onShareBannerClick(context, view));
        }
    }

    public void addShareBannerClose(Context context) {
        // True whenever AppInfoUtil does not match the current channel to 1.
        boolean fromGooglePlay = !AppInfoUtil.isChannel(AbTestUtil.getChannel(context), 1);

        Boolean isGoogleLogin = SpM.getBoolean(context, "abi_config",
                "w_login_real_0", false);
        Boolean isAlreadyShow = SpM.getBoolean(context, "app_info",
                "jh2_already_show", false);
        // All four conditions must hold, with either the login flag or the stored already-shown
        // flag. Example: on a first run with the login flag true the button is added and
        // jh2_already_show is saved; on a later run with the login flag false the saved flag alone
        // still lets it be added.
        if (AdSwitch.isEnabled()
                && fromGooglePlay
                && !shareShown
                && (isGoogleLogin || isAlreadyShow)) {
            // 添加删除悬浮按钮
            View layout = LayoutInflater.from(context).inflate(R.layout.layout_share_banner_close, null);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setCornerRadius(DensityUtil.dpToPx(context, 9));
            drawable.setColor(Color.parseColor("#40000000"));
            layout.setBackground(drawable);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    DensityUtil.dpToPx(context, 18));
            params.addRule(RelativeLayout.ALIGN_PARENT_END);
            params.topMargin = DensityUtil.dpToPx(context, 8);
            params.rightMargin = DensityUtil.dpToPx(context, 8);
            // Without a view the button is not attached and shareShown stays false, so a later
            // call can still attach it; the flag below is saved either way.
            if (shareBanner.view != null) {
                ((ViewGroup) (shareBanner.view)).addView(layout, params);
                shareShown = true;
            }
            SpM.putBoolean(context, "app_info", "jh2_already_show",
                    true);

            // Tapping the close button does not hide anything at once; it opens the choice popup
            // anchored below the button.
            layout.setOnClickListener(view -> onShareBannerCloseClick(context, layout, view));
        }
    }

    public void refreshBanner() {
    }

    /**
     * Receives the close button itself as the anchor, so the popup opens just below it.
     */
    private void onShareBannerCloseClick(Context context, View layout, View view) {
        showSharePopup(context, layout);
    }

    /**
     * Hides the whole banner area for the current setup only; nothing is stored, so the next
     * initAdvView shows it again.
     */
    private void onSharePopupCloseClick(PopupWindow popup, String pageName, View view) {
        popup.dismiss();
        BiReport.builder().clickView(pageName, pageName + "POP框-关闭");
        hideBanner();
    }

    /**
     * Besides hiding, stores not_show_share_banner, which initAdvView checks to hide the banner on
     * every later setup.
     */
    private void onSharePopupNotShowClick(PopupWindow popup, String pageName, Context context, View view) {
        popup.dismiss();
        BiReport.builder().clickView(pageName, pageName + "POP框-不再显示");
        hideBanner();
        SpM.putBoolean(context, "user_phone_info", "not_show_share_banner", true);
    }

    /**
     * The context must be a CloudTabPage, because the page name used in both click reports comes
     * from that cast. The focusable popup opens 4dp below the anchor with no window background, so
     * only the rounded translucent drawable shows.
     */
    public final void showSharePopup(Context context, View anchor) {
        PopupWindow popup = new PopupWindow(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_pop_close, null);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(DensityUtil.dpToPx(context, 6));
        drawable.setColor(Color.parseColor("#80000000"));
        contentView.setBackground(drawable);
        String pageName = ((CloudTabPage) context).getPageName();
        contentView.findViewById(R.id.tv_close)
                .setOnClickListener(view -> onSharePopupCloseClick(popup, pageName, view));
        contentView.findViewById(R.id.tv_not_show)
                .setOnClickListener(view -> onSharePopupNotShowClick(popup, pageName, context, view));
        popup.setContentView(contentView);
        popup.setFocusable(true);
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(null);
        popup.showAsDropDown(anchor, 0, DensityUtil.dpToPx(context, 4));
    }

    /**
     * Copies the stored count into the shared static InitFactory.b_total, defaulting to 0, and
     * places the share item right after it. Example: b_total 3 gives position 4. An existing item
     * is only moved, keeping its view.
     */
    public void initShareTotal() {
        InitFactory.b_total = switcherPrefs.getInt(
                "b_total", 0);
        Log.v("AdManagerOfMain", "initShare InitFactory.b_total:" + InitFactory.b_total);

        int sI = InitFactory.b_total + 1;
        if (shareBanner == null) {
            shareBanner = new BannerItem(sI);
        } else {
            shareBanner.position = sI;
        }
    }

    /**
     * Attached to the pager in initAdvView; each update call from the pager is forwarded to
     * refreshBanner.
     */
    public BannerPager.UpdateListener mBannerPageListerner = new BannerPager.UpdateListener() {
        @Override
        public void update() {

            refreshBanner();
        }
    };

    /**
     * Called from initAdvView only while groupInitialized is false; a null group leaves all view
     * fields as they were.
     */
    public final void bindViews(ViewGroup group) {
        if (group == null)
            return;

        bannerInfoLayout = (ViewGroup) group.findViewById(R.id.banner_info_Rl);

        if (bannerInfoLayout != null) {
            bannerInfoLayout.setVisibility(View.VISIBLE);
        }

        titleView = (TextView) group.findViewById(R.id.adv_title);
        buttonView = (TextView) group.findViewById(R.id.adv_but);
        littleDescView = (TextView) group.findViewById(R.id.adv_dec_little);
        littleContentLayout = (RelativeLayout) group
                .findViewById(R.id.rl_little_content);
        littleTitleView = (TextView) group
                .findViewById(R.id.adv_title_little);
        logoView = (ImageView) group.findViewById(R.id.iv_ad_logo);
    }

    /**
     * Written on each page selection and read by reportShownBanner; it starts at 0.
     */
    public int realPosition = 0;// banner的实际显示位置
    /**
     * Set while the user drags and cleared when the pager settles, but only when the pager has
     * more than one page.
     */
    public boolean scrolling;

    /**
     * Only an accepted click updates lastClickTime, so the 500 ms window runs from the last
     * accepted click. Example: taps at 1000, 1300 and 1600 ms accept 1000, reject 1300 (gap 300)
     * and accept 1600 (gap 600).
     */
    public final boolean isClickTooFast() {
        long currentTime = System.currentTimeMillis();

        if (currentTime - lastClickTime < 500) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

    /**
     * The view's context must be both an Activity and a CloudTabPage; any exception, including a
     * failed cast, is caught and printed, and the popup is then simply not shown. threadName
     * prefixes every report label.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void showCloseGuidePopup(View parentView, View.OnClickListener closeClick,
                                    View.OnClickListener upgradeClick, String threadName) {
        Context context = parentView.getContext();
        try {
            BiReport.builder().clickView(((CloudTabPage) context).getPageName(),
                    threadName + "-关闭广告");
            ViewGroup rootView = (ViewGroup) ((Activity) context).getWindow()
                    .getDecorView();

            final PopupWindow popup = new PopupWindow(context);
            // A full-screen shade is added to the decor view. Touching it dismisses the popup and
            // returns false, so the touch is not consumed. The dismiss listener removes it from the
            // decor view.
            View view = new View(context);
            view.setBackgroundResource(R.color.install_plugin_bg);

            // The shade is added before the popup shows and is removed only by the dismiss
            // listener below.
            rootView.addView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            view.setVisibility(View.VISIBLE);
            view.setOnTouchListener((v, event) -> {
                popup.dismiss();

                return false;
            });
            // 加载popupWindow的布局文件

            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View contentView = layoutInflater
                    .inflate(R.layout.ly_banner_close_guide, null);
            View triangleView = contentView.findViewById(R.id.triangle_view);
            BackgroundUtil.setBgDrawable(triangleView, new RoundDrawable(
                    context.getResources().getColor(R.color.color_ffffff), 48), "triangleView");
            TextView banner_close2 = contentView.findViewById(R.id.banner_close2);
            // Close2 runs closeClick, close1 opens the VIP page and runs upgradeClick, close3 only
            // dismisses; each reports its own button text.
            banner_close2.setOnClickListener(view1 -> onCloseBtn2Click(closeClick, context, threadName, banner_close2, popup, view1));
            TextView banner_close1 = contentView.findViewById(R.id.banner_close1);
            banner_close1.setOnClickListener(view12 -> onCloseBtn1Click(context, upgradeClick, threadName, banner_close1, popup, view12));
            TextView banner_close3 = contentView.findViewById(R.id.banner_close3);
            banner_close3.setOnClickListener(view13 -> onCloseBtn3Click(popup, context, threadName, banner_close3, view13));

            // 设置好参数之后再show
            popup.setContentView(contentView);
            popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The x offset puts the popup's right edge 14dp right of the parent's horizontal
            // centre. Example at density 1 with a 360px parent: 180 + 14 - 182 = 12, so the right
            // edge lands at 12 + 182 = 194 = 180 + 14.
            int popupWidth = DensityUtil.dpToPx(context, 182);
            popup.setWidth(popupWidth);
            popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // Looked up once here; when the layout is absent, dismissing only removes the shade.
            ViewPollingLayout polling = rootView.findViewById(R.id.view_polling_layout);
            popup.setOnDismissListener(() -> {
                rootView.removeView(view);
                if (polling != null) {
                    polling.resume();
                }
            });
            Log.d("AdManagerOfMain", "onRemoveAdClick: ");
            // Outside touches are not handled by the popup itself; the shade's touch listener
            // dismisses it instead.
            popup.setOutsideTouchable(false);
            popup.setFocusable(true);
            int width = parentView.getWidth();
            popup.showAsDropDown(parentView, width / 2 + DensityUtil.dpToPx(context, 14) - popupWidth, 0);
            BiReport.builder().exposureDialog(((CloudTabPage) context).getPageName(),
                    threadName + "-banner广告关闭弹窗");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void hideView(View view) {
        view.setVisibility(View.GONE);
    }

    /**
     * Cancel choice: only dismisses and reports, running no callback.
     */
    public static void onCloseBtn3Click(PopupWindow popup, Context context, String threadName, TextView banner_close3, View view1) {
        popup.dismiss();
        BiReport.builder().clickView(((CloudTabPage) context).getPageName(),
                threadName + "-banner广告关闭弹窗-" + banner_close3.getText());
    }

    /**
     * Opens the VIP page before running upgradeClick, then reports and dismisses last.
     */
    public static void onCloseBtn1Click(Context context, View.OnClickListener upgradeClick, String threadName, TextView banner_close1, PopupWindow popup, View view12) {
        GameUtil.startVipPage(context);
        if (upgradeClick != null)
            upgradeClick.onClick(view12);

        BiReport.builder().clickView(((CloudTabPage) context).getPageName(),
                threadName + "-banner广告关闭弹窗-" + banner_close1.getText());
        popup.dismiss();
    }

    /**
     * closeClick runs before dismiss, so when it edits the polled views, resume in the dismiss
     * listener runs on the updated list.
     */
    public static void onCloseBtn2Click(View.OnClickListener closeClick, Context context, String threadName, TextView banner_close2, PopupWindow popup, View view1) {
        if (closeClick != null) {
            closeClick.onClick(view1);
        }
        BiReport.builder().clickView(((CloudTabPage) context).getPageName(),
                threadName + "-banner广告关闭弹窗-" + banner_close2.getText());
        popup.dismiss();
    }

    /**
     * Same behaviour as the shade's touch lambda: dismisses and returns false so the touch is not
     * consumed.
     */
    public static boolean onTouchDismiss(PopupWindow popup, View v, MotionEvent event) {
        popup.dismiss();
        return false;
    }

    /**
     * The activity must contain view_polling_layout. Polling is paused before the popup shows and
     * resumes when it is dismissed; the close action removes this ad from the polled views.
     */
    public void showBannerCloseGuide(View parentView, String threadName) {
        Activity activity = (Activity) (parentView.getContext());
        ViewPollingLayout poolLayout = (ViewPollingLayout) activity.findViewById(R.id.view_polling_layout);
        poolLayout.pause();
        // upgradeClick is null here, so the upgrade choice only opens the VIP page and reports.
        showCloseGuidePopup(parentView, v -> removeViewFromLayout(poolLayout, parentView, v), null, threadName);
    }

    /**
     * Compares by identity against parentView's parent, removing every match through the iterator
     * so the list can be edited while walking it; updateViews runs only when something was
     * removed, and a null list does nothing.
     */
    public static void removeViewFromLayout(ViewPollingLayout poolLayout, View parentView, View v) {
        List<View> list = poolLayout.getViewList();
        boolean b = false;
        if (list != null) {
            Iterator<View> iterator = list.iterator();
            while (iterator.hasNext()) {
                View v1 = iterator.next();
                if (v1 == parentView.getParent()) {
                    iterator.remove();
                    b = true;
                }
            }
        }
        if (b)
            poolLayout.updateViews(list);
    }

    /**
     * Items without a native ad are skipped; otherwise the ad's whenShow is called before the info
     * views are filled.
     */
    public void onBannerShown(Context context, BannerItem bi) {
        Log.d("AdManagerOfMain", "onePageBannerWhenShow: ");
        if (bi == null || bi.nativeAd == null)
            return;

        bi.nativeAd.whenShow();
        showAdContent(bi);
    }

    public void setAdCallback(AdCallback<NativeAvd> callback) {
        nativeAdCallback = callback;
    }

    /**
     * Items with adType 0 leave the views as they are. contents slots are 1 for the button text, 0
     * for the title, 2 for the description and 3 for an icon Bitmap; a wrong type or missing view
     * throws and is caught, which can leave the views partly updated.
     */
    public final void showAdContent(BannerItem bi) {
        Log.d("AdManagerOfMain", "showAdContent: " + bi);
        if (bi.adType == 0)
            return;

        try {
            String adsTitle = (String) bi.contents.get(1);
            buttonView.setText(adsTitle);

            adsTitle = (String) bi.contents.get(0);
            String adsText = (String) bi.contents.get(2);
            buttonView.setVisibility(View.VISIBLE);
            littleContentLayout.setVisibility(View.VISIBLE);
            bannerPager.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.VISIBLE);
            RelativeLayout parent = (RelativeLayout) bannerPager.getParent();
            parent.setVisibility(View.VISIBLE);
            // The large title stays hidden; the title text goes to the small title view instead.
            titleView.setVisibility(View.GONE);
            littleTitleView.setText(adsTitle);
            // An empty or null description hides its line instead of showing blank text.
            if (TextUtils.isEmpty(adsText)) {
                littleDescView.setVisibility(View.GONE);
            } else {
                littleDescView.setVisibility(View.VISIBLE);
                littleDescView.setText(adsText);
            }
            Bitmap icon = (Bitmap) bi.contents
                    .get(3);
            // A null icon hides the logo so no stale image remains.
            if (icon == null) {
                logoView.setVisibility(View.GONE);
            } else {
                logoView.setVisibility(View.VISIBLE);
                logoView.setImageBitmap(icon);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }



    /**
     * Runs only when the set is non-empty; it is cleared first, so afterwards it holds at most the
     * current item's position, recorded only for items whose ad source is 3.
     */
    public void reportShownBanner() {
        if (shownPositions != null && shownPositions.size() > 0) {
            synchronized (shownPositions) {
                shownPositions.clear();
            }
            Log.d("AdManagerOfMain", "mRealPosition = " + realPosition);
            if (realPosition >= 0) {
                BannerItem bi = bannerPager.getBannerItem(
                        realPosition, true);
                if (bi != null) {
                    if (bi.getAd_source() == 3 && !shownPositions.contains(String.valueOf(bi.position)))
                        shownPositions.add(String.valueOf(bi.position));
                }
            }
        }
    }

    public AdCallback<NativeAvd> nativeAdCallback;

    private void onShareBannerClick(Context context, View view) {
        launchGuideActivity(context);
    }

    /**
     * Reads a JSON string stored under "icon" and returns its "con" integer. Example: {"con":5}
     * returns 5. A missing preference gives null, the JSONObject constructor throws, and the
     * method logs and returns -1.
     */
    public final int getAdSourceType() {
        int conj = -1;

        try {
            String configJson = switcherPrefs.getString("icon", null);
            JSONObject obj = new JSONObject(configJson);
            conj = obj.getInt("con");
        } catch (Exception e) {
            String msg = e.getLocalizedMessage();
            Log.e("AdManagerOfMain", "bdallice:" + msg);
        }

        return conj;
    }

    /**
     * Checks run in order: forbidden state, click throttle, ad block. The throttle runs before the
     * ad-block check, so a blocked tap still counts toward the 500 ms window. The guide report is
     * sent only once all three pass.
     */
    public void launchGuideActivity(Context context) {
        // 禁用/启用状态的校验
        if (ForbidChecker.isForbidden(context))
            return;

        if (isClickTooFast())
            return;

        if (AdBlockChecker.isBlocked(context))
            return;
        GuideReporter.report(context, 1);

        Intent intent = new Intent();
        // FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        AbTestUtil.init(context);
        intent.setComponent(new ComponentName(context
                .getPackageName(), GuideActivity.class.getName()));

        // A failed start is swallowed, so the tap ends silently after the report was already sent.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Double-checked creation under the class lock so concurrent first calls build only one
     * object.
     */
    public static AdManagerOfMain getInstance() {
        if (instance == null) {
            synchronized (AdManagerOfMain.class) {
                if (instance == null) {
                    instance = new AdManagerOfMain();
                }
            }
        }
        return instance;
    }

    /**
     * A null container does nothing. Otherwise the map is cleared and the share view is built
     * before the views are bound and the pager is looked up.
     */
    public void initAdvView(final Context context, ViewGroup advInfo,
                            boolean isMainPage, boolean isInGameContent) {
        if (advInfo == null)
            return;

        bannerMap.clear();

        initShareBanner(context);

        Log.d("AdManagerOfMain", "initAdvNew");
        if (!groupInitialized)
            bindViews(advInfo); // 避免重复绑定
        bannerPager = (BannerPager) advInfo
                .findViewById(R.id.cb);
        titleLayout = ((FrameLayout) advInfo
                .findViewById(R.id.adv_title_fl));
        if (bannerPager != null) {
            try {
                // Purchased or VIP users get the pager, its parent and the title hidden; an
                // exception is printed and setup goes on.
                if (PU.isPurchased(context) || VipStateChecker.isVip(context)) {
                    ((RelativeLayout) (bannerPager.getParent())).setVisibility(View.GONE);
                    bannerPager.setVisibility(View.GONE);
                    titleLayout.setVisibility(View.GONE);
                } else {
                    ((RelativeLayout) (bannerPager.getParent())).setVisibility(View.VISIBLE);
                    bannerPager.setVisibility(View.VISIBLE);
                    titleLayout.setVisibility(View.VISIBLE);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            bannerPager.updateListener = mBannerPageListerner;

            // Both the button and the info area run clickCurrentBannerAd on the current item.
            buttonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    performBannerClick(AdManagerOfMain.this, context);
                }
            });
            bannerInfoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    performBannerClick(AdManagerOfMain.this, context);
                }
            });
            // Setting a click listener makes a view clickable, so these calls must come after it
            // to leave both views non-clickable.
            buttonView.setClickable(false);
            bannerInfoLayout.setClickable(false);

            bannerPager.setPagerChangeListener(new ViewPager.OnPageChangeListener() {
                // Kept per listener so whenShow fires when the selected item changes; selecting
                // the same item again does not fire it, but swiping A to B and back to A does.
                public BannerItem lastBannerItem = null;

                @Override
                public void onPageScrollStateChanged(int state) {
                    switch (state) {
                        case ViewPager.SCROLL_STATE_DRAGGING:
                            if (bannerPager.getCount() > 1)
                                AdManagerOfMain.this.scrolling = true;

                            break;

                        case ViewPager.SCROLL_STATE_IDLE:
                            if (bannerPager.getCount() > 1)
                                AdManagerOfMain.this.scrolling = false;

                            break;
                        default:
                            break;
                    }

                }

                @Override
                public void onPageScrolled(int position,
                                           float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    BannerItem bi = bannerPager.getBannerItem(
                            position, true);

                    if (bi != null) {
                        // The info views follow the selection only while groupInitialized is
                        // false; the native ad's show callback fires regardless.
                        if (!groupInitialized)
                            showAdContent(bi);

                        if (lastBannerItem != bi) {
                            lastBannerItem = bi;
                            if (bi.nativeAd != null)
                                bi.nativeAd.whenShow();
                        }
                        realPosition = position;

                        Log.v("AdManagerOfMain", "realPosition:" + position + "  pos:" + bi.position + "  con(ad source):" + bi.getAd_source() + "  bid:" + bi.getAd_bid() + " flag:" + bi.getAd_flag_upload());
                    }
                }
            });

            // The stored not-show choice hides the banner area; otherwise the share item is
            // appended, the carousel is told it has one, and the title row is hidden.
            if (SpM.getBoolean(context, "user_phone_info",
                    "not_show_share_banner", false)) {
                hideBanner();
            } else if (bannerPager != null && shareBanner != null && shareBanner.view != null) {
                bannerPager.addBanner(shareBanner);
                bannerPager.getCarouseUtil().hasShareBanner = true;
                titleLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The pager's parent must be a RelativeLayout; the parent, pager and title row are all hidden
     * together.
     */
    public final void hideBanner() {
        RelativeLayout parent = (RelativeLayout) bannerPager.getParent();
        parent.setVisibility(View.GONE);
        bannerPager.setVisibility(View.GONE);
        titleLayout.setVisibility(View.GONE);
    }

    /**
     * The returned listener opens the close guide labelled "Banner": close hides the banner and
     * then runs the given listener, and upgrade also sends the VIP statistics event.
     */
    public View.OnClickListener createBannerClickListener(Context context, View.OnClickListener onClickListener) {
        return view -> showCloseGuideWithListeners(onClickListener, context, view);
    }

    private void showCloseGuideWithListeners(View.OnClickListener onClickListener, Context context, View view) {
        showCloseGuidePopup(view, view1 -> closeThenClick(onClickListener, view1), view1 -> gotoVipFromBanner(context, view1), "Banner");
    }

    /**
     * The banner is hidden before the caller's listener runs, so that listener sees it already
     * gone.
     */
    private void closeThenClick(View.OnClickListener onClickListener, View view1) {
        hideBanner();

        if (onClickListener != null)
            onClickListener.onClick(view1);
    }

    /**
     * Sends the statistics event with id 19000 and type 1; the VIP page itself is opened by
     * onCloseBtn1Click, which runs first.
     */
    public static void gotoVipFromBanner(Context context, View close1) {
        StatisticBeanBuilder
                .getInstance()
                .builder().setDescription("点击banner去广告选择开通会员")
                .setPriId(19000).setType(1).build().send(context);
    }

    public static void performBannerClick(AdManagerOfMain adManagerOfMain, Context context) {
        adManagerOfMain.clickCurrentBannerAd(context);
    }

    /**
     * Reads the current item. For ad source 31 it clicks every child of fl_native tagged
     * "jrtt_new_button" and clicks the item root only when none matched; other sources click the
     * root directly. Any exception, such as a non-String tag or a missing view, is caught and
     * printed.
     */
    public final void clickCurrentBannerAd(Context context) {
        try {
            BannerPager pager = bannerPager;
            if (pager != null) {
                int curItem = pager.getCurrentItem();
                BannerItem bi = pager.getBannerItem(
                        curItem, false);
                if (bi != null) {
                    ViewGroup googleContainer;

                    ViewGroup child = (FrameLayout) ((ViewGroup) bi.view)
                            .findViewById(R.id.fl_native);
                    if (bi.getAd_source() == 31) {
                        googleContainer = child;
                        int childCount = googleContainer.getChildCount();
                        boolean clicked = false;
                        for (int i = 0; i < childCount; i++) {
                            View gchild = googleContainer.getChildAt(i);
                            if (gchild != null) {
                                String tag = (String) gchild.getTag();
                                if (TextUtils.equals("jrtt_new_button", tag)) {
                                    gchild.performClick();
                                    clicked = true;
                                }
                            }

                        }

                        if (!clicked)
                            ((ViewGroup) bi.view).performClick();
                    } else
                        ((ViewGroup) bi.view).performClick();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The carousel is stopped before its banners are removed. The callback is destroyed but the
     * field still points to it, and shareBanner is kept for the next initAdvView.
     */
    public void clearAds() {

        handler.removeCallbacksAndMessages(null);
        if (bannerPager != null) {
            bannerPager.stopCarousel();
            bannerPager.removeAllBanners();

        }

        bannerMap.clear();

        AdCallback<NativeAvd> callback = nativeAdCallback;
        if (callback != null)
            callback.destroy();

    }

    public static boolean isGroupInitialized(AdManagerOfMain adManagerOfMain) {
        return adManagerOfMain.groupInitialized;
    }

    public static void showBannerContent(AdManagerOfMain adManagerOfMain, BannerItem bi) {
        adManagerOfMain.showAdContent(bi);
    }

    /**
     * Returns the value it was given, so it can be used inside an expression.
     */
    public static int setRealPosition(AdManagerOfMain adManagerOfMain, int i) {
        adManagerOfMain.realPosition = i;
        return i;
    }

    /**
     * Returns the flag it was given, like setRealPosition.
     */
    public static boolean setScrolling(AdManagerOfMain adManagerOfMain, boolean b) {
        adManagerOfMain.scrolling = b;
        return b;
    }

    /**
     * Only the static reference is cleared; code still holding this object keeps its fields, and
     * the next getInstance builds a new one.
     */
    public void destroyInstance() {
        handler.removeCallbacksAndMessages(null);
        AvdImageFilterManager.getInstance().cleanBannerList();

        instance = null;
        AdCallback<NativeAvd> callback = nativeAdCallback;
        if (callback != null)
            callback.destroy();

    }

    /**
     * Clears the filter manager's banner list before resuming; null items and items without a
     * factory are skipped.
     */
    public void resumeAds() {
        Log.v("AdManagerOfMain", "fetchAd of banner");

        AvdImageFilterManager.getInstance().cleanBannerList();
        for (Map.Entry<String, BannerItem> entry : bannerMap.entrySet()) {
            BannerItem banner = entry.getValue();
            if (banner != null) {
                AvdsFactory factory = banner.factory;
                if (factory != null) {
                    factory.resumAd();
                }
            }

        }
    }

    /**
     * Does nothing unless ShareUtil allows it. The source from getAdSourceType, -1 on failure,
     * picks the factory, the ad of kind 6 is cast to NativeListAvd, tagged with that source and
     * loaded through a MainFragment inner callback.
     */
    public void loadMainAd(Context context, MainFragment mainFragment) {
        if (!ShareUtil.isEnabled(context))
            return;

        int adSource = getAdSourceType();
        Log.v("AdManagerOfMain", "factory type:" + adSource);
        adsFactory = InitFactory.initAdFactory(context, adSource);

        if (adsFactory != null) {
            nativeListAd = (NativeListAvd)
                    adsFactory
                            .getAD(6);
            if (nativeListAd != null) {
                nativeListAd.setAd_source(adSource);
                nativeListAd.applyNativeAd(context,
                        mainFragment.new NativeList2Callback(nativeListAd));
            } else {
                Log.e("AdManagerOfMain",
                        "adsFactory have not nativeList2 ad!");
            }

        }
    }

    /**
     * Unlike loadMainAd, there is no ShareUtil check and no source tag on the ad. The source comes
     * from the preference key that InitFactory.getPref builds, defaulting to -1, and the ad of
     * kind 3 is loaded through MainFragment's NativeListCallback.
     */
    public void loadNativeListAd(Context context, MainFragment mainFragment) {
        int adSource;
        String key = InitFactory
                .getPref("ic", 1);
        adSource = switcherPrefs.getInt(key, -1);

        Log.v("AdManagerOfMain", "factory type:" + adSource);
        adsFactory = InitFactory
                .initAdFactory(context, adSource);

        if (adsFactory != null) {
            nativeListAd = (NativeListAvd)
                    adsFactory
                            .getAD(3);
            if (nativeListAd != null) {
                nativeListAd.applyNativeAd(context,
                        mainFragment.new NativeListCallback(nativeListAd));
            } else {
                Log.e("AdManagerOfMain",
                        "adsFactory have not nativeList ad!");
            }

        }
    }
}
