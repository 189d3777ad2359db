package com.mibelor.multiaid;

import android.app.Application;

import abtest.AbTestUtil;

/**
 * The application: the process starts here, before the launcher screen.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AbTestUtil.init(this);
    }
}
