package forbid;

import android.content.Context;

import com.mibelor.multiaid.common.SpM;

/**
 * Promotion (the main banner, the share guide) is forbidden once the user has switched personal
 * recommendation off in the privacy settings.
 */
public class ForbidChecker {

    public static boolean isForbidden(Context context) {
        return !SpM.getBoolean(context, "app_info", "privacy_setting_status", true);
    }
}
