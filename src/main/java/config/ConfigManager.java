package config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.HttpUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.mibelor.multiaid.feedback.RequestParamBuilder;
import com.mibelor.multiaid.util.enc.AES;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the app's ad config from the server when the ad layer reports a config update, and keeps
 * its switches and ad A/B groups in the "adSwitcher" preferences that AdSwitch reads. A switch the
 * server leaves out is stored off.
 */
public class ConfigManager {
    public static final ConfigManager INSTANCE = new ConfigManager();
    private static final String TAG = "ConfigManager";
    private static final String[] SWITCHES = {"ad_enable", "splash_enable", "price_per_day", "price_per_month", "no_ad_order_separate"};

    public void refresh(Context context, boolean force, boolean notify) {
        Log.d(TAG, "refresh: force = " + force + ", notify = " + notify);
        Context appContext = context.getApplicationContext();
        ThreadUtil.execute(() -> {
            String params = RequestParamBuilder.getInstance().build(appContext.getSharedPreferences("USERINFO", Context.MODE_PRIVATE), appContext);
            String result = HttpUtil.post(CommonData.AD_CONFIG_URL, AES.encrypt(params));
            String json = TextUtils.isEmpty(result) ? null : AES.decrypt(result, CommonData.AESKey);
            if (json == null) {
                Log.e(TAG, "refresh: no config from the server");
                return;
            }
            try {
                JSONObject config = new JSONObject(json);
                SharedPreferences.Editor editor = appContext.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE).edit();
                for (String key : SWITCHES) {
                    editor.putBoolean(key, config.optBoolean(key));
                }
                JSONArray groups = config.optJSONArray("ab_info");
                editor.putString("ab_info", groups == null ? "[]" : groups.toString()).apply();
            } catch (JSONException e) {
                Log.e(TAG, "refresh: " + e);
            }
        });
    }
}
