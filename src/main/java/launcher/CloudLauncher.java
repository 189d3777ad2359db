package launcher;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.android.app.cloud.data.CloudAppInfo;
import com.android.app.cloud.data.EngineInfo;
import com.android.app.cloud.service.CloudPhoneService;
import com.android.app.cloud.zmcaplayer.client.CloudConnectManager;
import com.mibelor.multiaid.util.log.LogUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.launch.CustomDialogLaunchHandler;
import app.launch.LaunchHandler;
import app.launch.QueryEngineLaunchHandler;
import session.CloudSessionStore;

/**
 * Launches a cloud app: the address dialog, then the engine query (with the player-cache check),
 * then the streaming client connects to the cloud phone. A confirmed connection counts as a
 * successful launch of its slot; the fallback broadcast opens the app on this device instead.
 */
public class CloudLauncher {
    private static final String TAG = "CloudLauncher";
    private static CloudAppInfo lastApp;
    private static Context registered;

    private final Activity activity;
    private final Config config = new Config();
    private List<LaunchHandler> handlers;
    private CloudAppInfo appInfo;
    private EngineInfo engineInfo;
    private ProgressDialog progress;

    public static class Config {
        private final Map<String, String> params = new HashMap<>();
        private boolean silentLaunch;

        public void setBackExit(boolean backExit) {
            params.put("backExit", String.valueOf(backExit));
        }

        public void setIpListMap(Map<String, Integer> ipListMap) {
            params.put("ipList", String.valueOf(ipListMap));
        }

        public void setLaunchPhone(boolean launchPhone) {
            params.put("launchPhone", String.valueOf(launchPhone));
        }

        public void setScreenshot(boolean screenshot) {
            params.put("screenshot", String.valueOf(screenshot));
        }

        public void setRecordVideo(boolean recordVideo) {
            params.put("recordVideo", String.valueOf(recordVideo));
        }

        public void setVideoWebRTC(boolean videoWebRTC) {
            params.put("videoWebRTC", String.valueOf(videoWebRTC));
        }

        public boolean isSilentLaunch() {
            return silentLaunch;
        }

        public Map<String, String> getParams() {
            return params;
        }
    }

    public CloudLauncher(Activity activity) {
        this.activity = activity;
    }

    /**
     * Starts the cloud process's service with this process's log switch and listens, once per
     * application, for the connect confirmation and the local-launch fallback.
     */
    public static synchronized void initialize(Context context) {
        if (context == null || registered == context) {
            return;
        }
        registered = context;
        context.startService(new Intent(context, CloudPhoneService.class).putExtra("logEnable", LogUtil.logEnabled));
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (lastApp == null) {
                    return;
                }
                if (TextUtils.equals(intent.getAction(), context.getPackageName() + ".action.check.Connect")) {
                    CloudSessionStore.getInstance().addLaunchSuccess(lastApp.getUid());
                } else {
                    launchLocal(context, lastApp);
                }
            }
        };
        IntentFilter filter = new IntentFilter(context.getPackageName() + ".action.check.Connect");
        filter.addAction(context.getPackageName() + ".action.launch.local.app");
        context.registerReceiver(receiver, filter);
    }

    public static String getVipType(CloudAppInfo appInfo) {
        if (appInfo.getUid() == 0) {
            return "赠送";
        }
        return appInfo.isExpired() ? "过期" : "会员";
    }

    private static void launchLocal(Context context, CloudAppInfo appInfo) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(appInfo.getPackageName());
        Log.d(TAG, "launchLocal: " + appInfo + ", " + intent);
        if (intent != null) {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public void launch(CloudAppInfo appInfo) {
        this.appInfo = appInfo;
        lastApp = appInfo;
        CloudConnectManager.sCloudConnectSuccess = false;
        if (appInfo.isLaunchLocal()) {
            launchLocal(activity, appInfo);
            return;
        }
        config.silentLaunch = appInfo.isPreLaunch();
        handlers = Arrays.asList(new CustomDialogLaunchHandler(activity, this), new QueryEngineLaunchHandler(activity, this));
        handlers.get(0).run();
    }

    /**
     * Runs the step after the given one with the address and modes it chose; after the last step
     * the streaming client connects to the chosen address, else to the engine's.
     */
    public void proceed(LaunchHandler done) {
        int index = handlers.indexOf(done) + 1;
        if (index < handlers.size()) {
            LaunchHandler handler = handlers.get(index);
            handler.address = done.address;
            handler.videoMode = done.videoMode;
            handler.remoteNetProxyOpen = done.remoteNetProxyOpen;
            handler.run();
            return;
        }
        hideProgress();
        String address = TextUtils.isEmpty(done.address) ? engineInfo.ip : done.address;
        CloudConnectManager.connect(activity, address, CloudSessionStore.getInstance().getToken(getUid()), done.videoMode);
    }

    public int getUid() {
        return appInfo.getUid();
    }

    public String getPkg() {
        return appInfo.getPackageName();
    }

    public int getSid() {
        return appInfo.sid;
    }

    public int getGameId() {
        return appInfo.gameId;
    }

    public Config getConfig() {
        return config;
    }

    public void setEngineInfo(EngineInfo engineInfo) {
        this.engineInfo = engineInfo;
    }

    public void showProgress(String message) {
        hideProgress();
        progress = ProgressDialog.show(activity, null, message);
    }

    public void hideProgress() {
        if (progress != null) {
            progress.dismiss();
            progress = null;
        }
    }
}
