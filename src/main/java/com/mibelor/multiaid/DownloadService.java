package com.mibelor.multiaid;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import java.io.File;

import downloader.Downloader;

/**
 * The component downloads, bound by the main screen. {@code <package>.action.downloadcomp}, from
 * the main screen and the connectivity receiver, is the check: it stamps the times that its
 * starters read, "playTime"/"querydl_qtime" and "platform"/"check_time".
 * {@code <package>.action.download}, from the receiver's update list, fetches one file (urlpath)
 * to filepath/filename and keeps it only when its md5, if given, matches.
 */
public class DownloadService extends Service {

    public static class DownloadBinder extends Binder implements IDownloadService {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new DownloadBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        if ((getPackageName() + ".action.downloadcomp").equals(action)) {
            checkComponents();
        } else if ((getPackageName() + ".action.download").equals(action)) {
            download(intent, startId);
            return START_NOT_STICKY;
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private void download(Intent intent, int startId) {
        File file = new File(intent.getStringExtra("filepath"), intent.getStringExtra("filename"));
        String md5 = intent.getStringExtra("md5");
        Downloader.download(intent.getStringExtra("urlpath"), file, new Downloader.DownloadListener() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onFailed(String msg) {
                stopSelf(startId);
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String path) {
                if (!TextUtils.isEmpty(md5) && !md5.equalsIgnoreCase(GameUtil.getInstance().computeFileMd5(path))) {
                    file.delete();
                }
                stopSelf(startId);
            }
        });
    }

    private void checkComponents() {
        long now = System.currentTimeMillis();
        getSharedPreferences("playTime", 0).edit().putLong("querydl_qtime", now).apply();
        getSharedPreferences("platform", Context.MODE_MULTI_PROCESS).edit().putLong("check_time", now).apply();
    }
}
