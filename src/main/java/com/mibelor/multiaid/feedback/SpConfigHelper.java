package com.mibelor.multiaid.feedback;

import android.content.Context;

import com.mibelor.multiaid.common.SpM;

/**
 * Settings of the app's prompts.
 */
public class SpConfigHelper {
    private static final SpConfigHelper INSTANCE = new SpConfigHelper();

    public static SpConfigHelper getInstance() {
        return INSTANCE;
    }

    /** Whether prompts show only their confirm button. */
    public boolean isConfirmOnly(Context context) {
        return SpM.getBoolean(context, "sundry_config", "confirm_only", false);
    }
}
