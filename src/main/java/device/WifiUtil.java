package device;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * The Wi-Fi connection the phone is on.
 */
public class WifiUtil {

    public static final WifiUtil instance = new WifiUtil();

    public WifiState getWifiInfo(Context context) {
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager != null ? manager.getConnectionInfo() : null;
        return info == null ? new WifiState("", "", "", 0)
                : new WifiState(info.getSSID(), info.getBSSID(), formatIp(info.getIpAddress()), info.getRssi());
    }

    private static String formatIp(int ip) {
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
    }

    public static class WifiState {
        private final String ssid;
        private final String bssid;
        private final String ip;
        private final int signal;

        WifiState(String ssid, String bssid, String ip, int signal) {
            this.ssid = ssid;
            this.bssid = bssid;
            this.ip = ip;
            this.signal = signal;
        }

        public String getSsid() {
            return ssid;
        }

        public String getBssid() {
            return bssid;
        }

        public String getIp() {
            return ip;
        }

        public int getSignal() {
            return signal;
        }
    }
}
