package com.mibelor.multiaid.feedback;

import android.content.Context;

import com.galtenor.kxqp.util.CommonData;

/**
 * The signed-in user, from the user preferences (USERINFO).
 */
public class UserSpHelper {
    private static final UserSpHelper instance = new UserSpHelper();

    public static UserSpHelper getInstance() {
        return instance;
    }

    public boolean isLogin(Context context) {
        return context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE).getBoolean(CommonData.USER_STATUS, false);
    }

    public String getUserId(Context context) {
        return context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE).getString("USER_ID", "");
    }
}
