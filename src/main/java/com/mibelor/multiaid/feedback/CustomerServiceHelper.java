package com.mibelor.multiaid.feedback;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.HttpUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.mibelor.multiaid.R;
import com.mibelor.multiaid.util.enc.AES;

import org.json.JSONObject;

import network.NetworkUtil;
import prefs.PreferenceUtils;

/**
 * Customer service by phone: initService fetches the service's phone number and reception hours
 * from the server and keeps them (appsConfig "tel", preference "customer_reception");
 * callService opens the dialler with that number, or the app's own when none came.
 */
public class CustomerServiceHelper {

    public static void initService(Context context) {
        Context app = context.getApplicationContext();
        ThreadUtil.execute(() -> {
            try {
                String body = AES.encrypt(new JSONObject().put("aid", NetworkUtil.getAid(app)).toString());
                JSONObject data = new JSONObject(HttpUtil.post(CommonData.CUSTOMER_SERVICE_URL, body)).getJSONObject("data");
                if (data.has("tel")) {
                    app.getSharedPreferences("appsConfig", Context.MODE_PRIVATE).edit().putString("tel", data.getString("tel")).apply();
                }
                if (data.has("reception")) {
                    PreferenceUtils.putString(app, "customer_reception", data.getString("reception"));
                }
            } catch (Exception e) {
                // no reply: the kept or built-in values stay
            }
        });
    }

    public static void callService(Context context) {
        String tel = context.getSharedPreferences("appsConfig", Context.MODE_PRIVATE).getString("tel", null);
        if (TextUtils.isEmpty(tel)) {
            tel = context.getString(R.string.telephone);
        }
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)));
    }
}
