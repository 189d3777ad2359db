package com.android.app.content.avds;

import android.content.Context;
import android.text.TextUtils;

import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.splash.bean.NewUserConfig;
import com.google.gson.Gson;
import com.mibelor.multiaid.common.SpM;

/**
 * The launch counts the ad SDK asks the app for when it picks an ad strategy. This build keeps no
 * launch history of the clones, so each count is 0.
 */
public class AdConfigUtil {

    public static int getOtherAppLaunchCount(Context context) {
        return 0;
    }

    public static int getHistoryAppLaunchCount(Context context) {
        return 0;
    }

    public static int getLast3DaysAppLaunchCount(Context context) {
        return 0;
    }

    public static int getMMAppLaunchCount(Context context) {
        return 0;
    }

    /**
     * The new-user rule of an ad position as the ad config holds it (adConfig/new_user_<position>),
     * or null.
     */
    public static NewUserConfig getAdNewUserConfig(Context context, int position) {
        String json = SpM.getString(context, "adConfig", "new_user_" + position, "");
        return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, NewUserConfig.class);
    }

    public static void reportAdNewUserShowBi(Context context, boolean fromAdPlatform) {
        BiReport.builder().putKey("da_from_ad_platform", fromAdPlatform ? "是" : "否").apply("da_new_user_check");
    }
}
