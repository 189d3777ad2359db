package monitor;

import org.json.JSONObject;

/**
 * Stand-in for the crash and performance monitor's settings: the provider of the extra values
 * sent with each report.
 */
public class MonitorConfig {

    public static ExtraProvider extraProvider;

    public static void setExtraProvider(ExtraProvider provider) {
        extraProvider = provider;
    }

    public interface ExtraProvider {
        JSONObject getExtra();
    }
}
