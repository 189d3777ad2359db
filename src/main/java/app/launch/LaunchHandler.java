package app.launch;

import android.content.Context;

import launcher.CloudLauncher;

/**
 * One step of a cloud launch. A step ends by calling next(), which hands the address and modes it
 * chose on to the following step; a step that stops the launch just doesn't call it.
 */
public abstract class LaunchHandler {
    public final Context context;
    public final CloudLauncher cloudLauncher;
    public String address;
    public boolean videoMode;
    public boolean remoteNetProxyOpen = true;

    public LaunchHandler(Context context, CloudLauncher cloudLauncher) {
        this.context = context;
        this.cloudLauncher = cloudLauncher;
    }

    public abstract void run();

    public void next() {
        cloudLauncher.proceed(this);
    }
}
