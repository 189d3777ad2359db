package com.mibelor.multiaid.feedback;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.multiaid.GameUtil;
import com.mibelor.multiaid.app.manager.WPM;
import com.mibelor.multiaid.ChannelUtil;
import com.mibelor.multiaid.UpdatePolicy;
import com.mibelor.multiaid.util.log.LogUtil;
import com.mibelor.multiaid.AppConfigManager;
import com.mibelor.multiaid.wra.PMW;
import com.mibelor.multiaid.UpdateInfo;
import com.mibelor.multiaid.CleanManager;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.util.ThreadUtil;

import abtest.AbTestUtil;

import java.io.File;
import java.util.List;

import startup.Initializer;

public class NotificationReceiver extends BroadcastReceiver {
    /**
     * Set to false at the end of the first handleAction in this process, even if that call failed.
     */
    public static boolean firstReceive = true;

    public Context appContext;
    // 网络可用时，按周期触发组件下载检查
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            Log.d("Notification2Receiver", "Notification2Receiver handleMessage enter");
            ThreadUtil.execute(new Runnable() {

                @Override
                public void run() {
                    ConnectivityManager cm = (ConnectivityManager) appContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo info = cm.getActiveNetworkInfo();
                    if (info != null) {
                        LogUtil.d("Notification2Receiver", "Notification2Receiver handleMessage networkInfo != null");
                        boolean networkable = info.isAvailable() && info.isConnected();
                        if (networkable) {
                            long checkTime = appContext.getSharedPreferences("platform", Context.MODE_MULTI_PROCESS).getLong("check_time", 0);
                            long curTime = System.currentTimeMillis();
                            LogUtil.d("Notification2Receiver", "Notification2Receiver handleMessage: checkTime= " + checkTime);
                            // On Wi-Fi the check always runs. Otherwise it runs when check_time is
                            // unset (0), when the clock reads earlier than check_time, or when at
                            // least 86400000 ms (24 h) have passed since check_time.
                            if (info.getType() == ConnectivityManager.TYPE_WIFI
                                    || checkTime == 0
                                    || curTime < checkTime
                                    || (curTime >= checkTime + 86400000L)) {
                                try {
                                    Intent intent = new Intent(appContext.getPackageName() + ".action.downloadcomp");
                                    intent.setPackage(appContext.getPackageName());
                                    intent.putExtra("checkPeriod",true);
                                    ChannelUtil.startService(appContext, intent);
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                }
            });
        }
    };

    public static void initServices(Context context) {
        Initializer.INSTANCE.init(context);
        // WPM.init runs only after the first handleAction in this process has completed.
        if (!firstReceive) {
            WPM.init(context);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("Notification2Receiver", "SERVICE_TEST Notification2Receiver onReceive enter");
        this.appContext = context;
        String action = null;
        if (intent != null) action = intent.getAction();

        Log.d("Notification2Receiver", "onReceive: action = " + action);
        // An intent with no action is ignored. All other work moves off the main thread.
        if (action == null) {
            return;
        }
        final String actionName = action;
        ThreadUtil.execute(() -> dispatchAction(context, intent, actionName));
    }


    private void fixWeChatPlugin() {
        boolean flag = false;
        try {
            // If installing the runtime throws, the plugin step below is skipped.
            if (!GameUtil.isGameReady()) {
                GameUtil.getInstance().install(appContext);
            }
        } catch (Throwable e) {
            flag = true;
            e.printStackTrace();
        }
        if (!flag && GameUtil.isGameReady()) {
            String pluginPath = GameUtil.getApkPath(PMW.getInstance().getPackageInfo("com.tencent.mm", 0));
            if (!TextUtils.isEmpty(pluginPath) && new File(pluginPath).exists()) {
                // Cleaning runs only when the install reports success.
                if (ApkInstaller.install(appContext, "com.tencent.mm", pluginPath)) {
                    CleanManager.clean(appContext, "com.tencent.mm", 0);
                }
            }
        }
    }

    /**
     * 加载更新信息
     *
     * @param context context
     */
    private void fetchUpdates(Context context) {
        AppConfigManager manager = AppConfigManager.getInstance();
        manager.init(context);
        List<UpdateInfo> updateList = manager.getUpdateList(3000, 3000);
        downloadUpdates(context, updateList);
    }

    private void dispatchAction(Context context, Intent intent, String actionName) {
        handleAction(context, intent, actionName);
    }

    public final String getApkDir(Context context) {
        // For example, dataDir "/data/data/pkg" gives "/data/data/pkg/apk".
        StringBuffer buf = new StringBuffer(context.getApplicationInfo().dataDir);
        buf.append(File.separator).append("apk");
        return buf.toString();
    }

    public final void handleAction(final Context context, Intent intent, final String action) {
        try {
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                boolean networkable = false;
                NetworkInfo info = cm.getActiveNetworkInfo();
                if (info != null) {
                    // Only availability is tested here. The delayed handler also requires
                    // isConnected before it starts the download check.
                    networkable = info.isAvailable();
                }
                Log.d("Notification2Receiver", "handleAction: networkable = " + networkable);
                if (networkable) {
                    ThreadUtil.execute(new Runnable() {

                        @Override
                        public void run() {
                            initServices(context);
                        }
                    });
                    // Debounces the check: each connectivity change restarts the 10 s (10000 ms)
                    // delay, so a burst of changes leads to a single check.
                    handler.removeMessages(0);
                    handler.sendEmptyMessageDelayed(0, 10000);

                    Intent serviceintent = new Intent("com.galtenor.kxqp.action.SmtServService");
                    serviceintent.setComponent(new ComponentName(context.getPackageName(), SmtServService.class.getName()));
                    ChannelUtil.startService(context, serviceintent);
                }

                // Runs on every connectivity change, whether or not the network is available.
                ThreadUtil.post(new Runnable() {

                    @Override
                    public void run() {
                        fixWeChatPlugin();
                    }
                });
            } else if ((context.getPackageName() + ".action.phone_res_download").equals(action)) {
                if (AbTestUtil.isEnabled(context)) {
                    String sdkPkg = intent.getStringExtra("pkg");
                    // Acts only when the "pkg" extra names this app's own package.
                    if (context.getPackageName().equals(sdkPkg)) {
                        //拉取升级文件
                        ThreadUtil.execute(new Runnable() {
                            @Override
                            public void run() {
                                fetchUpdates(context);
                            }
                        });
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        firstReceive = false;
    }

    /**
     * 下载更新信息
     *
     * @param context    context
     * @param updateList 更新信息列表
     */
    public final void downloadUpdates(Context context, List<UpdateInfo> updateList) {
        if ((updateList == null) || (updateList.size() == 0)) {
            return;
        }
        for (UpdateInfo updateInfo : updateList) {
            // Entries that are null or have size "0" are skipped.
            if ((updateInfo != null) && (!"0".equals(updateInfo.size))) {
                Log.d("Notification2Receiver", "check update updateInfo.type:" + updateInfo.type);
                // Types other than zip, main and _jar that are at least 1 MiB (1048576) are
                // skipped unless UpdatePolicy allows them or the entry is forced. Size is parsed
                // as an int, so it must be numeric.
                if (!"zip".equals(updateInfo.type) && !"main".equals(updateInfo.type) && !"_jar".equals(updateInfo.type) && Integer.parseInt(updateInfo.size) >= 1024 * 1024 && (!UpdatePolicy.isAllowed()) && !(updateInfo.force)) {
                    continue;
                }
                Intent intent = new Intent(appContext.getPackageName() + ".action.download");
                // The file name is the text after the last '/'. For example, ".../x/b.apk" gives
                // "b.apk", and a URL with no '/' is used whole.
                intent.putExtra("filename", updateInfo.url.substring(updateInfo.url.lastIndexOf("/") + 1));
                intent.putExtra("filepath", getApkDir(context));
                intent.putExtra("urlpath", updateInfo.url);
                intent.putExtra("md5", updateInfo.md5);
                intent.putExtra("type", updateInfo.type);
                intent.putExtra("version", updateInfo.version);
                intent.putExtra("force", updateInfo.force);
                intent.putExtra("size", updateInfo.size);
                intent.setPackage(appContext.getPackageName());
                ChannelUtil.startService(appContext, intent);
            }
        }
    }
}
