package com.galtenor.kxqp.ui;

import androidx.fragment.app.FragmentActivity;

/**
 * Root of the app's fragment screens; BaseFragmentActivity adds the status bar and title bar.
 */
public class ZmFragmentActivity extends FragmentActivity {
}
