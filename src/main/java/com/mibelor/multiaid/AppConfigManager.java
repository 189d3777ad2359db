package com.mibelor.multiaid;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galtenor.kxqp.model.PayConfig;
import com.google.gson.Gson;
import com.mibelor.multiaid.common.SpM;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.model.FeedbackRequestInfo;
import com.galtenor.kxqp.util.ThreadUtil;
import com.mibelor.multiaid.feedback.FeedbackNetUtil;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.HttpUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import engine.CloneEngine;

/**
 * The clone config: which apps the home grid may show (the recommended ones and those the engine
 * holds), adding and removing clones, and the settings kept with each clone (custom name and icon,
 * install type). Changes are announced by the broadcast package name + ACTION_SUFFIX with a type.
 */
public class AppConfigManager {
    public static final String ACTION_SUFFIX = ".action.app.change";
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_FAST = 1;
    public static final int TYPE_BATCH = 2;
    public static final int TYPE_REFRESH = 3;
    public static final int TYPE_PRIVATE_CLICK = 4;
    private static final AppConfigManager INSTANCE = new AppConfigManager();
    private Context context;
    private int privacyConfigState;

    /** A config entry: the package and where it came from. */
    public static class PkgInfo {
        public String pkg;
        public int source;

        PkgInfo(String pkg, int source) {
            this.pkg = pkg;
            this.source = source;
        }
    }

    public static AppConfigManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void load(Context context) {
        init(context);
    }

    /** Binds the config to the app of context again, as a screen that changes it starts. */
    public void resetConfig(Context context) {
        init(context);
    }

    /** Reads the clone config again when the app's engine changed since it was last read. */
    public void refreshCache() {
        CloneEngine.get(context);
    }

    /** The apps the grid recommends (res/values/arrays_home.xml). */
    public List<AppInfo2> getRecommendApps(boolean refresh) {
        List<AppInfo2> list = new ArrayList<>();
        String[] packages = context.getResources().getStringArray(R.array.recommend_app_packages);
        String[] names = context.getResources().getStringArray(R.array.recommend_app_names);
        for (int i = 0; i < packages.length; i++) {
            AppInfo2 app = new AppInfo2(packages[i], names[i], GameUtil.getAppIcon(context, packages[i]));
            if (app.icon == null) {
                app.icon = context.getResources().getDrawable(R.drawable.default_icon);
            }
            list.add(app);
        }
        return list;
    }

    /** The apps the engine holds clones of. */
    public List<AppInfo2> getInstalledApps(boolean refresh, boolean withIcons) {
        List<AppInfo2> list = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        for (CloneEngine.Clone clone : CloneEngine.get(context).list(-1)) {
            if (!seen.contains(clone.pkg)) {
                seen.add(clone.pkg);
                list.add(new AppInfo2(clone.pkg, clone.name, withIcons ? GameUtil.getAppIcon(context, clone.pkg) : null));
            }
        }
        return list;
    }

    /** Adds the clone of pkg under uid to the config. */
    public PkgInfo addLocalPkgToCfg(String pkg, int uid) {
        CloneEngine.get(context).add(pkg, uid, GameUtil.getAppName(context, pkg));
        return new PkgInfo(pkg, 0);
    }

    /** Adds a clone of an app installed on the device; null when it is not installed. */
    public PkgInfo importApp(String pkg, int uid) {
        if (!GameUtil.isAppInstalled(context, pkg)) {
            return null;
        }
        GameUtil.getInstance().addPkg(pkg);
        return addLocalPkgToCfg(pkg, uid);
    }

    public boolean removeApp(String pkg, int uid) {
        return CloneEngine.get(context).remove(pkg, uid);
    }

    /** Keeps the settings (gname: custom name, ppath: custom icon, type: install type) of a clone. */
    public void saveAppInfo(String path, String pkg, Map<String, String> settings, int uid) {
        CloneEngine engine = CloneEngine.get(context);
        CloneEngine.Clone clone = engine.find(pkg, uid);
        if (clone == null) {
            return;
        }
        for (Map.Entry<String, String> e : settings.entrySet()) {
            if (TextUtils.isEmpty(e.getValue())) {
                clone.settings.remove(e.getKey());
            } else {
                clone.settings.put(e.getKey(), e.getValue());
            }
        }
        engine.update(clone);
    }

    /** A clone that runs in the assistant is stopped there, later: its kill waits. */
    public boolean shouldDeferKill(Context context, String pkg, int uid) {
        CloneEngine.Clone clone = CloneEngine.get(context).find(pkg, uid);
        return clone != null && clone.settings.containsKey("assistant");
    }

    /** Tells the grids to reload what they show after the privacy settings changed. */
    public void refreshPrivacyConfig(Context context) {
        context.sendBroadcast(new Intent(context.getPackageName() + ACTION_SUFFIX).putExtra("type", TYPE_REFRESH)
                .setPackage(context.getPackageName()));
    }

    /** 1 once the privacy settings the user chose have been applied. */
    public void setPrivacyConfigState(int state) {
        privacyConfigState = state;
    }

    public void updateAppInfo(String path, String pkg, Map<String, String> settings, int uid, boolean extra) {
        saveAppInfo(path, pkg, settings, uid);
    }

    /** The version of the cloning engine in use. */
    public String getCompVersion() {
        return String.valueOf(DualaidApkInfoUser.getCurrentUseCompVersion(context));
    }

    /** The user id the server gave this install. */
    public String getUid() {
        return DualaidApkInfoUser.getUUId(context);
    }

    /** Sends a report of the feedback form on a worker thread. */
    public void submitFeedback(FeedbackRequestInfo info) {
        ThreadUtil.execute(() -> FeedbackNetUtil.getInstance().submit(context, info));
    }

    /** Where custom icons are kept, ending in a separator. */
    /**
     * The pay config the server sent with the pay channels (cached by AliPayManager), or null.
     */
    public static PayConfig getPayConfig(Context context) {
        String config = SpM.getString(context, "alipay", "order_info", "");
        return TextUtils.isEmpty(config) ? null : new Gson().fromJson(config, PayConfig.class);
    }

    public static String getIconDir(Context context) {
        File dir = new File(context.getFilesDir(), "icon");
        dir.mkdirs();
        return dir.getPath() + File.separator;
    }

    /**
     * The component update list from the server (blocking); null when the request fails.
     */
    public List<UpdateInfo> getUpdateList(int connectTimeout, int readTimeout) {
        String reply = HttpUtil.post(CommonData.UPDATE_LIST_URL, ChannelUtil.getCommonParams(context).toString(), connectTimeout, readTimeout);
        try {
            JSONArray data = reply == null ? null : new JSONObject(reply).optJSONArray("data");
            return data == null ? null : new Gson().fromJson(data.toString(), new TypeToken<List<UpdateInfo>>() {}.getType());
        } catch (JSONException e) {
            return null;
        }
    }
}
