package com.mibelor.multiaid.feedback;

import android.content.Context;
import android.content.SharedPreferences;

import com.galtenor.kxqp.util.CommonData;

import org.json.JSONException;
import org.json.JSONObject;

import network.NetworkUtil;

/**
 * The JSON text that tells the server which user and device a request comes from, read from the
 * user preferences (USERINFO) it is given.
 */
public class RequestParamBuilder {
    private static final RequestParamBuilder INSTANCE = new RequestParamBuilder();

    public static RequestParamBuilder getInstance() {
        return INSTANCE;
    }

    public String build(SharedPreferences userPrefs, Context context) {
        SpAesUtil spAes = SpAesUtil.getInstance();
        JSONObject json = new JSONObject();
        try {
            json.put("rid", spAes.getInt(userPrefs, "USER_ID"));
            json.put("userName", spAes.getString(userPrefs, "USER_NAME"));
            json.put("phoneNumber", spAes.getString(userPrefs, CommonData.USER_PHONENUMBER));
            json.put("aid", NetworkUtil.getAid(context));
            json.put("pkgName", context.getPackageName());
        } catch (JSONException e) {
            return "";
        }
        return json.toString();
    }
}
