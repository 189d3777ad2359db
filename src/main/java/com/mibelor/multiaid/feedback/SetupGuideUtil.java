package com.mibelor.multiaid.feedback;

import android.content.Context;

import com.galtenor.kxqp.util.IntentUtil;

/**
 * The guide to the permission a launcher shortcut needs: the app's page in the system settings.
 */
public class SetupGuideUtil {
    public static void openGuide(Context context) {
        context.startActivity(IntentUtil.getSettingsIntent(context.getPackageName()));
    }
}
