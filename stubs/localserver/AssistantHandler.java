package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Part of the local server stand-in: the 32/64-bit assistant area. It serves the assistant APK and
 * the built-in builds it was given: /info (the assistant's download address, 404 without one),
 * /apk, /packages (the built-in builds, as the app's ApkPackage), /build/&lt;package&gt;.
 */
public class AssistantHandler implements HttpHandler {

    private byte[] assistantApk;
    private final Map<String, byte[]> builds = new LinkedHashMap<>();

    public synchronized void putAssistant(byte[] apk) {
        assistantApk = apk;
    }

    public synchronized void putBuild(String packageName, byte[] apk) {
        builds.put(packageName, apk);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(exchange.getHttpContext().getPath().length());
        String base = "http://" + exchange.getLocalAddress().getAddress().getHostAddress() + ":"
                + exchange.getLocalAddress().getPort() + exchange.getHttpContext().getPath();
        byte[] reply = null;
        try {
            if (path.equals("/info") && assistantApk != null) {
                reply = bytes(new JSONObject().put("url", base + "/apk").toString());
            } else if (path.equals("/apk")) {
                reply = assistantApk;
            } else if (path.equals("/packages")) {
                JSONArray items = new JSONArray();
                for (String packageName : builds.keySet()) {
                    items.put(new JSONObject().put("packageName", packageName).put("url", base + "/build/" + packageName));
                }
                reply = bytes(new JSONObject().put("source", new JSONObject().put("items", items)).toString());
            } else if (path.startsWith("/build/")) {
                reply = builds.get(path.substring("/build/".length()));
            }
        } catch (Exception e) {
            reply = null;
        }
        exchange.sendResponseHeaders(reply == null ? 404 : 200, reply == null ? -1 : reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (reply != null) {
                out.write(reply);
            }
        }
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
