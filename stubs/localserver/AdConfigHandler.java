package localserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Part of the local server stand-in: the app's ad config, under /ad/config. It answers the
 * switches its operator set (ad_enable, splash_enable, price_per_day, price_per_month,
 * no_ad_order_separate; a switch never set is off) and the ad A/B groups (ab_info, a JSON array,
 * none until set), as protocol AES cipher text, to a request whose body is the app's parameters as
 * protocol AES cipher text.
 */
public class AdConfigHandler extends AreaHandler {
    private final JSONObject config = new JSONObject();

    /** Sets one entry of the config, as the server's operator does. */
    public synchronized void set(String key, Object value) throws JSONException {
        config.put(key, value);
    }

    @Override
    protected String answer(String path, Map<String, String> query, String body) throws Exception {
        if (!path.isEmpty()) {
            return null;
        }
        decryptJson(body);
        return encrypt(config);
    }
}
