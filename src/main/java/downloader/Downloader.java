package downloader;

import com.galtenor.kxqp.util.ThreadUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a file over HTTP on a background thread and reports to a {@link DownloadListener} on the
 * UI thread: onStart, onProgress in percent, then onSuccess with the written file's path or
 * onFailed with the reason.
 */
public class Downloader {

    public interface DownloadListener {
        void onProgress(int progress);

        void onFailed(String msg);

        void onStart();

        void onSuccess(String msg);
    }

    public static void download(String url, File file, DownloadListener listener) {
        listener.onStart();
        ThreadUtil.runInBackground(() -> {
            try {
                fetch(url, file, listener);
                ThreadUtil.runOnUiThread(() -> listener.onSuccess(file.getAbsolutePath()));
            } catch (Exception e) {
                file.delete();
                ThreadUtil.runOnUiThread(() -> listener.onFailed(String.valueOf(e.getMessage())));
            }
        });
    }

    private static void fetch(String url, File file, DownloadListener listener) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("http " + conn.getResponseCode());
            }
            long total = conn.getContentLengthLong();
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int last = -1;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (percent != last) {
                        last = percent;
                        ThreadUtil.runOnUiThread(() -> listener.onProgress(percent));
                    }
                }
            }
        } finally {
            conn.disconnect();
        }
    }
}
