package com.mibelor.multiaid;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import device.DeviceInfoUtil;
import network.NetworkUtil;

/**
 * The app's distribution channel (the manifest's "channel" meta-data, "" without one), the common
 * request parameters, and starting the app's own services.
 */
public class ChannelUtil {

    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Object channel = info.metaData == null ? null : info.metaData.get("channel");
            return channel == null ? "" : String.valueOf(channel);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** aid, pkgName, model, screen, vercode and channel of this install. */
    public static JSONObject getCommonParams(Context context) {
        JSONObject json = new JSONObject();
        try {
            json.put("aid", NetworkUtil.getAid(context));
            json.put("pkgName", context.getPackageName());
            json.put("model", DeviceInfoUtil.getModel());
            json.put("screen", DeviceInfoUtil.getScreen(context));
            json.put("vercode", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
            json.put("channel", getChannel(context));
        } catch (JSONException | PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return json;
    }

    /** Whether the A/B value puts this install in a test group at all. */
    public static boolean isAllowed(String abValue) {
        return !TextUtils.isEmpty(abValue);
    }

    /** Tells the app's lists that a package was added, so they reload. */
    public static void notifyAppAdded(Context context, String pkg) {
        Intent intent = new Intent(context.getPackageName() + ".action.refresh.app");
        intent.putExtra("pkg", pkg);
        context.sendBroadcast(intent);
    }

    public static void markAdded(Context context, String pkg) {
        notifyAppAdded(context, pkg);
    }

    /** Starts one of the app's services; a refused start (app in the background) is logged. */
    public static void startService(Context context, Intent intent) {
        try {
            context.startService(intent);
        } catch (RuntimeException e) {
            Log.w("ChannelUtil", "startService: " + intent, e);
        }
    }

    public static void startDownloadService(Context context, Intent intent) {
        startService(context, intent);
    }
}
