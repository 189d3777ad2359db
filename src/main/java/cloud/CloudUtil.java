package cloud;

import android.content.Context;

import network.NetworkUtil;

/**
 * Whether the cloud phone can stand in for a local clone: it needs the network.
 */
public class CloudUtil {
    public static boolean isCloudEnabled(Context context) {
        return NetworkUtil.isConnected(context);
    }
}
