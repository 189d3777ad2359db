package com.mibelor.multiaid;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.mibelor.multiaid.common.SpM;
import com.mibelor.multiaid.process.CP;
import com.mibelor.multiaid.process.ProcessUtil;

import abtest.AbTestUtil;

/**
 * The application: the process starts here, before the launcher screen.
 */
public class App extends Application {
    public CP cp;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        cp = new CP(this);
        cp.a(base, ProcessUtil.getProcessName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Preference files are opened anew by each application instance.
        SpM.prefsCache.clear();
        AbTestUtil.init(this);
        cp.onCreate(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        cp.b(newConfig);
    }
}
