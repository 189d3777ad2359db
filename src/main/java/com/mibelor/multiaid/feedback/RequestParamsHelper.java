package com.mibelor.multiaid.feedback;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The common fields of the e-mail requests of the account screens: the user's request fields
 * (RequestParamBuilder), the phone it is about and the request type (-1 for none).
 */
public class RequestParamsHelper {
    private static final RequestParamsHelper INSTANCE = new RequestParamsHelper();

    public static RequestParamsHelper getInstance() {
        return INSTANCE;
    }

    public JSONObject buildParams(Context context, String phone, int type) throws JSONException {
        String user = RequestParamBuilder.getInstance().build(
                context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE), context);
        JSONObject json = new JSONObject(user);
        json.put("phone", phone);
        json.put("type", type);
        return json;
    }
}
