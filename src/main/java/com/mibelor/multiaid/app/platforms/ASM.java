/*
 * Starts an app's clone in the engine along one of several paths that all end in G. launch goes
 * through D to E, which hides the banner, plays the launch animator and then, through
 * DelayedLaunchCallback, calls G and cleans the app's cache. startApp and message 7 wait for the
 * animation, run D0 on a worker to create the clone's config file, then post G back to the main
 * thread. G clears the launch flags and hands CloneEngine's launch to IHU.U. The flags, the
 * context and the main-thread handler are shared by these paths and by the callback classes, which
 * reach them through B and C.
 */
package com.mibelor.multiaid.app.platforms;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.annotation.NonNull;

import com.android.app.content.avds.RewardAvd;
import com.mibelor.multiaid.AppInfo2;
import com.mibelor.multiaid.CleanManager;
import com.mibelor.multiaid.GameUtil;
import com.mibelor.multiaid.R;
import com.mibelor.multiaid.feedback.AnimationHelper;
import com.mibelor.multiaid.feedback.ToastUtil;
import com.mibelor.multiaid.kxqp.util.IHU;
import com.mibelor.multiaid.feedback.AppInfo;
import com.mibelor.multiaid.feedback.banner.BannerManager;
import com.mibelor.multiaid.banner.LaunchAnimator;
import com.mibelor.multiaid.util.log.LogUtil;
import com.galtenor.kxqp.util.FileNameHelper;
import ad.AdData;

import java.io.File;

import engine.CloneEngine;

import splash.SplashManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 应用启动管理器（App Startup Manager）
 */
public class ASM {
    public static final Log logger = LogFactory.getLog(ASM.class);
    public final Context context;
    /**
     * Bound to the main looper, so every message and post sent here runs on the UI thread,
     * whatever thread sent it.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                // Sent by E before the animation plays, so the banner is hidden and the launcher
                // animation starts on the UI thread.
                case 2:
                    BannerManager.getInstance().setVisible(false).refresh();
                    LaunchAnimator.getInstance().start();
                    break;
                // msg.obj must be an AppInfo or null; any other object makes the cast below throw.
                case 7: // MSG_DELAY_START
                    LogUtil.d("AppStartupManager", "handleMessage: MSG_DELAY_START");
                    try {
                        /*删除应用数据目录下的该文件*/
                        String dataDir = ASM.B(ASM.this).getApplicationInfo().dataDir;
                        // The file sits directly under the app's data directory, named by
                        // FileNameHelper's cache name.
                        File dataFile = new File(dataDir + "/" + FileNameHelper.getInstance().getCacheName());
                        if (dataFile.exists()) {
                            dataFile.delete();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    AppInfo ai = (AppInfo) msg.obj;
                    if (ai != null) {
                        boolean demoGame = GameUtil.isValidGame(ai.getPackageName());
                        ASM.this.startApp(ai, demoGame);
                    }
                    break;
                default:
                    break;
            } // switch
        } // handleMessage
    };
    /**
     * Set by launch and cleared by G, so it stays true from the start of a launch until the engine
     * start is requested.
     */
    public boolean isLaunching;
    /**
     * Set by startApp and cleared by G; it covers the wait for the animation and the worker-thread
     * config step.
     */
    public boolean isPending;
    public boolean isRewarded;
    public boolean isDownloading;
    public boolean isInstalling;
    public boolean isPrivate;

    public ASM(Context context) {
        this.context = context;
    }

    public static native void A(Context context);

    /**
     * Static accessor that lets the handler and the callback classes reach the manager's context.
     */
    public static Context B(ASM manager) {
        return manager.context;
    }

    // Puts the app's package into the engine and writes the clone's config, then launches it.
    public static void installPlugin(Context context, AppInfo appInfo, ASM manager) {
        // D0 creates the config file on the calling thread but only posts G, so isInstalling is
        // already false again when the clone actually starts.
        manager.isInstalling = true;
        GameUtil.getInstance().addPkg(appInfo.getPackageName());
        manager.D0(appInfo);
        manager.isInstalling = false;
    }

    /**
     * Used by DelayedLaunchCallback to schedule delayed work on the manager's main-thread handler.
     */
    public static Handler C(ASM manager) {
        return manager.handler;
    }

    /**
     * Entry used by launch and by AdRewardCallback after an ad; it forwards straight to E.
     */
    public static void D(ASM manager, Context context, AppInfo appInfo, SplashManager.Callback callback, boolean flag) {
        manager.E(context, appInfo, callback, flag);
    }

    // Starts the clone at once, with no ad or animation before it.
    public static void launchDirect(Context context, AppInfo appInfo, boolean flag) {
        // A fresh manager is built here, so the flags of any other ASM instance are neither read
        // nor changed. G runs on the calling thread.
        new ASM(context).G(appInfo, flag);
    }

    public static native boolean N(Context context, AppInfo appInfo);

    // Notes when the clone was launched last, by its package and uid.
    public static void recordLaunch(Context context, AppInfo appInfo) {
        // Mode 0 is private mode, and apply writes in the background. For package "com.x" with uid
        // 0 the key is "com.x_0_last", so each clone uid keeps its own time.
        context.getSharedPreferences("app_launch", 0).edit()
                .putLong(appInfo.getPackageName() + "_" + appInfo.getUid() + "_last", System.currentTimeMillis()).apply();
    }

    // Whether the app needs an engine plugin before its first start: the engine stand-in runs every
    // app without one.
    public static boolean isPluginApp(String name) {
        return false;
    }

    private native void U(AppInfo appInfo);

    private native void V(AppInfo appInfo);

    private native void W(AppInfo appInfo, boolean first, boolean second);

    private native void X(String name);

    private native void Y(Context context, AppInfo appInfo, SplashManager.Callback callback);

    public static native void Z(Context context, AppInfo appInfo);

    public static native void a(Context context, ASM manager);

    private native void a0(Context context, AppInfo appInfo, SplashManager.Callback callback, AdData adData, RewardAvd rewardAvd);

    public static native void b(ASM manager, AppInfo appInfo);

    public static native void b0(Context context);

    public static native void c(ASM manager, Context context, AppInfo appInfo, SplashManager.Callback callback);

    private native void c0(Context context, AppInfo appInfo);

    public static native void d(ASM manager, AppInfo appInfo);

    private native void d0(Context context, AppInfo appInfo);

    public static native void e(ASM manager, AppInfo appInfo);

    private native void e0(Context context, AppInfo appInfo);

    public static native void f(ASM manager, Context context, AppInfo appInfo);

    private native void f0(AppInfo appInfo);

    public static native void g(Context context, AppInfo appInfo);

    public static native void g0(String name);

    public static native void h(ASM manager, AppInfo appInfo);

    private native void h0(AppInfo appInfo);

    public static native void i(ASM manager, Context context, AppInfo appInfo);

    public static native void i0(String name, AppInfo2 appInfo2, Context context, Runnable runnable);

    public static native void j(Context context, String name, ASM manager);

    private native void j0(Context context, AppInfo appInfo);

    public static native void k(String name, AppInfo2 appInfo2, Context context, Runnable runnable);

    private native void k0(Context context, AppInfo appInfo);

    public static native void l(ASM manager, AppInfo appInfo);

    public static native void l0(Dialog dialog, String name, View view);

    public static native void m(ASM manager, AppInfo appInfo);

    public static native void m0(Context context);

    public static native void n(String name);

    public static native void n0(Context context, ASM manager);

    public static native void o(Context context);

    public static native void o0(Context context, String name, ASM manager);

    public static native void p(ASM manager, Context context, AppInfo appInfo);

    public static native void p0(Dialog dialog, boolean[] checked, String name, Context context, ASM manager, View view);

    public static native void q(ASM manager, AppInfo appInfo);

    public static native void q0(boolean[] checked, Context context, DialogInterface dialogInterface);

    public static native void r(ASM manager);

    private native void r0(AppInfo appInfo);

    public static native void s(ASM manager, String name);

    private native void s0(AppInfo appInfo);

    public static native void t(Dialog dialog, boolean[] checked, String name, Context context, ASM manager, View view);

    private native void t0();

    public static native void u(ASM manager, Context context, AppInfo appInfo);

    private native void u0(AppInfo appInfo);

    public static native void v(ASM manager, Context context, AppInfo appInfo, SplashManager.Callback callback, AdData adData, RewardAvd rewardAvd);

    public static native void w(boolean[] checked, Context context, DialogInterface dialogInterface);

    public static native void x(ASM manager, AppInfo appInfo, boolean first, boolean second);

    public static native void y(Dialog dialog, String name, View view);

    public static native void y0(Context context, AppInfo appInfo);

    public static native void z(ASM manager, Context context, AppInfo appInfo);

    public void setPrivate(boolean flag) {
        isPrivate = flag;
    }

    public final native void C0(Context context, AppInfo appInfo);

    // On a worker: sets up the clone's config file, then starts the clone on the main thread.
    public void D0(AppInfo appInfo) {
        // The path depends on both package and uid, so two clones of one package get separate
        // config files.
        File config = new File(CleanManager.getConfigPath(context, appInfo.getPackageName(), appInfo.getUid()));
        try {
            // If there is no parent, the null pointer is caught like an I/O error. createNewFile
            // leaves an existing file as it is.
            config.getParentFile().mkdirs();
            config.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Posting moves G onto the main thread even when D0 runs on a worker, and G runs even if
        // the file could not be created.
        handler.post(() -> G(appInfo, true));
    }

    // After the ad step: the banner goes and the launch animation plays; its end starts the clone.
    public final void E(Context context, AppInfo appInfo, SplashManager.Callback callback, boolean flag) {
        isRewarded = flag;
        // Handled as case 2 above, so the banner is hidden before the animation listener is
        // registered.
        handler.sendEmptyMessage(2);
        // With delayed set to false and a delay of 0, the listener calls G and then cleans the
        // cache at once, without going through the handler.
        AnimationHelper.play(new DelayedLaunchCallback(this, appInfo, false, 0));
    }

    public final native void E0(AppInfo appInfo);

    public final native void F(AppInfo appInfo);

    // Starts the clone once the animation is over and its files are set up.
    public void startApp(AppInfo appInfo, boolean flag) {
        isPending = true;
        // When the animation ends, DeferredStartCallback runs D0 on a background thread; D0 then
        // posts G, which clears isPending.
        AnimationHelper.play(new DeferredStartCallback(this, appInfo));
    }

    // Starts the clone in the engine, after the launch flow's permission prompts (IHU).
    public void G(AppInfo appInfo, boolean flag) {
        // Both flags are cleared before IHU.U is called, so they are reset even if the engine
        // later fails to start.
        isLaunching = false;
        isPending = false;
        // IHU.U receives InstallLaunchCallback for its result codes and a runnable that asks
        // CloneEngine to start the package under its uid; a false return shows the launch-failed
        // toast.
        IHU.U(context, appInfo, new InstallLaunchCallback(this, context), 0, () -> {
            if (!CloneEngine.get(context).launch(context, appInfo.getPackageName(), appInfo.getUid())) {
                ToastUtil.showToast(context, R.string.launch_failed);
            }
        });
    }

    public native void H(AppInfo appInfo, boolean first, boolean second);

    public native void I(Context context, AppInfo appInfo, SplashManager.Callback callback);

    public native void J(Context context, AppInfo appInfo, SplashManager.Callback callback, boolean flag);

    // The engine can install while it runs.
    public boolean canInstall(Context context) {
        // The context argument is not read; the answer depends only on whether GameUtil reports
        // the engine as ready.
        return GameUtil.isReady();
    }

    public final void launch(Context context, AppInfo appInfo) {
        // A null callback and a false flag go through D to E, so isRewarded becomes false on this
        // path.
        isLaunching = true;
        D(this, context, appInfo, null, false);
    }

    // Launches an independent copy once the engine is ready and the app's ABI has been checked.
    public void prepareLaunch(Context context, AppInfo appInfo, Runnable runnable) {
        // When the engine is not ready, only a loading toast appears. The runnable is not run and
        // nothing retries, so the caller has to call again.
        LoadingCallback callback = new LoadingCallback(this, context, appInfo, runnable);
        if (GameUtil.isReady()) {
            callback.onReady();
        } else {
            callback.onLoading();
        }
    }

    public final native void M(Context context, AppInfo appInfo);

    public final native void O(AppInfo appInfo, int value);

    public final native void P(AppInfo appInfo);

    public final native void Q(AppInfo appInfo, int value);

    public final native void R(AppInfo appInfo);

    public native void S(Context context, String name, AppInfo2 appInfo2, Runnable runnable);

    public final native void v0(AppInfo appInfo, boolean flag);

    public native void w0(Context context, AppInfo appInfo);

    public native void x0(Context context, AppInfo appInfo, boolean flag);

    public native void z0(boolean flag);
}
