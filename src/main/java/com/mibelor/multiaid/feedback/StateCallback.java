package com.mibelor.multiaid.feedback;

/**
 * The steps a long task reports: progress, messages, its result, connection changes and its end.
 */
public interface StateCallback {
    void onProgress(boolean isStart, boolean isComplete);

    void onMessage(String msg);

    void onResult(boolean isSuccess, boolean isRetry);

    void onConnectionChanged(boolean isFirst, boolean isConnected);

    void onFinished();
}
