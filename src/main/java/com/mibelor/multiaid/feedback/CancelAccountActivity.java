/*
 * Lets a signed-in user confirm account cancellation by ticking a checkbox and typing their
 * password, then posts an AES-encrypted request and acts on the decrypted reply. initViews wires
 * the views, and onClick dispatches them by integer tags 0, 1 and 2. The confirm button stays
 * disabled until updateConfirmButton sees the box ticked and at least six characters typed; the
 * text watcher, the checkbox listener and the Go key all call it. submitCancellation checks the
 * password locally before any network call. The HTTP callbacks return to the main thread through
 * handler before touching views.
 */
package com.mibelor.multiaid.feedback;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.example.bytedancebi.BiReport;
import com.mibelor.multiaid.R;
import com.mibelor.multiaid.banner.BitmapUtil;
import com.mibelor.multiaid.util.enc.AES;
import com.mibelor.multiaid.util.log.LogUtil;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ResUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import theme.BackgroundUtil;
import theme.ResourceNameUtil;

public class CancelAccountActivity extends BaseActivity implements View.OnClickListener {

    public EditText passwordInput;

    public CheckBox checkBox;

    public Context context;
    /**
     * Main-looper handler. The HTTP callbacks post through it because they may arrive on another
     * thread, while dialogs, toasts and finish must run on the main thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    public SharedPreferences prefs;

    public View confirmButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_user_canncel_account);

        // In this class, stored user values are read from these preferences through SpAesUtil.
        prefs = getSharedPreferences("USERINFO", Context.MODE_PRIVATE);

        initViews();
        BiReport.builder()
                .putKey("da_activity", getActivityName())
                .putKey("da_ui_event_name", "onCreate")
                .apply("da_ui_activity_event");
    }

    public final void initViews() {
        ImageView back = findViewById(R.id.iv_back);
        // Tags 0, 1 and 2 select the branch in onClick, which parses each tag as an integer.
        back.setTag(0);
        back.setOnClickListener(this);

        // The light, white and plain title styles use a black back arrow and dark title text.
        if (FeatureSwitch.isLightTitleStyle() || FeatureSwitch.isWhiteTitleStyle() || FeatureSwitch.isPlainTitleStyle()) {
            back.setImageResource(R.drawable.button_back_normal_black);
        }

        TextView title = findViewById(R.id.title);
        if (FeatureSwitch.isLightTitleStyle() || FeatureSwitch.isWhiteTitleStyle() || FeatureSwitch.isPlainTitleStyle()) {
            title.setTextColor(ResUtil.getColor(context,R.color.color_333333));
        }


        TextView tvContent = findViewById(R.id.tv_content);

        TextView tCancellation = findViewById(R.id.tv_title_cancellation);
        String userName = SpAesUtil.getInstance().getString(prefs, "USER_NAME");
        String displayName;

        // The display name is chosen in this order: nickname, then masked phone number, then
        // USER_NAME when both are empty.
        if (!TextUtils.isEmpty(SpAesUtil.getInstance().getString(prefs, CommonData.USER_NICKNAME))) {
            displayName = SpAesUtil.getInstance().getString(prefs, CommonData.USER_NICKNAME);
        } else {
            String phonenumber = SpAesUtil.getInstance().getString(prefs, CommonData.USER_PHONENUMBER);
            if (!TextUtils.isEmpty(phonenumber)) {
                // Keeps the first three characters and everything from index 7 on; for example,
                // 13812345678 becomes 138****5678.
                displayName = phonenumber.substring(0, 3) + "****" + phonenumber.substring(7);
            } else {
                displayName = "";
            }
        }
        if (TextUtils.isEmpty(displayName)) {
            displayName = userName;
        }
        // The string resource is a format pattern with one placeholder, which receives the display
        // name.
        String content = String.format(ResUtil.getString(context, R.string.cancellation_account), displayName);
        tCancellation.setText(content);

        LinearLayout llCheckBoxNeverRemind = findViewById(R.id.ll_check_box_never_remind);
        llCheckBoxNeverRemind.setTag(1);
        llCheckBoxNeverRemind.setOnClickListener(this);

        checkBox = findViewById(R.id.check_box_ok);
        checkBox.setOnCheckedChangeListener((compoundButton, isChecked) -> onCheckChanged(compoundButton, isChecked));

        View button = findViewById(R.id.tv_canncelation_button);
        confirmButton = button;

        // The button starts disabled; only updateConfirmButton enables it.
        button.setEnabled(false);

        BackgroundUtil.setBgDrawable(button, ResourceNameUtil.getDrawable(context, "user_button_bg_selector"), "tv_canncelation_button");
        button.setTag(2);
        button.setOnClickListener(this);

        passwordInput = findViewById(R.id.et_input_password);

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                Log.d("UserCannelationAcount", "afterTextChanged: " + editable.length());
                // When the typed text equals the stored password, the keyboard is hidden at once.
                // The button state is refreshed in either case.
                if (isPasswordMatched()) {
                    hideSoftKeyboard(passwordInput);
                }
                updateConfirmButton(checkBox.isChecked());
            }
        });
        passwordInput.setOnEditorActionListener((TextView.OnEditorActionListener) (v, actionId, event) -> onPasswordEditorAction(v, actionId, event));
    }

    /**
     * Enables the button only when checked is true and the field holds at least 6 characters. For
     * example, 5 characters with the box ticked stays disabled. The length counts the raw text,
     * untrimmed. Nothing changes if either view is null.
     */
    public final void updateConfirmButton(boolean checked) {
        if (confirmButton != null) {
            if (passwordInput != null && passwordInput.getText() != null) {
                int length = passwordInput.getText().length();
                if (checked && length >= 6) {
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setEnabled(false);
                }
            }
        }
    }

    /**
     * Compares the trimmed input with the stored password. An empty input never counts as a match.
     */
    public final boolean isPasswordMatched() {
        if (passwordInput != null) {
            String password = passwordInput.getText().toString().trim();
            String sp = SpAesUtil.getInstance().getString(prefs, "USER_P002");

            if (!TextUtils.isEmpty(password) && TextUtils.equals(password, sp)) {
                return true;
            }
        }
        return false;
    }

    private boolean onPasswordEditorAction(TextView v, int actionId, KeyEvent event) {
        // On the Go key the button state is refreshed. Returning false lets the system still run
        // its default handling of the action.
        if (actionId == EditorInfo.IME_ACTION_GO) {
            updateConfirmButton(checkBox.isChecked());
            return false;
        }
        return false;
    }

    private void onCheckChanged(CompoundButton compoundButton, boolean isChecked) {
        compoundButton.setChecked(isChecked);
        updateConfirmButton(isChecked);
    }

    @Override
    public void onBackPressed() {
        finishWithAnimation();
    }

    @Override
    public void onClick(View view) {

        // The tag is turned into a string and parsed: 0 closes the screen, 1 toggles the checkbox
        // from its row, and 2 submits.
        int tag = Integer.parseInt(String.valueOf(view.getTag()));
        switch (tag) {
            case 0:
                finishWithAnimation();
                break;
            case 1:
                if (checkBox != null) {
                    checkBox.setChecked(!checkBox.isChecked());
                }
                break;
            case 2:
                if (confirmButton != null) {
                    // Clicks on a disabled button are ignored, so submitting still needs the tick
                    // and six characters.
                    if (!confirmButton.isEnabled()) {
                        return;
                    }
                    String pwd = passwordInput.getText().toString().trim();
                    submitCancellation(pwd);
                }
                break;
        }
    }

    public final void finishWithAnimation() {

        finish();
        // Finishes with no enter animation for the screen beneath and the slide_right_out exit
        // animation for this one.
        overridePendingTransition(0, R.anim.slide_right_out);
    }

    public final void hideSoftKeyboard(View focusView) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        Log.d("UserCannelationAcount", "imm = " + imm);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }
    }

    public final void submitCancellation(String password) {
        String pwd = SpAesUtil.getInstance().getString(prefs, "USER_P002");
        // Local check before any request: if the password is empty or fails the stored-value
        // comparison, the wrong-password toast is shown and the method stops.
        if (TextUtils.isEmpty(password) || !(TextUtils.equals(pwd, password)|| TextUtils.equals(pwd,"******"))) {
            ToastUtil.show(context, R.string.user_pwd_be_error);
            return;
        }
        // RequestParamBuilder supplies the common request fields as a JSON string, and the
        // password is added as pwd. If parsing fails, jsonObject stays null and nothing is sent.
        String map = RequestParamBuilder.getInstance().build(prefs, context);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(map);
            jsonObject.put("pwd", password);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (jsonObject == null) return;

        Log.d("UserCannelationAcount", "toServerForCanncellationAccount");
        // The whole JSON body is AES-encrypted before posting; onSuccess decrypts the reply with
        // CommonData.AESKey.
        String body = AES.encrypt(jsonObject.toString());
        LoadingDialog loading = LoadingDialog.getInstance();
        // The loading dialog stays up until one of the callbacks dismisses it on the main thread.
        loading.init(context);
        loading.showMessage(R.string.checking);
        HttpClient.getInstance().post(CommonData.CANCELLATION_RUL, body, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                handler.post(() -> {
                    loading.dismiss();
                    String decrypt = AES.decrypt(result, CommonData.AESKey);
                    LogUtil.debug("UserCannelationAcount", "onSuccess: " + result + ", " + decrypt);
                    try {
                        JSONObject jsonObject = new JSONObject(decrypt);
                        int code = jsonObject.optInt("code");
                        // Only code 1 is handled further. Any other code returns after the dialog
                        // is dismissed, without a message.
                        if (code != 1) {
                            return;
                        }

                        JSONObject data = jsonObject.optJSONObject("data");
                        if (data == null) {
                            ToastUtil.show(context,
                                    ResUtil.getString(context, R.string.server_exception));
                            return;
                        }
                        // flag picks the outcome: 1 is success, 3 is wrong password and 4 is
                        // server error. A non-empty msg from the server replaces the built-in
                        // text.
                        int flag = data.optInt("flag");
                        String msg = data.optString("msg");
                        LogUtil.debug("UserCannelationAcount", "onSuccess: " + flag + ", " + msg);
                        switch (flag) {
                            case 1:
                                //注销成功
                                LogUtil.debug("UserCannelationAcount", "onSuccess: 注销成功");
                                // RESULT_OK tells the caller the account was cancelled, before
                                // this screen finishes.
                                setResult(RESULT_OK);
                                String usericonSuffix = SpAesUtil.getInstance().getRid(context);
                                // The avatar path is the icon directory plus "usericon" plus the
                                // rid suffix. The file is deleted, if present, so the cancelled
                                // account's picture is not left on the device.
                                String filePath = BitmapUtil.getIconDir(context) + "usericon" + usericonSuffix;
                                // 注销成功后删除头像文件
                                try {
                                    File file = new File(filePath);
                                    if (file.exists()) {
                                        LogUtil.debug("UserCannelationAcount", "删除头像");
                                        file.delete();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                ToastUtil.show(context,
                                        TextUtils.isEmpty(msg) ? ResUtil.getString(context, R.string.cancellation_success) : msg);
                                finish();
                                break;
                            case 2:
                                break;
                            case 3:
                                //密码错误
                                ToastUtil.show(context,
                                        TextUtils.isEmpty(msg) ? context.getString(R.string.user_pwd_be_error) : msg);
                                break;
                            case 4:
                                //服务器异常
                                ToastUtil.show(context,
                                        TextUtils.isEmpty(msg) ? ResUtil.getString(context, R.string.server_exception) : msg);
                                break;
                        }
                    } catch (Exception e) {
                        // A reply that fails to decrypt or parse ends here and shows the generic
                        // server-error toast.
                        e.printStackTrace();
                        ToastUtil.show(context,
                                ResUtil.getString(context, R.string.server_exception));
                    }
                });
            }

            @Override
            public void onFailed(String reason) {
                Log.d("UserCannelationAcount", "onFailed: " + reason);
                // A failed request only dismisses the dialog and shows the server-error toast; the
                // screen stays open, so the user can submit again.
                handler.post(() -> {
                    loading.dismiss();
                    ToastUtil.show(context,
                            ResUtil.getString(context, R.string.server_exception));
                });
            }
        });
    }

    @NonNull
    @Override
    public String getActivityName() {
        // A fixed name, reported in the onCreate analytics event in place of the class name.
        return "注销当前账号";
    }
}
