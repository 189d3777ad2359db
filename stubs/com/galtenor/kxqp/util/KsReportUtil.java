package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the ad platform's conversion reports (activation 1, pay 2, push id): it keeps each
 * report it is given in the "ks_report" preferences and logs it, where nothing sends it anywhere,
 * and answers the callback with the report it kept.
 */
public class KsReportUtil {

    public static final int ACTION_ACTIVATE = 1;
    public static final int ACTION_PAY = 2;

    public interface Callback {
        void onSuccess(String response);
    }

    public interface PushCallback {
        void onSuccess(String msg);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("ks_report", Context.MODE_PRIVATE);
    }

    private static void keep(Context context, int action, String report) {
        prefs(context).edit().putString("action_" + action, report).apply();
        Log.d("KsReportUtil", "report " + report);
    }

    /** The activation report, kept once. */
    public static void report(Context context) {
        if (!checkKSReportDo(context, ACTION_ACTIVATE)) {
            keep(context, ACTION_ACTIVATE, "{\"action\":" + ACTION_ACTIVATE + "}");
        }
    }

    /** Whether a report of that action was made. */
    public static boolean checkKSReportDo(Context context, int action) {
        return prefs(context).contains("action_" + action);
    }

    public static String buildPayAction(Context context, String value) {
        try {
            return new JSONObject().put("action", ACTION_PAY).put("value", value).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    public static void pushAction(Context context, String action, Callback callback) {
        int type = ACTION_PAY;
        try {
            type = new JSONObject(action).optInt("action", ACTION_PAY);
        } catch (JSONException e) {
            Log.w("KsReportUtil", "pushAction: " + action, e);
        }
        keep(context, type, action);
        if (callback != null) {
            callback.onSuccess(action);
        }
    }

    /** The push registration id last reported, "" before any. */
    public static String getPushRegId(Context context) {
        return prefs(context).getString("push_reg_id", "");
    }

    public static void reportPushRegId(Context context, String regId, PushCallback callback) {
        prefs(context).edit().putString("push_reg_id", regId).apply();
        Log.d("KsReportUtil", "push id " + regId);
        if (callback != null) {
            callback.onSuccess(regId);
        }
    }
}
