package localserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Part of the local server stand-in: the debug area. /log takes a log file sent as a multipart
 * form and keeps its text; a request without a file part is refused.
 */
public class DebugHandler extends AreaHandler {

    /** The uploaded logs' texts, oldest first. */
    public final List<String> logs = new ArrayList<>();

    @Override
    protected String answer(String path, Map<String, String> query, String body) throws Exception {
        if (!path.equals("/log")) {
            return null;
        }
        int part = body.indexOf("name=\"file\"");
        if (part < 0) {
            throw new IllegalArgumentException("no file part");
        }
        int start = body.indexOf("\r\n\r\n", part) + 4;
        int end = body.lastIndexOf("\r\n--");
        logs.add(body.substring(start, end));
        return "ok";
    }
}
