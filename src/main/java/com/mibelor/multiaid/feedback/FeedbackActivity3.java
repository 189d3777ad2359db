package com.mibelor.multiaid.feedback;

import android.os.Bundle;
import android.webkit.WebView;

import com.galtenor.kxqp.util.CommonData;

/**
 * 常见问题: the FAQ page of the app's server.
 */
public class FeedbackActivity3 extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(CommonData.FAQ_URL);
    }

    @Override
    public String getActivityName() {
        return "常见问题";
    }
}
