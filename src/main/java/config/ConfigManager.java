package config;

import android.content.Context;
import android.util.Log;

/**
 * Takes note of the ad configuration updates that the ad layer reports.
 */
public class ConfigManager {
    public static final ConfigManager INSTANCE = new ConfigManager();

    public void refresh(Context context, boolean force, boolean notify) {
        Log.d("ConfigManager", "refresh: force = " + force + ", notify = " + notify);
    }
}
