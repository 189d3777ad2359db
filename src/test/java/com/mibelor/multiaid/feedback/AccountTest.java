package com.mibelor.multiaid.feedback;

import static testutil.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galtenor.kxqp.util.CommonData;
import com.mibelor.multiaid.R;
import com.mibelor.multiaid.common.SpM;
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

import java.util.function.BooleanSupplier;

import localserver.LocalServer;
import login.LoginManager;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences user = app.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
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

    private static void toast(int text) throws InterruptedException {
        waitFor(() -> RuntimeEnvironment.getApplication().getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private String stored(String key) {
        return SpAesUtil.getInstance().getString(user, key);
    }

    /** Opens the screen that the given one started last. */
    private <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Fills in the login page, ticks the protocol box and taps log in. */
    private static void submitLogin(LoginActivity login, String account, String pwd) {
        type(login.loginPage, R.id.et_input_account, account);
        type(login.loginPage, R.id.et_input_password, pwd);
        login.protocolCheck.setChecked(true);
        login.findViewById(R.id.tv_login).performClick();
    }

    /** A user logged in through the login screen, on the user-info screen the mine page opens. */
    private UserInfoActivity loggedIn(String name, String phone, String email) throws InterruptedException {
        server.account.add(name, "abc12345", phone, email);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        submitLogin(login, name, "abc12345");
        waitFor(login::isFinishing);
        return Robolectric.buildActivity(UserInfoActivity.class).setup().get();
    }

    @Test
    public void registerWithSmsCodeThenLogInFromCloudPrompt() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_cloud).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        LoginActivity login = next(main, LoginActivity.class);
        login.findViewById(R.id.tv_tab_register).performClick();
        RegisterFragment register = login.registerFragment;
        View page = register.rootView;
        type(page, R.id.et_input_account, "13800001111");
        type(page, R.id.et_input_password, "abc12345");
        page.findViewById(R.id.tv_get_indentify_code).performClick();
        waitFor(() -> server.account.codeFor("13800001111") != null
                && register.msgPrefs.contains("MSG_CODE_13800001111"));
        type(page, R.id.et_input_identify_code, server.account.codeFor("13800001111"));
        register.protocolCheck.setChecked(true);
        page.findViewById(R.id.tv_register).performClick();
        toast(R.string.user_register_success);
        assertEquals(View.VISIBLE, login.loginPage.getVisibility());
        assertEquals("13800001111", login.getAccount());
        login.protocolCheck.setChecked(true);
        login.findViewById(R.id.tv_login).performClick();
        waitFor(login::isFinishing);
        int rid = server.account.find("13800001111").rid;
        assertTrue(SpAesUtil.getInstance().isLoggedIn(app));
        assertEquals(String.valueOf(rid), LoginManager.getInstance().getUserId(app));
        assertEquals("13800001111", stored(CommonData.USER_PHONENUMBER));
    }

    @Test
    public void registerAndLogInRefuseBadInput() throws Exception {
        server.account.add("13800002222", "abc12345", "13800002222", "");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.showPage(1);
        RegisterFragment register = login.registerFragment;
        View page = register.rootView;
        register.protocolCheck.setChecked(true);
        type(page, R.id.et_input_account, "1380000333");
        page.findViewById(R.id.tv_get_indentify_code).performClick();
        toast(R.string.user_input_legal_phone_number);
        type(page, R.id.et_input_account, "13800002222");
        page.findViewById(R.id.tv_get_indentify_code).performClick();
        toast(R.string.has_register);
        type(page, R.id.et_input_account, "13800003333");
        page.findViewById(R.id.tv_get_indentify_code).performClick();
        type(page, R.id.et_input_account, "13800003334");
        waitFor(() -> register.msgPrefs.contains("MSG_CODE_13800003333"));
        type(page, R.id.et_input_account, "13800003333");
        String code = server.account.codeFor("13800003333");
        type(page, R.id.et_input_password, "abcdefgh");
        type(page, R.id.et_input_identify_code, code);
        page.findViewById(R.id.tv_register).performClick();
        toast(R.string.password_group);
        type(page, R.id.et_input_password, "abc12345");
        type(page, R.id.et_input_identify_code, code.equals("000000") ? "111111" : "000000");
        page.findViewById(R.id.tv_register).performClick();
        toast(R.string.user_get_code_error);
        type(page, R.id.et_input_identify_code, code);
        register.msgPrefs.edit().putLong("MSG_TIME_13800003333", System.currentTimeMillis() - 31 * 60000L).apply();
        page.findViewById(R.id.tv_register).performClick();
        toast(R.string.user_get_code_has_died);
        assertNull(server.account.find("13800003333"));
        login.showPage(0);
        logInFails(login, "13800002222", "abc99999", R.string.user_pwd_be_error);
        logInFails(login, "13800003333", "abc12345", R.string.user_not_registered);
        assertFalse(SpAesUtil.getInstance().isLoggedIn(app));
    }

    private void logInFails(LoginActivity login, String account, String pwd, int message) throws InterruptedException {
        submitLogin(login, account, pwd);
        toast(message);
        assertFalse(login.isFinishing());
    }

    @Test
    public void bindPhoneFromUserInfo() throws Exception {
        server.account.add("13800004444", "abc12345", "13800004444", "");
        UserInfoActivity info = loggedIn("alice", "", "");
        info.phoneItem.performClick();
        BoundPhoneNumActivity bind = next(info, BoundPhoneNumActivity.class);
        type(bind.rootView, R.id.et_input_phone_number, "13800004444");
        bind.findViewById(R.id.tv_get_indentify_code).performClick();
        toast(R.string.user_phone_has_bound_other);
        type(bind.rootView, R.id.et_input_phone_number, "13800005555");
        bind.getCodeButton.performClick();
        type(bind.rootView, R.id.et_input_phone_number, "13800005556");
        waitFor(() -> server.account.codeFor("13800005555") != null && bind.msgPrefs.contains("MSG_CODE_13800005555"));
        type(bind.rootView, R.id.et_input_phone_number, "13800005555");
        type(bind.rootView, R.id.et_input_identify_code, server.account.codeFor("13800005555"));
        bind.findViewById(R.id.tv_bound_phone_num).performClick();
        waitFor(bind::isFinishing);
        assertEquals("13800005555", server.account.find("alice").phone);
        assertEquals("13800005555", stored(CommonData.USER_PHONENUMBER));
    }

    @Test
    public void changePhoneWithEmailCode() throws Exception {
        UserInfoActivity info = loggedIn("13800006666", "13800006666", "bob@example.com");
        info.phoneItem.performClick();
        ChangePhoneActivity change = next(info, ChangePhoneActivity.class);
        View sure = change.findViewById(R.id.tv_sure);
        change.findViewById(R.id.tv_get_identify_code).performClick();
        waitFor(() -> change.sharedPrefs.contains("MSG_CODE_bob@example.com"));
        String code = server.account.codeFor("bob@example.com");
        type(change.getWindow().getDecorView(), R.id.et_input_identify_code, code.equals("000000") ? "111111" : "000000");
        sure.performClick();
        assertEquals(View.VISIBLE, change.findViewById(R.id.tv_code_wrong).getVisibility());
        type(change.getWindow().getDecorView(), R.id.et_input_identify_code, code);
        sure.performClick();
        assertEquals(View.VISIBLE, change.findViewById(R.id.rl_input_phone_num).getVisibility());
        type(change.getWindow().getDecorView(), R.id.et_input_phone_num, "13800007777");
        sure.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_right).performClick();
        toast(R.string.modify_success);
        assertTrue(change.isFinishing());
        assertEquals("13800007777", server.account.find("13800007777").phone);
        assertEquals("13800007777", stored(CommonData.USER_PHONENUMBER));
    }

    @Test
    public void resetPasswordChecksOldOneFirst() throws Exception {
        UserInfoActivity info = loggedIn("13800008888", "13800008888", "");
        info.findViewById(R.id.tv_change_pwd).performClick();
        PasswordResetActivity reset = next(info, PasswordResetActivity.class);
        View root = reset.getWindow().getDecorView();
        type(root, R.id.edit_old_pwd, "abc99999");
        reset.sendButton.performClick();
        toast(R.string.user_pwd_be_error);
        type(root, R.id.edit_old_pwd, "abc12345");
        reset.sendButton.performClick();
        assertEquals(View.VISIBLE, reset.findViewById(R.id.step2_layout).getVisibility());
        type(root, R.id.new_pwd_input, "xyz12345");
        type(root, R.id.new_pwd_confirm, "xyz12346");
        assertFalse(reset.confirmButton.isEnabled());
        type(root, R.id.new_pwd_confirm, "xyz12345");
        reset.confirmButton.performClick();
        waitFor(reset::isFinishing);
        assertEquals("xyz12345", server.account.find("13800008888").pwd);
        assertEquals("xyz12345", stored("USER_P002"));
    }

    @Test
    public void cancelAccountRemovesStoredUser() throws Exception {
        UserInfoActivity info = loggedIn("13800009999", "13800009999", "");
        info.findViewById(R.id.tv_cancel_account).performClick();
        Intent intent = shadowOf(info).getNextStartedActivityForResult().intent;
        CancelAccountActivity cancel = Robolectric.buildActivity(CancelAccountActivity.class, intent).setup().get();
        cancel.findViewById(R.id.ll_check_box_never_remind).performClick();
        type(cancel.getWindow().getDecorView(), R.id.et_input_password, "abc99999");
        cancel.findViewById(R.id.tv_canncelation_button).performClick();
        toast(R.string.user_pwd_be_error);
        type(cancel.getWindow().getDecorView(), R.id.et_input_password, "abc12345");
        cancel.findViewById(R.id.tv_canncelation_button).performClick();
        waitFor(cancel::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(cancel).getResultCode());
        shadowOf(info).receiveResult(intent, Activity.RESULT_OK, null);
        assertNull(server.account.find("13800009999"));
        assertFalse(SpAesUtil.getInstance().isLoggedIn(app));
        assertEquals("", stored("USER_NAME"));
        assertTrue(info.isFinishing());
    }
}
