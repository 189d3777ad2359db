package com.mibelor.multiaid.banner;

import static testutil.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import testutil.FreshProcess;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.multiaid.GameUtil;
import com.mibelor.multiaid.R;
import com.mibelor.multiaid.common.SpM;
import com.galtenor.kxqp.util.CommonData;
import com.mibelor.multiaid.feedback.FreeTrialCallback;
import com.mibelor.multiaid.feedback.MyTicketActivity;
import com.mibelor.multiaid.feedback.SpAesUtil;
import com.mibelor.multiaid.feedback.VipStateChecker;
import com.mibelor.multiaid.free.FTI;
import com.mibelor.multiaid.pay.PU;
import com.mibelor.multiaid.ui.MainActivity;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class VipPayTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private LocalServer server;
    private ActivityController<VipPayActivity> controller;
    private VipPayActivity activity;

    @Before
    public void setUp() throws Exception {
        FreshProcess.reset(app);
        SpM.prefsCache.clear();
        VipStateChecker.clearCache();
        TicketHelper.selectedTicket = null;
        server = LocalServer.startForApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the purchase page as GameUtil.startVipPage does and waits for the products. */
    private RecyclerView openPage() throws InterruptedException {
        GameUtil.startVipPage(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        controller = Robolectric.buildActivity(VipPayActivity.class, intent).setup();
        activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.order_recycler_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list;
    }

    /** Opens the page, waits for the pay config (its trial switch) that the page fetches, and comes back to it. */
    private void openPageWithPayConfig() throws InterruptedException {
        openPage();
        waitFor(() -> SpM.getBoolean(app, "alipay", "js2_show_free_trial", false));
        comeBack();
    }

    /** The user leaves the page and comes back to it. */
    private void comeBack() {
        controller.pause().resume();
    }

    private String payText() {
        return ((TextView) activity.findViewById(R.id.tv_sure_for_pay)).getText().toString();
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private View cell(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 600);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void login(int rid) {
        SharedPreferences prefs = app.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        SpAesUtil.getInstance().putBoolean(prefs, CommonData.USER_STATUS, true);
        SpAesUtil.getInstance().putInt(prefs, "USER_ID", rid);
    }

    private Dialog dialogWith(int id, String text) throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(id) != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString().contains(text));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void pageListsProductsCountChangesPriceAndPayEndsUnpaid() throws Exception {
        RecyclerView list = openPage();
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("年度会员", ((TextView) cell(list, 1).findViewById(R.id.tv_order_name)).getText().toString());
        assertEquals("确认支付￥25.00", payText());
        cell(list, 2).findViewById(R.id.tv_order_add).performClick();
        cell(list, 2).findViewById(R.id.tv_order_add).performClick();
        assertEquals("确认支付￥12", payText());

        activity.findViewById(R.id.tv_sure_for_pay).performClick();
        waitFor(() -> "支付已取消".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(server.pay.lastOrder());
        assertFalse(server.pay.lastOrder().paid);
        assertEquals("12", server.pay.lastOrder().price);
        assertFalse(VipStateChecker.isVip(app));
    }

    @Test
    public void trialCouponsOneYuanAndCycleRules() throws Exception {
        login(1001);
        long now = System.currentTimeMillis() / 1000;
        server.pay.oneYuan = new JSONObject().put("title", "一元抢会员").put("time", now).put("start_time", now - 60)
                .put("end_time", now + 3600).put("url", CommonData.SERVER + "/page/one_yuan");
        RecyclerView list = openPage();
        comeBack();
        // the first usable coupon is picked: 8 折 on the monthly VIP
        waitFor(() -> payText().equals("确认支付￥20.00"));
        System.out.println("ticket " + ((TextView) view(R.id.tv_chosen_ticket)).getText());
        view(R.id.tv_chosen_ticket).performClick();
        Intent tickets = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyTicketActivity.class.getName(), tickets.getComponent().getClassName());
        MyTicketActivity ticketPage = Robolectric.buildActivity(MyTicketActivity.class, tickets).setup().get();
        assertEquals(2, ((ViewGroup) ticketPage.findViewById(R.id.ticket_list)).getChildCount());

        waitFor(() -> view(R.id.rl_one_yuan_buy).getVisibility() == View.VISIBLE);
        assertEquals("一元抢会员", ((TextView) view(R.id.tv_jump_to_buy)).getText().toString());
        view(R.id.rl_one_yuan_buy).performClick();
        assertEquals(CommonData.SERVER + "/page/one_yuan", shadowOf(activity).getNextStartedActivity().getStringExtra("click_url"));

        assertEquals(View.VISIBLE, view(R.id.tv_free_trial).getVisibility());
        view(R.id.tv_free_trial).performClick();
        dialogWith(R.id.vip_rights_content, "");
        assertEquals(View.GONE, view(R.id.tv_free_trial).getVisibility());
        assertEquals(1, PU.getFreeTrialStatus(app));

        cell(list, 4).performClick();
        assertEquals(View.VISIBLE, view(R.id.cycle_pay_rule).getVisibility());
        view(R.id.tv_cancel_cycle_pay).performClick();
        dialogWith(R.id.common_dialog_title, "如何取消");
    }

    @Test
    public void couponFollowsTheChosenProduct() throws Exception {
        login(1001);
        RecyclerView list = openPage();
        comeBack();
        waitFor(() -> payText().equals("确认支付￥20.00"));
        // the 8 折 coupon holds for the yearly VIP too
        cell(list, 1).performClick();
        assertEquals("确认支付￥134.40", payText());
        // the user picks the 满100减20 coupon in the coupon list
        view(R.id.tv_chosen_ticket).performClick();
        Intent tickets = shadowOf(activity).getNextStartedActivity();
        MyTicketActivity ticketPage = Robolectric.buildActivity(MyTicketActivity.class, tickets).setup().get();
        ((ViewGroup) ticketPage.findViewById(R.id.ticket_list)).getChildAt(1).performClick();
        shadowOf(activity).receiveResult(tickets, Activity.RESULT_OK, shadowOf(ticketPage).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("确认支付￥148.00", payText());
        // no coupon for the subscription
        cell(list, 4).performClick();
        assertEquals("确认支付￥18.00", payText());
        assertEquals(View.GONE, view(R.id.ticket_layout).getVisibility());
        // the chosen 满减 coupon is not for the monthly VIP: full price, the row offers the coupons
        cell(list, 0).performClick();
        assertEquals("确认支付￥25.00", payText());
        assertEquals("使用优惠券", ((TextView) view(R.id.tv_chosen_ticket)).getText().toString());
    }

    @Test
    public void trialFollowsTheTrialRules() throws Exception {
        // an expired trial: no entry
        SpM.putLong(app, "alipay", "trial_endTime", System.currentTimeMillis() / 1000 - 60);
        openPageWithPayConfig();
        assertEquals(View.GONE, view(R.id.tv_free_trial).getVisibility());
        activity.finish();

        // this device had its trial, then the app's data was wiped: the server refuses a second one
        AtomicBoolean claimed = new AtomicBoolean();
        FTI.getInstance().requestFreeTrial(app, new FreeTrialCallback() {
            @Override
            public void onResult(boolean success, boolean received) {
                claimed.set(received);
            }

            @Override
            public void onError() {
            }
        });
        waitFor(claimed::get);
        app.getSharedPreferences("alipay", Context.MODE_PRIVATE).edit().clear().commit();
        SpM.prefsCache.clear();
        openPageWithPayConfig();
        assertEquals(View.VISIBLE, view(R.id.tv_free_trial).getVisibility());
        view(R.id.tv_free_trial).performClick();
        waitFor(() -> "您已领取过免费试用".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, view(R.id.tv_free_trial).getVisibility());
        assertEquals(0, PU.getFreeTrialStatus(app));
        assertFalse(VipStateChecker.isVip(app));
    }

    @Test
    public void vipOnlyWhenTheServerHasTheOrderPaid() throws Exception {
        login(1001);
        openPage();
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        view(R.id.tv_sure_for_pay).performClick();
        assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
        assertNull(server.pay.lastOrder());

        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        Thread.sleep(1000);
        view(R.id.tv_sure_for_pay).performClick();
        waitFor(() -> "支付已取消".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, view(R.id.progress_layout).getVisibility());
        assertFalse(VipStateChecker.isVip(app));

        server.pay.setPaid(server.pay.lastOrder().orderNo);
        comeBack();
        waitFor(() -> VipStateChecker.isVip(app));
        waitFor(() -> ((TextView) view(R.id.user_vip_info)).getText().toString().startsWith("会员到期时间："));
        // the mine tab shows the same VIP line
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_mine).performClick();
        String endTime = PU.formatTime(VipStateChecker.getVipEndTime(app));
        waitFor(() -> ((TextView) main.findViewById(R.id.tv_expiration_time)).getText().toString().contains(endTime));
    }
}
