/*
 * Listens for a DownloadHelper result for one package and carries the launch on. On success it
 * runs successAction on the UI thread and moves the rest off it. prepareAndDownload drops the
 * package's key from IHU.J(), runs a CleanManager job on the download path, and hands the outcome
 * to reporting and IHU.T0. It then either starts the download itself or, when a callback was
 * given, calls callback.onDone on the UI thread. On failure it only drops the J() entry and, for a
 * dismissed dialog, closes the hosting activity.
 */
package com.mibelor.multiaid.kxqp.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.multiaid.feedback.BaseActivity;
import com.mibelor.multiaid.CleanManager;
import com.mibelor.multiaid.GameUtil;
import com.mibelor.multiaid.feedback.DownloadHelper;
import com.mibelor.multiaid.util.log.LogUtil;
import com.galtenor.kxqp.util.ThreadUtil;

public class DownloadCallback implements DownloadHelper.DownloadListener {
    public final Runnable successAction;
    public final Context context;
    public final String packageName;
    public final int launchType;
    public final IHU.Callback callback;

    public DownloadCallback(Runnable successAction, Context context, String packageName, int launchType, IHU.Callback callback) {
        this.successAction = successAction;
        this.context = context;
        this.packageName = packageName;
        this.launchType = launchType;
        this.callback = callback;
    }

    @Override
    public void onSuccess() {
        LogUtil.debug("InnerHandleUtil", "forDownload onSuccess: ");
        ThreadUtil.runOnUiThread(successAction);
        // Runs off the UI thread so the CleanManager work does not block it; successAction and
        // this job are posted separately and nothing orders the two.
        ThreadUtil.runInBackground(() -> prepareAndDownload(context, packageName, launchType, callback));
    }

    @Override
    public void onFailed(String info) {
        LogUtil.debug("InnerHandleUtil", "forDownload onFailed: info = " + info
                + ", " + packageName + ", " + launchType);
        if (IHU.J().containsKey(packageName)) {
            IHU.J().remove(packageName);
        }
        // Only the "dialog_dismiss" reason ends the activity, and only when the context is a
        // BaseActivity; any other failure leaves the screen open after the J() entry is dropped.
        if (TextUtils.equals(info, "dialog_dismiss")) {
            if (context instanceof BaseActivity) {
                BaseActivity baseActivity = (BaseActivity) context;
                BaseActivity.setBlocking(false);
                baseActivity.finish();
            }
        }
    }

    public static void prepareAndDownload(Context context, String packageName, int launchType, IHU.Callback callback) {
        String cachePath = DownloadHelper.getDownloadPath(context, packageName);
        LogUtil.debug("InnerHandleUtil", "forDownload makeAppCacheNew: " + cachePath
                + ", " + launchType);
        if (IHU.J().containsKey(packageName)) {
            IHU.J().remove(packageName);
        }
        boolean result = new CleanManager.Builder()
                .setPath(cachePath)
                .setCheckCache(true)
                .setMode(launchType)
                .setClearAll(true)
                .setEnabled(true)
                .setNotify(true)
                .execute(context);
        GameUtil.getInstance().reportDownload(context, packageName, launchType, false);
        IHU.T0(context, launchType, packageName, cachePath, result, false);
        Log.d("InnerHandleUtil", "forDownload: forDownload = " + callback);
        // A null callback means this class starts the download itself; otherwise no download is
        // started here and callback.onDone runs on the UI thread instead.
        if (callback == null) {
            CleanManager.getInstance().startDownload(context, cachePath, packageName, launchType);
        } else {
            ThreadUtil.runOnUiThread(() -> runCallback(callback));
        }
    }

    public static void runCallback(IHU.Callback callback) {
        callback.onDone();
    }
}
