package localserver;

import android.util.Log;

import com.galtenor.kxqp.util.CommonData;
import com.mibelor.multiaid.util.enc.AES;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Part of the local server stand-in: the base of an area's handler. It reads the request, lets
 * {@link #answer} work out the reply body and sends it: 200 with the body, 404 for a path the
 * area does not know, 500 when answering threw.
 */
public abstract class AreaHandler implements HttpHandler {

    /**
     * Answers one request of the area. path is the part below the area's path ("/register"),
     * query the URL's parameters, body the request body as sent. Returns the reply body, or null
     * for an unknown path. Calls are serialised per area.
     */
    protected abstract String answer(String path, Map<String, String> query, String body) throws Exception;

    /** Answers a request whose body may be binary (an upload); by default as text. */
    protected String answer(String path, Map<String, String> query, byte[] body) throws Exception {
        return answer(path, query, new String(body, StandardCharsets.UTF_8));
    }

    @Override
    public final void handle(HttpExchange exchange) throws IOException {
        byte[] body = read(exchange.getRequestBody());
        String path = exchange.getRequestURI().getPath().substring(exchange.getHttpContext().getPath().length());
        int status = 200;
        String reply;
        try {
            synchronized (this) {
                reply = answer(path, query(exchange.getRequestURI().getRawQuery()), body);
            }
            if (reply == null) {
                status = 404;
            }
        } catch (Exception e) {
            Log.w("LocalServer", exchange.getRequestURI() + ": " + e);
            status = 500;
            reply = null;
        }
        byte[] bytes = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The JSON object a request body carries as protocol AES cipher text. */
    protected static JSONObject decryptJson(String body) throws JSONException {
        String json = AES.decrypt(body, CommonData.AESKey);
        if (json == null) {
            throw new JSONException("body is not AES cipher text");
        }
        return new JSONObject(json);
    }

    /** A reply as protocol AES cipher text. */
    protected static String encrypt(JSONObject reply) {
        return AES.encrypt(reply.toString());
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
