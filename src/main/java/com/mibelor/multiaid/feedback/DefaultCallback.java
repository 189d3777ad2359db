package com.mibelor.multiaid.feedback;

/**
 * No-op versions of every StateCallback method, so a subclass overrides only the ones it needs.
 */
public abstract class DefaultCallback implements StateCallback {
    @Override
    public void onProgress(boolean isStart, boolean isComplete) {

    }

    @Override
    public void onMessage(String msg) {

    }

    @Override
    public void onResult(boolean isSuccess, boolean isRetry) {

    }

    @Override
    public void onConnectionChanged(boolean isFirst, boolean isConnected) {

    }

    @Override
    public void onFinished() {

    }
}
