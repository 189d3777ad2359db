package com.mibelor.multiaid.feedback;

import com.galtenor.kxqp.util.HttpUtil;
import com.galtenor.kxqp.util.ThreadUtil;

/**
 * HTTP calls to the app's server on a worker thread, answered through a callback.
 */
public class HttpClient {
    private static final HttpClient instance = new HttpClient();

    public interface HttpCallback {
        void onSuccess(String response);

        void onFailed(String message);
    }

    public static HttpClient getInstance() {
        return instance;
    }

    public void post(String url, String body, HttpCallback callback) {
        ThreadUtil.execute(() -> {
            String response = HttpUtil.post(url, body, 15000, 15000);
            if (response == null) {
                callback.onFailed("request failed: " + url);
            } else {
                callback.onSuccess(response);
            }
        });
    }
}
