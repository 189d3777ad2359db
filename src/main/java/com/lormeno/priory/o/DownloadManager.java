package com.lormeno.priory.o;

import android.content.Context;
import android.util.Log;

import com.lormeno.priory.internal.DownloadListener;
import com.lormeno.priory.internal.DownloadRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Fetches files over HTTP on its own threads. A file is written beside its target as ".tmp" and
 * renamed when complete, so a target that exists is whole. release() ends every download and
 * drops the instance; the next getInstance makes a new one.
 */
public final class DownloadManager {
    private static DownloadManager instance;
    private final OkHttpClient client = new OkHttpClient();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final AtomicInteger ids = new AtomicInteger();
    private final Map<Integer, DownloadRequest> requests = new ConcurrentHashMap<>();
    private final Map<Integer, Call> calls = new ConcurrentHashMap<>();

    private DownloadManager() {
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public int enqueue(DownloadRequest request) {
        int id = ids.incrementAndGet();
        request.id = id;
        requests.put(id, request);
        executor.execute(() -> download(request));
        return id;
    }

    public DownloadRequest findTask(int id) {
        return requests.get(id);
    }

    public void remove(DownloadRequest request) {
        request.cancelled = true;
        requests.remove(request.id);
        Call call = calls.remove(request.id);
        if (call != null) {
            call.cancel();
        }
        new File(request.getFilePath() + ".tmp").delete();
    }

    public void release() {
        for (DownloadRequest request : requests.values()) {
            remove(request);
        }
        executor.shutdownNow();
        synchronized (DownloadManager.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    private void download(DownloadRequest request) {
        DownloadListener listener = request.getListener();
        File target = new File(request.getFilePath());
        File tmp = new File(request.getFilePath() + ".tmp");
        try {
            if (listener != null) {
                listener.onStart(request.id);
            }
            Call call = client.newCall(new Request.Builder().url(request.getUrl()).build());
            calls.put(request.id, call);
            if (request.cancelled) {
                call.cancel();
            }
            try (Response response = call.execute()) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    throw new IOException("HTTP " + response.code());
                }
                long total = body.contentLength();
                long read = 0;
                int lastProgress = -1;
                target.getParentFile().mkdirs();
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(tmp)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        read += n;
                        int progress = total > 0 ? (int) (read * 100 / total) : 0;
                        if (progress != lastProgress && progress < 100 && listener != null) {
                            lastProgress = progress;
                            listener.onProgress(progress);
                        }
                    }
                }
            }
            if (request.cancelled || !tmp.renameTo(target)) {
                throw new IOException(request.cancelled ? "cancelled" : "cannot write " + target);
            }
            if (listener != null) {
                listener.onComplete(target);
            }
        } catch (Exception e) {
            Log.w("DownloadManager", "download failed: " + request.getUrl() + " " + e);
            tmp.delete();
            if (listener != null && !request.cancelled) {
                listener.onFailed(String.valueOf(e.getMessage()));
            }
        } finally {
            requests.remove(request.id);
            calls.remove(request.id);
        }
    }
}
