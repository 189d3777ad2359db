package com.mibelor.multiaid.feedback;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ResUtil;
import com.mibelor.multiaid.R;
import com.mibelor.multiaid.util.enc.AES;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets a new password for a phone after an SMS code (type 2). Extras: "phone_number", and
 * "editable" false to keep that number fixed.
 */
public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {
    public Context context;
    public EditText phoneInput;
    public EditText codeInput;
    public EditText passwordInput;
    public SharedPreferences msgPrefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_forget_pwd);
        msgPrefs = getSharedPreferences("MSG_INDENTIFY_CODE", Context.MODE_PRIVATE);
        phoneInput = findViewById(R.id.et_input_phone_number);
        codeInput = findViewById(R.id.et_input_identify_code);
        passwordInput = findViewById(R.id.et_input_password);
        phoneInput.setText(getIntent().getStringExtra("phone_number"));
        phoneInput.setEnabled(getIntent().getBooleanExtra("editable", true));
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_get_indentify_code).setOnClickListener(this);
        findViewById(R.id.tv_sure).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.tv_get_indentify_code) {
            requestCode();
        } else if (id == R.id.tv_sure) {
            submit();
        }
    }

    public final void requestCode() {
        String phone = phoneInput.getText().toString().trim();
        if (!PhoneVerifyApi.getInstance().isValidPhone(phone)) {
            ToastUtil.showToast(context, R.string.user_input_legal_phone_number);
            return;
        }
        PhoneVerifyApi.getInstance().requestSmsCode(phone, 2, new PhoneVerifyApi.SmsCodeCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject reply = new JSONObject(AES.decrypt(response, CommonData.AESKey));
                    if (reply.optInt("status") == 1 && reply.optInt("flag") == 0) {
                        msgPrefs.edit().putString("MSG_CODE_" + phone, reply.optString("code"))
                                .putLong("MSG_TIME_" + phone, System.currentTimeMillis()).apply();
                        return;
                    }
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }
                ToastUtil.showToast(context, R.string.user_get_indentify_code_failed);
            }

            @Override
            public void onFailed(String error) {
                ToastUtil.showToast(context, R.string.user_get_indentify_code_failed);
            }
        }, context);
        ToastUtil.showToast(context, R.string.user_get_code_has_send);
    }

    public final void submit() {
        String phone = phoneInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        long time = msgPrefs.getLong("MSG_TIME_" + phone, 0);
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showToast(context, R.string.user_input_indentify_code);
        } else if (time != 0 && System.currentTimeMillis() - time > 30 * 60 * 1000) {
            ToastUtil.showToast(context, R.string.user_get_code_has_died);
        } else if (!TextUtils.equals(code, msgPrefs.getString("MSG_CODE_" + phone, ""))) {
            ToastUtil.showToast(context, R.string.user_get_code_error);
        } else if (!PhoneVerifyApi.isValidPassword(password)) {
            ToastUtil.showToast(context, R.string.password_group);
        } else {
            sendNewPassword(phone, password);
        }
    }

    private void sendNewPassword(String phone, String password) {
        JSONObject request = new JSONObject();
        try {
            request.put("phoneNum", phone);
            request.put("pwd", password);
            request.put("pkgName", getPackageName());
        } catch (JSONException e) {
            return;
        }
        HttpClient.getInstance().post(CommonData.GETBACKPWD_URL, AES.encrypt(request.toString()), new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject reply = new JSONObject(response);
                    String flag = reply.optString("flag");
                    if (TextUtils.equals(flag, "1")) {
                        SharedPreferences prefs = getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
                        if (TextUtils.equals(phone, SpAesUtil.getInstance().getString(prefs, CommonData.USER_PHONENUMBER))) {
                            SpAesUtil.getInstance().putString(prefs, "USER_P002", password);
                        }
                        ToastUtil.showToast(context, R.string.user_pwd_success_reset);
                        finish();
                    } else {
                        ToastUtil.showToast(context, ResUtil.getString(context, TextUtils.equals(flag, "2")
                                ? R.string.user_phone_num_un_bound : TextUtils.equals(flag, "3")
                                ? R.string.user_pwd_reset_sample : R.string.server_exception));
                    }
                } catch (JSONException e) {
                    ToastUtil.showToast(context, R.string.server_exception);
                }
            }

            @Override
            public void onFailed(String error) {
                ToastUtil.showToast(context, R.string.server_exception);
            }
        });
    }

    @NonNull
    @Override
    public String getActivityName() {
        return "忘记密码";
    }
}
