package com.android.router.service;

import android.app.Application;

/**
 * A module that java.util.ServiceLoader finds and starts with the application.
 */
public interface IServiceLoader {
    void onLoad(Application application);
}
