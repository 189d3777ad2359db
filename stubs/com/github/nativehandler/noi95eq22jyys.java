package com.github.nativehandler;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the native crash-handler SDK (its loader under this obfuscated name): there is no
 * native library here, so installing it only notes the context it was given.
 */
public class noi95eq22jyys {
    private static final noi95eq22jyys INSTANCE = new noi95eq22jyys();
    public Context context;

    public static noi95eq22jyys a() {
        return INSTANCE;
    }

    public void c(Context context) {
        this.context = context.getApplicationContext();
        Log.d("nativehandler", "installed");
    }
}
