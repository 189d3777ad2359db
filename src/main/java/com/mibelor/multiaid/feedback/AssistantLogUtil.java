package com.mibelor.multiaid.feedback;

import android.content.Context;

import com.mibelor.multiaid.common.SpM;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A short log, kept in the preferences as a JSON array, of the clones that needed the assistant
 * while it was missing.
 */
public class AssistantLogUtil {

    private static final int MAX = 20;

    public static synchronized void record(Context context, String packageName, int uid) {
        try {
            JSONArray log = new JSONArray(getLog(context, false, true));
            log.put(new JSONObject().put("time", System.currentTimeMillis()).put("pkg", packageName).put("uid", uid));
            while (log.length() > MAX) {
                log.remove(0);
            }
            SpM.putString(context, "abi_config", "assistant_not_exist_log", log.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The log as a JSON array text; clear empties it after reading, and without full only the
     * latest entry is given.
     */
    public static synchronized String getLog(Context context, boolean clear, boolean full) {
        String log = SpM.getString(context, "abi_config", "assistant_not_exist_log", "[]");
        if (clear) {
            SpM.putString(context, "abi_config", "assistant_not_exist_log", "[]");
        }
        if (!full) {
            try {
                JSONArray all = new JSONArray(log);
                return all.length() == 0 ? "[]" : new JSONArray().put(all.get(all.length() - 1)).toString();
            } catch (JSONException e) {
                return "[]";
            }
        }
        return log;
    }
}
