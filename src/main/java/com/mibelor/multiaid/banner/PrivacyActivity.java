package com.mibelor.multiaid.banner;

import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.mibelor.multiaid.GameUtil;
import com.mibelor.multiaid.R;

/**
 * The private space's page for users without VIP or trial: what it offers, and the way to VIP.
 */
public class PrivacyActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(this);
        text.setText(R.string.priv_sz_intro);
        Button vip = new Button(this);
        vip.setText(R.string.priv_sz_open_vip);
        vip.setOnClickListener(v -> GameUtil.startVipPage(this));
        root.addView(text);
        root.addView(vip);
        setContentView(root);
    }
}
