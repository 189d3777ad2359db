package com.mibelor.multiaid;

import android.app.Application;

/**
 * The application: the process starts here, before the launcher screen.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
