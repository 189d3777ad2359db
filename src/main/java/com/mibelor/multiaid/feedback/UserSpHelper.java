package com.mibelor.multiaid.feedback;

import android.content.Context;

/**
 * The signed-in user, from the user preferences (USERINFO).
 */
public class UserSpHelper {
    private static final UserSpHelper instance = new UserSpHelper();

    public static UserSpHelper getInstance() {
        return instance;
    }

    public boolean isLogin(Context context) {
        return SpAesUtil.getInstance().isLoggedIn(context);
    }

    public String getUserId(Context context) {
        return SpAesUtil.getInstance().getRid(context);
    }
}
