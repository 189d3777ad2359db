package phone;

import android.os.Build;

/**
 * The phone's model and system version.
 */
public class PhoneInfo {

    public static final PhoneInfo instance = new PhoneInfo();

    public String getName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public String getVersion() {
        return Build.VERSION.RELEASE;
    }
}
