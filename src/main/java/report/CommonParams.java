package report;

import org.json.JSONObject;

/**
 * Holds the provider of the params that every report carries; it is asked each time.
 */
public class CommonParams {

    public interface Provider {
        JSONObject get();
    }

    public static Provider provider;

    public static void setProvider(Provider p) {
        provider = p;
    }
}
