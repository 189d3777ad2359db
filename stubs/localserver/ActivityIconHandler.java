package localserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/**
 * Part of the local server stand-in, in the ad area: the home grid's promotion ("activity")
 * icons. It holds the items its operator puts into it (none at first) and lists them to the app
 * at /ad/activity_icons.
 */
public class ActivityIconHandler extends AreaHandler {
    private final JSONArray items = new JSONArray();

    /** Keeps an item: id, type, sub_type, name, icon, url (a page or an APK), package, size, corner, deletable. */
    public synchronized void add(JSONObject item) {
        items.put(item);
    }

    @Override
    protected String answer(String path, Map<String, String> query, String body) throws Exception {
        return path.isEmpty() ? new JSONObject().put("code", 0).put("data", items).toString() : null;
    }
}
