package com.mibelor.multiaid.banner;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * 某一机型的系统管理页面配置：按类型给出要打开的页面
 */
public abstract class BaseSmartConfig {

    public abstract ComponentInfo getTarget(int type);

    /**
     * 适用的设备型号
     */
    public abstract String getModel();

    /**
     * The configs in the JSON file at path, [{"components": {"<type>": {"title", "url",
     * "localPath", "type"}}}], or null when it can't be read.
     */
    public static List<FileConfig> load(String path) {
        try {
            JSONArray array = new JSONArray(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
            List<FileConfig> configs = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                configs.add(new FileConfig(array.getJSONObject(i).optJSONObject("components")));
            }
            return configs;
        } catch (Exception e) {
            return null;
        }
    }

    /** A config read from a file: its components (pages and plugins) by type. */
    public static class FileConfig {
        private final JSONObject components;

        FileConfig(JSONObject components) {
            this.components = components;
        }

        public Component getComponent(int type) {
            JSONObject json = components == null ? null : components.optJSONObject(String.valueOf(type));
            return json == null ? null : new Component(json);
        }
    }

    public static class Component {
        private final JSONObject json;

        Component(JSONObject json) {
            this.json = json;
        }

        public String getTitle() {
            return json.optString("title");
        }

        public String getUrl() {
            return json.optString("url");
        }

        /** Where the component's files are kept, under the app's files. */
        public String getLocalPath(Context context) {
            return new File(context.getFilesDir(), json.optString("localPath")).getPath();
        }

        public int getType() {
            return json.optInt("type");
        }
    }
}
