package com.mibelor.multiaid;

import android.app.Activity;

/**
 * 分享页。购买页只在 Intent 带 showShare 时显示它的入口，而没有页面这样打开购买页
 */
public class ShareActivity extends Activity {
}
