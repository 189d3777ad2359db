package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the local server stand-in: the ad network's file host and tracking endpoint. It holds
 * no files: a test puts one under a name, and GET /ad/file/NAME answers its bytes (404 for any
 * other name). Each GET /ad/track/... is a tracking ping, kept in order. Binary bodies are why it
 * is a plain handler and not an AreaHandler.
 */
public class AdHandler implements HttpHandler {
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public final List<String> pings = Collections.synchronizedList(new ArrayList<>());

    public void putFile(String name, byte[] data) {
        files.put(name, data);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/ad".length());
        byte[] body = null;
        if (path.startsWith("/file/")) {
            body = files.get(path.substring("/file/".length()));
        } else if (path.startsWith("/track/")) {
            pings.add(path.substring("/track/".length()));
            body = new byte[0];
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null || body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        }
    }
}
