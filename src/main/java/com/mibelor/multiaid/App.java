package com.mibelor.multiaid;

import android.app.Application;

import com.mibelor.multiaid.common.SpM;

import abtest.AbTestUtil;

/**
 * The application: the process starts here, before the launcher screen.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Preference files are opened anew by each application instance.
        SpM.prefsCache.clear();
        AbTestUtil.init(this);
    }
}
