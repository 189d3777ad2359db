package com.mibelor.multiaid.feedback;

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

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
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

    /** Logs in on the login page, as a caller that opened LoginActivity would. */
    private void logIn(LoginActivity login, String account, String pwd) throws InterruptedException {
        type(login.loginPage, R.id.et_input_account, account);
        type(login.loginPage, R.id.et_input_password, pwd);
        login.protocolCheck.setChecked(true);
        login.findViewById(R.id.tv_login).performClick();
        waitFor(login::isFinishing);
    }

    /** A user logged in through the login screen, on the user-info screen the mine page opens. */
    private UserInfoActivity loggedIn(String name, String phone, String email) throws InterruptedException {
        server.account.add(name, "abc12345", phone, email);
        logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), name, "abc12345");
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
}
