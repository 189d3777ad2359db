package com.mibelor.multiaid.feedback;

import static testutil.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.app.mirror.ui.InstallTypeSettingActivity;
import com.android.app.ui.MessageSettingActivity;
import com.galtenor.kxqp.customer.CustomerConsultActivity;
import com.galtenor.kxqp.util.CommonData;
import com.mibelor.multiaid.R;
import com.mibelor.multiaid.banner.VipPayActivity;
import com.mibelor.multiaid.common.SpM;
import com.mibelor.multiaid.pay.PU;
import com.mibelor.multiaid.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

/** The mine tab, privacy settings and about, reached from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences user = app.getSharedPreferences("USERINFO", 0);
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        SpM.prefsCache.clear();
        server = LocalServer.startForApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private MainActivity mainOnMineTab() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.tab_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private void logIn(String nickname, String phone) {
        SpAesUtil sp = SpAesUtil.getInstance();
        sp.putBoolean(user, CommonData.USER_STATUS, true);
        sp.putString(user, CommonData.USER_NICKNAME, nickname);
        sp.putString(user, CommonData.USER_PHONENUMBER, phone);
        sp.putInt(user, "USER_ID", 7);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The last screen started since the previous call (the shadow hands the newest first), or null. */
    private Intent lastStarted() {
        Intent last = shadowOf(app).getNextStartedActivity();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // older ones
        }
        return last;
    }

    /** Taps the menu row with the given title and returns the last screen it started, or null. */
    private Intent tapMenu(UserCenterFragment page, int titleRes) {
        RecyclerView list = page.menuList;
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < page.menuItems.size(); i++) {
            if (page.menuItems.get(i).titleRes == titleRes) {
                lastStarted();
                list.findViewHolderForAdapterPosition(i).itemView.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return lastStarted();
            }
        }
        throw new AssertionError("no menu row " + app.getString(titleRes));
    }

    private String target(Intent intent) {
        if (intent.getComponent() != null) {
            return intent.getComponent().getClassName();
        }
        return app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
    }

    @Test
    public void theMineTabShowsTheLoginStateTheVipLinesAndTheMessageDot() {
        long soon = System.currentTimeMillis() / 1000 + 86400;
        SpM.putString(app, "cloud_phone", "vip_status", "{\"list\":[{\"uid\":1,\"expireTime\":" + soon + "}]}");
        MainActivity activity = mainOnMineTab();
        UserCenterFragment page = activity.userCenterFragment;
        ViewPager pager = activity.findViewById(R.id.vp_container);
        assertEquals(page, activity.fragments.get(pager.getCurrentItem()));
        assertTrue(activity.findViewById(R.id.iv_mine).isSelected());
        assertFalse("the cloud tab still waits for its first entry", activity.getCloudFragment().isAdded());
        assertEquals(app.getString(R.string.user_unlogin), text(page.rootView, R.id.tv_user_name));
        assertEquals(app.getString(R.string.user_center_vip_open_rights), text(page.rootView, R.id.tv_expiration_time));
        for (UserCenterFragment.MenuItem item : page.menuItems) {
            assertFalse("no general setting before the cloud tab's first entry", item.titleRes == R.string.general_setting);
        }

        logIn("", "13812345678");
        VipStateChecker.setVipType(app, 3);
        VipStateChecker.setVipEndTime(app, "1893456000");
        page.onResume();
        assertEquals("138****5678", text(page.rootView, R.id.tv_user_name));
        assertTrue(text(page.rootView, R.id.tv_expiration_time).contains(PU.formatTime("1893456000")));
        assertEquals(View.GONE, page.vipOpenButton.getVisibility());
        assertEquals(View.VISIBLE, page.vipIconView.getVisibility());

        page.rootView.findViewById(R.id.ll_userinfo).performClick();
        assertEquals(UserInfoActivity.class.getName(), target(lastStarted()));

        assertEquals("a cloud slot near its end is a notice", View.VISIBLE, page.hasNotificationView.getVisibility());
        page.rootView.findViewById(R.id.rl_notification_center).performClick();
        assertEquals(NotificationCenterActivity.class.getName(), target(lastStarted()));
        assertEquals(View.GONE, page.hasNotificationView.getVisibility());
    }

    @Test
    public void eachMenuEntryOpensItsScreen() {
        SpM.putBoolean(app, "cloud_phone", "first_enter_cloud_tab", false);
        UserCenterFragment page = mainOnMineTab().userCenterFragment;
        assertEquals(MyTicketActivity.class.getName(), target(tapMenu(page, R.string.my_ticket_center)));
        assertEquals(PrivacySettingActivity.class.getName(), target(tapMenu(page, R.string.privacy_setting)));
        assertEquals(InstallTypeSettingActivity.class.getName(), target(tapMenu(page, R.string.general_setting)));
        assertEquals(TaskManagerActivity.class.getName(), target(tapMenu(page, R.string.memory_clean)));
        assertEquals(FeedbackActivity3.class.getName(), target(tapMenu(page, R.string.f_a_q)));
        assertEquals(MessageSettingActivity.class.getName(), target(tapMenu(page, R.string.message_setting)));
        assertEquals(CustomerConsultActivity.class.getName(), target(tapMenu(page, R.string.consult_customer_service)));
        assertEquals(AboutActivity.class.getName(), target(tapMenu(page, R.string.about)));

        page.rootView.findViewById(R.id.rl_my_vip).performClick();
        assertEquals(VipPayActivity.class.getName(), target(lastStarted()));
    }

    @Test
    public void privacySettingsStoreTheSwitchAndReviewNeedsALoginAndAPhone() throws Exception {
        Intent open = tapMenu(mainOnMineTab().userCenterFragment, R.string.privacy_setting);
        PrivacySettingActivity privacy = Robolectric.buildActivity(PrivacySettingActivity.class, open).setup().get();
        Switch recommend = privacy.findViewById(R.id.personal_recommend_switch);
        assertTrue(recommend.isChecked());
        recommend.performClick();
        assertFalse(SpM.getBoolean(app, "app_info", "privacy_setting_status", true));

        privacy.findViewById(R.id.privacy_item_layout).performClick();
        Intent web = lastStarted();
        assertEquals(CommentWebActivity.class.getName(), target(web));
        assertEquals(CommonData.PRIVACY_17_URL, web.getStringExtra("click_url"));
        try (Scanner page = new Scanner(new URL(web.getStringExtra("click_url")).openStream(), "UTF-8")) {
            assertEquals("隐私政策", page.useDelimiter("\\A").next());
        }
        privacy.findViewById(R.id.permission_item_layout).performClick();
        assertEquals(PermissionListActivity.class.getName(), target(lastStarted()));

        View review = privacy.findViewById(R.id.rl_persional_info_review);
        review.performClick();
        assertEquals(LoginActivity.class.getName(), target(lastStarted()));
        assertEquals(app.getString(R.string.login_tip), ShadowToast.getTextOfLatestToast());
        logIn("Kim", "");
        review.performClick();
        assertEquals(BoundPhoneNumActivity.class.getName(), target(lastStarted()));
        assertEquals(app.getString(R.string.please_bound_phone_number), ShadowToast.getTextOfLatestToast());
        logIn("Kim", "13812345678");
        review.performClick();
        assertEquals(PersonalInfoUser.class.getName(), target(lastStarted()));
    }

    @Test
    public void aboutShowsTheVersionAndLeavingMarksItSeen() throws Exception {
        Intent open = tapMenu(mainOnMineTab().userCenterFragment, R.string.about);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, open).setup().get();
        assertEquals("V 1.0", text(about.getWindow().getDecorView(), R.id.tv_version));
        assertTrue(text(about.getWindow().getDecorView(), R.id.app_record_number).startsWith(app.getString(R.string.app_record_number)));

        about.findViewById(R.id.textView_help_feedback).performClick();
        assertEquals(FeedbackActivity3.class.getName(), target(lastStarted()));
        about.findViewById(R.id.textView_grade).performClick();
        assertEquals("market://details?id=" + app.getPackageName(), lastStarted().getDataString());

        View logo = about.findViewById(R.id.iv_logo);
        logo.performClick();
        logo.performClick();
        assertNull(ShadowDialog.getLatestDialog());
        logo.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        SpConfig.getInstance(app).putString("mVerName", "9.9");
        about.findViewById(R.id.iv_back).performClick();
        assertTrue(about.isFinishing());
        assertTrue(SpConfig.getInstance(app).getBoolean("isSeeAbout", false));
        assertEquals("9.9", SpConfig.getInstance(app).getString("seeVn", ""));
    }

    // Rules and error paths.

    @Test
    public void pagesKeepTheirTabsWhenMineIsEnteredBeforeCloud() {
        MainActivity activity = mainOnMineTab();
        ViewPager pager = activity.findViewById(R.id.vp_container);
        activity.findViewById(R.id.tab_cloud).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getCloudFragment(), activity.fragments.get(pager.getCurrentItem()));
        assertTrue(activity.findViewById(R.id.iv_cloud).isSelected());
        pager.setCurrentItem(1);
        assertTrue("a swipe back to the second page selects the mine tab", activity.findViewById(R.id.iv_mine).isSelected());
        assertFalse(activity.findViewById(R.id.iv_cloud).isSelected());
    }

    @Test
    public void theMinePageOnItsOwnScreenGoesBackWithItsBackButton() {
        UserCenterActivity screen = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        View back = screen.findViewById(R.id.iv_back);
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        assertTrue(screen.isFinishing());
    }

    /** Taps the VIP gate's free-trial button; the dialog hands the tap on through the main looper. */
    private void tapFreeTrial() {
        AlertDialog gate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(gate.isShowing());
        gate.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theAppLockStaysBehindTheVipGateUntilATrialOrVip() throws Exception {
        UserCenterFragment page = mainOnMineTab().userCenterFragment;
        assertNull(tapMenu(page, R.string.app_private_lock));
        tapFreeTrial();
        assertNull("no trial is offered while the switch is off", lastStarted());

        SpM.putBoolean(app, "alipay", "js2_show_free_trial", true);
        assertNull(tapMenu(page, R.string.app_private_lock));
        tapFreeTrial();
        waitFor(() -> app.getString(R.string.congratulation_for_get_free).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(LockEntryActivity.class.getName(), target(lastStarted()));

        assertNull(tapMenu(page, R.string.app_private_lock));
        tapFreeTrial();
        assertNull("the trial is claimed only once", lastStarted());

        // the user clears the app's data (as the system's "clear data" does; the device id stays):
        // the trial server refuses a second trial
        for (String name : new File(app.getDataDir(), "shared_prefs").list()) {
            app.deleteSharedPreferences(name.replace(".xml", ""));
        }
        SpM.prefsCache.clear();
        page = mainOnMineTab().userCenterFragment;
        SpM.putBoolean(app, "alipay", "js2_show_free_trial", true);
        assertNull(tapMenu(page, R.string.app_private_lock));
        tapFreeTrial();
        waitFor(() -> app.getString(R.string.free_trial_toast_2).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(lastStarted());

        VipStateChecker.setVipType(app, 3);
        VipStateChecker.setVipEndTime(app, "1893456000");
        assertEquals(LockEntryActivity.class.getName(), target(tapMenu(page, R.string.app_private_lock)));
    }

    private int updateDot(UserCenterFragment page) {
        page.menuList.measure(0, 0);
        page.menuList.layout(0, 0, 1080, 4000);
        for (int i = 0; i < page.menuItems.size(); i++) {
            if (page.menuItems.get(i).titleRes == R.string.pop_app_update) {
                return page.menuList.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.item_red_dot).getVisibility();
            }
        }
        throw new AssertionError("no update row");
    }

    @Test
    public void theUpdateRowShowsItsDotUnlessIgnoredAndACheckWithNothingNewSaysSo() throws Exception {
        SpConfig.getInstance(app).putBoolean("isNewVersion", true);
        UserCenterFragment page = mainOnMineTab().userCenterFragment;
        assertEquals(View.VISIBLE, updateDot(page));
        SpConfig.getInstance(app).putBoolean("update_ignore", true);
        page.onResume();
        assertEquals(View.GONE, updateDot(page));

        tapMenu(page, R.string.pop_app_update);
        waitFor(() -> app.getString(R.string.now_is_new_version).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(SpConfig.getInstance(app).getBoolean("isNewVersion", true));
    }
}
