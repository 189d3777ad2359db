package localserver;

import com.galtenor.kxqp.util.CommonData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Part of the local server stand-in: the feedback service and its picture store. It keeps each
 * report (the old form's under "submit", the problem reports under "reduction") with its id,
 * hands out upload tokens, takes the multipart uploads and keeps the files on disk (the store's
 * file address is the pictures' domain), attaches the picture names a second send brings, and
 * answers the record list of a device from the problem reports it keeps, with the replies that
 * customer service (a caller of reply) gave; it also hands out the service's phone number and
 * reception hours, when a caller set them.
 */
public class FeedbackHandler extends AreaHandler {

    /** One report as the server keeps it. */
    public static class Report {
        public String id;
        public String queue;
        public String ctime;
        public JSONObject request;
        public int isReply;
        public String replyTime = "";
        public String replyContent;
    }

    private final List<Report> reports = new ArrayList<>();
    private final Set<String> tokens = new HashSet<>();
    private final Map<String, File> files = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final File store = newStore();
    private int nextId = 1;
    /** Set by a test to have uploads fail. */
    public volatile boolean refuseUploads;
    /** The customer service's phone number and reception hours, when set. */
    public volatile String serviceTel;
    public volatile String reception;

    /** The reports of a queue ("submit" or "reduction"), oldest first. */
    public synchronized List<Report> reports(String queue) {
        List<Report> list = new ArrayList<>();
        for (Report report : reports) {
            if (report.queue.equals(queue)) {
                list.add(report);
            }
        }
        return list;
    }

    /** The stored upload under its key, or null. */
    public synchronized File file(String key) {
        return files.get(key);
    }

    /** Customer service answers a report. */
    public synchronized void reply(String id, String content) {
        for (Report report : reports) {
            if (report.id.equals(id)) {
                report.isReply = 1;
                report.replyTime = now();
                report.replyContent = content;
            }
        }
    }

    @Override
    protected String answer(String path, Map<String, String> query, byte[] body) throws Exception {
        if (path.equals("/upload")) {
            return upload(body);
        }
        return super.answer(path, query, body);
    }

    @Override
    protected String answer(String path, Map<String, String> query, String body) throws Exception {
        switch (path) {
            case "/submit":
            case "/reduction":
                return submit(path.substring(1), decryptJson(body));
            case "/upload_info": {
                decryptJson(body);
                String token = Long.toHexString(random.nextLong());
                tokens.add(token);
                JSONObject data = new JSONObject().put("token", token).put("path", "feedback/").put("size", 200)
                        .put("upload", CommonData.SERVER + "/feedback/upload").put("domain", store.toURI().toString());
                return encrypt(new JSONObject().put("code", 1).put("data", data));
            }
            case "/records":
                return records(decryptJson(body));
            case "/service":
                decryptJson(body);
                return new JSONObject().put("code", 1)
                        .put("data", new JSONObject().putOpt("tel", serviceTel).putOpt("reception", reception)).toString();
            default:
                return null;
        }
    }

    private String submit(String queue, JSONObject request) throws Exception {
        if (request.optString("fmsg").isEmpty()) {
            return new JSONObject().put("code", 0).put("msg", "empty feedback").toString();
        }
        Report report = null;
        for (Report r : reports) {
            if (r.queue.equals(queue) && r.id.equals(request.optString("feedbackId"))) {
                report = r;
            }
        }
        if (report == null) {
            report = new Report();
            report.id = String.valueOf(nextId++);
            report.queue = queue;
            report.ctime = now();
            reports.add(report);
        }
        report.request = request;
        return new JSONObject().put("code", 1).put("data", new JSONObject().put("feedbackId", report.id)).toString();
    }

    private String records(JSONObject request) throws Exception {
        String rid = request.optString("rid");
        JSONArray data = new JSONArray();
        for (int i = reports.size() - 1; i >= 0; i--) {
            Report report = reports.get(i);
            JSONObject r = report.request;
            boolean mine = rid.isEmpty() ? r.optString("aid").equals(request.optString("aid")) : rid.equals(r.optString("rid"));
            if (report.queue.equals("reduction") && mine) {
                data.put(new JSONObject().put("id", report.id).put("ctime", report.ctime).put("type", r.optInt("type"))
                        .put("content", r.optString("fmsg")).put("phoneNum", r.optString("mobile"))
                        .put("qqNum", r.optString("qq")).put("pic_names", r.optString("picNames"))
                        .put("feedbackType", 1).put("is_reply", report.isReply).put("reply_time", report.replyTime)
                        .put("reply_content", report.replyContent));
            }
        }
        return new JSONObject().put("code", 1).put("data", data).toString();
    }

    /** A multipart/form-data upload: token, key and file parts. */
    private String upload(byte[] body) throws Exception {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = text.substring(0, text.indexOf("\r\n"));
        Map<String, String> parts = new HashMap<>();
        for (String part : text.split(java.util.regex.Pattern.quote(delimiter))) {
            int split = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (split < 0 || name < 0 || name > split) {
                continue;
            }
            String value = part.substring(split + 4);
            parts.put(part.substring(name + 6, part.indexOf('"', name + 6)),
                    value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
        }
        String key = parts.get("key");
        if (refuseUploads || !tokens.contains(parts.get("token")) || key == null || !parts.containsKey("file")) {
            throw new IOException("upload refused");
        }
        File file = new File(store, key);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), parts.get("file").getBytes(StandardCharsets.ISO_8859_1));
        files.put(key, file);
        return new JSONObject().put("key", key).toString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    private static File newStore() {
        try {
            return Files.createTempDirectory("feedback-store").toFile();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
