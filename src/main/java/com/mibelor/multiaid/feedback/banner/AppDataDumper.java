package com.mibelor.multiaid.feedback.banner;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.galtenor.kxqp.util.ThreadUtil;
import com.mibelor.multiaid.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The about page's hidden data dump: the app's data directory (preferences, files, databases)
 * zipped into the app's private cache directory as data_dump.zip, for a look at the app's state.
 */
public class AppDataDumper {
    private static final String DUMP_NAME = "data_dump.zip";
    private final Context context;
    private final Activity activity;

    public AppDataDumper(Context context, Activity activity) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.activity = activity;
    }

    public void dump() {
        ThreadUtil.runOnIoThread(() -> {
            File target = new File(context.getCacheDir(), DUMP_NAME);
            String message;
            try {
                target.getParentFile().mkdirs();
                try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(target))) {
                    File root = new File(context.getApplicationInfo().dataDir);
                    add(zip, root, root);
                }
                message = activity.getString(R.string.app_data_dumped, target.getPath());
            } catch (IOException e) {
                message = e.toString();
            }
            String text = message;
            activity.runOnUiThread(() -> Toast.makeText(activity, text, Toast.LENGTH_LONG).show());
        });
    }

    private static void add(ZipOutputStream zip, File root, File file) throws IOException {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                add(zip, root, child);
            }
        } else if (file.isFile() && !file.getName().equals(DUMP_NAME)) {
            zip.putNextEntry(new ZipEntry(root.toURI().relativize(file.toURI()).getPath()));
            try (InputStream in = new FileInputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    zip.write(buffer, 0, n);
                }
            }
            zip.closeEntry();
        }
    }
}
