/*
 * Keeps MainActivity.downloadService in step with the bound download service. The binder is stored
 * when the service connects and replaced with null when it disconnects, so a null field means the
 * service cannot be called.
 */
package com.mibelor.multiaid.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.mibelor.multiaid.IDownloadService;

public class DownloadConnection implements ServiceConnection {

    public final MainActivity activity;

    public DownloadConnection(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast requires the service to return a binder that implements IDownloadService; any
        // other binder throws ClassCastException here.
        MainActivity.setDownloadService(activity, (IDownloadService) service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        MainActivity.setDownloadService(activity, null);
    }
}
