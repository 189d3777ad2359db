package com.mibelor.multiaid.feedback;

import java.io.DataOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

/**
 * Sends one file to a server as a multipart form (field "file"), with optional extra fields.
 */
public class FileUploader {

    /**
     * Returns true when the server answers 2xx; any failure gives false or an exception.
     */
    public static boolean upload(String name, String path, Map<String, String> params, URL url) throws Exception {
        String boundary = "----" + System.currentTimeMillis();
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (DataOutputStream out = new DataOutputStream(conn.getOutputStream())) {
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    out.writeBytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"\r\n\r\n");
                    out.write(entry.getValue().getBytes("UTF-8"));
                    out.writeBytes("\r\n");
                }
            }
            out.writeBytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
            out.write(Files.readAllBytes(new File(path).toPath()));
            out.writeBytes("\r\n--" + boundary + "--\r\n");
        }
        try {
            int code = conn.getResponseCode();
            return code >= 200 && code < 300;
        } finally {
            conn.disconnect();
        }
    }
}
