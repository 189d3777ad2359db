package com.galtenor.kxqp.util.retrofit;

/**
 * The app's default Retrofit service; its requests are declared by the modules that use it.
 */
public interface NetService {
}
