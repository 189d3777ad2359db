package com.galtenor.kxqp;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * The app's background service, started at launch and when the network comes back. It notes the
 * action it was started with and stops.
 */
public class SmtServService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("SmtServService", "onStartCommand: " + (intent == null ? null : intent.getAction()));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
