package com.mibelor.multiaid.feedback;

import android.app.Activity;

/**
 * 会员权益页。购买页按 tag 9 打开它，而购买页的布局里没有 tag 为 9 的 View
 */
public class BenefitsActivity extends Activity {
}
