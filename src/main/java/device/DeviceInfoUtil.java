package device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Facts about this device from Build, the display, the SIM and the network.
 */
public class DeviceInfoUtil {

    public static String getPlatform() {
        return "android";
    }

    public static int getApiLevel() {
        return Build.VERSION.SDK_INT;
    }

    public static int getSdkVersion() {
        return getApiLevel();
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /** The display size in pixels as "width*height". */
    public static String getScreen(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    public static String getScreenInfo(Context context) {
        return getScreen(context);
    }

    public static String getScreenSize(Context context) {
        return getScreen(context);
    }

    /** The SIM's country (ISO code), or the network's when there is no SIM; "" when neither. */
    public static String getCountryCode(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return "";
        }
        String code = tm.getSimCountryIso();
        if (code == null || code.isEmpty()) {
            code = tm.getNetworkCountryIso();
        }
        return code == null ? "" : code.toUpperCase(Locale.ROOT);
    }

    public static String getLocaleCountryCode() {
        return Locale.getDefault().getCountry();
    }

    /** "wifi", "mobile", another network's type name, or "none". */
    public static String getNetType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? "mobile" : info.getTypeName().toLowerCase(Locale.ROOT);
    }

    public static boolean isMobileNetwork(Context context) {
        return "mobile".equals(getNetType(context));
    }

    /** The IMEI of each SIM slot the system gives to apps. */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static List<String> getImeis(Context context) {
        List<String> imeis = new ArrayList<>();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return imeis;
        }
        for (int slot = 0; slot < tm.getPhoneCount(); slot++) {
            try {
                String imei = tm.getImei(slot);
                if (imei != null && !imei.isEmpty()) {
                    imeis.add(imei);
                }
            } catch (RuntimeException e) {
                break;
            }
        }
        return imeis;
    }
}
