package com.example.bytedancebi;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the BI analytics SDK's event builder: keys are gathered with putKey and apply(event)
 * logs the event and keeps it in memory (reported), where nothing sends it anywhere.
 */
public class BiReport {

    /** Every applied event, oldest first, as "event {json}". */
    public static final List<String> reported = new ArrayList<>();

    /** Whether this start came from another app; the add-app screens clear it. */
    public static boolean launchFromOther;

    private final JSONObject params = new JSONObject();

    public static BiReport builder() {
        return new BiReport();
    }

    public static BiReport getInstance() {
        return builder();
    }

    public BiReport putKey(String key, Object value) {
        try {
            params.put(key, value);
        } catch (JSONException e) {
            Log.w("BiReport", "putKey: " + key, e);
        }
        return this;
    }

    public String toJsonString() {
        return params.toString();
    }

    public void apply(String event) {
        String line = event + " " + toJsonString();
        synchronized (reported) {
            reported.add(line);
        }
        Log.d("BiReport", line);
    }

    public void clickView(String activity, String view) {
        putKey("da_activity", activity).putKey("da_view", view).apply("da_click");
    }

    public void clickView(String activity, String view, String pkg, String uid) {
        putKey("da_pkg", pkg).putKey("da_uid", uid).clickView(activity, view);
    }

    public void exposureView(String activity, String view) {
        putKey("da_activity", activity).putKey("da_view", view).apply("da_view_exposure");
    }

    public void exposureDialog(String activity, String dialog) {
        putKey("da_activity", activity).putKey("da_dialog", dialog).apply("da_dialog_exposure");
    }
}
