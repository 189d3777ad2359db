package com.mibelor.multiaid.feedback;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.HttpUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.google.gson.Gson;
import com.mibelor.multiaid.AppInfo2;
import com.mibelor.multiaid.GameUtil;
import com.mibelor.multiaid.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Collections;
import java.util.List;

/**
 * The app's own upgrade. checkUpgrade asks the server (CommonData.UPGRADE_URL) for a newer
 * version and keeps the answer; the upgrade dialog downloads its APK next to the app's files,
 * checks its md5 and hands it to the installer, or tells the user that the download failed. An
 * update can target the apps it names (targetUpdate 1, pkgConfigs): adding one of them goes
 * through the upgrade first.
 */
public class UpgradeManager {

    public interface Callback {
        /** The upgrade's APK is ready. */
        void onSuccess();

        /** The download started. */
        void onLoading();
    }

    private static UpgradeManager instance;
    private Context context;
    private int scene;
    private UpdateInfo updateInfo;
    private UpdateInfo pendingInfo;
    private List<String> pkgs;
    private Callback listener;

    public static synchronized UpgradeManager getInstance(Context context) {
        if (instance == null) {
            instance = new UpgradeManager();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    /** The manager for a screen: scene tells the server where the check comes from (3: the add list). */
    public static UpgradeManager getInstance(Context context, int scene) {
        UpgradeManager manager = getInstance(context);
        manager.scene = scene;
        return manager;
    }

    public UpdateInfo getUpdateInfo() {
        return updateInfo;
    }

    public void setListener(Callback callback) {
        listener = callback;
    }

    /** The update waiting to be offered, kept until a dialog offers it. */
    public void setPendingInfo(UpdateInfo info) {
        pendingInfo = info;
    }

    /** The apps just added, sent with the next check. */
    public void addPkgs(List<String> list) {
        pkgs = list;
    }

    /** Asks the server on the calling thread; true when it offers a newer version. */
    public boolean checkUpgrade(Context context, boolean showDialog) {
        UpdateInfo info = null;
        try {
            JSONObject request = new JSONObject().put("pkg", context.getPackageName())
                    .put("versionCode", GameUtil.getPackageVersionCode(context, context.getPackageName()))
                    .put("scene", scene).put("pkgs", new JSONArray(pkgs == null ? Collections.emptyList() : pkgs));
            String reply = HttpUtil.post(CommonData.UPGRADE_URL, request.toString());
            info = reply == null ? null : new Gson().fromJson(reply, UpdateInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (info != null && info.isComplete()) {
            info.setApkPath(new File(context.getFilesDir(), "upgrade/" + info.getVersionCode() + ".apk").getPath());
        } else {
            info = null;
        }
        updateInfo = info;
        boolean hasNew = info != null && checkHasNewVersion(info.getVersionCode());
        if (hasNew) {
            pendingInfo = info;
            if (showDialog) {
                ThreadUtil.runOnUiThread(() -> showUpgradeDialog(context, false));
            }
        }
        return hasNew;
    }

    public boolean checkHasNewVersion(String versionCode) {
        return GameUtil.stringToInt(versionCode) > GameUtil.getPackageVersionCode(context, context.getPackageName());
    }

    /** Whether the update targets the game at the version installed on the device. */
    public boolean isTargetGame(UpdateInfo info, AppInfo2 game) {
        if (info.getTargetUpdate() != 1 || info.getPkgConfigs() == null) {
            return false;
        }
        int version = GameUtil.getVersionCode(context, game.packageName, false);
        for (UpdateInfo.PkgConfig config : info.getPkgConfigs()) {
            if (!TextUtils.equals(config.getPkgName(), game.packageName)) {
                continue;
            }
            UpdateInfo.TargetRule rule = config.getRule();
            if (rule == null) {
                return true;
            }
            if (rule.getRuleType() == 1) {
                return rule.getVersionList() != null && rule.getVersionList().contains(version);
            }
            return version >= rule.getMinVersion() && (rule.getMaxVersion() == 0 || version <= rule.getMaxVersion());
        }
        return false;
    }

    /** Whether the update may be offered: the server did not turn its dialog off. */
    public boolean isUpgradeEnabled(Context context) {
        return updateInfo != null && !TextUtils.equals(updateInfo.getShowDialog(), "0");
    }

    /** Whether the update's APK is downloaded and whole (its md5 matches). */
    public boolean isApkDownloaded(Context context, String apkPath) {
        return updateInfo != null && isApkDownloaded(apkPath, updateInfo.getMd5());
    }

    private boolean isApkDownloaded(String apkPath, String md5) {
        return GameUtil.isApkValid(apkPath) && TextUtils.equals(GameUtil.getInstance().computeFileMd5(apkPath), md5);
    }

    /**
     * Offers the update: its text, "upgrade" and, unless the update is forced (updateType "3"),
     * "later". Upgrading downloads the APK when needed, then tells the listener and installs it.
     */
    public void showUpgradeDialog(Context context, boolean fromTarget) {
        UpdateInfo info = pendingInfo != null ? pendingInfo : updateInfo;
        if (info == null) {
            return;
        }
        boolean forced = TextUtils.equals(info.getUpdateType(), "3");
        Dialog dialog = CommonDialog.create(context, info.getContent(), forced,
                context.getString(R.string.upgrade_later), context.getString(R.string.upgrade_now),
                new CommonDialog.DialogListener() {
                    @Override
                    public void onCancel(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirm(Dialog dialog) {
                        dialog.dismiss();
                        upgrade(context, info);
                    }
                });
        dialog.setCancelable(!forced);
        dialog.show();
    }

    private void upgrade(Context context, UpdateInfo info) {
        if (isApkDownloaded(info.getApkPath(), info.getMd5())) {
            install(context, info);
            return;
        }
        if (listener != null) {
            listener.onLoading();
        }
        ThreadUtil.execute(() -> {
            File file = new File(info.getApkPath());
            file.getParentFile().mkdirs();
            try (InputStream in = new URL(info.getUrl()).openStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (isApkDownloaded(info.getApkPath(), info.getMd5())) {
                ThreadUtil.runOnUiThread(() -> install(context, info));
            } else {
                file.delete();
                ThreadUtil.runOnUiThread(() -> ToastUtil.show(context, R.string.ds_error_dload_failed));
            }
        });
    }

    private void install(Context context, UpdateInfo info) {
        pendingInfo = null;
        if (listener != null) {
            listener.onSuccess();
        }
        ApkInstaller.install(context, new File(info.getApkPath()));
    }
}
