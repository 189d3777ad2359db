/*
 * Runs a two-step flow for replacing the account phone number: the user first enters a code
 * requested for the account email, then enters and confirms a new number that is posted to the
 * server. sendEmailCode asks the server for a code and stores the code from its response, with a
 * timestamp, in a private preferences file keyed by email. The confirm button compares the user's
 * input against that stored entry. The handler runs a 60-second resend countdown and shows
 * server-error toasts for the network callbacks. Clicks are dispatched by integer view tags, and
 * the confirm button moves from tag 4 to tag 5 once the code matches.
 */
package com.mibelor.multiaid.feedback;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.android.app.util.resource.ResourceUtil;
import com.example.bytedancebi.BiReport;
import com.mibelor.multiaid.GameUtil;
import com.mibelor.multiaid.R;
import com.mibelor.multiaid.util.enc.AES;
import com.mibelor.multiaid.util.log.LogUtil;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ResUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePhoneActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = "ModifyPhoneNumber";

    public ImageView backButton;
    public TextView noteText;
    public TextView emailText;
    public LinearLayout inputCodeLayout;
    public EditText codeInput;
    public TextView getCodeButton;
    public TextView timeDownText;
    public TextView codeWrongText;
    public RelativeLayout phoneInputLayout;
    public EditText phoneInput;
    public ImageView clearButton;
    public TextView sureButton;
    public TextView noticeText;
    /**
     * Set to this activity in onCreate and used for view lookup, string resources, toasts and
     * preferences inside the network callbacks.
     */
    public Context context;

    /**
     * Taken from the "phone" intent extra; it is sent with every request and passed as the
     * original number when the change is submitted.
     */
    public String phone;
    public String email;
    /**
     * Last code returned by the server; verification reads the stored preference rather than this
     * field.
     */
    public String verifyCode;
    /**
     * Preferences file holding MSG_CODE_<email> and MSG_TIME_<email>, written by sendEmailCode and
     * read by the tag-4 branch of onClick.
     */
    public SharedPreferences sharedPrefs;
    /**
     * Seconds left before another code can be requested; reset to 60 on each request and
     * decremented once per handler tick.
     */
    public int countdown = 60;

    // 1: countdown tick, 2: server error
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    // Traced from a click: countdown is 60, the first tick shows 60 and stores 59,
                    // and the tick that shows 1 stores 0. The next tick, about 61 seconds after
                    // the click, restores the get-code button. Removing message 1 before resending
                    // keeps a single pending tick.
                    if (countdown > 0) {
                        timeDownText.setText(countdown + "s后重发");
                        countdown--;
                        handler.removeMessages(1);
                        handler.sendEmptyMessageDelayed(1, 1000);
                    } else {
                        getCodeButton.setVisibility(View.VISIBLE);
                        timeDownText.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    ToastUtil.showToast(context, ResUtil.getString(context, R.string.server_exception));
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Logs an analytics activity event before the layout is set.
        BiReport.builder().putKey("da_activity", getPageName()).putKey("da_ui_event_name", "onCreate").apply("da_ui_activity_event");
        setContentView(R.layout.activity_change_num);
        phone = getIntent().getStringExtra("phone");
        email = getIntent().getStringExtra("email");
        sharedPrefs = context.getSharedPreferences("MSG_INDENTIFY_CODE", MODE_PRIVATE);
        // With neither extra there is nothing to verify against; the return keeps initViews from
        // running on a finishing activity.
        if (TextUtils.isEmpty(phone) && TextUtils.isEmpty(email)) {
            finish();
            return;
        }
        initViews();
    }

    @Override
    public void onDestroy() {
        // Drops pending countdown ticks and error messages so the handler no longer touches views
        // after destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Resolves the view id from its resource name through ResourceUtil, so initViews works with
     * names instead of R.id constants.
     */
    public final View findViewByName(Context context, String name) {
        return findViewById(ResourceUtil.getId(context, name));
    }

    @NonNull
    @Override
    public String getActivityName() {
        return "更换手机号";
    }

    /**
     * Keeps the first two characters, inserts "***", then keeps everything from the character
     * before "@". For abcdef@domain the result is ab***f@domain. A local part of two characters or
     * fewer, or a string with no "@" (index -1), is returned unchanged.
     */
    public final String maskEmail(String email) {
        int len = email.indexOf("@");
        String maskEmail = "";
        if (len > 2) {
            maskEmail = email.substring(0, 2) + "***" + email.substring(len - 1);
        } else {
            maskEmail = email;
        }
        return maskEmail;
    }

    /**
     * Binds views and assigns click tags: 1 back, 2 clear phone input, 3 request code, 4 verify
     * code. Tag 5 is assigned to the same button only after verification.
     */
    public final void initViews() {
        backButton = (ImageView) findViewByName(context, "iv_back");
        noteText = (TextView) findViewByName(context, "tv_note");
        emailText = (TextView) findViewByName(context, "tv_email");
        inputCodeLayout = (LinearLayout) findViewByName(context, "ll_input_identify_code");
        codeInput = (EditText) findViewByName(context, "et_input_identify_code");
        getCodeButton = (TextView) findViewByName(context, "tv_get_identify_code");
        timeDownText = (TextView) findViewByName(context, "tv_time_down");
        codeWrongText = (TextView) findViewByName(context, "tv_code_wrong");
        phoneInputLayout = (RelativeLayout) findViewByName(context, "rl_input_phone_num");
        phoneInput = (EditText) findViewByName(context, "et_input_phone_num");
        clearButton = (ImageView) findViewByName(context, "iv_clear");
        sureButton = (TextView) findViewByName(context, "tv_sure");
        noticeText = (TextView) findViewByName(context, "tv_notice");
        backButton.setOnClickListener(this);
        backButton.setTag(1);
        // A null email shows an empty label instead of calling maskEmail.
        String emailText1 = email == null ? "" : maskEmail(email);
        emailText.setText(emailText1);
        inputCodeLayout.setVisibility(View.VISIBLE);
        getCodeButton.setOnClickListener(this);
        getCodeButton.setTag(3);
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the code field hides the wrong-code message; other edits leave it as it
                // is.
                if (s.length() == 0) {
                    codeWrongText.setVisibility(View.INVISIBLE);
                }
            }
        });
        clearButton.setOnClickListener(this);
        clearButton.setTag(2);
        sureButton.setOnClickListener(this);
        sureButton.setTag(4);
    }

    @Override
    public void onClick(View v) {
        // Unboxes the Integer tag; every view registered with this listener has its tag set in
        // initViews.
        int tag = (int) v.getTag();
        switch (tag) {
            case 1:
                finish();
                break;
            case 2:
                phoneInput.setText("");
                break;
            case 3:
                // The request is asynchronous, so the countdown below starts immediately, whether
                // or not the server later answers.
                sendEmailCode(email);
                countdown = 60;
                getCodeButton.setVisibility(View.GONE);
                timeDownText.setVisibility(View.VISIBLE);
                handler.removeMessages(1);
                handler.sendEmptyMessage(1);
                break;
            case 4:
                String identifyCode = codeInput.getText().toString();
                if (TextUtils.isEmpty(identifyCode)) {
                    ToastUtil.showToast(context, ResUtil.getString(context, R.string.identify_cant_null));
                    return;
                }
                // These keys match the ones sendEmailCode writes for the same email.
                String key = "MSG_CODE_" + email;
                String keyId = "MSG_TIME_" + email;
                String code = sharedPrefs.getString(key, "");
                long stamp = sharedPrefs.getLong(keyId, 0);
                long nowStamp = System.currentTimeMillis();
                // Whole minutes since the code was stored; integer division truncates. A code
                // stored 31.5 minutes ago gives 31 and is rejected, while 30.9 minutes gives 30
                // and passes. Math.abs keeps the value positive if the clock moved backward.
                int min = Math.abs((int) ((nowStamp - stamp) / (60 * 1000)));
                // a stored code expires after 30 minutes
                if (min > 30 && stamp != 0) {
                    String toast = ResUtil.getString(context, R.string.user_get_code_has_died);
                    ToastUtil.showToast(context, toast);
                    codeWrongText.setVisibility(View.VISIBLE);
                    return;
                }
                // On a match the screen switches to new-number entry and the button is retagged 5.
                // The stored code is left in preferences.
                if (TextUtils.equals(identifyCode, code)) {
                    noteText.setText(ResUtil.getString(context, R.string.input_new_phone));
                    emailText.setVisibility(View.GONE);
                    inputCodeLayout.setVisibility(View.GONE);
                    phoneInputLayout.setVisibility(View.VISIBLE);
                    sureButton.setText(ResUtil.getString(context, R.string.sure));
                    sureButton.setTag(5);
                    noticeText.setVisibility(View.VISIBLE);
                } else {
                    codeWrongText.setVisibility(View.VISIBLE);
                }
                break;
            case 5:
                String phoneNew = phoneInput.getText().toString();
                // Only numbers accepted by GameUtil.isPhoneNumber reach the confirmation dialog,
                // and only its positive button submits.
                if (GameUtil.isPhoneNumber(phoneNew)) {
                    showConfirmDialog(context, phoneNew);
                } else {
                    ToastUtil.showToast(context, ResUtil.getString(context, R.string.user_input_legal_account_phone_number));
                }
                break;
            default:
        }
    }

    public final void showConfirmDialog(Context context, String phoneNew) {
        // The dialog_modify_num string is a format pattern that receives the new number.
        String toast = String.format(ResUtil.getString(context, R.string.dialog_modify_num), phoneNew);
        Dialog confirmDialog = CommonDialog.create(context, toast, false,
                ResUtil.getString(context, R.string.exit_dialog_no), ResUtil.getString(context, R.string.exit_dialog_yes), new CommonDialog.DialogListener() {
                    @Override
                    public void onNegativeClick(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onPositiveClick(Dialog dialog) {
                        dialog.dismiss();
                        // Passes the number from the intent as the original number, next to the
                        // confirmed new one.
                        submitPhoneChange(phone, phoneNew);
                    }
                });
        confirmDialog.setCanceledOnTouchOutside(true);
        confirmDialog.show();
    }

    /**
     * Builds the common request parameters and adds bz, data and originPhone. It encrypts the JSON
     * with AES and posts it to the bind URL. A loading dialog is shown before the post and
     * dismissed in both callbacks. Unlike sendEmailCode, the response is parsed as plain JSON.
     */
    public final void submitPhoneChange(String originPhone, String newPhone) {
        try {
            RequestParamsHelper uuidMgr = RequestParamsHelper.getInstance();
            JSONObject toServerObject = uuidMgr.buildParams(context, phone, -1);
            toServerObject.put("bz", "phone");
            toServerObject.put("data", newPhone);
            toServerObject.put("originPhone", originPhone);
            LogUtil.log(TAG, "toServer: " + toServerObject.toString());
            String toServerEncryt = AES.encrypt(toServerObject.toString());
            LogUtil.log(TAG, "toServer: " + toServerEncryt);
            final LoadingDialog loading = LoadingDialog.getInstance();
            loading.attach(context);
            loading.show(R.string.submitting);
            StringBuilder sb = new StringBuilder(CommonData.BIND_EMAIL_PHONE_URL);
            sb.append("?");
            sb.append("supportType=202207");
            String spec = sb.toString();
            LogUtil.log(TAG, "toServer: " + spec);
            HttpClient.getInstance().post(spec, toServerEncryt, new HttpClient.HttpCallback() {
                @Override
                public void onFailed(String failedMessage) {
                    Log.d(TAG, "onFailed: " + failedMessage);
                    loading.dismiss();
                    handler.removeMessages(2);
                    handler.sendEmptyMessage(2);
                }

                @Override
                public void onSuccess(String result) {
                    Log.d(TAG, "onSuccess: " + result);
                    loading.dismiss();
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int success = jsonObject.optInt("code");
                        // Code 1 saves the new number as both user name and phone in USERINFO
                        // through SpAesUtil. It then broadcasts the package-scoped login-switch
                        // action with type 0 and closes the activity. Code 2 shows the server's
                        // msg, and any other code shows the generic server error.
                        if (success == 1) {
                            SharedPreferences spActive = context.getSharedPreferences("USERINFO", MODE_PRIVATE);
                            SpAesUtil.getInstance().putString(spActive, "USER_NAME", newPhone);
                            SpAesUtil.getInstance().putString(spActive, CommonData.USER_PHONENUMBER, newPhone);
                            Intent intent = new Intent(context.getPackageName() + "_action_login_switch");
                            intent.putExtra("type", 0);
                            context.sendBroadcast(intent);
                            finish();
                            String toast = ResUtil.getString(context, R.string.modify_success);
                            ToastUtil.showToast(context, toast);
                        } else if (success == 2) {
                            String toast = jsonObject.optString("msg");
                            ToastUtil.showToast(context, toast);
                        } else {
                            handler.removeMessages(2);
                            handler.sendEmptyMessage(2);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.removeMessages(2);
                        handler.sendEmptyMessage(2);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the encrypted parameters plus the email to the code URL. A non-empty response is
     * decrypted with CommonData.AESKey. Success 1 with a non-empty code stores the code and
     * current time. Success 2 shows the request-limit toast. An empty response shows the
     * code-failed toast.
     */
    public final void sendEmailCode(String email) {
        try {
            RequestParamsHelper uuidMgr = RequestParamsHelper.getInstance();
            JSONObject toServerObject = uuidMgr.buildParams(context, phone, -1);
            toServerObject.put("email", email);
            LogUtil.log(TAG, "sendIdentifyCode: " + toServerObject.toString());
            String toServerEncryt = AES.encrypt(toServerObject.toString());
            LogUtil.log(TAG, "sendIdentifyCode: " + toServerEncryt);
            StringBuilder sb = new StringBuilder(CommonData.EMAIL_IDENTIFY_URL);
            sb.append("?");
            sb.append("supportType=202207");
            String spec = sb.toString();
            LogUtil.log(TAG, "sendIdentifyCode: " + spec);
            HttpClient.getInstance().post(spec, toServerEncryt, new HttpClient.HttpCallback() {
                @Override
                public void onFailed(String failedMessage) {
                    Log.d(TAG, "onFailed: " + failedMessage);
                    handler.removeMessages(2);
                    handler.sendEmptyMessage(2);
                }

                @Override
                public void onSuccess(String result) {
                    Log.d(TAG, "onSuccess: " + result);
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            String codeResultJson = AES.decrypt(result, CommonData.AESKey);
                            JSONObject jsonObject = new JSONObject(codeResultJson);
                            int success = jsonObject.optInt("success");
                            if (success == 1) {
                                verifyCode = jsonObject.optString("code");
                                if (!TextUtils.isEmpty(verifyCode)) {
                                    // Code and time go in two separately applied edits; the time
                                    // is what the 30-minute check reads.
                                    sharedPrefs.edit().putString("MSG_CODE_" + email, verifyCode).apply();
                                    sharedPrefs.edit().putLong("MSG_TIME_" + email, System.currentTimeMillis()).apply();
                                } else {
                                    Log.d(TAG, "code is empty");
                                }
                            } else if (success == 2) {
                                String toast = ResUtil.getString(context, R.string.user_get_code_reach_limit);
                                ToastUtil.showToast(context, toast);
                            } else {
                                handler.removeMessages(2);
                                handler.sendEmptyMessage(2);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.removeMessages(2);
                            handler.sendEmptyMessage(2);
                        }
                    } else {
                        String toast = ResUtil.getString(context, R.string.user_get_indentify_code_failed);
                        ToastUtil.showToast(context, toast);
                        Log.d(TAG, "response is null");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
