package com.mibelor.multiaid.ui;

import com.mibelor.multiaid.feedback.HttpClient;

/**
 * HTTP result handler. onFailed and onSuccess each receive a single string.
 */
public class ResultCallback implements HttpClient.HttpCallback {
    public final MainFragment fragment;

    public ResultCallback(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public native void onFailed(String e);

    @Override
    public native void onSuccess(String s);
}
