/*
 * Runs the phone-number sign-up page inside LoginActivity. onCreate inflates and wires the layout
 * once and fills the account from the host; onCreateView only returns that view. Tapping the code
 * button validates the number, asks PhoneVerifyApi for an SMS code and starts a 60-second
 * countdown on a main-looper Handler. A decrypted success reply saves the code and its arrival
 * time in MSG_INDENTIFY_CODE, keyed by phone number. Submitting checks the protocol box, the
 * network, the field rules and that stored code before it posts AES-encrypted JSON to the register
 * URL, and success stores the account in USERINFO and returns the host to page 0.
 */
package com.mibelor.multiaid.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mibelor.multiaid.GameUtil;
import com.mibelor.multiaid.R;
import com.mibelor.multiaid.banner.ShareUtil;
import com.mibelor.multiaid.pay.PU;
import com.mibelor.multiaid.util.enc.AES;
import com.mibelor.multiaid.util.log.LogUtil;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.KsReportUtil;
import com.galtenor.kxqp.util.ResUtil;

import page.CloudTabPage;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import device.DeviceInfoUtil;

import network.NetworkUtil;

/**
 * Clickable views carry tags "0" to "4", and onClick parses each tag into its switch case;
 * CloudTabPage only needs getActivityName here.
 */
public class RegisterFragment extends Fragment implements View.OnClickListener,
        TextView.OnEditorActionListener, CloudTabPage {

    /**
     * hostContext and hostActivity are the same object, both set from getActivity() in onCreate,
     * so every method below assumes onCreate has already run.
     */
    public Context hostContext;
    public LoginActivity hostActivity;
    public View rootView;
    /**
     * 输入账号的editview
     */
    public EditText accountInput;
    /**
     * 输入密码的editview
     */
    public EditText passwordInput;
    public ImageView clearAccountIcon;
    public ImageView clearPasswordIcon;
    public TextView registerButton;
    public ImageView eyeSwitchIcon;
    /**
     * Starts false; the first eye tap applies HideReturnsTransformationMethod and flips this to
     * true, so true goes with visible text and the eye_open icon.
     */
    public boolean passwordHidden = false;
    /**
     * Assigned only after a successful register, where it points at the "USERINFO" preferences
     * file.
     */
    public SharedPreferences userPrefs;

    public TextView getCodeButton;
    public EditText identifyCodeInput;
    /**
     * Opened in onCreate on "MSG_INDENTIFY_CODE"; holds MSG_CODE_<phone> and MSG_TIME_<phone>
     * pairs written by handleCodeResponse and read by submitRegister.
     */
    public SharedPreferences msgPrefs;
    public TextView countdownText;
    public TextView protocolText;
    public CheckBox protocolCheck;
    public String defaultAccount;
    public LoadingDialog loadingDialog = null;
    /**
     * Seconds left before the code button returns; set to 60 by requestIdentifyCode and lowered by
     * one on each timerHandler tick.
     */
    public int countdown;
    /**
     * Captured before the asynchronous SMS request, so the saved code is keyed by the number that
     * was asked for even if the account field changes before the reply.
     */
    private String requestedPhone;
    /**
     * Message 100 is a one-second tick that reposts itself and clears any queued 100 first, so
     * only one chain runs. Starting from 60, the sixtieth tick shows 0 and the sixty-first
     * restores the button, about 61 seconds after the tap.
     */
    public Handler timerHandler = new Handler(Looper.getMainLooper()) {
        @Override 
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 100) {
                if(getCodeButton != null && countdownText != null) {
                    if (countdown > 0) {
                        countdown--;
                        String userGetMsgAgain = ResUtil.getString(hostContext,
                                R.string.user_get_indentify_code_again);
                        countdownText.setText(countdown + userGetMsgAgain);
                        timerHandler.removeMessages(100);
                        timerHandler.sendEmptyMessageDelayed(100, 1000);
                    } else {
                        getCodeButton.setVisibility(View.VISIBLE);
                        countdownText.setVisibility(View.GONE);
                    }
                }
            }
        }
    };

    /**
     * The view argument is ignored; the resulting text change fires the account watcher, which
     * hides the clear icon and disables the register button.
     */
    private void clearAccountInput(View view) {
        accountInput.setText("");
    }

    /**
     * A failed decrypt leaves data null, so the method only logs. A missing status defaults to
     * "0", which gives the failure toast. A missing flag defaults to "0", which takes the save
     * branch. Flag "1" means the request limit was reached and flag "2" means the number is
     * already registered; the server msg is preferred over the local string in both.
     */
    public final void handleCodeResponse(String codeResponse) {
        String data = null;
        try {
            data = PU.decrypt(codeResponse, CommonData.AESKey, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("RegisterFragment", "exception = " + e.getMessage());
        }
        LogUtil.debug("RegisterFragment", "data is empty = " + TextUtils.isEmpty(data));
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                String statusCode = jsonObject.optString("status", "0");
                LogUtil.debug("RegisterFragment", "status = " + statusCode);
                if (TextUtils.equals(statusCode, "1")) {
                    String flag = jsonObject.optString("flag", "0");
                    String msg = jsonObject.optString("msg");
                    LogUtil.debug("RegisterFragment", "flag = " + flag + ", " + msg);
                    if (TextUtils.equals(flag, "0")) {
                        String code = jsonObject.optString("code");
                        if (!TextUtils.isEmpty(code)) {
                            // The code and the time go through two separate apply() edits, and the
                            // time is when the reply was handled, which later starts the 30-minute
                            // expiry in submitRegister.
                            msgPrefs.edit().putString("MSG_CODE_" + requestedPhone, code).apply();
                            long currentTime = System.currentTimeMillis();
                            msgPrefs.edit().putLong("MSG_TIME_" + requestedPhone, currentTime).apply();
                        } else {
                            Log.d("RegisterFragment", "code is empty");
                        }
                    } else if (TextUtils.equals(flag, "1")) {
                        String userGetCodeMax = ResUtil.getString(hostContext, R.string.user_get_code_reach_limit);
                        ToastUtil.showToast(hostContext, TextUtils.isEmpty(msg) ? userGetCodeMax : msg);
                    } else if (TextUtils.equals(flag, "2")) {
                        String hasRegister = ResUtil.getString(hostContext, R.string.has_register);
                        ToastUtil.showToast(hostContext, TextUtils.isEmpty(msg) ? hasRegister : msg);
                    } else {
                        // Any other flag value is only logged, and the user sees nothing.
                        Log.d("RegisterFragment", "暂无处理");
                    }
                } else {
                    String userGetMsgFailed = ResUtil.getString(hostContext, R.string.user_get_indentify_code_failed);
                    ToastUtil.showToast(hostContext, userGetMsgFailed);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("RegisterFragment", "exception = " + e.getMessage());
            }
        } else {
            Log.d("RegisterFragment", "data is empty");
        }
    }

    /**
     * 初始化views
     */
    public final void initViews() {
        //配置各种views信息
        ViewFinder viewFinder = ViewFinder.getInstance(hostContext);
        accountInput = (EditText) viewFinder.findView(R.id.et_input_account, rootView);
        passwordInput = (EditText) viewFinder.findView(R.id.et_input_password, rootView);
        identifyCodeInput = (EditText) viewFinder.findView(R.id.et_input_identify_code, rootView);
        clearAccountIcon = (ImageView) viewFinder.findView(R.id.iv_clear_account, rootView);
        countdownText = (TextView) viewFinder.findView(R.id.tv_time_down, rootView);
        // Tags 0 to 3 here match onClick cases: clear password, register, eye toggle and get code.
        // The account clear icon uses a lambda instead.
        clearPasswordIcon = (ImageView) viewFinder.findTaggedView(rootView, R.id.iv_clear, 0);
        registerButton = (TextView) viewFinder.findTaggedView(rootView, R.id.tv_register, 1);
        eyeSwitchIcon = (ImageView) viewFinder.findTaggedView(rootView, R.id.iv_switch, 2);
        getCodeButton = (TextView) viewFinder.findTaggedView(rootView, R.id.tv_get_indentify_code, 3);
        
        clearPasswordIcon.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        eyeSwitchIcon.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        // Stays disabled until checkRegisterEnableState finds all three fields non-empty.
        registerButton.setEnabled(false);
        clearAccountIcon.setOnClickListener((v) -> clearAccountInput(v));
        //添加输入框的变化监听
        clearAccountIcon.setVisibility(accountInput.getText().toString().length() ==
                0 ? View.GONE : View.VISIBLE);
        clearPasswordIcon.setVisibility(passwordInput.getText().toString().length() ==
                0 ? View.GONE : View.VISIBLE);
        // Type 0 also drives the account clear icon and type 1 drives the password clear icon and
        // the 20-character cap; type 2 only refreshes the register button.
        bindInputWatcher(accountInput, 0);
        bindInputWatcher(passwordInput, 1);
        bindInputWatcher(identifyCodeInput, 2);
        accountInput.setOnEditorActionListener(this);
        passwordInput.setOnEditorActionListener(this);
        identifyCodeInput.setOnEditorActionListener(this);
        protocolText = (TextView) rootView.findViewById(R.id.tv_protocol);
        protocolCheck = (CheckBox) rootView.findViewById(R.id.check_box_protocol);
        // The host activity builds the protocol text, so its content and links are set outside
        // this class.
        hostActivity.setupProtocolText(protocolText);
    }

    /**
     * matches() requires the whole string to fit, so only exactly eleven digits pass:
     * "12345678901" passes, while ten digits or a leading "+" fail. The pattern is compiled again
     * on every call.
     */
    public final boolean isPhoneNumber(String account) {
        Pattern pattern = Pattern.compile("\\d{11}$");
        return pattern.matcher(account).matches();
    }

    /**
     * Only delegates to isPhoneNumber; both requestIdentifyCode and submitRegister go through this
     * check.
     */
    public final boolean isValidPhone(String accountText) {
        return isPhoneNumber(accountText);
    }

    /**
     * 启动登錄界面
     */
    public final void launchLoginUi() {
        // After switching the host to page 0, the protocol box is cleared, so returning to this
        // page requires ticking it again.
        hostActivity.showPage(0);
        Log.d("RegisterFragment", "laucnLoginUI: mCheckProtocol = " + protocolCheck);
        uncheckProtocol();
    }

    /**
     * Checks run in a fixed order and each failure shows one toast and stops: protocol, network,
     * empty account, empty password, length, phone format, password rule, empty code, code expiry,
     * then code match. The protocol check is skipped when hostActivity is null.
     */
    public final void submitRegister() {
        if (hostActivity != null) {
            if (verifyProtocolChecked()) {
                return;
            }
        }
        if (!NetworkUtil.isNetworkAvailable(hostContext)) {
            String networkUnavailable = ResUtil.getString(hostContext, R.string.network_unavailable);
            ToastUtil.showToast(hostContext, networkUnavailable);
            return;
        }
        //账号不能为空
        String account = accountInput.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            String userInputPhone = ResUtil.getString(hostContext, R.string.user_input_phone_number);
            ToastUtil.showToast(hostContext, userInputPhone);
            return;
        }
        //密码不能为空
        String password = passwordInput.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            String setPassword = ResUtil.getString(hostContext, R.string.please_set_password);
            ToastUtil.showToast(hostContext, setPassword);
            return;
        }
        // Length is taken after trim(), so 8 to 20 characters pass; "  abcdefg  " counts as 7 and
        // is rejected.
        if (TextUtils.isEmpty(password) || password.length() < 8 || password.length() > 20) {
            String accountPasswordLength = ResUtil.getString(hostContext, R.string.account_password_length);
            ToastUtil.showToast(hostContext, accountPasswordLength);
            return;
        }
        if (!isValidPhone(account)) {
            String legalPhone = ResUtil.getString(hostContext, R.string.user_input_legal_phone_number);
            ToastUtil.showToast(hostContext, legalPhone);
            return;
        }
        // The password composition rule lives in PhoneVerifyApi.isValidPassword; this page only
        // shows the password_group toast when it fails.
        boolean passGroup = PhoneVerifyApi.isValidPassword(password);
        if (!passGroup) {
            String passwordGroup = ResUtil.getString(hostContext, R.string.password_group);
            ToastUtil.showToast(hostContext, passwordGroup);
            return;
        }
        if (TextUtils.isEmpty(identifyCodeInput.getText().toString().trim())) {
            String userInputCode = ResUtil.getString(hostContext, R.string.user_input_indentify_code);
            ToastUtil.showToast(hostContext, userInputCode);
            return;
        }
        String inputCode = identifyCodeInput.getText().toString().trim();
        //提示验证码错误
        String msgCode = msgPrefs.getString("MSG_CODE_" + accountInput.getText().toString().trim(), "");
        long msgTime = msgPrefs.getLong("MSG_TIME_" + accountInput.getText().toString().trim(), 0L);
        // Whole minutes are truncated: 30 min 59 s gives 30 and passes, while 31 min is expired.
        // msgTime 0 means no code was ever saved, so expiry is skipped and the "" code then fails
        // the match for any non-empty input.
        int diffTime = (int) ((System.currentTimeMillis() - msgTime) / 60000);
        Log.d("RegisterFragment", "diffTime = " + diffTime);
        if (diffTime > 30 && msgTime != 0) {
            String codeDiedStr = ResUtil.getString(hostContext, R.string.user_get_code_has_died);
            ToastUtil.showToast(hostContext, codeDiedStr);
            return;
        }
        if (!TextUtils.equals(inputCode, msgCode)) {
            String codeErrorStr = ResUtil.getString(hostContext, R.string.user_get_code_error);
            ToastUtil.showToast(hostContext, codeErrorStr);
            return;
        }
        // The IMEI dialog path runs only when PU.shouldCheckImei says so; a false return from
        // checkImeiOrShowDialog stops the register without a toast.
        if (!PU.shouldCheckImei(hostContext)) {
            sendRegisterRequest(account, password);
            return;
        }
        boolean result = ShareUtil.checkImeiOrShowDialog(hostContext);
        if (!result) {
            Log.d("RegisterFragment", "没有获取到imei");
            return;
        }
        sendRegisterRequest(account, password);
    }

    /**
     * A null input is ignored. The watcher captures inputType and inputText so one anonymous class
     * serves all three fields.
     */
    public final void bindInputWatcher(EditText inputText, int inputType) {
        if (inputText == null) {
            return;
        }
        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (inputType == 1) {
                    if (s.length() > 20) {
                        String maxPassStr = ResUtil.getString(hostContext, R.string.account_password_length);
                        ToastUtil.showToast(hostContext, maxPassStr);
                        // Passwords longer than 20 characters are cut to the first 20. This
                        // setText runs the watcher again, but at length 20 the branch is not
                        // taken, so the loop ends after one pass.
                        inputText.setText(s.subSequence(0, 20));
                        inputText.setSelection(20);
                    }
                }
                checkRegisterEnableState();
                if (inputType == 0) {
                    clearAccountIcon.setVisibility(s.toString().length() == 0 ? View.GONE : View.VISIBLE);
                } else if (inputType == 1) {
                    clearPasswordIcon.setVisibility(s.toString().length() == 0 ? View.GONE : View.VISIBLE);
                }
            }
        });
    }

    /**
     * buildRegisterParams returns "" only after a JSONException, which gives the server_exception
     * toast. The dialog is shown before encryption and posting, and both callbacks dismiss it.
     */
    public final void sendRegisterRequest(String account, String password) {
        Log.d("RegisterFragment", "toserver start");
        String requestParams = buildRegisterParams(account, password, 1);
        if (TextUtils.isEmpty(requestParams)) {
            Log.d("RegisterFragment", "requestParams is empty");
            String serverException = ResUtil.getString(hostContext, R.string.server_exception);
            ToastUtil.showToast(hostContext, serverException);
            return;
        }
        loadingDialog.show(R.string.user_registering);
        requestParams = AES.encrypt(requestParams);
        HttpClient.getInstance().post(CommonData.registerUrl, requestParams,
                new HttpClient.HttpCallback() {
                    @Override
                    public void onFailed(String failed) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        Log.d("RegisterFragment", "failed = " + failed);
                        String serverException = ResUtil.getString(hostContext, R.string.server_exception);
                        ToastUtil.showToast(hostContext, serverException);
                    }

                    @Override
                    public void onSuccess(String success) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        LogUtil.debug("RegisterFragment", "onsuccess = " + success);
                        // The register reply is parsed as plain JSON, unlike the SMS reply, which
                        // is decrypted first.
                        if (TextUtils.isEmpty(success)) {
                            Log.d("RegisterFragment", "服务器返回为空");
                            String serverException = ResUtil.getString(hostContext, R.string.server_exception);
                            ToastUtil.showToast(hostContext, serverException);
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(success);
                            // optInt yields 0 for a missing flag, which falls into the final else.
                            // Flag 1 is success and flag 2 means the account already exists.
                            int flag = jsonObject.optInt("flag");
                            String msg = jsonObject.optString("msg");
                            LogUtil.debug("RegisterFragment", "flag = " + flag + ", " + msg);
                            if (flag == 1) {
                                KsReportUtil.reportPushRegId(getContext(), KsReportUtil.getPushRegId(hostContext), new KsReportUtil.PushCallback() {
                                    @Override
                                    public void onSuccess(String msg) {
                                        Log.d("RegisterFragment", "pushRegist onSuccess: " + msg);
                                    }
                                });
                                PU.notifyRegistered(hostContext);
                                //注册成功
                                int rid = jsonObject.optInt("rid");
                                String userRegisterSuccess = ResUtil.getString(hostContext, R.string.user_register_success);
                                ToastUtil.showToast(hostContext, TextUtils.isEmpty(msg) ? userRegisterSuccess : msg);
                                userPrefs = hostContext.
                                        getSharedPreferences("USERINFO", 0);
                                SpAesUtil spAes = SpAesUtil.getInstance();
                                // Success writes USER_STATUS false, the password, and the account
                                // as both USER_NAME and USER_PHONENUMBER through SpAesUtil into
                                // USERINFO. Then it uploads a statistic event, marks the host as
                                // registered and returns to page 0.
                                spAes.putBoolean(userPrefs, CommonData.USER_STATUS, false);
                                spAes.putString(userPrefs, "USER_P002", password);
                                spAes.putString(userPrefs, "USER_NAME", account);
                                spAes.putString(userPrefs, CommonData.USER_PHONENUMBER, account);
                                StatisticBeanBuilder.obtain().createBean().withDescription("完成注册")
                                        .withPriKey1(9000).enableIntKey0().uploadImmediately(hostContext);
                                hostActivity.setRegistered(true);
                                launchLoginUi();
                            } else if (flag == 2) {
                                //账号已存在
                                String hasRegister = ResUtil.getString(hostContext, R.string.has_register);
                                ToastUtil.showToast(hostContext, TextUtils.isEmpty(msg) ? hasRegister : msg);
                                // On an existing account the password and code fields are cleared
                                // but the account is kept; the watcher then disables the register
                                // button.
                                passwordInput.setText("");
                                identifyCodeInput.setText("");
                            } else {
                                String serverException = ResUtil.getString(hostContext, R.string.server_exception);
                                ToastUtil.showToast(hostContext, TextUtils.isEmpty(msg) ? serverException : msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d("RegisterFragment", "json exception");
                            String serverException = ResUtil.getString(hostContext, R.string.server_exception);
                            ToastUtil.showToast(hostContext, serverException);
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Every clickable view must have a numeric tag, because the tag string is parsed directly
        // into the switch value.
        int tag = Integer.parseInt(v.getTag().toString());
        switch (tag) {
            case 0:
                //点击清除按钮
                passwordInput.setText("");
                break;
            case 1:
                //注册
                hostActivity.hideInputKeyBoard(registerButton);
                submitRegister();
                break;
            case 2:
                if (passwordInput != null) {
                    if (!passwordHidden) {
                        // While passwordHidden is false, the text is switched to readable form;
                        // otherwise it goes back to masked dots.
                        passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    } else {
                        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    passwordHidden = !passwordHidden;
                    passwordInput.postInvalidate();
                    // After the transformation changes, the cursor is placed at the end of the
                    // current text.
                    Editable editable = passwordInput.getText();
                    if (editable != null) {
                        Selection.setSelection(editable, editable.length());
                        passwordInput.setSelection(editable.length());
                    }
                }
                // The icon follows the new flag value: eye_open when passwordHidden is true,
                // eye_close otherwise.
                eyeSwitchIcon.setImageResource(passwordHidden ? R.drawable.eye_open : R.drawable.eye_close);
                //点击是否可显式密码
                break;
            case 3:
                //申请验证码
                requestIdentifyCode();
                break;
            case 4:
                // Tag 4 opens the service protocol page in CommentWebActivity. The cast below
                // relies on hostContext being the host activity set in onCreate.
                Intent intent = new Intent(hostContext, CommentWebActivity.class);
                intent.putExtra("click_url", CommonData.APP_SERVICE_PROTOCOL_URL);
                intent.putExtra("from", "protocol");
                startActivity(intent);
                ((Activity) hostContext).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("RegisterFragment", "onCreate: ");
        hostActivity = (LoginActivity) getActivity();
        hostContext = hostActivity;
        rootView = ResUtil.inflate(hostContext, R.layout.activity_register);
        // LoadingDialog is a shared instance and is re-initialised with this page's context.
        loadingDialog = LoadingDialog.getInstance();
        loadingDialog.init(hostContext);
        msgPrefs = hostContext.getSharedPreferences("MSG_INDENTIFY_CODE", 0);
        defaultAccount = hostActivity.getAccount();
        initViews();
        // The account is filled after initViews so the watcher already exists and refreshes the
        // register button; visibility is set again afterwards for the filled text.
        accountInput.setText(hostActivity.getAccount());
        clearAccountIcon.setVisibility(accountInput.getText().toString().length() ==
                0 ? View.GONE : View.VISIBLE);
    }

    @Nullable 
    @Override 
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d("RegisterFragment", "onCreateView: ");
        return rootView;
    }

    @Override 
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending countdown tick so the handler does not touch views after the fragment
        // is destroyed.
        timerHandler.removeCallbacksAndMessages(null);
    }

    @Override 
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Go key submits, and only while the register button is enabled. Returning false
        // lets the keyboard's default handling run.
        if (actionId != EditorInfo.IME_ACTION_GO) {
            return false;
        }
        if (registerButton.isEnabled()) {
            hostActivity.hideInputKeyBoard(v);
            submitRegister();
            return true;
        }
        return false;
    }

    @Override 
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!isAdded()) {
            return;
        }
        if (hidden) {
            onPause();
        } else {
            onResume();
        }
    }

    @Override 
    public void onResume() {
        super.onResume();
        Log.d("RegisterFragment", "onResume()");
        if (TextUtils.isEmpty(accountInput.getText().toString())) {
            accountInput.requestFocus();
        } else {
            passwordInput.requestFocus();
        }
    }

    /**
     * Emptiness is tested on untrimmed text, so a field holding only spaces enables the button
     * here but still fails the trimmed checks in submitRegister.
     */
    public final void checkRegisterEnableState() {
        Log.d("RegisterFragment", "checkRegisterEnableState: ");
        boolean account = TextUtils.isEmpty(accountInput.getText().toString());
        boolean password = TextUtils.isEmpty(passwordInput.getText().toString());
        boolean inputIdentifyCode = TextUtils.isEmpty(identifyCodeInput.getText().toString());
        registerButton.setEnabled(!account && !password && !inputIdentifyCode);
    }

    /**
     * Returns true, meaning block, only when the checkbox exists and is unticked, after showing
     * the protocol tip. A missing checkbox never blocks.
     */
    public boolean verifyProtocolChecked() {
        if (protocolCheck == null || protocolCheck.isChecked()) {
            return false;
        }
        ProtocolTipUtil.showProtocolTip(hostContext, protocolCheck);
        return true;
    }

    public void uncheckProtocol() {
        Log.d("RegisterFragment", "disableCheckProtocol: ");
        if (protocolCheck != null) {
            protocolCheck.setChecked(false);
        }
    }

    @NonNull
    @Override
    public String getActivityName() {
        // Title this page reports through CloudTabPage.
        return "注册";
    }

    /**
     * Fills a BindRequestParams holder and then copies each field into one flat JSON object;
     * phoneNumber is always sent empty. Returns "" if any put throws, which sendRegisterRequest
     * treats as a server error.
     */
    public final String buildRegisterParams(String account, String password, int userGradeInt) {
        String registerParams = "";
        BindRequestParams bindRequestParams = new BindRequestParams();
        bindRequestParams.appInfo = new AppInfo2();
        bindRequestParams.deviceInfo = new DeviceInfo();
        bindRequestParams.accountInfo = new MemoryInfo();
        GameUtil gameUtil = GameUtil.getInstance();
        bindRequestParams.accountInfo.userName = account;
        bindRequestParams.accountInfo.pwd = password;
        bindRequestParams.accountInfo.phoneNumber = "";

        bindRequestParams.appInfo.chid = gameUtil.getApkMainCh();
        bindRequestParams.appInfo.subchid = gameUtil.getApkSubCh();
        bindRequestParams.appInfo.pkgName = hostContext.getPackageName();

        bindRequestParams.deviceInfo.aid = NetworkUtil.getAid(hostContext);
        bindRequestParams.deviceInfo.andVer = DeviceInfoUtil.getAndroidVersion();
        bindRequestParams.deviceInfo.sdkVer = DeviceInfoUtil.getSdkVersion();
        bindRequestParams.deviceInfo.model = DeviceInfoUtil.getModel();
        bindRequestParams.deviceInfo.screen = DeviceInfoUtil.getScreenSize(hostContext);
        bindRequestParams.deviceInfo.netType = DeviceInfoUtil.getNetType(hostContext);
        bindRequestParams.deviceInfo.memInfo = gameUtil.getTotalMemory();

        // This reads the "userInfo" file, which is a different name from the "USERINFO" file
        // written after a successful register. uid is added only when a value is present there.
        String uidStr = hostContext.getSharedPreferences("userInfo", 0).getString("uid", null);
        JSONObject json = new JSONObject();
        try {
            json.put("userName", bindRequestParams.accountInfo.userName);
            json.put("pwd", bindRequestParams.accountInfo.pwd);
            json.put("phoneNumber", bindRequestParams.accountInfo.phoneNumber);
            json.put("chid", bindRequestParams.appInfo.chid);
            json.put("subchid", bindRequestParams.appInfo.subchid);
            json.put("pkgName", bindRequestParams.appInfo.pkgName);
            json.put("aid", bindRequestParams.deviceInfo.aid);
            json.put("andVer", bindRequestParams.deviceInfo.andVer);
            json.put("sdkVer", bindRequestParams.deviceInfo.sdkVer);
            json.put("model", bindRequestParams.deviceInfo.model);
            json.put("screen", bindRequestParams.deviceInfo.screen);
            json.put("netType", bindRequestParams.deviceInfo.netType);
            json.put("memInfo", bindRequestParams.deviceInfo.memInfo);
            // appendCommonParams returns the object that is used from here on, so later keys go
            // onto whatever it returned. rsn carries the caller's value (1 from
            // sendRegisterRequest), while grade is always 1.
            json = gameUtil.appendCommonParams(hostContext, json);
            json.put("rsn", userGradeInt);
            json.put("issl", "0");
            json.put("vercode", DualaidApkInfoUser.getApkVersion(hostContext));
            json.put("vername", DualaidApkInfoUser.getApkVersionName(hostContext));
            json.put("grade", 1);
            if (!TextUtils.isEmpty(uidStr)) {
                json.put("uid", uidStr);
            }
            registerParams = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("RegisterFragment", "获取参数异常");
        }
        return registerParams;
    }

    /**
     * Checks empty input, phone format and network in that order, then requests an SMS code with
     * type 1; results arrive through handleCodeResponse or the failure toast.
     */
    public final void requestIdentifyCode() {
        String phoneNumber = accountInput.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNumber)) {
            String userInputPhone = ResUtil.getString(hostContext, R.string.user_input_phone_number);
            ToastUtil.showToast(hostContext, userInputPhone);
            return;
        }
        if (!isValidPhone(phoneNumber)) {
            String legalPhone = ResUtil.getString(hostContext, R.string.user_input_legal_phone_number);
            ToastUtil.showToast(hostContext, legalPhone);
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(hostContext)) {
            String networkUnavailable = ResUtil.getString(hostContext, R.string.network_unavailable);
            ToastUtil.showToast(hostContext, networkUnavailable);
            return;
        }
        requestedPhone = phoneNumber;
        PhoneVerifyApi.getInstance().requestSmsCode(phoneNumber, 1, new PhoneVerifyApi.SmsCodeCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d("RegisterFragment", "response = " + response);
                if (!TextUtils.isEmpty(response)) {
                    handleCodeResponse(response);
                } else {
                    String userGetMsgFailed = ResUtil.getString(hostContext, R.string.user_get_indentify_code_failed);
                    ToastUtil.showToast(hostContext, userGetMsgFailed);
                    Log.d("RegisterFragment", "response is null");
                }
            }
            @Override
            public void onFailed(String code) {
                String userGetMsgFailed = ResUtil.getString(hostContext, R.string.user_get_indentify_code_failed);
                Log.d("RegisterFragment", "msgFailed = " + code);
                ToastUtil.showToast(hostContext, userGetMsgFailed);
            }
        }, hostContext);
        // The "sent" toast and the countdown start right after the request is issued and do not
        // wait for the reply, so a failure toast can follow and the button stays hidden for the
        // full countdown.
        String userGetCodeHasSend = ResUtil.getString(hostContext, R.string.user_get_code_has_send);
        ToastUtil.showToast(hostContext, userGetCodeHasSend);
        if (getCodeButton != null && countdownText != null) {
            getCodeButton.setVisibility(View.GONE);
            countdownText.setVisibility(View.VISIBLE);
            countdown = 60;
            String userGetMsgAgain = ResUtil.getString(hostContext, R.string.user_get_indentify_code_again);
            countdownText.setText(countdown + userGetMsgAgain);
            // Clearing queued ticks before posting keeps a single one-second chain even if this
            // runs again while a countdown is active.
            timerHandler.removeMessages(100);
            timerHandler.sendEmptyMessageDelayed(100, 1000);
        }
    }
}
