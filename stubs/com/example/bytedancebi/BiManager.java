package com.example.bytedancebi;

import android.app.Application;

import bi.BiConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Stand-in for the BI analytics SDK's manager: the ids it would get from its server (device id,
 * install id) are made once on this machine, a session id is made by initSession, and the debug
 * info counts the events that BiReport kept. It keeps in memory the user properties the app reports
 * with its events (the VIP type).
 */
public class BiManager {
    public static final BiManager INSTANCE = new BiManager();

    private static final String DID = UUID.randomUUID().toString();
    private static final String IID = UUID.randomUUID().toString();
    private static String ssid;
    private static Callback callback;
    private static BiConfig config;
    /** The user facts the SDK would attach to its events. */
    public static int vipRemainingDays;
    public static boolean newUser;

    /** The host's hooks; the SDK calls none of them here. */
    public interface Callback {
    }

    public static void setCallback(Callback cb) {
        callback = cb;
    }

    /** Starts the SDK with the install's channel and version, and opens a session. */
    public static void init(Application application, BiConfig biConfig) {
        config = biConfig;
        initSession();
    }

    public static void initSession() {
        ssid = UUID.randomUUID().toString();
    }

    public static String getSsid() {
        return ssid;
    }

    public static String getDid() {
        return DID;
    }

    public static String getDeviceId() {
        return getDid();
    }

    public static String getIid() {
        return IID;
    }

    /** The A/B groups the server assigned: none here. */
    public static String getAbInfo() {
        return "{}";
    }

    public static JSONObject getDebugInfo() {
        try {
            synchronized (BiReport.reported) {
                return new JSONObject().put("events", BiReport.reported.size());
            }
        } catch (JSONException e) {
            return null;
        }
    }

    public static void setVipRemainingDays(int days) {
        vipRemainingDays = days;
    }

    public static void setNewUser(boolean isNewUser) {
        newUser = isNewUser;
    }

    private int vipType;

    public int getVipType() {
        return vipType;
    }
}
