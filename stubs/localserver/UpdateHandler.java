package localserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/**
 * Part of the local server stand-in: the component update service. It keeps the components put
 * into it (type, version, url, md5, size, force) and lists them to the app.
 */
public class UpdateHandler extends AreaHandler {
    private final JSONArray components = new JSONArray();

    public synchronized void add(String type, String version, String url, String md5, long size, boolean force) throws Exception {
        components.put(new JSONObject().put("type", type).put("version", version).put("url", url)
                .put("md5", md5).put("size", String.valueOf(size)).put("force", force));
    }

    @Override
    protected String answer(String path, Map<String, String> query, String body) throws Exception {
        if (!"/list".equals(path)) {
            return null;
        }
        return new JSONObject().put("code", 0).put("data", components).toString();
    }
}
