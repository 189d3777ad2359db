package com.mibelor.multiaid.feedback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Where the action show_lock_app arrives: opens the screen of this app that the targetActivity
 * extra names (the lock manager, the private space), with the other extras, and closes.
 */
public class LockEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String target = intent.getStringExtra("targetActivity");
        if (!TextUtils.isEmpty(target)) {
            Intent next = new Intent(intent).setAction(null).setClassName(getPackageName(), target);
            next.setFlags(0);
            startActivity(next);
        }
        finish();
    }
}
