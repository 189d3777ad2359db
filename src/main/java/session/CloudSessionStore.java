package session;

import android.content.Context;
import android.text.TextUtils;

import com.android.app.cloud.data.CloudAppStore;
import com.android.app.cloud.data.CloudGroup;
import com.mibelor.multiaid.common.SpM;

import abtest.AbTestUtil;

/**
 * What the cloud client remembers between launches, in prefs "cloud_phone": the session token of
 * each clone slot, its count of confirmed connections and whether the long-press guide was shown.
 */
public class CloudSessionStore {
    private static final String SP = "cloud_phone";
    private static final CloudSessionStore instance = new CloudSessionStore();

    public boolean accountUnban;
    public boolean startCloudDirect;

    public static CloudSessionStore getInstance() {
        return instance;
    }

    private Context context() {
        return AbTestUtil.getAppContext();
    }

    public boolean hasClonedCloudGame(int uid) {
        for (CloudGroup group : CloudAppStore.INSTANCE.getAppConfig(context()).getGroups()) {
            if (group.getUid() == uid) {
                return true;
            }
        }
        return false;
    }

    public boolean isShowGuide() {
        return SpM.getBoolean(context(), SP, "guide_shown", false);
    }

    public void setGuideShown() {
        SpM.putBoolean(context(), SP, "guide_shown", true);
    }

    public int getLaunchSuccessCount(int uid) {
        return SpM.getInt(context(), SP, "launch_success_" + uid, 0);
    }

    public void addLaunchSuccess(int uid) {
        SpM.putInt(context(), SP, "launch_success_" + uid, getLaunchSuccessCount(uid) + 1);
    }

    public String getToken(int uid) {
        return SpM.getString(context(), SP, "token_" + uid, "");
    }

    public boolean hasSession(int uid) {
        return !TextUtils.isEmpty(getToken(uid));
    }

    public void setToken(String token, int uid) {
        SpM.putString(context(), SP, "token_" + uid, token);
    }

    public void setTokenId(String tokenId, int uid) {
        SpM.putString(context(), SP, "token_id_" + uid, tokenId);
    }

    public void setAccountUnban(boolean accountUnban) {
        this.accountUnban = accountUnban;
    }

    public void setStartCloudDirect(boolean startCloudDirect) {
        this.startCloudDirect = startCloudDirect;
    }
}
