/*
 * Lets a user bind a phone number to their account. They type a number, request an SMS code, type
 * the code, and submit. initViews wires the two inputs and three tagged buttons to onClick, which
 * routes to requestIdentifyCode or bindPhoneNumber. handleMsgData decrypts the SMS response and
 * saves the code and a timestamp in msgPrefs under keys built from the requested number.
 * bindPhoneNumber reads those keys to check the typed code locally, then posts an encrypted
 * request built by buildBindRequest, and checkBoundResult reads the reply. A main-thread handler
 * drives the one-second resend countdown.
 */
package com.mibelor.multiaid.feedback;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.example.bytedancebi.BiReport;
import com.mibelor.multiaid.GameUtil;
import com.mibelor.multiaid.R;
import com.mibelor.multiaid.pay.PU;
import com.mibelor.multiaid.util.enc.AES;
import com.mibelor.multiaid.util.log.LogUtil;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ResUtil;

import org.json.JSONException;
import org.json.JSONObject;

import device.DeviceInfoUtil;

import network.NetworkUtil;

import theme.ResourceNameUtil;
import theme.BackgroundUtil;

public class BoundPhoneNumActivity extends BaseFragmentActivity implements View.OnClickListener {
    private static final String TAG = "BoundPhoneNumActivity";
    /**
     * Inflated layout; if it is null, onCreate skips initViews and every view field stays null.
     */
    public View rootView;
    public ImageView backButton;
    public EditText phoneInput;
    public EditText codeInput;
    public TextView getCodeButton;
    public TextView countdownText;
    public TextView boundButton;
    public ImageView clearPhoneButton;
    public ImageView clearCodeButton;
    /**
     * Set to this in onCreate; all resource lookups, toasts and preference calls go through it.
     */
    public Context context;
    /**
     * The "USERINFO" store: buildBindRequest reads USER_ID from it, and a successful bind writes
     * the number into it, both through SpAesUtil.
     */
    public SharedPreferences userPrefs;
    /**
     * Holds MSG_CODE_<phone> and MSG_TIME_<phone> entries that handleMsgData writes and
     * bindPhoneNumber reads.
     */
    public SharedPreferences msgPrefs;
    /**
     * Taken from the "phone_num" intent extra and is null when the extra is absent; it is sent
     * with the SMS request and used as originalPhoneNum when there is no user id.
     */
    public String originalPhone;
    /**
     * Seconds left before the get-code button reappears; requestIdentifyCode sets it to 60 and
     * each handler tick lowers it.
     */
    public int countdownSeconds;
    /**
     * Number the last SMS code was requested for; handleMsgData keys the saved code by it, so
     * binding only matches if the same number is still typed.
     */
    private String requestedPhone;

    /**
     * Bound to the main looper so the tick messages run on the UI thread and may touch views.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Message 100 is the countdown tick, posted once per second.
            if (msg.what == 100) {
                // Ticks that arrive before initViews has assigned the views are dropped.
                if (getCodeButton == null || countdownText == null) {
                    return;
                }

                // Trace: after a request the text shows 60; ticks show 59 down to 0, and the tick
                // after 0 restores the button, about 61 seconds in all.
                if (countdownSeconds > 0) {
                    countdownSeconds--;
                    String key = ResUtil.getString(context, R.string.user_get_indentify_code_again);
                    countdownText.setText(countdownSeconds + key);
                    // Removing any queued tick first keeps a single chain running, so the count
                    // never drops two per second.
                    handler.removeMessages(100);
                    handler.sendEmptyMessageDelayed(100, 1000);
                } else {
                    // At zero, hides the countdown and shows the get-code button again.
                    getCodeButton.setVisibility(View.VISIBLE);
                    countdownText.setVisibility(View.GONE);
                }
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        // Reports a creation event labelled with getActivityName.
        BiReport.builder()
                .putKey("da_activity", getActivityName())
                .putKey("da_ui_event_name", "onCreate")
                .apply("da_ui_activity_event");
        this.userPrefs = getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        this.msgPrefs = context.getSharedPreferences("MSG_INDENTIFY_CODE", Context.MODE_PRIVATE);
        rootView = ResUtil.inflateLayout(context, R.layout.activity_bound_phone_num);
        originalPhone = getIntent().getStringExtra("phone_num");
        // When inflation fails, nothing is shown and no listeners are attached.
        if (rootView != null) {
            setContentView(rootView);
            initViews();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued ticks so the countdown stops once the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    @NonNull
    public String getActivityName() {
        // Fixed label used as the activity name in the reporting event.
        return "绑定手机号";
    }

    /**
     * Must run after setContentView, because most views come from findViewById on the activity
     * window.
     */
    public final void initViews() {
        ViewFinder viewFinder = ViewFinder.getInstance(context);
        // the last argument is the tag that onClick dispatches on
        backButton = (ImageView) viewFinder.findView(rootView, R.id.iv_back, 0);
        // Uses a darker back icon, and a dark title colour below, on the ROMs that FeatureSwitch
        // detects.
        if (FeatureSwitch.isMiuiRom() || FeatureSwitch.isFlymeRom() || FeatureSwitch.isEmuiRom()) {
            backButton.setImageResource(R.drawable.button_back_normal_black);
        }

        TextView title = (TextView) findViewById(R.id.title);
        if (FeatureSwitch.isMiuiRom() || FeatureSwitch.isFlymeRom() || FeatureSwitch.isEmuiRom()) {
            title.setTextColor(ResUtil.getColor(this.context, R.color.color_333333));
        }
        backButton.setOnClickListener(this);
        phoneInput = (EditText) findViewById(R.id.et_input_phone_number);
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Emptying the phone field also empties the code field, which in turn runs the
                // code watcher.
                if (TextUtils.isEmpty(editable)) {
                    if (phoneInput != null) {
                        codeInput.setText("");
                    }
                }
                // Only lengths are checked here, not digits or format; e.g. 11 characters plus 6
                // enables the button, 10 plus 6 disables it. isValidPhone runs later on click.
                int phoneLength = phoneInput.getText().toString().trim().length();
                if (phoneLength == 11 && codeInput.getText().toString().trim().length() == 6) {
                    boundButton.setEnabled(true);
                } else {
                    boundButton.setEnabled(false);
                }

                // Text colour follows the enabled state, white when enabled and grey otherwise.
                int resId = boundButton.isEnabled() ? R.color.app_title_white : R.color.image_item_text_color;
                boundButton.setTextColor(ResUtil.getColor(context, resId));
                // Uses the untrimmed length, so a field holding only spaces still shows the clear
                // icon.
                clearPhoneButton.setVisibility(phoneInput.getText().toString().length() != 0
                        ? View.VISIBLE : View.GONE);
            }
        });
        codeInput = (EditText) findViewById(R.id.et_input_identify_code);
        // Returns true only for the GO action, consuming it; any other editor action gets default
        // handling.
        phoneInput.setOnEditorActionListener((v, actionId, event) -> actionId == EditorInfo.IME_ACTION_GO);
        // Same enable rule as the phone watcher, so an edit in either field re-evaluates the bind
        // button.
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                int phoneLength = phoneInput.getText().toString().trim().length();
                if (phoneLength == 11 && codeInput.getText().toString().trim().length() == 6) {
                    boundButton.setEnabled(true);
                } else {
                    boundButton.setEnabled(false);
                }
                int resId = boundButton.isEnabled() ? R.color.app_title_white : R.color.image_item_text_color;
                boundButton.setTextColor(ResUtil.getColor(context, resId));
                clearCodeButton.setVisibility(codeInput.getText().toString().length() != 0
                        ? View.VISIBLE : View.GONE);
            }
        });
        // Tagged 1, which onClick routes to requestIdentifyCode.
        getCodeButton = (TextView) viewFinder.findView(rootView, R.id.tv_get_indentify_code, 1);
        getCodeButton.setOnClickListener(this);
        countdownText = (TextView) findViewById(R.id.tv_time_down);
        // Tagged 2, which onClick routes to bindPhoneNumber.
        boundButton = (TextView) viewFinder.findView(rootView, R.id.tv_bound_phone_num, 2);
        BackgroundUtil.setBgDrawable(boundButton, ResourceNameUtil.getDrawable(
                context, "user_button_bg_selector"), "tv_bound_phone_num");
        boundButton.setOnClickListener(this);
        BackgroundUtil.setBgDrawable(boundButton, ResourceNameUtil.getDrawable(
                context, "user_button_bg_selector"), "identify_bound_new");
        // Starts disabled because both fields are empty when the screen opens.
        boundButton.setEnabled(false);
        int resourceId = boundButton.isEnabled() ? R.color.app_title_white : R.color.image_item_text_color;
        boundButton.setTextColor(ResUtil.getColor(context, resourceId));

        clearPhoneButton = (ImageView) findViewById(R.id.iv_clear_number);
        clearPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneInput.setText("");
            }
        });
        // Initial clear-icon visibility matches each field's starting text; the watchers keep it
        // in sync afterwards.
        clearPhoneButton.setVisibility(phoneInput.getText().toString().length() != 0 ? View.VISIBLE : View.GONE);

        clearCodeButton = (ImageView) findViewById(R.id.iv_clear_code);
        clearCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                codeInput.setText("");
            }
        });
        clearCodeButton.setVisibility(codeInput.getText().toString().length() != 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        int key = Integer.parseInt(view.getTag().toString());
        switch (key) {
            case 0:
                // Hides the keyboard before finishing, so it does not linger over the previous
                // screen.
                hideKeyboard(backButton);
                finish();
                break;
            case 1:
                requestIdentifyCode();
                break;
            case 2:
                bindPhoneNumber();
                // The keyboard is hidden even when bindPhoneNumber returned early after a
                // validation toast.
                hideKeyboard(boundButton);
                break;
            default:
                break;
        }
    }

    /**
     * 获取验证码
     */
    public final void requestIdentifyCode() {
        PhoneVerifyApi phoneVerifyApi = PhoneVerifyApi.getInstance();
        // validatePhone returns null after it has already shown its own toast for an empty number,
        // an invalid number or no network, so nothing more is shown here.
        String phoneNumber = validatePhone(phoneVerifyApi);
        if (TextUtils.isEmpty(phoneNumber)) {
            return;
        } else {
            // Saved before the request, so the code in the response is stored under this number
            // even if the field changes meanwhile.
            requestedPhone = phoneNumber;
            // Sends the new number, originalPhone and the fixed value 3; a non-empty response goes
            // to handleMsgData.
            phoneVerifyApi.requestSmsCode(phoneNumber, originalPhone, 3, new PhoneVerifyApi.SmsCodeCallback() {
                @Override
                public void onSuccess(String s) {
                    LogUtil.log("BoundPhoneNumActivity", "response = " + s);
                    // An empty success body is treated as a failed request.
                    if (!TextUtils.isEmpty(s)) {
                        handleMsgData(s);
                    } else {
                        int resId = R.string.user_get_indentify_code_failed;
                        String msg = ResUtil.getString(context, resId);
                        ToastUtil.showToast(context, msg);
                        Log.d(TAG, "response is null");
                    }
                }

                @Override
                public void onFailed(String s) {
                    int resId = R.string.user_get_indentify_code_failed;
                    String msgFailed = ResUtil.getString(context, resId);
                    Log.d(TAG, "msgFailed = " + s);
                    ToastUtil.showToast(context, msgFailed);
                }
            }, context);

            // 执行一个倒计时重新请求code
            int strId = R.string.user_get_code_has_send;
            // Shown as soon as the request call returns, without waiting for either callback, so
            // it also appears when the request later fails.
            String codeHasSend = ResUtil.getString(this.context, strId);
            ToastUtil.showToast(context, codeHasSend);
            // 这里要模拟一个倒计时
            if (getCodeButton == null || countdownText == null) {
                return;
            }
            getCodeButton.setVisibility(View.GONE);
            countdownText.setVisibility(View.VISIBLE);
            // The text shows 60 at once, and the first tick follows one second later.
            countdownSeconds = 60;
            strId = R.string.user_get_indentify_code_again;
            String key = ResUtil.getString(context, strId);
            countdownText.setText(countdownSeconds + key);
            handler.removeMessages(100);
            handler.sendEmptyMessageDelayed(100, 1000);

        }
    }

    /**
     * 点击绑定手机号码
     */
    public final void bindPhoneNumber() {
        // Checks run in a fixed order: network, non-empty number, isValidPhone, non-empty code,
        // expiry, code match. Each failure toasts and returns before the loading dialog appears.
        String data;
        boolean networkConnected = NetworkUtil.isNetworkAvailable(context);
        if (!networkConnected) {
            int bindFailed = R.string.network_unavailable;
            String msg = ResUtil.getString(context, bindFailed);
            ToastUtil.showToast(context, msg);
            return;
        }

        String num = phoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(num)) {
            int msgId = R.string.user_input_phone_number;
            String msg = ResUtil.getString(context, msgId);
            ToastUtil.showToast(context, msg);
            return;
        }

        PhoneVerifyApi phoneVerifyApi = PhoneVerifyApi.getInstance();
        if (!phoneVerifyApi.isValidPhone(num)) {
            int msgId = R.string.user_input_legal_phone_number;
            String msg = ResUtil.getString(context, msgId);
            ToastUtil.showToast(context, msg);
            return;
        }

        String indentifyCode = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(indentifyCode)) {
            int msgId = R.string.user_input_indentify_code;
            String msg = ResUtil.getString(context, msgId);
            ToastUtil.showToast(context, msg);
            return;
        }

        // 这里还要验证验证码这一块
        String code = codeInput.getText().toString().trim();
        // Built from the current input, so it finds a code only if this is the number the code was
        // requested for.
        String key = "MSG_CODE_" + phoneInput.getText().toString().trim();
        String msgCode = msgPrefs.getString(key, "");
        long time = msgPrefs.getLong("MSG_TIME_" + phoneInput.getText().toString().trim(), 0);
        long differ = System.currentTimeMillis() - time;
        long onceTime = 1000 * 60;
        // Whole minutes by integer division; e.g. 30 min 59 s gives 30 and passes, 31 min gives 31
        // and is rejected as expired.
        int diffTime = (int) (differ / onceTime);
        Log.d(TAG, "diffTime = " + diffTime);
        // When time is 0, no code was stored for this number: expiry is skipped, msgCode is "",
        // and the non-empty typed code then fails the match.
        if (diffTime > 30 && time != 0) {
            int bindFailed = R.string.user_get_code_has_died;
            String msg = ResUtil.getString(context, bindFailed);
            ToastUtil.showToast(context, msg);
            return;
        }

        if (!TextUtils.equals(code, msgCode)) {
            int bindFailed = R.string.user_get_code_error;
            String msg = ResUtil.getString(context, bindFailed);
            ToastUtil.showToast(context, msg);
            return;
        }

        // 显示一个加载的圈圈
        LoadingDialog loadingDialog = LoadingDialog.getInstance();
        loadingDialog.show(context);
        loadingDialog.setMessage(R.string.user_bounding);
        // 再封装参数，然后再调用接口，最后再更新界面
        String json = buildBindRequest(num);
        if (!TextUtils.isEmpty(json)) {
            // The request body is the JSON text encrypted by AES.encrypt, posted to
            // BOUND_PHONE_URL.
            data = AES.encrypt(json);
            HttpClient.getInstance().post(CommonData.BOUND_PHONE_URL, data, new HttpClient.HttpCallback() {
                @Override
                public void onSuccess(String s) {
                    loadingDialog.dismiss();
                    if (TextUtils.isEmpty(s)) {
                        int strResId = R.string.server_exception;
                        String msg = ResUtil.getString(context, strResId);
                        Log.d(TAG, "response is empty");
                        ToastUtil.showToast(context, msg);
                        return;
                    }
                    // num is the trimmed number captured at click time, not re-read from the
                    // field.
                    checkBoundResult(num, s);
                }

                @Override
                public void onFailed(String s) {
                    loadingDialog.dismiss();
                    Log.d(TAG, "onFailed = " + s);
                    int strResId = R.string.server_exception;
                    String msg = ResUtil.getString(context, strResId);
                    ToastUtil.showToast(context, msg);
                }
            });
        } else {
            // json is null when there is neither a USER_ID nor an originalPhone, or when building
            // the JSON threw.
            loadingDialog.dismiss();
            Log.d(TAG, "data is empty");
            int strId = R.string.userinfo_error;
            String msg = ResUtil.getString(this.context, strId);
            ToastUtil.showToast(context, msg);
        }
    }

    /**
     * 校验一下bindResult
     */
    public final void checkBoundResult(String num, String s) {
        // optString returns "" for missing keys, so a reply without status or flag falls into the
        // server_exception branches.
        try {
            LogUtil.log(TAG, "checkBoundResult: " + s);
            String status;
            String flag;
            String msg;
            JSONObject jsonObject = new JSONObject(s);
            status = jsonObject.optString("status");
            flag = jsonObject.optString("flag");
            msg = jsonObject.optString("msg");
            LogUtil.log(TAG, "checkBoundResult: " + "status = " + status + ", flag = " + flag +
                    ", msg = " + msg);

            // Only status "1" counts as a handled reply; flag then picks the outcome.
            if (TextUtils.equals(status, "1")) {
                if (TextUtils.equals(flag, "1")) {
                    // 成功
                    int strId = R.string.user_bound_success;
                    String defaultStr = ResUtil.getString(context, strId);
                    // A server-supplied msg takes precedence over the local default text.
                    String content = TextUtils.isEmpty(msg) ? defaultStr : msg;
                    ToastUtil.showToast(context, content);
                    // Stores the bound number both as the phone number and as USER_NAME, then
                    // closes the screen.
                    SpAesUtil.getInstance().putString(userPrefs, CommonData.USER_PHONENUMBER, num);
                    SpAesUtil.getInstance().putString(userPrefs, "USER_NAME", num);
                    // 结束界面
                    finish();
                } else if (TextUtils.equals(flag, "2")) {
                    int strId = R.string.user_phone_has_bound_other;
                    String defaultStr = ResUtil.getString(context, strId);
                    String content = TextUtils.isEmpty(msg) ? defaultStr : msg;
                    ToastUtil.showToast(context, content);
                } else if (TextUtils.equals(flag, "3")) {
                    int strId = R.string.user_phone_num_bound_failed;
                    String defaultStr = ResUtil.getString(context, strId);
                    String content = TextUtils.isEmpty(msg) ? defaultStr : msg;
                    ToastUtil.showToast(context, content);
                } else {
                    int strId = R.string.server_exception;
                    String defaultStr = ResUtil.getString(context, strId);
                    ToastUtil.showToast(context, defaultStr);
                }
            } else {
                // status没有成功，得出对应的异常
                int strId = R.string.server_exception;
                String defaultStr = ResUtil.getString(context, strId);
                // For a non-1 status, the server msg is shown when present.
                String content = TextUtils.isEmpty(msg) ? defaultStr : msg;
                ToastUtil.showToast(context, content);
            }
        } catch (Exception e) {
            // Parse errors and any other exception end in the generic server-exception toast.
            e.printStackTrace();
            Log.d(TAG, "checkBoundResult: exception = " + e.getMessage());
            int strId = R.string.server_exception;
            String defaultStr = ResUtil.getString(context, strId);
            ToastUtil.showToast(context, defaultStr);
        }
    }

    /**
     * 验证手机号
     */
    public final String validatePhone(PhoneVerifyApi phoneVerifyApi) {
        // Checks an empty number, then format, then network, each with its own toast;
        // bindPhoneNumber checks the network first instead.
        if (phoneInput != null) {
            String phone = phoneInput.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                int strId = R.string.user_input_phone_number;
                String msg = ResUtil.getString(context, strId);
                ToastUtil.showToast(context, msg);
                return null;
            }
            if (!phoneVerifyApi.isValidPhone(phone)) {
                int strId = R.string.user_input_legal_phone_number;
                String msg = ResUtil.getString(context, strId);
                ToastUtil.showToast(context, msg);
                return null;
            }
            if (!NetworkUtil.isNetworkAvailable(context)) {
                int strId = R.string.network_unavailable;
                String msg = ResUtil.getString(context, strId);
                ToastUtil.showToast(context, msg);
                return null;
            }
            return phone;
        } else {
            // A null phoneInput yields null without any toast.
            Log.d(TAG, "获取不到控件");
        }
        return null;
    }

    /**
     * 构建绑定手机号的json参数
     */
    public final String buildBindRequest(String num) {
        String reqJson;
        // The holder objects gather app and device values, which are then copied one by one into a
        // flat JSON object; the holders themselves are not serialized.
        BindRequestParams bindRequestParams = new BindRequestParams();
        bindRequestParams.appInfo = new AppInfo2();
        bindRequestParams.deviceInfo = new DeviceInfo();
        bindRequestParams.accountInfo = new MemoryInfo();
        GameUtil gameUtil = GameUtil.getInstance();
        bindRequestParams.appInfo.chid = gameUtil.getApkMainCh();
        bindRequestParams.appInfo.subchid = gameUtil.getApkSubCh();
        bindRequestParams.appInfo.pkgName = this.getPackageName();

        bindRequestParams.deviceInfo.aid = NetworkUtil.getAid(context);
        bindRequestParams.deviceInfo.andVer = DeviceInfoUtil.getAndroidVersion();
        bindRequestParams.deviceInfo.sdkVer = DeviceInfoUtil.getSdkVersion();
        bindRequestParams.deviceInfo.model = DeviceInfoUtil.getModel();
        bindRequestParams.deviceInfo.screen = DeviceInfoUtil.getScreenInfo(context);
        bindRequestParams.deviceInfo.netType = DeviceInfoUtil.getNetType(context);
        bindRequestParams.deviceInfo.memInfo = gameUtil.getTotalMemory();

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("phoneNum", num);
            // A USER_ID of 0 is treated as no logged-in user.
            int userId = SpAesUtil.getInstance().getInt(userPrefs, "USER_ID");
            // The account is identified by rid when known, otherwise by originalPhoneNum; with
            // neither, the method returns null and no request is sent.
            if (userId != 0) {
                jsonObject.put("rid", userId);
            } else {
                Log.d(TAG, "userId = " + userId);
                if (!TextUtils.isEmpty(originalPhone)) {
                    jsonObject.put("originalPhoneNum", originalPhone);
                } else {
                    return null;
                }
            }
            jsonObject.put("chid", bindRequestParams.appInfo.chid);
            jsonObject.put("subchid", bindRequestParams.appInfo.subchid);
            jsonObject.put("pkgName", bindRequestParams.appInfo.pkgName);
            jsonObject.put("aid", bindRequestParams.deviceInfo.aid);
            jsonObject.put("andVer", bindRequestParams.deviceInfo.andVer);
            jsonObject.put("sdkVer", bindRequestParams.deviceInfo.sdkVer);
            jsonObject.put("model", bindRequestParams.deviceInfo.model);
            jsonObject.put("screen", bindRequestParams.deviceInfo.screen);
            jsonObject.put("netType", bindRequestParams.deviceInfo.netType);
            jsonObject.put("memInfo", bindRequestParams.deviceInfo.memInfo);
            // grade is always sent as 1.
            jsonObject.put("grade", 1);
            reqJson = jsonObject.toString();
            return reqJson;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "excepiton = " + e.getMessage());
        }
        return null;
    }

    /**
     * 保存短信验证码
     */
    public final void handleMsgData(String data) {
        String dataStr = null;
        try {
            // If decryption throws, dataStr stays null and the method only logs that the data is
            // empty.
            dataStr = PU.decrypt(data, CommonData.AESKey, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "exception = " + e.getMessage());
        }
        LogUtil.log(TAG, "data is " + (TextUtils.isEmpty(dataStr) ? "empty" : "received"));
        if (!TextUtils.isEmpty(dataStr)) {
            // 然后就是保存指定的code，时间戳，等，
            try {
                JSONObject jsonObject = new JSONObject(dataStr);
                // A missing status defaults to "0" and is treated as failure; a missing flag
                // defaults to "0", the code-delivered branch.
                String status = jsonObject.optString("status", "0");
                if (TextUtils.equals(status, "1")) {
                    String flag = jsonObject.optString("flag", "0");
                    String msg = jsonObject.optString("msg");
                    LogUtil.log(TAG, "handleMsgData: " + flag + " " + msg);
                    // Flag 0 means the server returned a code, which is stored with the current
                    // time for the later expiry check.
                    if (TextUtils.equals(flag, "0")) {
                        String code = jsonObject.optString("code");
                        if (!TextUtils.isEmpty(code)) {
                            String keyCode = "MSG_CODE_" + requestedPhone;
                            // apply updates the in-memory preferences at once, so a bind tapped
                            // right after can read the code and time.
                            msgPrefs.edit().putString(keyCode, code).apply();
                            String keyTime = "MSG_TIME_" + requestedPhone;
                            msgPrefs.edit().putLong(keyTime, System.currentTimeMillis()).apply();
                        } else {
                            Log.d(TAG, "code is empty");
                        }
                    } else if (TextUtils.equals(flag, "1")) {
                        int strId = R.string.user_get_code_reach_limit;
                        String defaultStr = ResUtil.getString(context, strId);
                        String content = TextUtils.isEmpty(msg) ? defaultStr : msg;
                        ToastUtil.showToast(context, content);
                    } else if (TextUtils.equals(flag, "2")) {
                        int strId = R.string.user_phone_has_bound_other;
                        String defaultStr = ResUtil.getString(context, strId);
                        String content = TextUtils.isEmpty(msg) ? defaultStr : msg;
                        ToastUtil.showToast(context, content);
                    } else {
                        // Any other flag is only logged, with no toast.
                        Log.d(TAG, "暂无处理");
                    }
                } else {
                    // 这里走显示错误的逻辑
                    int strId = R.string.user_get_indentify_code_failed;
                    String msg = ResUtil.getString(context, strId);
                    ToastUtil.showToast(this.context, msg);
                }
            } catch (JSONException e) {
                // Malformed JSON is only logged; the user sees no message.
                e.printStackTrace();
                Log.d(TAG, "exception = " + e.getMessage());
            }
        } else {
            Log.d(TAG, "data is empty");
        }
    }

    /**
     * 隐藏虚拟键盘
     *
     * @param v 取得键盘激活的View
     */
    public final void hideKeyboard(View v) {
        // A null view is ignored; otherwise the keyboard is hidden using the window token of the
        // given view.
        if (v == null)
            return;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

}
