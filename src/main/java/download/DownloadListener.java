package download;

public interface DownloadListener {
    /** result 1 with the file when done, -1 on failure; progress in percent. */
    void onResult(int result, Object o, int progress, long current, long total);

    void onComplete();
}
