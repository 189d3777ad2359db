package localserver;

import org.json.JSONObject;

import java.util.Map;

/**
 * Part of the local server stand-in: the app's upgrade area. It keeps the update it was given (as
 * the app's UpdateInfo JSON) and answers /check with it when the asking app's version code is
 * lower, else with an empty object.
 */
public class UpgradeHandler extends AreaHandler {
    private JSONObject update;

    public synchronized void setUpdate(JSONObject info) {
        update = info;
    }

    @Override
    protected String answer(String path, Map<String, String> query, String body) throws Exception {
        if (!path.equals("/check")) {
            return null;
        }
        int versionCode = new JSONObject(body).optInt("versionCode");
        boolean newer = update != null && Integer.parseInt(update.optString("versionCode", "0")) > versionCode;
        return newer ? update.toString() : "{}";
    }
}
