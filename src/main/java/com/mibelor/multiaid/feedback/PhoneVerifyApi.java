package com.mibelor.multiaid.feedback;

import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.util.CommonData;
import com.mibelor.multiaid.GameUtil;
import com.mibelor.multiaid.util.enc.AES;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.regex.Pattern;

import network.NetworkUtil;

/**
 * Asks the account server for an SMS verification code (type 1 register, 2 forgotten password,
 * 3 bind), and holds the phone number and password rules of the account screens.
 */
public class PhoneVerifyApi {
    private static final PhoneVerifyApi INSTANCE = new PhoneVerifyApi();
    /** 8 to 20 letters and digits, with at least one of each. */
    private static final Pattern PASSWORD = Pattern.compile("(?=.*[A-Za-z])(?=.*\\d)[A-Za-z\\d]{8,20}");
    /** Passwords set before that rule: 6 to 20 characters without spaces. */
    private static final Pattern OLD_PASSWORD = Pattern.compile("\\S{6,20}");

    public static PhoneVerifyApi getInstance() {
        return INSTANCE;
    }

    public void requestSmsCode(String phone, int type, SmsCodeCallback callback, Context context) {
        requestSmsCode(phone, null, type, callback, context);
    }

    /**
     * The callback gets the reply as the server sent it (encrypted), on the main thread.
     */
    public void requestSmsCode(String phone, String originalPhone, int type, SmsCodeCallback callback, Context context) {
        JSONObject request = new JSONObject();
        try {
            request.put("phone", phone);
            if (!TextUtils.isEmpty(originalPhone)) {
                request.put("originalPhone", originalPhone);
            }
            request.put("type", type);
            request.put("pkgName", context.getPackageName());
            request.put("aid", NetworkUtil.getAid(context));
        } catch (JSONException e) {
            callback.onFailed(e.getMessage());
            return;
        }
        HttpClient.getInstance().post(CommonData.SMS_CODE_URL, AES.encrypt(request.toString()),
                new HttpClient.HttpCallback() {
                    @Override
                    public void onSuccess(String response) {
                        callback.onSuccess(response);
                    }

                    @Override
                    public void onFailed(String error) {
                        callback.onFailed(error);
                    }
                });
    }

    public boolean isValidPhone(String phone) {
        return GameUtil.isPhoneNumber(phone);
    }

    public static boolean isValidPassword(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }

    public static boolean isValidOldPassword(String password) {
        return password != null && OLD_PASSWORD.matcher(password).matches();
    }

    public interface SmsCodeCallback {
        void onSuccess(String response);

        void onFailed(String error);
    }
}
