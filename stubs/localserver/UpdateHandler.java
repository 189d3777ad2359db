package localserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Part of the local server stand-in: the component update service. It keeps the components put
 * into it (type, version, url, md5, size, force) and lists them to the app, and serves the
 * component files put into it under /update/file/<name>, and the newest build of the app itself
 * (/update/app).
 */
public class UpdateHandler extends AreaHandler {
    private final JSONArray components = new JSONArray();
    private final Map<String, String> files = new HashMap<>();
    private JSONObject app;

    /** Keeps the newest build of the app: pkg, versionCode, versionName, url, md5, content. */
    public synchronized void setApp(JSONObject app) {
        this.app = app;
    }

    /** Keeps a component file; returns its path on the server. */
    public synchronized String addFile(String name, String content) {
        files.put(name, content);
        return "/update/file/" + name;
    }

    public synchronized void add(String type, String version, String url, String md5, long size, boolean force) throws Exception {
        components.put(new JSONObject().put("type", type).put("version", version).put("url", url)
                .put("md5", md5).put("size", String.valueOf(size)).put("force", force));
    }

    @Override
    protected String answer(String path, Map<String, String> query, String body) throws Exception {
        if (path.startsWith("/file/")) {
            return files.get(path.substring("/file/".length()));
        }
        if ("/app".equals(path)) {
            return new JSONObject().put("code", 0).put("data", app == null ? JSONObject.NULL : app).toString();
        }
        if (!"/list".equals(path)) {
            return null;
        }
        return new JSONObject().put("code", 0).put("data", components).toString();
    }
}
