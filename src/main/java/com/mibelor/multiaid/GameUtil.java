package com.mibelor.multiaid;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;

import com.galtenor.kxqp.util.ThreadUtil;
import com.mibelor.multiaid.feedback.AppInfo;
import com.mibelor.multiaid.wra.PMW;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import engine.CloneEngine;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's helper over the cloning engine and the installed apps: engine state, clone icons,
 * package facts, and the pages the app opens.
 */
public class GameUtil {
    private static final String TAG = "GameUtil";
    private static final GameUtil INSTANCE = new GameUtil();
    private static final LruCache<String, Bitmap> iconCache = new LruCache<>(64);
    private static Context appContext;
    private static boolean engineReady;
    private static boolean trackingFlag;
    private static boolean foreground;
    private static long lastClickTime;

    public static GameUtil getInstance() {
        return INSTANCE;
    }

    /** Starts the engine for this process; it is ready once its start has run off the main thread and the main thread hears so. */
    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        PMW.attach(appContext);
        engineReady = false;
        ThreadUtil.runInBackground(() -> {
            CloneEngine.get(appContext);
            ThreadUtil.post(() -> engineReady = true);
        });
    }

    public void setContext(Context context) {
        if (appContext == null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            PMW.attach(appContext);
        }
    }

    /** Installs the engine's runtime when start-up has not done it. */
    public void install(Context context) {
        init(context);
    }

    public static boolean isReady() {
        return engineReady;
    }

    public static boolean isGameReady() {
        return isReady();
    }

    public static boolean isVmReady() {
        return isReady();
    }

    public static boolean isVmInitialized() {
        return isReady();
    }

    public static boolean isServiceReady() {
        return isReady();
    }

    /** Puts the package into the engine's virtual space. */
    public void addPkg(String pkg) {
        if (appContext != null && !TextUtils.isEmpty(pkg)) {
            CloneEngine.get(appContext).install(pkg);
        }
    }

    /** True when the engine holds the package. */
    public static boolean isValidGame(String pkg) {
        return appContext != null && pkg != null && CloneEngine.get(appContext).isInstalled(pkg);
    }

    /** Re-installs the clone's package in the engine and stops its running copy. */
    public static boolean repairApp(Context context, AppInfo appInfo) {
        CloneEngine engine = CloneEngine.get(context);
        engine.stop(appInfo.getPackageName(), appInfo.getUid());
        engine.install(appInfo.getPackageName());
        return engine.find(appInfo.getPackageName(), appInfo.getUid()) != null;
    }

    public static boolean isOverlayEnabled() {
        return false;
    }

    public static boolean isRecommendRefreshEnabled() {
        return false;
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** An APK file that is there and is a zip. */
    public static boolean isApkValid(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return false;
        }
        try (InputStream in = new FileInputStream(path)) {
            return in.read() == 'P' && in.read() == 'K';
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isAppInstalled(Context context, String pkg) {
        return isAppInstalled(context, pkg, false);
    }

    /** The app is installed on the device; with launchable, it also has a launch intent. */
    public static boolean isAppInstalled(Context context, String pkg, boolean launchable) {
        if (context == null || TextUtils.isEmpty(pkg)) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return !launchable || pm.getLaunchIntentForPackage(pkg) != null;
    }

    public static boolean isInstalled(Context context, String pkg) {
        return isAppInstalled(context, pkg);
    }

    /** Drops the entries that are gone or are this app itself. */
    public static void filterGames(Context context, List<AppInfo2> games) {
        for (Iterator<AppInfo2> it = games.iterator(); it.hasNext(); ) {
            AppInfo2 game = it.next();
            if (game == null || TextUtils.equals(game.packageName, context.getPackageName())
                    || !isAppInstalled(context, game.packageName)) {
                it.remove();
            }
        }
    }

    /** Marks each entry whose package the engine already holds (status 1). */
    public static void fillGameStatus(Context context, List<AppInfo2> games) {
        CloneEngine engine = CloneEngine.get(context);
        for (AppInfo2 game : games) {
            if (game != null) {
                game.status = engine.isInstalled(game.packageName) ? 1 : 0;
            }
        }
    }

    public static LruCache<String, Bitmap> getIconCache() {
        return iconCache;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /** The icon bitmap of a clone. */
    public static Bitmap toIconBitmap(Drawable drawable, String pkg, int uid) {
        return drawableToBitmap(drawable);
    }

    /** The icon a clone of uid shows: the app's icon, cached per package and uid. */
    public static Bitmap getUserIcon(Context context, BitmapDrawable drawable, String pkg, int uid) {
        Bitmap bitmap = toIconBitmap(drawable, pkg, uid);
        if (bitmap != null) {
            iconCache.put(pkg + "_" + uid, bitmap);
        }
        return bitmap;
    }

    /** The icon with a red badge holding count in its top right corner. */
    public static Bitmap drawCount(Bitmap icon, int count, Context context) {
        if (icon == null) {
            return null;
        }
        Bitmap out = icon.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(out);
        float r = out.getWidth() / 6f;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        canvas.drawCircle(out.getWidth() - r, r, r, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(r * 1.4f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(String.valueOf(count), out.getWidth() - r, r * 1.5f, paint);
        return out;
    }

    public static Drawable getAppIcon(Context context, String pkg) {
        try {
            return context.getPackageManager().getApplicationIcon(pkg);
        } catch (Exception e) {
            return null;
        }
    }

    public static Drawable getAppIcon(ApplicationInfo info, PackageManager pm) {
        return info == null ? null : info.loadIcon(pm);
    }

    public static Drawable loadAppIcon(ApplicationInfo info, PackageManager pm) {
        return getAppIcon(info, pm);
    }

    public static Bitmap getApkIcon(Context context, String pkg) {
        return drawableToBitmap(getAppIcon(context, pkg));
    }

    public static String loadLabel(ApplicationInfo info, PackageManager pm) {
        return info == null ? null : String.valueOf(info.loadLabel(pm));
    }

    public static String loadAppLabel(ApplicationInfo info, PackageManager pm) {
        return loadLabel(info, pm);
    }

    public static String getAppName(Context context, String pkg) {
        try {
            return loadLabel(context.getPackageManager().getApplicationInfo(pkg, 0), context.getPackageManager());
        } catch (Exception e) {
            return null;
        }
    }

    public static String getSourcePath(ApplicationInfo info) {
        return info == null ? null : info.sourceDir;
    }

    public static String getApkPath(PackageInfo info) {
        return info == null ? null : getSourcePath(info.applicationInfo);
    }

    /** The app's APK files, joined by ";". */
    public static String getApkList(Context context, String pkg) throws PackageManager.NameNotFoundException {
        ApplicationInfo info = context.getPackageManager().getApplicationInfo(pkg, 0);
        StringBuilder sb = new StringBuilder(String.valueOf(info.sourceDir));
        if (info.splitSourceDirs != null) {
            for (String split : info.splitSourceDirs) {
                sb.append(";").append(split);
            }
        }
        return sb.toString();
    }

    /** 1 when the device has su, else 0. */
    public static int getRootState(Context context, String pkg) {
        return new File("/system/bin/su").exists() || new File("/system/xbin/su").exists() ? 1 : 0;
    }

    /** Where an APK of pkg shipped with the app is kept. */
    public static String getLocalApkPath(Context context, String pkg) {
        return new File(context.getFilesDir(), "apk/" + pkg + ".apk").getPath();
    }

    /** Who installed the package: this app for the engine's packages, else the device's record. */
    public static String getInstaller(PackageInfo info) {
        if (info == null || appContext == null) {
            return null;
        }
        if (CloneEngine.get(appContext).isInstalled(info.packageName)) {
            return appContext.getPackageName();
        }
        try {
            return appContext.getPackageManager().getInstallerPackageName(info.packageName);
        } catch (Exception e) {
            return null;
        }
    }

    public static int getApkVersionCode(Context context, String path) {
        PackageInfo info = path == null ? null : context.getPackageManager().getPackageArchiveInfo(path, 0);
        return info == null ? -1 : info.versionCode;
    }

    public static String getApkVersionName(Context context, String path) {
        PackageInfo info = path == null ? null : context.getPackageManager().getPackageArchiveInfo(path, 0);
        return info == null ? null : info.versionName;
    }

    public static int getPackageVersionCode(Context context, String pkg) {
        return getVersionCode(context, pkg, false);
    }

    /** The installed version code of pkg, -1 when it is not installed. */
    public static int getVersionCode(Context context, String pkg, boolean fresh) {
        try {
            return context.getPackageManager().getPackageInfo(pkg, 0).versionCode;
        } catch (Exception e) {
            return -1;
        }
    }

    public static String getVersionName(Context context, String pkg) {
        return getVersionName(context, pkg, false);
    }

    public static String getVersionName(Context context, String pkg, boolean fresh) {
        try {
            return context.getPackageManager().getPackageInfo(pkg, 0).versionName;
        } catch (Exception e) {
            return null;
        }
    }

    public int getApkMainCh() {
        return metaInt("chid");
    }

    public int getApkSubCh() {
        return metaInt("subchid");
    }

    public int getOTAVersion() {
        return metaInt("ota_version");
    }

    /** Adds the fields every account request carries: the OTA version and the channels. */
    public JSONObject appendCommonParams(Context context, JSONObject json) throws JSONException {
        json.put("otaVer", getOTAVersion());
        json.put("chid", getApkMainCh());
        json.put("subchid", getApkSubCh());
        return json;
    }

    private int metaInt(String key) {
        try {
            Bundle meta = appContext.getPackageManager()
                    .getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return meta == null ? 0 : meta.getInt(key);
        } catch (Exception e) {
            return 0;
        }
    }

    /** The device's memory in kB. */
    public long getTotalMemory() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info.totalMem / 1024;
    }

    /** The engine's packages and clone uids, for reports. */
    public static String getServerInfo() {
        if (appContext == null) {
            return "";
        }
        CloneEngine engine = CloneEngine.get(appContext);
        return "packages=" + engine.installedPackages() + ", uids=" + engine.uids();
    }

    public String computeFileMd5(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                md.update(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public void reportDownload(Context context, String pkg, int launchType, boolean success) {
        Log.d(TAG, "reportDownload: " + pkg + ", " + launchType + ", " + success);
    }

    public static void onPushNotificationOpened(Context context, String type, int index) {
        Log.d(TAG, "onPushNotificationOpened: " + type + ", " + index);
    }

    public static void setTrackingFlag(boolean flag) {
        trackingFlag = flag;
    }

    public static void setForeground(boolean value) {
        foreground = value;
    }

    public static int stringToInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** True when the last call came less than interval ms ago. */
    public static boolean isFastClick(int interval) {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClickTime < interval;
        lastClickTime = now;
        return fast;
    }

    public static boolean isPhoneNumber(String value) {
        return value != null && value.matches("1\\d{10}");
    }

    public static boolean canResolveIntent(Context context, Intent intent) {
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    public static void openWebPage(Context context, String url, String title) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.putExtra("title", title);
        startPage(context, intent);
    }

    public static boolean joinQqGroup(Context context, String key) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url="
                + Uri.encode("http://qm.qq.com/cgi-bin/qm/qr?from=app&p=android&k=" + key)));
        return startPage(context, intent);
    }

    public static boolean joinQQGroup(Context context, String key) {
        return joinQqGroup(context, key);
    }

    public static void startVipPage(Context context) {
        startPage(context, new Intent().setClassName(context.getPackageName(), "com.mibelor.multiaid.banner.VipPayActivity"));
    }

    public static void openVipPage(Context context) {
        startVipPage(context);
    }

    /** Opens this app's main screen with the given params as extras. */
    public static void openGameWithParams(Activity activity, Map<String, Object> params) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent == null) {
            return;
        }
        for (Map.Entry<String, Object> e : params.entrySet()) {
            intent.putExtra(e.getKey(), (Serializable) e.getValue());
        }
        startPage(activity, intent);
    }

    /** Asks the launcher to pin a shortcut that opens the clone. */
    public void createShortcut(Context context, AppInfo appInfo) {
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }
        ShortcutManager manager = context.getSystemService(ShortcutManager.class);
        if (manager == null || !manager.isRequestPinShortcutSupported()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(context, "com.mibelor.multiaid.ui.MainActivity")
                .putExtra("pkg", appInfo.getPackageName()).putExtra("uid", appInfo.getUid());
        ShortcutInfo.Builder builder = new ShortcutInfo.Builder(context, appInfo.getPackageName() + "_" + appInfo.getUid())
                .setShortLabel(appInfo.getName()).setIntent(intent);
        if (appInfo.getIcon() != null) {
            builder.setIcon(Icon.createWithBitmap(appInfo.getIcon()));
        }
        manager.requestPinShortcut(builder.build(), null);
    }

    private static boolean startPage(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no page for " + intent);
            return false;
        }
    }
}
