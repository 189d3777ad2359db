package com.mibelor.multiaid;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * The component download check: started with {@code <package>.action.downloadcomp} by the main
 * screen and the connectivity receiver, bound by the main screen. Each check stamps the times that
 * its starters read: "playTime"/"querydl_qtime" and "platform"/"check_time".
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
        if (intent != null && (getPackageName() + ".action.downloadcomp").equals(intent.getAction())) {
            checkComponents();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private void checkComponents() {
        long now = System.currentTimeMillis();
        getSharedPreferences("playTime", 0).edit().putLong("querydl_qtime", now).apply();
        getSharedPreferences("platform", Context.MODE_MULTI_PROCESS).edit().putLong("check_time", now).apply();
    }
}
