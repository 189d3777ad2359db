package com.android.app.cloud;

import static testutil.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.app.cloud.folder.FileFolderActivity;
import com.android.app.cloud.service.CloudPhoneService;
import com.android.app.cloud.ui.CloudFragment;
import com.android.app.cloudPhone.client.R;
import com.galtenor.kxqp.util.CommonData;
import com.mibelor.multiaid.banner.VipPayActivity;
import com.mibelor.multiaid.common.SpM;
import com.mibelor.multiaid.feedback.LoginActivity;
import com.mibelor.multiaid.feedback.SpAesUtil;
import com.mibelor.multiaid.ui.MainActivity;
import com.mibelor.multiaid.util.log.LogUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.cloud.list.CloudAppAdapter;
import engine.CloneEngine;
import localserver.LocalServer;
import session.CloudSessionStore;
import testutil.FreshProcess;

@RunWith(RobolectricTestRunner.class)
public class CloudTabTest {
    private static final long DAY = 86400;
    private final long now = System.currentTimeMillis() / 1000;
    private final Application app = RuntimeEnvironment.getApplication();
    private LocalServer server;
    private MainActivity activity;
    private RecyclerView grid;

    @Before
    public void setUp() throws Exception {
        SpM.prefsCache.clear();
        FreshProcess.reset(app);
        server = LocalServer.startForApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void login(int rid) {
        SharedPreferences prefs = app.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        SpAesUtil.getInstance().putBoolean(prefs, CommonData.USER_STATUS, true);
        SpAesUtil.getInstance().putInt(prefs, "USER_ID", rid);
    }

    /** Starts the app, opens the cloud tab and waits for the grid to hold more than the banner. */
    private void openCloudTab(boolean withApps) throws InterruptedException {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(com.mibelor.multiaid.R.id.tab_cloud).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        grid = activity.getCloudFragment().getView().findViewById(R.id.recycler_view);
        if (withApps) {
            waitFor(() -> grid.getAdapter().getItemCount() > 2);
            layOut();
        }
    }

    private void layOut() {
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View cell(int position) {
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(int position, int id) {
        TextView view = cell(position).findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    private int hat(int position) {
        return shadowOf(((ImageView) cell(position).findViewById(R.id.iv_hat)).getDrawable()).getCreatedFromResId();
    }

    private AlertDialog dialogSaying(String text) throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()).contains(text));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps a cell and starts from the address dialog with the engine's own address. */
    private void launch(int position) {
        cell(position).findViewById(R.id.item_app_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Goes home, taps the WeChat clone and picks the cloud phone in its first-launch type dialog. */
    private void addFromHome() {
        activity.findViewById(com.mibelor.multiaid.R.id.tab_main).performClick();
        GridView home = activity.findViewById(com.mibelor.multiaid.R.id.app_grid);
        home.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        home.layout(0, 0, 800, 8000);
        home.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup rows = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        rows.getChildAt(2).performClick();
        assertTrue(activity.findViewById(com.mibelor.multiaid.R.id.iv_cloud).isSelected());
        layOut();
    }

    private void installWeChat() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.tencent.mm");
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(main, new android.content.pm.ResolveInfo() {{
            activityInfo = new android.content.pm.ActivityInfo();
            activityInfo.packageName = "com.tencent.mm";
            activityInfo.name = "com.tencent.mm.ui.LauncherUI";
        }});
    }

    @Test
    public void loggedOutTabAsksToLogIn() throws Exception {
        openCloudTab(false);
        waitFor(() -> "使用云分身请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, grid.getAdapter().getItemCount());
    }

    @Test
    public void gridShowsSlotsWithBadgesAndAddsUnpaidSlot() throws Exception {
        login(1001);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        server.cloud.addSlot("1001", 0, 1, now + 30 * DAY, "com.tencent.mm", "微信");
        server.cloud.addSlot("1001", 1, 1, now - DAY, "com.tencent.mm", "微信", "com.phone.renewal", "续费");
        server.cloud.addSlot("1001", 2, 1, now + DAY + 60, "com.tencent.mm", "微信");
        CloneEngine.get(app).add("com.tencent.mm", 0, "微信");
        openCloudTab(true);
        // banner, divider, slot 0, divider, slot 1 (WeChat, renewal), divider, slot 2
        assertEquals(8, grid.getAdapter().getItemCount());
        assertEquals("免费", text(2, R.id.tv_hat_title));
        assertEquals("1", text(2, R.id.tv_hat_num));
        assertEquals("已过期", text(4, R.id.tv_hat_title));
        assertEquals(app.getColor(R.color.color_ffff6f36), ((TextView) cell(4).findViewById(R.id.tv_hat_title)).getCurrentTextColor());
        assertNull(text(5, R.id.tv_hat_title));
        assertEquals("续费", text(5, R.id.item_app_name));
        assertEquals("2天", text(7, R.id.tv_hat_title));
        assertEquals("3", text(7, R.id.tv_hat_num));

        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        grid.getAdapter().notifyDataSetChanged();
        layOut();
        assertEquals(R.drawable.ic_vip_gift, hat(2));
        assertEquals(R.drawable.ic_diagonal_vip_overdue, hat(4));
        assertEquals(R.drawable.ic_diagonal_near_overdue, hat(7));

        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        addFromHome();
        assertEquals(11, grid.getAdapter().getItemCount());
        assertEquals("未开通", text(9, R.id.tv_hat_title));
        assertEquals("4", text(9, R.id.tv_hat_num));
        assertEquals("开通", text(10, R.id.item_app_name));
    }

    @Test
    public void addingSlotsStopsAt100() throws Exception {
        login(1001);
        server.cloud.addSlot("1001", 100, 1, now + DAY, "com.tencent.mm", "微信");
        CloneEngine.get(app).add("com.tencent.mm", 0, "微信");
        openCloudTab(true);
        int count = grid.getAdapter().getItemCount();
        addFromHome();
        assertEquals("云分身最多支持100个", ShadowToast.getTextOfLatestToast());
        assertEquals(count, grid.getAdapter().getItemCount());
    }

    @Test
    public void tapRunsLaunchChainAndPhoneConfirms() throws Exception {
        login(1001);
        installWeChat();
        server.cloud.addSlot("1001", 0, 1, now + 30 * DAY, "com.tencent.mm", "微信");
        openCloudTab(true);
        launch(2);
        dialogSaying("组件").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> CloudSessionStore.getInstance().getLaunchSuccessCount(0) == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void newAccountUnblockLaunchesTheFreeCloneTheServerAdds() throws Exception {
        login(1001);
        installWeChat();
        server.cloud.addSlot("1001", 0, 1, now + 30 * DAY, "com.tencent.mm", "微信");
        openCloudTab(true);
        activity.findViewById(com.mibelor.multiaid.R.id.tab_main).performClick();
        activity.getMainFragment().adapter.showUnblockDialog(activity);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog unblock = ShadowDialog.getLatestDialog();
        ((AlertDialog) unblock).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(com.mibelor.multiaid.R.id.iv_cloud).isSelected());
        waitFor(() -> ShadowDialog.getLatestDialog() != unblock);
        layOut();
        // banner, divider, slot 0, divider, the free clone (uid 1) the server gave the account
        assertEquals(5, grid.getAdapter().getItemCount());
        assertEquals(1, ((CloudAppAdapter) grid.getAdapter()).items.get(4).getUid());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        dialogSaying("组件").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> CloudSessionStore.getInstance().getLaunchSuccessCount(1) == 1);
    }

    @Test
    public void launchFailuresFallBackOrSayWhy() throws Exception {
        login(1001);
        installWeChat();
        server.cloud.addSlot("1001", 0, 1, now + 30 * DAY, "com.tencent.mm", "微信");
        server.cloud.addSlot("1001", 1, 1, now - DAY, "com.tencent.mm", "微信");
        try (ServerSocket closed = new ServerSocket(0)) {
            server.cloud.phoneAddress = "127.0.0.1:" + closed.getLocalPort();
        }
        server.cloud.cacheVersion = "";
        openCloudTab(true);

        launch(4);
        waitFor(() -> "云分身未开通或已过期".equals(ShadowToast.getTextOfLatestToast()));

        Thread.sleep(500);
        launch(2);
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("com.tencent.mm", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        assertEquals(0, CloudSessionStore.getInstance().getLaunchSuccessCount(0));
    }

    @Test
    public void tapOnFolderRenewalOrTutorialOpensItsPage() throws Exception {
        login(1001);
        server.cloud.addSlot("1001", 1, 1, now + DAY, "com.phopne.folder", "文件", "com.phone.renewal", "续费", "what.is.cloud.phone", "教程");
        openCloudTab(true);
        cell(2).findViewById(R.id.item_app_layout).performClick();
        Intent folder = shadowOf(app).getNextStartedActivity();
        assertEquals(FileFolderActivity.class.getName(), folder.getComponent().getClassName());
        assertEquals(1, folder.getIntExtra("uid", -1));
        Thread.sleep(500);
        cell(3).findViewById(R.id.item_app_layout).performClick();
        assertEquals(VipPayActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        Thread.sleep(500);
        cell(4).findViewById(R.id.item_app_layout).performClick();
        assertEquals(CommonData.CLOUD_PHONE_TUTORIAL_MAJIA, shadowOf(app).getNextStartedActivity().getStringExtra("click_url"));
    }

    @Test
    public void menuRefusesDeletingValidCloneAndDeletesUnpaidSlot() throws Exception {
        login(1001);
        server.cloud.addSlot("1001", 0, 1, now + 30 * DAY, "com.tencent.mm", "微信");
        CloneEngine.get(app).add("com.tencent.mm", 0, "微信");
        openCloudTab(true);
        cell(2).findViewById(R.id.item_app_layout).performLongClick();
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.item_delete).performClick();
        assertEquals("有效期内不可删除", ShadowToast.getTextOfLatestToast());

        addFromHome();
        assertEquals(6, grid.getAdapter().getItemCount());
        cell(4).findViewById(R.id.item_app_layout).performLongClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.item_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_left).performClick();
        waitFor(() -> grid.getAdapter().getItemCount() == 3);
    }

    @Test
    public void serviceStartIntentSwitchesLogging() throws Exception {
        openCloudTab(false);
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(CloudPhoneService.class.getName(), start.getComponent().getClassName());
        boolean before = LogUtil.logEnabled;
        Robolectric.buildService(CloudPhoneService.class, new Intent(start).putExtra("logEnable", !before)).create().startCommand(0, 1);
        assertEquals(!before, LogUtil.logEnabled);
        Robolectric.buildService(CloudPhoneService.class, new Intent()).create().startCommand(0, 2);
        assertEquals(!before, LogUtil.logEnabled);
        LogUtil.logEnabled = before;
    }
}
