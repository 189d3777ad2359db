package com.galtenor.kxqp.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计附加参数，组成 JSON 字符串
 */
public class ParamsHelper {
    private static final ParamsHelper instance = new ParamsHelper();

    public static ParamsHelper getInstance() {
        return instance;
    }

    public Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final JSONObject json = new JSONObject();

        public Builder put(String key, String value) {
            try {
                json.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public String build() {
            return json.toString();
        }
    }
}
