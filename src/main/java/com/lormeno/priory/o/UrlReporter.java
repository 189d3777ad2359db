package com.lormeno.priory.o;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the tracking pings of an ad: one GET for each URL of the list, in the background.
 */
public final class UrlReporter {
    private static final OkHttpClient client = new OkHttpClient();

    private UrlReporter() {
    }

    /**
     * Each URL is tried up to {@code attempts} times until the server answers.
     */
    public static void report(JSONArray urls, Context context, Integer attempts) {
        for (int i = 0; i < urls.length(); i++) {
            String url = urls.optString(i);
            if (url.startsWith("http://") || url.startsWith("https://")) {
                send(url, attempts == null ? 1 : attempts);
            }
        }
    }

    private static void send(String url, int attemptsLeft) {
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w("UrlReporter", "report failed: " + url + " " + e.getMessage());
                if (attemptsLeft > 1) {
                    send(url, attemptsLeft - 1);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
            }
        });
    }
}
