package com.mibelor.multiaid.feedback.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import testutil.FreshProcess;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lormeno.priory.AdNetwork;
import com.mibelor.multiaid.GuideActivity;
import com.mibelor.multiaid.R;
import com.mibelor.multiaid.banner.VipPayActivity;
import com.mibelor.multiaid.common.SpM;
import com.mibelor.multiaid.feedback.LoginActivity;
import com.mibelor.multiaid.feedback.VipStateChecker;
import com.mibelor.multiaid.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class MainBannerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        FreshProcess.reset(app);
        SpM.prefsCache.clear();
        VipStateChecker.clearCache();
        AdManagerOfMain.instance = null;
        AdNetwork.events.clear();
        AdNetwork.put("native6", new AdNetwork.Ad("ad-1", "Banner Ad", null));
    }

    private static MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private String started(MainActivity main) {
        Intent next = shadowOf(main).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    private void tapInLatestPopup(int id) {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        popup.getContentView().findViewById(id).performClick();
    }

    @Test
    public void theShareBannerAndTheHeldAdShowAndDontShowAgainKeepsTheBannerHiddenAfterARestart() {
        MainActivity main = start();
        BannerPager pager = main.findViewById(R.id.cb);
        assertEquals(View.VISIBLE, ((View) pager.getParent()).getVisibility());
        assertEquals(2, pager.getCount());
        BannerItem share = pager.getBannerItem(0, false);
        assertFalse(share.isAd);
        share.view.performClick();
        assertEquals(GuideActivity.class.getName(), started(main));

        idle(4000);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Banner Ad", ((TextView) main.findViewById(R.id.adv_title_little)).getText().toString());
        main.findViewById(R.id.banner_info_Rl).performClick();
        assertTrue(AdNetwork.events.contains("click ad-1"));

        AdManagerOfMain.getInstance().showSharePopup(main, share.view);
        tapInLatestPopup(R.id.tv_not_show);
        assertEquals(View.GONE, ((View) pager.getParent()).getVisibility());

        MainActivity again = start();
        assertEquals(View.GONE, ((View) again.findViewById(R.id.cb).getParent()).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.adv_title_fl).getVisibility());
    }

    @Test
    public void theShareTapIsRefusedWhenForbiddenOrTooSoonAndTheAdLabelOffersVipOrClosing() {
        MainActivity main = start();
        BannerPager pager = main.findViewById(R.id.cb);
        View share = pager.getBannerItem(0, false).view;
        SpM.putBoolean(app, "app_info", "privacy_setting_status", false);
        share.performClick();
        assertNull(started(main));
        SpM.putBoolean(app, "app_info", "privacy_setting_status", true);
        share.performClick();
        share.performClick();
        assertEquals(GuideActivity.class.getName(), started(main));
        assertNull(started(main));

        View label = pager.getBannerItem(1, false).view.findViewById(R.id.tv_ad_label);
        label.performClick();
        tapInLatestPopup(R.id.banner_close1);
        assertEquals("com.mibelor.multiaid.banner.VipPayActivity", started(main));
        assertEquals(View.VISIBLE, pager.getVisibility());
        label.performClick();
        tapInLatestPopup(R.id.banner_close2);
        assertEquals(View.GONE, pager.getVisibility());
        assertEquals(View.GONE, ((View) pager.getParent()).getVisibility());
    }

    @Test
    public void aUserWhoPaidSeesNoBanner() throws Exception {
        LocalServer server = LocalServer.startForApp();
        try {
            server.account.add("payer", "abc12345", "13800000000", "");
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            ((EditText) login.findViewById(R.id.et_input_account)).setText("payer");
            ((EditText) login.findViewById(R.id.et_input_password)).setText("abc12345");
            login.protocolCheck.setChecked(true);
            login.findViewById(R.id.tv_login).performClick();
            waitFor(login::isFinishing);

            VipPayActivity page = Robolectric.buildActivity(VipPayActivity.class).setup().get();
            RecyclerView products = page.findViewById(R.id.order_recycler_view);
            waitFor(() -> products.getAdapter() != null && products.getAdapter().getItemCount() > 0);
            page.findViewById(R.id.tv_sure_for_pay).performClick();
            waitFor(() -> server.pay.lastOrder() != null);
            assertTrue(start().findViewById(R.id.cb).isShown());

            server.pay.setPaid(server.pay.lastOrder().orderNo);
            Robolectric.buildActivity(VipPayActivity.class).setup();
            waitFor(() -> VipStateChecker.isVip(app, false));
            MainActivity main = start();
            assertEquals(View.GONE, ((View) main.findViewById(R.id.cb).getParent()).getVisibility());
            assertEquals(View.GONE, main.findViewById(R.id.adv_title_fl).getVisibility());
        } finally {
            server.stop();
        }
    }
}
