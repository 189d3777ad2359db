package com.mibelor.multiaid.feedback;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.icu.text.Transliterator;
import android.os.Build;
import android.text.TextUtils;

import com.galtenor.kxqp.util.RecommendUtil;
import com.mibelor.multiaid.AppInfo2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import blacklist.BlacklistConfig;

/**
 * The apps on the device that can be cloned, as the add screen lists them. refresh scans the apps
 * the user installed; getSearched gives those whose name or package holds the search text (all of
 * them with no text), getInstalled the hot ones among those: the recommended apps, in the
 * recommended order.
 */
public class GameCache {

    public interface SearchCallback {
        void onCommonSearchDone();

        void onHotSearchDone();
    }

    private static final List<AppInfo2> apps = new ArrayList<>();
    private static final List<AppInfo2> hot = new ArrayList<>();
    private static String searchText = "";
    private static boolean adEnabled;
    private static SearchCallback callback;

    public static synchronized Collection<AppInfo2> getInstalled() {
        return matching(hot);
    }

    public static synchronized Collection<AppInfo2> getSearched() {
        return matching(apps);
    }

    private static List<AppInfo2> matching(List<AppInfo2> from) {
        List<AppInfo2> list = new ArrayList<>();
        String text = searchText.toLowerCase(Locale.ROOT);
        for (AppInfo2 app : from) {
            if (String.valueOf(app.name).toLowerCase(Locale.ROOT).contains(text) || app.packageName.contains(text)) {
                list.add(app);
            }
        }
        return list;
    }

    public static boolean isBlacklisted(Context context, String pkg) {
        return Arrays.asList(BlacklistConfig.DEFAULT_BLACK_LIST).contains(pkg);
    }

    public static void setCallback(SearchCallback searchCallback) {
        callback = searchCallback;
    }

    /** Whether the hot section shows the recommended apps. */
    public static synchronized void setAdEnabled(Context context, boolean enabled) {
        adEnabled = enabled;
    }

    /** Narrows getSearched and getInstalled to the apps whose name or package holds text. */
    public static void search(String text) {
        synchronized (GameCache.class) {
            searchText = text == null ? "" : text.trim();
        }
        SearchCallback cb = callback;
        if (cb != null) {
            cb.onCommonSearchDone();
        }
    }

    /** Scans the installed apps on the calling thread, then tells the callback. */
    public static void refresh(Context context) {
        PackageManager pm = context.getPackageManager();
        List<AppInfo2> found = new ArrayList<>();
        for (PackageInfo info : pm.getInstalledPackages(0)) {
            ApplicationInfo app = info.applicationInfo;
            if (app == null || (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                    || info.packageName.equals(context.getPackageName())) {
                continue;
            }
            AppInfo2 game = new AppInfo2(info.packageName, String.valueOf(app.loadLabel(pm)), null);
            game.sortLetters = initialOf(game.name);
            found.add(game);
        }
        List<AppInfo2> recommended = new ArrayList<>();
        for (String pkg : RecommendUtil.getInstance().getRecommendArray(context)) {
            for (AppInfo2 game : found) {
                if (adEnabled && game.packageName.equals(pkg)) {
                    recommended.add(game);
                }
            }
        }
        synchronized (GameCache.class) {
            apps.clear();
            apps.addAll(found);
            hot.clear();
            hot.addAll(recommended);
        }
        SearchCallback cb = callback;
        if (cb != null) {
            cb.onCommonSearchDone();
            cb.onHotSearchDone();
        }
    }

    /** The letter a name is listed under: its first letter, a Chinese name's in pinyin, else "#". */
    static String initialOf(String name) {
        if (TextUtils.isEmpty(name)) {
            return "#";
        }
        String first = name.substring(0, 1);
        if (Build.VERSION.SDK_INT >= 29) {
            first = Transliterator.getInstance("Han-Latin; Latin-ASCII").transliterate(first);
        }
        char c = first.isEmpty() ? '#' : Character.toUpperCase(first.charAt(0));
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }
}
