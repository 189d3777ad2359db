package com.galtenor.kxqp.ui;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.android.app.util.resource.ResourceUtil;
import com.mibelor.multiaid.GameUtil;
import com.mibelor.multiaid.feedback.AppInfo;

import java.io.File;
import java.util.ArrayList;

import engine.CloneEngine;

/**
 * The clones the engine holds, as the grids show them: name (or the custom one), icon (or the
 * custom one), how each is installed, in the stored order.
 */
public class InitialData {
    private static InitialData instance;
    private Context context;

    public static synchronized InitialData getInstance(Context context) {
        if (instance == null) {
            instance = new InitialData();
        }
        instance.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return instance;
    }

    /** The clones of uid (every uid for -1) installed as type (any type for -1). */
    public ArrayList<AppInfo> getAppList(int type, int uid) {
        ArrayList<AppInfo> list = new ArrayList<>();
        for (CloneEngine.Clone clone : CloneEngine.get(context).list(uid)) {
            AppInfo app = toAppInfo(clone);
            if (type == -1 || app.getInstallType() == type) {
                list.add(app);
            }
        }
        return list;
    }

    public AppInfo findApp(int type, int uid, String pkg) {
        for (AppInfo app : getAppList(type, uid)) {
            if (TextUtils.equals(app.getPackageName(), pkg)) {
                return app;
            }
        }
        return null;
    }

    /** The engine keeps no other list, so a query finds what findApp finds. */
    public AppInfo queryAppInfo(int type, int uid, String pkg, boolean refresh) {
        return findApp(type, uid, pkg);
    }

    /** Moves the clone at position from to position to in the order of uid's clones. */
    public void moveApp(int from, int to, int uid) {
        CloneEngine.get(context).move(from, to, uid);
    }

    private AppInfo toAppInfo(CloneEngine.Clone clone) {
        String name = clone.settings.get("gname");
        AppInfo app = new AppInfo(clone.pkg, clone.uid, TextUtils.isEmpty(name) ? clone.name : name);
        app.setInstallStatus(clone.state);
        String type = clone.settings.get("type");
        app.setInstallType(type == null ? -1 : Integer.parseInt(type));
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(clone.pkg, 0);
            app.setApkPath(info.sourceDir);
            if (TextUtils.isEmpty(app.getName())) {
                app.setName(String.valueOf(info.loadLabel(pm)));
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        String apk = clone.settings.get("apk");
        if (apk != null) {
            app.setApkPath(apk);
            app.setImportFromSdCard(true);
        }
        app.setInAssistant(clone.settings.containsKey("assistant"));
        String iconPath = clone.settings.get("ppath");
        // a path with a file separator is a picture file, any other value a drawable of this app
        Bitmap icon = TextUtils.isEmpty(iconPath) ? null : iconPath.contains(File.separator)
                ? BitmapFactory.decodeFile(iconPath) : ResourceUtil.getBitmap(context, iconPath);
        app.setIconPath(iconPath);
        app.setIcon(icon != null ? icon : GameUtil.getApkIcon(context, clone.pkg));
        return app;
    }
}
