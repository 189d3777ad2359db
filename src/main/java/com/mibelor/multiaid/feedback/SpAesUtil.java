package com.mibelor.multiaid.feedback;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galtenor.kxqp.util.CommonData;
import com.mibelor.multiaid.util.enc.AES;

/**
 * The user preferences (file USERINFO): each value is kept AES-encrypted under its plain key.
 */
public class SpAesUtil {
    private static final SpAesUtil INSTANCE = new SpAesUtil();

    public static SpAesUtil getInstance() {
        return INSTANCE;
    }

    public void putString(SharedPreferences prefs, String key, String value) {
        prefs.edit().putString(key, value == null ? null : AES.encrypt(value)).apply();
    }

    /**
     * Returns "" when the key is absent.
     */
    public String getString(SharedPreferences prefs, String key) {
        String stored = prefs.getString(key, null);
        if (TextUtils.isEmpty(stored)) {
            return "";
        }
        String value = AES.decrypt(stored, CommonData.AESKey);
        return value == null ? "" : value;
    }

    public String getDecryptedString(SharedPreferences prefs, String key) {
        return getString(prefs, key);
    }

    public void putBoolean(SharedPreferences prefs, String key, boolean value) {
        putString(prefs, key, String.valueOf(value));
    }

    public boolean getBoolean(SharedPreferences prefs, String key) {
        return Boolean.parseBoolean(getString(prefs, key));
    }

    public void putInt(SharedPreferences prefs, String key, int value) {
        putString(prefs, key, String.valueOf(value));
    }

    /**
     * Returns 0 when the key is absent.
     */
    public int getInt(SharedPreferences prefs, String key) {
        try {
            return Integer.parseInt(getString(prefs, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean isLoggedIn(Context context) {
        return getBoolean(userPrefs(context), CommonData.USER_STATUS);
    }

    /**
     * The server's id of the logged-in or registered user (USER_ID), "" when there is none.
     */
    public String getRid(Context context) {
        int rid = getInt(userPrefs(context), "USER_ID");
        return rid == 0 ? "" : String.valueOf(rid);
    }

    /** The app lock is in use: at least one clone is locked (lock_app preferences). */
    public boolean isLockEnabled(Context context) {
        return !TextUtils.isEmpty(context.getSharedPreferences("lock_app", Context.MODE_PRIVATE).getString("lock_app_package", ""));
    }

    /**
     * The VIP type a finished payment or the server reports (kept by VipStateChecker).
     */
    public void setVipType(Context context, int vipType) {
        VipStateChecker.setVipType(context, vipType);
    }

    /**
     * Whether a finished payment or a claimed trial made the user a VIP (USERINFO/IS_VIP); the
     * VIP time itself comes from the server (VipStateChecker).
     */
    public void setIsVip(Context context, boolean isVip) {
        putBoolean(userPrefs(context), "IS_VIP", isVip);
    }

    private static SharedPreferences userPrefs(Context context) {
        return context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
    }
}
