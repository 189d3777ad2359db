package com.android.app.cloud.data;

/**
 * The server's answer to an engine query: status 1 gives the cloud phone's address ("host:port")
 * and a session token, status 2 asks for the player cache of the given version first (download
 * link), any other status refuses with a message.
 */
public class EngineInfo {
    public int status;
    public String ip;
    public String version;
    public String link;
    public String tokenId;
    public TokenInfo tokenInfo;
    public StartParams startParams;
    public String message;

    public static class TokenInfo {
        public String token;
    }

    public static class StartParams {
        public boolean video_switch_account_unban;
        public boolean video_switch_start_cloud_direct;
    }

    public static boolean isReady(EngineInfo engineInfo) {
        return engineInfo != null && engineInfo.status == 1;
    }

    public static boolean needsUpdate(EngineInfo engineInfo) {
        return engineInfo != null && engineInfo.status == 2;
    }

    @Override
    public String toString() {
        return "EngineInfo{status=" + status + ", ip=" + ip + ", version=" + version + ", message=" + message + "}";
    }
}
