package localserver;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Part of the local server stand-in: the user-id service. It hands each device of a product one
 * user id and answers the same id when that device asks again.
 */
public class UserHandler extends AreaHandler {
    private final Map<String, String> ids = new HashMap<>();

    /** The id handed to this device of this product, or null. */
    public synchronized String idFor(String product, String androidId) {
        return ids.get(product + "/" + androidId);
    }

    @Override
    protected String answer(String path, Map<String, String> query, String body) throws Exception {
        if (!"/get-userid-by-product".equals(path)) {
            return null;
        }
        JSONObject request = new JSONObject(body);
        String product = request.getString("product");
        String androidId = request.getJSONObject("params").optString("androidId");
        JSONObject reply = new JSONObject();
        String key = product + "/" + androidId;
        if (!ids.containsKey(key)) {
            ids.put(key, UUID.randomUUID().toString());
        }
        return reply.put("code", 0).put("msg", "ok").put("data", new JSONObject().put("uuid", ids.get(key))).toString();
    }
}
