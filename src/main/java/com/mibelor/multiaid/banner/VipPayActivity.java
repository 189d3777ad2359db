package com.mibelor.multiaid.banner;

import androidx.fragment.app.FragmentActivity;

public class VipPayActivity extends FragmentActivity {
}
