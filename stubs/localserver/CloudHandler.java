package localserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Part of the local server stand-in: the cloud-phone service. It keeps each account's clone slots
 * (uid, state, expiry in seconds, apps), the current player-cache version and the cloud phone's
 * address (by default this server's own). It answers the app data (giving the account a free
 * WeChat clone first when the app asks for one to unblock an account), the engine query (the cache
 * to install first, or a session token for a valid ready slot) and the phone's stream request,
 * which it accepts only with a token it issued. The cache zip is written to a temporary
 * directory, standing in for a download server, and linked as a file address.
 */
public class CloudHandler extends AreaHandler {
    private final Map<String, JSONArray> slots = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    public String cacheVersion = "1";
    public String phoneAddress;

    /** Gives the account a clone slot; apps are pairs of package and name. */
    public synchronized void addSlot(String userId, int uid, int state, long expireTime, String... apps) throws Exception {
        JSONArray cells = new JSONArray();
        for (int i = 0; i < apps.length; i += 2) {
            cells.put(new JSONObject().put("type", 2).put("packageName", apps[i]).put("appName", apps[i + 1]));
        }
        slots.computeIfAbsent(userId, id -> new JSONArray())
                .put(new JSONObject().put("uid", uid).put("state", state).put("expireTime", expireTime).put("apps", cells));
    }

    @Override
    protected String answer(String path, Map<String, String> query, String body) throws Exception {
        long now = System.currentTimeMillis() / 1000;
        switch (path) {
            case "/app_data": {
                JSONObject request = new JSONObject(body);
                String userId = request.optString("userId");
                if (request.optBoolean("launchLastFree") && !userId.isEmpty()) {
                    // an account unblock: a free WeChat clone under the next uid, for the half hour
                    // in which the app offers to go on with an unblock
                    addSlot(userId, lastUid(userId) + 1, 1, now + 1800, "com.tencent.mm", "微信");
                }
                return new JSONObject().put("serverTime", now).put("list", slots.getOrDefault(userId, new JSONArray())).toString();
            }
            case "/engine": {
                JSONObject request = new JSONObject(body);
                JSONObject slot = findSlot(request.optString("userId"), request.optInt("uid"));
                if (slot == null || slot.optInt("state") != 1 || slot.optLong("expireTime") <= now) {
                    return new JSONObject().put("status", 0).put("message", "云分身未开通或已过期").toString();
                }
                if (!cacheVersion.equals(request.optString("version"))) {
                    return new JSONObject().put("status", 2).put("version", cacheVersion).put("link", writeCache().toURI().toString()).toString();
                }
                String token = UUID.randomUUID().toString();
                tokens.put(token, request.optString("userId") + "/" + request.optInt("uid"));
                return new JSONObject().put("status", 1).put("version", cacheVersion)
                        .put("ip", phoneAddress != null ? phoneAddress : URI.create(System.getProperty(LocalServer.PROPERTY)).getAuthority())
                        .put("tokenId", String.valueOf(tokens.size())).put("tokenInfo", new JSONObject().put("token", token))
                        .put("startParams", new JSONObject()).toString();
            }
            case "/stream":
                return tokens.containsKey(query.get("token")) ? "streaming" : null;
            default:
                return null;
        }
    }

    private int lastUid(String userId) {
        int last = -1;
        JSONArray list = slots.getOrDefault(userId, new JSONArray());
        for (int i = 0; i < list.length(); i++) {
            last = Math.max(last, list.optJSONObject(i).optInt("uid"));
        }
        return last;
    }

    private JSONObject findSlot(String userId, int uid) {
        JSONArray list = slots.getOrDefault(userId, new JSONArray());
        for (int i = 0; i < list.length(); i++) {
            if (list.optJSONObject(i).optInt("uid") == uid) {
                return list.optJSONObject(i);
            }
        }
        return null;
    }

    private File writeCache() throws IOException {
        File zip = new File(Files.createTempDirectory("cloud_cache").toFile(), "player_" + cacheVersion + ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("player/version"));
            out.write(cacheVersion.getBytes(StandardCharsets.UTF_8));
        }
        return zip;
    }
}
