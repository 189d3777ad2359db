/*
 * Runs a two-step password change. Step one takes the old password and checks it against the copy
 * stored under the key USER_P002 in the USERINFO preferences; a match hides step1Layout and shows
 * step2Layout. Step two validates the new and confirm entries, posts them encrypted to
 * CommonData.GETBACKPWD_URL and, on a success reply, stores the new password locally and closes
 * the page. The public view fields are shared with the three watcher classes, which enable or
 * disable sendButton and confirmButton as the user types, while onClick dispatches the buttons by
 * their numeric tags.
 */
package com.mibelor.multiaid.feedback;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.example.bytedancebi.BiReport;
import com.mibelor.multiaid.GameUtil;
import com.mibelor.multiaid.R;
import com.mibelor.multiaid.util.enc.AES;
import com.mibelor.multiaid.util.log.LogUtil;
import com.mibelor.multiaid.uuu.info.DAI;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ResUtil;

import org.json.JSONObject;

import device.DeviceInfoUtil;

import network.NetworkUtil;

import theme.BackgroundUtil;
import theme.ResourceNameUtil;

/**
 * 密码重置
 */
public class PasswordResetActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set to this activity in onCreate; the watchers and the HTTP callbacks use it for resources,
     * toasts and system services.
     */
    public Context context;
    public View rootView;
    public ImageView backButton;
    public RelativeLayout step1Layout, step2Layout;//两个修改界面
    public TextView forgetPwdButton, confirmButton, sendButton;
    /**
     * Read directly by the watcher classes, which compare the trimmed texts of the new and confirm
     * fields on every edit.
     */
    public EditText oldPwdInput, newPwdInput, confirmPwdInput;
    public ImageView switchNewPwdButton; // 设置新密码的时候显示或隐藏密码的按钮
    public ImageView switchOldPwdButton; // 输入旧密码的时候显示或隐藏的按钮
    /**
     * Flipped by onClick after the new transformation is applied, so it records the state now on
     * screen.
     */
    public boolean newPwdVisible = false;//新密码的隐藏，false为隐藏，ture为显示
    public boolean oldPwdVisible = false;//旧密码的隐藏，false为隐藏，ture为显示

    /**
     * May be null; onClick then starts the forget-password screen with no extras.
     */
    public String phoneNumber;//手机号码
    /**
     * Opened in onCreate after initViews; verifyOldPassword reads the stored password through it
     * and handleResetResponse overwrites it.
     */
    public SharedPreferences prefs;
    public ImageView clearNewPwdButton;
    public ImageView clearConfirmPwdButton;
    public ImageView clearOldPwdButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content is set, so this runs ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        context = this;
        BiReport.builder().putKey("da_activity", getPageName())
                .putKey("da_ui_event_name", "onCreate")
                .apply("da_ui_activity_event");
        // If inflation yields null, initViews is skipped and every view field stays null.
        rootView = ResUtil.inflate(context, R.layout.activity_reset_pwd);
        if (rootView != null) {
            setContentView(rootView);
            initViews();
        }
        // The click handlers that read prefs run only after onCreate returns, so opening it after
        // initViews is enough.
        prefs = getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        //从sp文件中获取号码
        phoneNumber = SpAesUtil.getInstance().getString(prefs, CommonData.USER_PHONENUMBER);
    }

    /**
     * 初始化各个控件
     */
    public final void initViews() {
        // The last argument of each mVf.findView call matches the onClick case for that view: 0
        // back, 1 send, 2 forget, 3 new-password eye, 4 confirm, 5 old-password eye.
        ViewFinder mVf = ViewFinder.getInstance(context);
        step1Layout = (RelativeLayout) findViewById(R.id.step1_layout);
        step2Layout = (RelativeLayout) findViewById(R.id.step2_layout);
        backButton = (ImageView) mVf.findView(rootView,R.id.iv_back,0);
        backButton.setOnClickListener(this);
        // Three of the themes use a dark back icon and dark title text in place of the defaults.
        if (FeatureSwitch.isLightTheme() || FeatureSwitch.isWhiteTheme() || FeatureSwitch.isPlainTheme()) {
            backButton.setImageResource(R.drawable.button_back_normal_black);//更换返回按钮图标
        }
        TextView title = findViewById(R.id.title);
        if (FeatureSwitch.isLightTheme() || FeatureSwitch.isWhiteTheme() || FeatureSwitch.isPlainTheme()) {
            title.setTextColor(ResUtil.getColor(context, R.color.color_333333));
        }
        oldPwdInput = findViewById(R.id.edit_old_pwd);
        // From here on OldPwdWatcher drives sendButton's enabled state and color.
        oldPwdInput.addTextChangedListener(new OldPwdWatcher(this));
        sendButton = (TextView) mVf.findView(rootView,R.id.send,1);
        BackgroundUtil.setBgDrawable(sendButton, ResourceNameUtil.getDrawable(context, "user_button_bg_selector"),"send");
        sendButton.setOnClickListener(this);
        // Both action buttons start disabled with the disabled color; the watchers switch them as
        // text arrives.
        sendButton.setEnabled(false);//初始不可点击
        sendButton.setTextColor(ResUtil.getColor(
                context, (sendButton.isEnabled()?R.color.app_title_white:R.color.image_item_text_color)));
        forgetPwdButton  = (TextView) mVf.findView(rootView,R.id.forget_pwd,2);
        forgetPwdButton.setOnClickListener(this);
        newPwdInput = findViewById(R.id.new_pwd_input);
        // Until the next line runs confirmPwdInput is still null; NewPwdWatcher checks for that
        // before clearing it.
        newPwdInput.addTextChangedListener(new NewPwdWatcher(this));
        confirmPwdInput  = findViewById(R.id.new_pwd_confirm);
        confirmPwdInput.addTextChangedListener(new ConfirmPwdWatcher(this));
        switchNewPwdButton = (ImageView) mVf.findView(rootView,R.id.iv_switch,3);
        switchNewPwdButton.setOnClickListener(this);
        confirmButton = (TextView) mVf.findView(rootView, R.id.btn_confirm_new_pwd,4);
        BackgroundUtil.setBgDrawable(confirmButton, ResourceNameUtil.getDrawable(context, "user_button_bg_selector"),"btn_confirm_new_pwd");
        confirmButton.setEnabled(false);
        confirmButton.setTextColor(ResUtil.getColor(
                context, (confirmButton.isEnabled()?R.color.app_title_white:R.color.image_item_text_color)));
        confirmButton.setOnClickListener(this);
        switchOldPwdButton = (ImageView) mVf.findView(rootView,R.id.iv_switch_old_pwd,5);
        switchOldPwdButton.setOnClickListener(this);
        //旧密码的清除
        clearOldPwdButton = findViewById(R.id.iv_clear_old_pwd);
        // Clear icons use method references instead of onClick, so they need no tag; their
        // starting visibility follows the watchers' rule of hiding the icon for empty text.
        clearOldPwdButton.setOnClickListener(this::clearOldPwd);
        if (oldPwdInput.getText().toString().length() == 0) {
            clearOldPwdButton.setVisibility(View.GONE);
        } else {
            clearOldPwdButton.setVisibility(View.VISIBLE);
        }
        //新密码的清除
        clearNewPwdButton = findViewById(R.id.iv_clear_new_pwd);
        clearNewPwdButton.setOnClickListener(this::clearNewPwd);
        if (newPwdInput.getText().toString().length() == 0) {
            clearNewPwdButton.setVisibility(View.GONE);
        } else {
            clearNewPwdButton.setVisibility(View.VISIBLE);
        }
        //确认密码的清除
        clearConfirmPwdButton = findViewById(R.id.iv_clear_new_pwd_confirm);
        clearConfirmPwdButton.setOnClickListener(this::clearConfirmPwd);
        if (confirmPwdInput.getText().toString().length() == 0) {
            clearConfirmPwdButton.setVisibility(View.GONE);
        } else {
            clearConfirmPwdButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Each view routed here needs a tag whose text parses as an integer, else this line
        // throws.
        int type = Integer.valueOf(v.getTag().toString());
        switch (type) {
          case 0: {//当前界面返回按钮
              exitPage();
              break;
          }
          case 1://验证旧密码的“下一步”按钮
          {
              verifyOldPassword();
              // The keyboard is hidden after the check whether or not the password matched.
              hideKeyboard(oldPwdInput);
              break;
           }
           case 2:
           {
              //跳转到忘记密码界面
              Intent intent = new Intent(context,ForgetPasswordActivity.class);
              //如果有手机号，带入到下一界面中
              if (phoneNumber != null) {
                   intent.putExtra("phone_number", phoneNumber);
                   intent.putExtra("editable", false);
              }
              startActivity(intent);
              // This page is finished so that going back from the forget screen does not return
              // here; the slide animation is set after both calls so it applies to this switch.
              finish();
              overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
              break;
            }
        case 3:
        {
            //设置重置后的密码小眼睛
            if (newPwdInput != null) {
                // The flag still holds the old state here: false means hidden, so the text is now
                // shown, and the reverse.
                if (!newPwdVisible) {
                    newPwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());//显示密码
                } else {
                    newPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());//隐藏密码
                }
                newPwdVisible = !newPwdVisible;
                newPwdInput.postInvalidate();
                //切换后将EditText光标置于末尾
                Editable content = newPwdInput.getText();
                if (content instanceof Spannable) {
                    Spannable spanText = (Spannable) content;
                    Selection.setSelection(spanText, content.length());
                }
            }
            // After the flip, a hidden password shows the closed eye and a visible one the open
            // eye.
            if (!newPwdVisible) {
                switchNewPwdButton.setImageDrawable(context.getResources().getDrawable(R.drawable.eye_close));
            } else {
                switchNewPwdButton.setImageDrawable(context.getResources().getDrawable(R.drawable.eye_open));
            }
            break;
        }
        case 4:
            // The watchers enable this button only on a match, but submitNewPassword rechecks
            // every rule itself.
            submitNewPassword();//两次密码匹配无误，提交
            break;
        case 5:
        {
            //重置旧密码的小眼睛
            if (oldPwdInput != null) {
                // Same toggle as case 3, applied to oldPwdInput and oldPwdVisible.
                if (!oldPwdVisible) {
                    oldPwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());//显示密码
                } else {
                    oldPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());//隐藏密码
                }
                oldPwdVisible = !oldPwdVisible;
                oldPwdInput.postInvalidate();
                //切换后将EditText光标置于末尾
                Editable content = oldPwdInput.getText();
                if (content instanceof Spannable) {
                    Spannable spanText = (Spannable) content;
                    Selection.setSelection(spanText, content.length());
                }
            }
            if (!oldPwdVisible) {
                switchOldPwdButton.setImageDrawable(context.getResources().getDrawable(R.drawable.eye_close));
            } else {
                switchOldPwdButton.setImageDrawable(context.getResources().getDrawable(R.drawable.eye_open));
            }
            break;
         }
       }
    }

    /**
     * 清除旧密码
     */
    private void clearOldPwd(View v) {
        // Setting empty text fires OldPwdWatcher, which disables sendButton and hides this icon.
        oldPwdInput.setText("");
    }
    /**
     * 清除新密码
     */
    private void clearNewPwd(View v) {
        // Fires NewPwdWatcher, which also empties the confirm field and disables confirmButton.
        newPwdInput.setText("");
    }
    /**
     * 清除确认密码
     */
    private void clearConfirmPwd(View v) {
        // Fires ConfirmPwdWatcher, which disables confirmButton and hides this icon.
        confirmPwdInput.setText("");
    }


    /**
     * 提交新密码
     */
    public final void submitNewPassword() {
        //新密码不能为空
        String newPassword  = newPwdInput.getText().toString().trim();
        // Checks run in a fixed order and each failure shows one toast and stops: empty new, empty
        // confirm, length, format, mismatch, then network.
        if (TextUtils.isEmpty(newPassword)) {
            String msg = ResUtil.getString(this,R.string.please_set_password);
            ToastUtil.show(this, msg);
            return;
        }
        //输入的确认密码不能为空
        String confirmPwd = confirmPwdInput.getText().toString().trim();
        if (TextUtils.isEmpty(confirmPwd)) {
            String msg = ResUtil.getString(this,R.string.please_repeat_password);
            ToastUtil.show(this, msg);
            return;
        }
        //校验新密码和确认密码的长度（8-20位）及组成
        if (!TextUtils.isEmpty(newPassword) && newPassword.length() >= 8 && newPassword.length() <= 20
                && !TextUtils.isEmpty(confirmPwd) && confirmPwd.length() >= 8 && confirmPwd.length() <= 20) {
            // Both trimmed strings passed the 8 to 20 length check; for example new abcd1234 (8)
            // and confirm abcd12345 (9) both get here and fail only at the equality test below.
            PhoneVerifyApi api = PhoneVerifyApi.getInstance();
            if (api.isValidPassword(newPassword)  && api.isValidPassword(confirmPwd)) {
                //判断两次输入的是否一致
                if (!TextUtils.equals(newPassword, confirmPwd)) {
                    String msg = ResUtil.getString(this,R.string.two_unlike);
                    ToastUtil.show(this, msg);
                    return;
                }
                // Network is checked last, so format and mismatch errors are reported even
                // offline.
                if (NetworkUtil.isNetworkAvailable(context)) {

                    //提交到服务器中
                    LoadingDialog loading = LoadingDialog.getInstance();
                    // Shown before posting and dismissed in both callbacks.
                    loading.init(this);
                    loading.show(R.string.user_pwd_resetting);
                    // phoneNumber may be null here; Android's JSONObject.put drops a key whose
                    // value is null, so phoneNum is then absent from the body.
                    String requestJson = buildRequestJson(phoneNumber, newPassword);
                    // The JSON text is passed through AES.encrypt and that result is posted as the
                    // request body.
                    final String urlEncode = AES.encrypt(requestJson);
                    HttpClient.getInstance().post(CommonData.GETBACKPWD_URL, urlEncode,new HttpClient.HttpCallback() {
                        @Override
                        public void onFailed(String failStr) {
                            loading.dismiss();
                            Log.d("PassWordReset", "onFailed = " + failStr);
                            String msg = ResUtil.getString(context,R.string.server_exception);
                            ToastUtil.show(context, msg);
                        }

                        @Override
                        public void onSuccess(String response) {
                            LogUtil.debug("PassWordReset", "response = " + response);
                            loading.dismiss();
                            if (!TextUtils.isEmpty(response)) {
                                // newPassword is passed on so a success reply stores exactly the
                                // password that was sent.
                                handleResetResponse(response, newPassword);
                            } else {
                                Log.d("PassWordReset", "response is empty");
                                String msg = ResUtil.getString(context,R.string.server_exception);
                                ToastUtil.show(context, msg);
                            }
                        }
                    });
                } else {
                    String msg = ResUtil.getString(this,R.string.network_unavailable);
                    ToastUtil.show(this, msg);
                }

            } else {
                String msg = ResUtil.getString(this,R.string.password_group);
                ToastUtil.show(this, msg);
            }

        } else {
            // Either entry outside 8 to 20 characters lands here, for example a 7-character new
            // password.
            String msg = ResUtil.getString(this,R.string.account_password_length);
            ToastUtil.show(this, msg);
            return;
        }

    }

    /**
     * Parses the reply as JSON; optString yields an empty string for absent keys, so a reply
     * without status falls to the server-exception branch. A non-empty msg from the server
     * replaces the local text in every branch. Example: status 1, flag 3 and empty msg show
     * user_pwd_reset_sample; only flag 1 stores the password and closes the page.
     */
    public final void handleResetResponse(String response, String password) {
        try {
            JSONObject mainObject = new JSONObject(response);
            String status = mainObject.optString("status");
            String flag = mainObject.optString("flag");
            String msg = mainObject.optString("msg");
            LogUtil.debug("PassWordReset", "status = " + status
                    + ", flag = " + flag + ", msg = " + msg);
            if (TextUtils.equals(status, "1")) {
                //请求正常
                //flag=1重置成功；2=未绑定手机号码；3=新密码和旧密码一样。
                if (TextUtils.equals(flag, "1")) {
                    //重置成功
                    msg = TextUtils.isEmpty(msg) ? ResUtil.getString(this,R.string.user_pwd_success_reset) : msg;
                    ToastUtil.show(context, msg);
                    //更新本地保存的密码
                    SpAesUtil.getInstance().putString(prefs, "USER_P002", password);
                    exitPage();
                } else if (TextUtils.equals(flag, "2")) {
                    //未绑定手机号
                    msg = TextUtils.isEmpty(msg) ? ResUtil.getString(this,R.string.user_phone_num_un_bound) : msg;
                    ToastUtil.show(context, msg);
                } else if (TextUtils.equals(flag, "3")) {
                    //新密码和旧密码一样
                    msg = TextUtils.isEmpty(msg) ? ResUtil.getString(this,R.string.user_pwd_reset_sample) : msg;
                    ToastUtil.show(context, msg);
                } else {
                    msg = TextUtils.isEmpty(msg) ? ResUtil.getString(this,R.string.server_exception) : msg;
                    ToastUtil.show(context, msg);
                }

            } else {
                msg = TextUtils.isEmpty(msg) ? ResUtil.getString(this,R.string.server_exception) : msg;
                ToastUtil.show(context, msg);
            }
        } catch (Exception e) {
            // Malformed JSON lands here and shows the generic server error.
            e.printStackTrace();
            Log.d("PassWordReset", "exception = " + e.getMessage());
            String msg = ResUtil.getString(this,R.string.server_exception);
            ToastUtil.show(context, msg);
        }

    }


    //获取json
    //{"phoneNum":"","pwd":"","aid":"","pkgName":"","model":"","screen":"",
    // "compVer":0,"mainVer":0,"otaVer":0,"chid":0,"subchid":0,"grade":1}
    public final String buildRequestJson(String phone, String password) {
        // Returns the JSON text, or null if building it throws; the caller passes the result
        // straight to AES.encrypt.
        String jsonMessage;
        try {
            JSONObject requestObject = new JSONObject();
            requestObject.put("phoneNum", phone);
            requestObject.put("pwd", password);
            GameUtil mGameUtil = GameUtil.getInstance();
            // The remaining fields describe the install and device; their values come from helper
            // classes and are sent as they are.
            String mAid = NetworkUtil.getAid(context);
            String mPkgName = context.getPackageName();
            String mModel = DeviceInfoUtil.getModel();
            String mScreen = DeviceInfoUtil.getScreen(context);
            int compVer = DAI.getCompVersion(context);
            int mainVer = DAI.getMainVersion(context); //主包版本号
            int otaVer = mGameUtil.getOTAVersion(); //OTA版本号
            int chid = mGameUtil.getApkMainCh();//主包渠道号
            int subChid = mGameUtil.getApkSubCh();//子包渠道号
            // grade is sent as 1 on every request.
            int grade = 1;
            requestObject.put("aid", mAid);
            requestObject.put("pkgName", mPkgName);
            requestObject.put("model", mModel);
            requestObject.put("screen", mScreen);
            // Version and channel values go in as JSON numbers, the other fields as strings.
            requestObject.put("compVer", compVer);
            requestObject.put("mainVer", mainVer);
            requestObject.put("otaVer", otaVer);
            requestObject.put("chid", chid);
            requestObject.put("subchid", subChid);
            requestObject.put("grade", grade);

            jsonMessage = requestObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
            jsonMessage = null;
            Log.d("PassWordReset", "excepiton = " + e.getMessage());
        }
        return jsonMessage;
    }

    /**
     * Network is checked first, so an offline user gets that toast even with an empty field. The
     * trimmed input passes the format gate if either the old or the current password rule allows
     * it, and is then compared for exact equality with the stored password; only a match moves the
     * page to step two.
     */
    public final void verifyOldPassword() {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            String msg = ResUtil.getString(this,R.string.network_unavailable);
            ToastUtil.show(this, msg);
            return;
        }
        // Holds the stored password read through SpAesUtil; the typed old password must equal it.
        String newPassword = SpAesUtil.getInstance().getString(prefs, "USER_P002");
        String oldPassword = oldPwdInput.getText().toString().trim();
        if (TextUtils.isEmpty(oldPassword)) {
            String msg = ResUtil.getString(this,R.string.please_enter_pwd);
            ToastUtil.show(this, msg);
            return;
        }
        // An input that passes only isValidOldPassword still reaches the comparison; one that
        // fails both rules gets the same wrong-password toast as a mismatch.
        if (PhoneVerifyApi.isValidOldPassword(oldPassword)  || PhoneVerifyApi.isValidPassword(oldPassword)) {
            //根据本地保存的密码验证旧密码
            if (newPassword.equals(oldPassword)) {
                String msg = ResUtil.getString(this,R.string.pwd_reset_confirm_success);
                ToastUtil.show(this, msg);
                //跳到修改密码界面
                step1Layout.setVisibility(View.GONE);
                step2Layout.setVisibility(View.VISIBLE);
            } else {
                String msg = ResUtil.getString(this,R.string.user_pwd_be_error);
                ToastUtil.show(this, msg);
            }
        } else {
            String msg = ResUtil.getString(this,R.string.user_pwd_be_error);
            ToastUtil.show(this, msg);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // exitPage then also hides the keyboard.
        exitPage();
    }

    public final void exitPage() {
        // The token is per window, so oldPwdInput serves even while step two is showing.
        hideKeyboard(oldPwdInput);
        finish();
    }

    /**
     * Returns without action for a null view or when the input method service is unavailable.
     */
    public final void hideKeyboard(View editText) {
        if (editText == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    @NonNull
    @Override
    public String getActivityName() {
        // Fixed label for this page, meaning password change.
        return "修改密码";
    }

    /**
     * Non-static inner class with empty callbacks so subclasses override only afterTextChanged;
     * subclasses in other files must call its constructor through an activity instance, as
     * activity.super().
     */
    public class BaseTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
