/*
 * Base for the per-process start-up objects. An instance initializer sets each instance's tag to
 * the subclass's simple name. Subclasses must implement a and onCreate, and they inherit b, which
 * logs configuration changes under that tag.
 */
package com.mibelor.multiaid.process;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

/**
 * 进程基类
 */
public abstract class BP {

    /** 当前类的简单类名，用作日志标签 */
    public final String tag;

    {
        // Instance initializers run before any subclass constructor body, so tag is already set
        // while a subclass is being constructed.
        tag = getClass().getSimpleName();
    }

    public abstract void a(Context context, String processName);

    public void b(Configuration newConfig) {
        Log.d(tag, "onConfigurationChanged: " + newConfig);
    }

    public abstract void onCreate(Context context);

    public native void d();

    public native void e(Application application);
}
