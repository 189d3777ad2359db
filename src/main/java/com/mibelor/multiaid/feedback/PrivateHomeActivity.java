package com.mibelor.multiaid.feedback;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.mibelor.multiaid.R;

/**
 * The private space's home, opened by the action show_lock_app for VIP and trial users.
 */
public class PrivateHomeActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText(R.string.priv_sz);
        setContentView(title);
    }
}
