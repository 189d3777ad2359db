package cloud;

import android.content.Context;

import network.NetworkUtil;

/**
 * Whether the cloud phone can stand in for a local clone: it needs the network.
 */
public class CloudUtil {
    /** 1 while the cloud phone can stand in, else 0. */
    public static int getState(Context context) {
        return isCloudEnabled(context) ? 1 : 0;
    }

    public static boolean isCloudEnabled(Context context) {
        return NetworkUtil.isConnected(context);
    }
}
