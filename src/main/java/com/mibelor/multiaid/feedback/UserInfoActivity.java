package com.mibelor.multiaid.feedback;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.galtenor.kxqp.util.CommonData;
import com.mibelor.multiaid.R;

/**
 * The logged-in user's profile, and the way to the account screens: bind or change the phone,
 * change the password, cancel the account (after which the stored user is removed).
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
    private static final int REQUEST_CANCEL_ACCOUNT = 1;
    private static final String[] USER_KEYS = {CommonData.USER_STATUS, "USER_ID", "USER_NAME", "USER_P002",
            CommonData.USER_PHONENUMBER, CommonData.USER_NICKNAME, CommonData.USER_EMAIL};

    public SharedPreferences prefs;
    public TextView userNameText;
    public TextView phoneItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        prefs = getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        userNameText = findViewById(R.id.tv_user_name);
        phoneItem = findViewById(R.id.tv_phone_item);
        findViewById(R.id.iv_back).setOnClickListener(this);
        phoneItem.setOnClickListener(this);
        findViewById(R.id.tv_change_pwd).setOnClickListener(this);
        findViewById(R.id.tv_cancel_account).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        SpAesUtil spAes = SpAesUtil.getInstance();
        String nickname = spAes.getString(prefs, CommonData.USER_NICKNAME);
        userNameText.setText(TextUtils.isEmpty(nickname) ? spAes.getString(prefs, "USER_NAME") : nickname);
        String phone = spAes.getString(prefs, CommonData.USER_PHONENUMBER);
        phoneItem.setText(TextUtils.isEmpty(phone) ? getString(R.string.bound_phone_number)
                : getString(R.string.change_phone_number, phone));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.tv_phone_item) {
            openPhoneScreen();
        } else if (id == R.id.tv_change_pwd) {
            startActivity(new Intent(this, PasswordResetActivity.class));
        } else if (id == R.id.tv_cancel_account) {
            startActivityForResult(new Intent(this, CancelAccountActivity.class), REQUEST_CANCEL_ACCOUNT);
        }
    }

    /**
     * No phone yet: bind one. A phone and an e-mail address: change it after an e-mail code.
     * A phone only: bind a new one in its place.
     */
    public final void openPhoneScreen() {
        String phone = SpAesUtil.getInstance().getString(prefs, CommonData.USER_PHONENUMBER);
        String email = SpAesUtil.getInstance().getString(prefs, CommonData.USER_EMAIL);
        Intent intent;
        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(email)) {
            intent = new Intent(this, ChangePhoneActivity.class);
            intent.putExtra("phone", phone);
            intent.putExtra("email", email);
        } else {
            intent = new Intent(this, BoundPhoneNumActivity.class);
            intent.putExtra("phone_num", phone);
        }
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CANCEL_ACCOUNT && resultCode == RESULT_OK) {
            SharedPreferences.Editor editor = prefs.edit();
            for (String key : USER_KEYS) {
                editor.remove(key);
            }
            editor.apply();
            finish();
        }
    }

    @NonNull
    @Override
    public String getActivityName() {
        return "个人信息";
    }
}
