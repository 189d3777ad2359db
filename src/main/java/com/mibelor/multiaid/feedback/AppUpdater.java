package com.mibelor.multiaid.feedback;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;

import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.HttpUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.google.gson.Gson;
import com.mibelor.multiaid.ChannelUtil;
import com.mibelor.multiaid.GameUtil;
import com.mibelor.multiaid.R;

import org.json.JSONObject;

/**
 * The app's own update: asks the update service for the newest build of this app. A newer one is
 * noted in SpConfig (isNewVersion, mVerName, which the mine page's red dot follows) and offered in
 * a dialog: update opens its download address, ignore keeps the red dot off (update_ignore).
 */
public class AppUpdater {
    private static AppUpdater instance;
    private final Context context;

    private AppUpdater(Context context) {
        this.context = context;
    }

    public static synchronized AppUpdater getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new AppUpdater(app);
        }
        return instance;
    }

    /**
     * Blocking; true when a newer build exists. The dialog shows on host's screen, for a check the
     * user asked for (manual) even after ignore.
     */
    public boolean checkUpdate(Context host, boolean manual) {
        UpdateInfo info = null;
        try {
            String reply = HttpUtil.post(CommonData.APP_UPDATE_URL, ChannelUtil.getCommonParams(context).toString());
            if (reply == null) {
                return false;
            }
            JSONObject data = new JSONObject(reply).optJSONObject("data");
            info = data == null ? null : new Gson().fromJson(data.toString(), UpdateInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        SpConfig config = SpConfig.getInstance(context);
        boolean newer = info != null && info.isComplete() && GameUtil.stringToInt(info.getVersionCode()) > installedVersion();
        config.putBoolean("isNewVersion", newer);
        if (newer) {
            config.putString("mVerName", info.getVersionName());
            if (manual || !config.getBoolean("update_ignore", false)) {
                UpdateInfo update = info;
                ThreadUtil.runOnMainThread(() -> showDialog(host, update));
            }
        }
        return newer;
    }

    private int installedVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    private void showDialog(Context host, UpdateInfo info) {
        new AlertDialog.Builder(host)
                .setTitle(host.getString(R.string.update_found, info.getVersionName()))
                .setMessage(info.getContent())
                .setPositiveButton(R.string.update_now, (dialog, which) -> GameUtil.openWebPage(host, info.getUrl(), null))
                .setNegativeButton(R.string.update_ignore, (dialog, which) -> SpConfig.getInstance(context).putBoolean("update_ignore", true))
                .show();
    }
}
