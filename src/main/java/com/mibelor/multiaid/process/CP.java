/*
 * Sets up the app in each of its processes. a records the channel and whether the process name
 * equals the package name. onCreate wires callbacks into the VM wrapper, the ad manager, the
 * network layer and the monitor, then branches on ProcessUtil.isMainProcess. The main process
 * starts services, plugins and BI. Only when the user has agreed to the privacy terms does it also
 * start identifiers, logging and background tasks. Other processes only set up the monitor, plus
 * BI and AppLog for a ":cloudPhone" process. The static initialized flag is set on the
 * main-process path.
 */
package com.mibelor.multiaid.process;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import core.FragmentIdleHandler;
import core.LogSubscriber;

import com.android.app.content.avds.AdConfigUtil;
import com.android.app.gkmultiaid.MultiaidGanker;
import com.android.app.sign.SVS;
import com.android.router.service.IServiceLoader;
import com.bytedance.applog.AppLog;
import com.example.bytedancebi.BiManager;
import com.example.bytedancebi.BiReport;
import com.mibelor.multiaid.ChannelUtil;
import com.mibelor.multiaid.GUB;
import com.mibelor.multiaid.GameUtil;
import com.mibelor.multiaid.feedback.AppInitHelper;
import com.mibelor.multiaid.feedback.FeatureSwitch;
import com.mibelor.multiaid.feedback.LaunchRecorder;
import com.mibelor.multiaid.feedback.ReceiverManager;
import com.mibelor.multiaid.feedback.banner.PluginLoader;
import com.mibelor.multiaid.util.VMFU;
import com.mibelor.multiaid.uuu.ATFU;
import com.mibelor.multiaid.wra.PMW;
import com.mibelor.multiaid.process.ProcessUtil;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.DeviceInfoCollector;
import com.galtenor.kxqp.util.KsReportUtil;
import com.galtenor.kxqp.util.PrivacyUtil;
import com.galtenor.kxqp.util.RetrofitUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.github.nativehandler.noi95eq22jyys;
import com.other3rd.module.umeng.util.UmengUtil;

import ad.AdManager;

import bi.BiConfig;

import config.ConfigManager;

import env.EnvConfig;
import env.ProcessEnv;

import http.CloudPhoneManager;
import http.DomainInterceptor;

import java.util.Map;
import java.util.ServiceLoader;

import monitor.MonitorConfig;
import monitor.MonitorSdk;

import network.NetworkUtil;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import apps.AppPackageUtil;

import report.CommonParams;

import service.ServiceStarter;

import startup.StartupTracker;

import trace.StartupTrace;

/**
 * 进程初始化
 */
public class CP extends BP {
    /**
     * Returned by s(), which ExtraInfoProvider uses as its log tag.
     */
    public static final String TAG = "CP";
    /**
     * Becomes true only through z(), which onCreate calls on the main-process path.
     */
    public static boolean initialized;
    /**
     * Null until a runs. onCreate logs it and passes it to LaunchRecorder and ProcessEnv.
     */
    public String channel;
    /**
     * Set by a but only read by the log line in onCreate; the branch there uses
     * ProcessUtil.isMainProcess instead.
     */
    public boolean mainProcess;
    public final Application application;

    public CP(Application application) {
        this.application = application;
    }

    /**
     * Always returns false. The posted task runs only when FragmentIdleHandler.check passes.
     */
    public static boolean initOnLaunch(Context context) {
        t(context);
        if (FragmentIdleHandler.check(context)) {
            ThreadUtil.post(() -> lambda$made$2(context));
        }
        return false;
    }

    public static void clearDrmId() {
        // Removes "da_drmId" from both the AppLog profile and the header info, and only when
        // FeatureSwitch is enabled.
        if (FeatureSwitch.isEnabled()) {
            AppLog.profileUnset("da_drmId");
            AppLog.removeHeaderInfo("da_drmId");
        }
    }

    public final void initLogService() {
        LogSubscriber logSubscriber = new LogSubscriber(this.application, 0);
        logSubscriber.subscribe();
    }

    public final void loadServices() {
        // One try wraps the whole loop, so an exception from one loader's onLoad, or from looking
        // loaders up, skips every loader that comes after it.
        try {
            ServiceLoader<IServiceLoader> loaders = ServiceLoader.load(IServiceLoader.class);
            for (IServiceLoader loader : loaders) {
                loader.onLoad(this.application);
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    @Override
    public void onCreate(Context context) {
        // Read once. Every later privacy-gated step in onCreate uses this snapshot, even if the
        // user agrees while start-up is running.
        boolean userAgree = PrivacyUtil.isUserAgreed(context);
        Log.d(TAG, "onCreate: " + channel + ", userAgree = " + userAgree + ", mainProcess = " + mainProcess);
        StartupTracker.init(context);
        D(context);
        // The VM wrapper saves values through VMFU, checks package signatures through
        // SVS.verify(...).valid, and runs VMFU.check for its code checks.
        PMW.setVmCallback(new PMW.VmCallback() {
            @Override
            public void save(Context context, int key, String value) {
                VMFU.getInstance(context).put(key, value);
            }

            @Override
            public boolean verifySignature(PackageInfo info, String value) {
                return SVS.verify(info, value).valid;
            }

            @Override
            public boolean check(Context context, String value, int code) {
                return VMFU.check(context, value, code);
            }
        });
        if (userAgree) {
            // Scheduled 550 ms later and only after agreement, so it does not add to the start-up
            // path.
            ThreadUtil.postDelayed(() -> lambda$made$5(this, userAgree), 550L);
        }
        // A config update from the ad manager refreshes ConfigManager and sends a report; the
        // launch counts it asks for come from AdConfigUtil.
        AdManager.INSTANCE.setCallback(new AdManager.Callback() {
            @Override
            public void onConfigUpdated(@NonNull String value) {
                ConfigManager.INSTANCE.refresh(context, true, true);
                KsReportUtil.report(context);
            }

            @Override
            public int getOtherAppLaunchCount(@NotNull Context context) {
                return AdConfigUtil.getOtherAppLaunchCount(context);
            }

            @Override
            public int getHistoryAppLaunchCount(@NotNull Context context) {
                return AdConfigUtil.getHistoryAppLaunchCount(context);
            }

            @Override
            public void onInit() {
                // Casts the context to Application, so onCreate must be given the Application
                // itself or this throws ClassCastException when the ad manager calls onInit.
                MonitorSdk.init((Application) context);
            }

            @Override
            public int getLast3DaysAppLaunchCount(@NotNull Context context) {
                return AdConfigUtil.getLast3DaysAppLaunchCount(context);
            }

            @Override
            public int getMMAppLaunchCount(@NotNull Context context) {
                return AdConfigUtil.getMMAppLaunchCount(context);
            }
        });
        if (userAgree) {
            noi95eq22jyys.a().c(context);
        }
        if (DualaidApkInfoUser.isMultiApp()) {
            GUB.initNewUserTime(context);
        }
        V(context);
        GUB.checkDebugSever();
        RetrofitUtil retrofitUtil = RetrofitUtil.INSTANCE;
        // The domain interceptor is set on RetrofitUtil before init. The plugin loader's delegate
        // and the Retrofit init each get their own CloudPhoneManager instance.
        retrofitUtil.setDomainInterceptor(new DomainInterceptor());
        new PluginLoader().setDelegate(new CloudPhoneManager(context));
        retrofitUtil.init(new CloudPhoneManager(context));
        // Every report's common params come from this provider, which returns
        // DeviceInfoCollector's device JSON.
        CommonParams.setProvider(() -> lambda$made$4(context));
        // Decided here by ProcessUtil rather than from the mainProcess field set in a.
        boolean isMainProcess = ProcessUtil.isMainProcess(context);
        if (isMainProcess) {
            // Opens the start-up trace for the main process; it is closed at the end of onCreate,
            // after PluginLoader.attach.
            StartupTrace.getInstance().start(context);
            ServiceStarter.start(context);
            new PluginLoader().loadPlugins(application);
            ThreadUtil.executeSingle(() -> lambda$made$9(context));
            z();
            AppInitHelper.init(context);
            GUB.initPrivacyForAd(context);
            GameUtil.init(context);
            if (userAgree) {
                LaunchRecorder.record(channel);
                BiReport report = BiReport.builder().putKey("da_ad_start_mode", "app");
                // ApplicationInfo.appComponentFactory exists only from API 28, so older devices
                // send the launch event without that key.
                if (Build.VERSION.SDK_INT >= 28) {
                    PackageInfo info = AppPackageUtil.findPackageInfo(context, context.getPackageName(), true);
                    if (info != null) {
                        ApplicationInfo applicationInfo = info.applicationInfo;
                        // The factory is added only when the package info, its applicationInfo and
                        // the factory name are all present.
                        if (applicationInfo != null && applicationInfo.appComponentFactory != null) {
                            report.putKey("da_app_component_factory", info.applicationInfo.appComponentFactory);
                        }
                    }
                }
                // Sends "da_client_launch" with da_ad_start_mode set to "app" and, when known, the
                // component factory.
                report.apply("da_client_launch");
                GUB.initPkgList(context);
                GUB.checkNeddPreLoadImg(context);
                ReceiverManager.registerReceiver(context.getApplicationContext());
                ProcessEnv.init(application, channel);
                if (VL.isEnabled() && !DualaidApkInfoUser.isMultiApp()) {
                    ThreadUtil.execute(() -> lambda$made$8(this));
                }
            }
            // u runs in both branches, so every process's monitor reports carry the extra JSON
            // from ExtraInfoProvider.
            u(context);
            BiManager.setCallback(new BiManager.Callback() {});
            BiConfig biConfig = w(context);
            BiManager.init(application, biConfig);
            if (userAgree) {
                // Device identifiers and the AppLog registration happen only after agreement.
                // BiManager.init above runs either way.
                CommonData.androidId = NetworkUtil.getAndroidId(context);
                DualaidApkInfoUser.setOAID(context);
                UmengUtil.getUMmengOaid(context);
                DualaidApkInfoUser.pullUUIdFromServer(context);
                AdManager.setEnvironment(EnvConfig.getEnvironment());
                MultiaidGanker.setEnvironment(EnvConfig.getEnvironment());
                AppLog.register();
                ThreadUtil.executeSingle(() -> lambda$made$6(context));
                ThreadUtil.execute(() -> lambda$made$3(context));
                initLogService();
                // The idle handler returns false, so the message queue drops it after its first
                // idle run.
                Looper.myQueue().addIdleHandler(() -> lambda$made$7(context));
                ThreadUtil.execute(() -> lambda$made$0(context));
                ThreadUtil.execute(() -> lambda$made$1(context));
                ATFU.start(context);
            }
            // Runs in the main process whether or not the user agreed.
            loadServices();
        } else {
            u(context);
            String processName = ProcessUtil.getProcessName();
            Log.d(TAG, "onCreate: processName=" + processName);
            // Only a process whose name ends with ":cloudPhone" gets the ad environment, BI init
            // and AppLog registration; other secondary processes stop after u.
            if (processName.endsWith(":cloudPhone")) {
                AdManager.setEnvironment(EnvConfig.getEnvironment());
                BiConfig biConfig = w(context);
                BiManager.init(application, biConfig);
                AppLog.register();
            }
        }
        // Runs in every process, after the branch above.
        new PluginLoader().attach(context);
        if (isMainProcess) {
            StartupTrace.getInstance().end();
        }
    }

    public static void D(Context context) {
        // Nothing in the files tells what this step did; start-up goes on without it.
    }

    public static native Map E(Context context);

    private native void F(Context context);

    public static native void G(Context context);

    public static native void H(Context context);

    public static native void I(Context context);

    private native void J(boolean flag);

    public static native JSONObject K(Context context);

    public static native void L(Context context);

    private native void M();

    public static native void N(Context context);

    public static native void O(Context context);

    public static native void P(Context context);

    // Like D: nothing in the files tells the work of the start-up tasks left empty below.
    public static void lambda$made$0(Context context) {
    }

    public static void lambda$made$1(Context context) {
    }

    public static native void lambda$made$2(Context context);

    public static void lambda$made$3(Context context) {
    }

    /**
     * The common params of every report: the device and app information.
     */
    public static JSONObject lambda$made$4(Context context) {
        return DeviceInfoCollector.getDeviceInfoJson(context);
    }

    public static void lambda$made$5(CP process, boolean userAgree) {
    }

    public static void lambda$made$6(Context context) {
    }

    /**
     * One-shot idle handler: false unregisters it.
     */
    public static boolean lambda$made$7(Context context) {
        return false;
    }

    public static native void n(Context context);

    public static native void o(CP process, Context context);

    public static native void lambda$made$8(CP process);

    public static native Map q(Context context);

    public static void lambda$made$9(Context context) {
    }

    /**
     * Gives classes outside CP the "CP" log tag.
     */
    public static String s() {
        return TAG;
    }

    public static native void t(Context context);

    public static native void v(String text);

    @NonNull
    public static BiConfig w(Context context) {
        // Builds a new BiConfig on each call from the current channel and APK version name; both
        // branches of onCreate use it.
        return new BiConfig(ChannelUtil.getChannel(context), DualaidApkInfoUser.getApkVersionName(context));
    }

    public static native void x(Context context);

    public static native int y();

    /**
     * The only place that sets initialized.
     */
    public static void z() {
        initialized = true;
    }

    public final native void A();

    public final native void B(Context context);

    public final native void S(String first, String second);

    public final native void T(Application application);

    public final void V(Context context) {
    }

    /**
     * Called from the Application's attachBaseContext, before onCreate.
     */
    @Override
    public void a(Context context, String processName) {
        // Called before onCreate, so channel is set by the time onCreate logs it and passes it on.
        channel = ChannelUtil.getChannel(context);
        // True only on an exact match. A process "com.x" with package "com.x" gives true, but
        // "com.x:cloudPhone" gives false.
        mainProcess = TextUtils.equals(processName, context.getPackageName());
    }

    /**
     * Monitor reports carry the version, channel and device extra.
     */
    public final void u(Context context) {
        // Each call installs a new provider bound to the given context.
        MonitorConfig.setExtraProvider(new ExtraInfoProvider(context));
    }
}
