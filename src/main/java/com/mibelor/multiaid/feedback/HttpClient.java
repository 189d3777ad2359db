package com.mibelor.multiaid.feedback;

import android.os.Handler;
import android.os.Looper;

import com.galtenor.kxqp.util.HttpUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts a body to the app's server on a worker thread and hands the raw reply body (as the server
 * sent it, encrypted or not) to the callback on the main thread.
 */
public class HttpClient {
    private static final HttpClient INSTANCE = new HttpClient();

    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "HttpClient");
        thread.setDaemon(true);
        return thread;
    });

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    public void post(String url, String body, HttpCallback callback) {
        executor.execute(() -> {
            String reply = HttpUtil.post(url, body);
            new Handler(Looper.getMainLooper()).post(() -> {
                if (reply == null) {
                    callback.onFailed("request failed: " + url);
                } else {
                    callback.onSuccess(reply);
                }
            });
        });
    }

    public interface HttpCallback {
        void onSuccess(String response);

        void onFailed(String error);
    }
}
