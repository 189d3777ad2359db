package com.galtenor.kxqp.util;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Intents of system screens.
 */
public class IntentUtil {

    /** The system's details screen of the given package, where its permissions are switched. */
    public static Intent getSettingsIntent(String packageName) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
