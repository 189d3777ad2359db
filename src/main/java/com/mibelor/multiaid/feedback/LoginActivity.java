package com.mibelor.multiaid.feedback;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ResUtil;
import com.mibelor.multiaid.R;
import com.mibelor.multiaid.util.enc.AES;

import org.json.JSONException;
import org.json.JSONObject;

import network.NetworkUtil;

/**
 * The login screen: page 0 logs in to the account server and stores the user (USERINFO through
 * SpAesUtil); page 1 is RegisterFragment's register page. Finishes with RESULT_OK once logged in.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    public Context context;
    public View loginPage;
    public View registerPage;
    public TextView loginTab;
    public TextView registerTab;
    public EditText accountInput;
    public EditText passwordInput;
    public CheckBox protocolCheck;
    public RegisterFragment registerFragment;
    public boolean registered;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_login);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        loginPage = findViewById(R.id.ll_login_page);
        registerPage = findViewById(R.id.fl_register_page);
        loginTab = findViewById(R.id.tv_tab_login);
        registerTab = findViewById(R.id.tv_tab_register);
        accountInput = findViewById(R.id.et_input_account);
        passwordInput = findViewById(R.id.et_input_password);
        protocolCheck = findViewById(R.id.check_box_protocol);
        loginTab.setOnClickListener(this);
        registerTab.setOnClickListener(this);
        findViewById(R.id.tv_login).setOnClickListener(this);
        findViewById(R.id.tv_forget_pwd).setOnClickListener(this);
        setupProtocolText(findViewById(R.id.tv_protocol));
        accountInput.setText(SpAesUtil.getInstance().getString(userPrefs(), "USER_NAME"));
        registerFragment = (RegisterFragment) getSupportFragmentManager().findFragmentById(R.id.fl_register_page);
        if (registerFragment == null) {
            registerFragment = new RegisterFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fl_register_page, registerFragment).commitNow();
        }
        showPage(0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_tab_login) {
            showPage(0);
        } else if (id == R.id.tv_tab_register) {
            showPage(1);
        } else if (id == R.id.tv_login) {
            hideInputKeyBoard(v);
            login();
        } else if (id == R.id.tv_forget_pwd) {
            Intent intent = new Intent(context, ForgetPasswordActivity.class);
            intent.putExtra("phone_number", getAccount());
            intent.putExtra("editable", true);
            startActivity(intent);
        }
    }

    /**
     * Shows the login page (0) or the register page (1).
     */
    public void showPage(int page) {
        loginPage.setVisibility(page == 0 ? View.VISIBLE : View.GONE);
        registerPage.setVisibility(page == 0 ? View.GONE : View.VISIBLE);
        loginTab.setSelected(page == 0);
        registerTab.setSelected(page != 0);
    }

    /**
     * Called once the register page has registered an account: the login page is filled in with
     * it.
     */
    public void setRegistered(boolean registered) {
        this.registered = registered;
        if (registered) {
            SharedPreferences prefs = userPrefs();
            accountInput.setText(SpAesUtil.getInstance().getString(prefs, "USER_NAME"));
            passwordInput.setText(SpAesUtil.getInstance().getString(prefs, "USER_P002"));
        }
    }

    public String getAccount() {
        return accountInput.getText().toString().trim();
    }

    public void hideInputKeyBoard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Writes the protocol line with its two links, the user agreement and the privacy policy.
     */
    public void setupProtocolText(TextView protocolText) {
        String agreement = ResUtil.getString(context, R.string.user_agreement);
        String privacy = ResUtil.getString(context, R.string.privacy_policy);
        String text = context.getString(R.string.protocol_text, agreement, privacy);
        SpannableString span = new SpannableString(text);
        linkSpan(span, text.indexOf(agreement), agreement.length(), CommonData.APP_SERVICE_PROTOCOL_URL);
        linkSpan(span, text.indexOf(privacy), privacy.length(), CommonData.PRIVACY_17_URL);
        protocolText.setText(span);
        protocolText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void linkSpan(SpannableString span, int start, int length, String url) {
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(context, CommentWebActivity.class);
                intent.putExtra("click_url", url);
                intent.putExtra("from", "protocol");
                startActivity(intent);
            }
        }, start, start + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public final void login() {
        if (!protocolCheck.isChecked()) {
            ProtocolTipUtil.showProtocolTip(context, protocolCheck);
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(context)) {
            ToastUtil.showToast(context, R.string.network_unavailable);
            return;
        }
        String account = getAccount();
        if (TextUtils.isEmpty(account)) {
            ToastUtil.showToast(context, R.string.user_input_phone_number);
            return;
        }
        String password = passwordInput.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            ToastUtil.showToast(context, R.string.please_enter_pwd);
            return;
        }
        JSONObject request = new JSONObject();
        try {
            request.put("userName", account);
            request.put("pwd", password);
            request.put("aid", NetworkUtil.getAid(context));
            request.put("pkgName", getPackageName());
        } catch (JSONException e) {
            return;
        }
        LoadingDialog loading = LoadingDialog.getInstance();
        loading.init(context);
        loading.show(R.string.user_logging_in);
        HttpClient.getInstance().post(CommonData.LOGIN_URL, AES.encrypt(request.toString()), new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                loading.dismiss();
                handleLoginResponse(response, password);
            }

            @Override
            public void onFailed(String error) {
                loading.dismiss();
                ToastUtil.showToast(context, R.string.server_exception);
            }
        });
    }

    /**
     * The reply is plain JSON: flag 1 logged in (rid, userName, phoneNumber, nickname, email),
     * 2 wrong password, 3 no such account.
     */
    public final void handleLoginResponse(String response, String password) {
        try {
            JSONObject reply = new JSONObject(response);
            String msg = reply.optString("msg");
            switch (reply.optInt("flag")) {
                case 1:
                    SharedPreferences prefs = userPrefs();
                    SpAesUtil spAes = SpAesUtil.getInstance();
                    spAes.putBoolean(prefs, CommonData.USER_STATUS, true);
                    spAes.putInt(prefs, "USER_ID", reply.optInt("rid"));
                    spAes.putString(prefs, "USER_NAME", reply.optString("userName"));
                    spAes.putString(prefs, "USER_P002", password);
                    spAes.putString(prefs, CommonData.USER_PHONENUMBER, reply.optString("phoneNumber"));
                    spAes.putString(prefs, CommonData.USER_NICKNAME, reply.optString("nickname"));
                    spAes.putString(prefs, CommonData.USER_EMAIL, reply.optString("email"));
                    ToastUtil.showToast(context, TextUtils.isEmpty(msg) ? ResUtil.getString(context, R.string.user_login_success) : msg);
                    setResult(RESULT_OK);
                    finish();
                    break;
                case 2:
                    ToastUtil.showToast(context, TextUtils.isEmpty(msg) ? ResUtil.getString(context, R.string.user_pwd_be_error) : msg);
                    break;
                case 3:
                    ToastUtil.showToast(context, TextUtils.isEmpty(msg) ? ResUtil.getString(context, R.string.user_not_registered) : msg);
                    break;
                default:
                    ToastUtil.showToast(context, TextUtils.isEmpty(msg) ? ResUtil.getString(context, R.string.server_exception) : msg);
            }
        } catch (JSONException e) {
            ToastUtil.showToast(context, R.string.server_exception);
        }
    }

    private SharedPreferences userPrefs() {
        return getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
    }

    @NonNull
    @Override
    public String getActivityName() {
        return "登录";
    }
}
