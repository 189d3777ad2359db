package download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads a URL into a directory on the calling thread, under the URL's last path segment,
 * replacing a file of that name.
 */
public class DownloadManager {
    private static final DownloadManager instance = new DownloadManager();

    public static DownloadManager getInstance() {
        return instance;
    }

    public void download(String url, String dir, boolean replace, DownloadListener listener) {
        try {
            URLConnection connection = new URL(url).openConnection();
            long total = connection.getContentLengthLong();
            String name = connection.getURL().getPath();
            File file = new File(dir, name.substring(name.lastIndexOf('/') + 1));
            file.getParentFile().mkdirs();
            long current = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    current += n;
                }
            }
            listener.onResult(1, file, 100, current, total);
        } catch (IOException e) {
            listener.onResult(-1, null, 0, 0, 0);
        }
        listener.onComplete();
    }
}
