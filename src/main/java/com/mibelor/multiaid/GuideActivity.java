package com.mibelor.multiaid;

import android.app.Activity;
import android.os.Bundle;

/**
 * The share guide that the main banner's share item opens.
 */
public class GuideActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
    }
}
