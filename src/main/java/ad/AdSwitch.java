package ad;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import abtest.AbTestUtil;

/**
 * The ad and price-display switches and the ad A/B groups of this install, kept in the
 * "adSwitcher" preferences beside the ad source config. A switch that was never stored is off,
 * and no group is held until one is stored under "ab_info" (a JSON array of group names such as
 * "kg1" or "jw5").
 */
public class AdSwitch {

    private static SharedPreferences prefs() {
        Context context = AbTestUtil.getContext();
        return context == null ? null : context.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE);
    }

    private static boolean isOn(String key) {
        SharedPreferences prefs = prefs();
        return prefs != null && prefs.getBoolean(key, false);
    }

    public static boolean isEnabled() {
        return isOn("ad_enable");
    }

    public static boolean isSplashEnabled() {
        return isEnabled() && isOn("splash_enable");
    }

    public static boolean isNoAdOrderSeparate() {
        return isOn("no_ad_order_separate");
    }

    public static boolean isShowPricePerDay() {
        return isOn("price_per_day");
    }

    public static boolean isShowPricePerMonth() {
        return isOn("price_per_month");
    }

    /** The held groups as JSON array text, "[]" when there are none. */
    public static String getAbInfo() {
        SharedPreferences prefs = prefs();
        return prefs == null ? "[]" : prefs.getString("ab_info", "[]");
    }

    public static String getGroupInfo() {
        return getAbInfo();
    }

    private static boolean inGroup(String group) {
        try {
            JSONArray groups = new JSONArray(getAbInfo());
            for (int i = 0; i < groups.length(); i++) {
                if (group.equals(groups.optString(i))) {
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isKg1() {
        return inGroup("kg1");
    }

    public static boolean isKg2() {
        return inGroup("kg2");
    }

    public static boolean isKg2Alt() {
        return inGroup("kg2_alt");
    }

    public static boolean isJw5() {
        return inGroup("jw5");
    }

    public static boolean isJw6() {
        return inGroup("jw6");
    }

    public static boolean isJw6Alt() {
        return inGroup("jw6_alt");
    }
}
