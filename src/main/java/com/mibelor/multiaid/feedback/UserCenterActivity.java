package com.mibelor.multiaid.feedback;

import android.os.Bundle;

import androidx.annotation.NonNull;

/**
 * The mine page on a screen of its own (opened from the purchase page), with a back button.
 */
public class UserCenterActivity extends BaseFragmentActivity {

    @NonNull
    @Override
    public String getActivityName() {
        return "我的";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            UserCenterFragment fragment = new UserCenterFragment();
            fragment.setShowBack(true);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
