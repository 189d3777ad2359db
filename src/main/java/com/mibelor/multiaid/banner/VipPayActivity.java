package com.mibelor.multiaid.banner;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.mibelor.multiaid.feedback.BaseFragmentActivity;

/**
 * The VIP purchase screen: hosts PayMoreCountsFragment and hands it the intent it was opened with.
 */
public class VipPayActivity extends BaseFragmentActivity {
    private PayMoreCountsFragment fragment;
    private boolean hasUnfinishedPay;

    @NonNull
    @Override
    public String getActivityName() {
        return "会员";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragment = new PayMoreCountsFragment();
        fragment.intent = getIntent();
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        fragment.setIntent(intent);
    }

    public void setHasUnfinishedPay(boolean hasUnfinishedPay) {
        this.hasUnfinishedPay = hasUnfinishedPay;
    }
}
