package com.mibelor.multiaid.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * ServiceConnection callbacks arrive on the main thread for the MainActivity given here.
 */
public class DownloadConnection implements ServiceConnection {

    public final MainActivity activity;

    public DownloadConnection(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public native void onServiceConnected(ComponentName name, IBinder service);

    @Override
    public native void onServiceDisconnected(ComponentName name);
}
