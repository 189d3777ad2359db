package state;

import android.content.Context;

import com.android.app.cloud.data.CloudAppStore;
import com.android.app.cloud.data.CloudGroup;
import com.android.app.cloud.data.EngineInfo;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.HttpUtil;
import com.google.gson.Gson;
import com.mibelor.multiaid.common.SpM;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import abtest.AbTestUtil;
import login.LoginManager;

/**
 * State of the clone slots and of the cloud engine: the slot states of the stored config, the
 * engine answers of the server (kept per package) and the installed player-cache versions.
 */
public class CloudStateManager {
    private static final String SP = "cloud_phone";
    private static final CloudStateManager instance = new CloudStateManager();
    private final Map<String, EngineInfo> engineInfos = new HashMap<>();
    private final Map<Integer, Boolean> cleanMaster = new HashMap<>();

    public static CloudStateManager getInstance() {
        return instance;
    }

    public int getState(int uid) {
        for (CloudGroup group : CloudAppStore.INSTANCE.getAppConfig(AbTestUtil.getAppContext()).getGroups()) {
            if (group.getUid() == uid) {
                return group.getState();
            }
        }
        return 0;
    }

    public static String getLocalVersion(Context context, String pkg) {
        return SpM.getString(context, SP, "cache_version_" + pkg, "");
    }

    public void saveVersion(String pkg, String version) {
        SpM.putString(AbTestUtil.getAppContext(), SP, "cache_version_" + pkg, version);
    }

    public EngineInfo getEngineInfo(String pkg) {
        return engineInfos.get(pkg);
    }

    public void syncCleanMaster(int uid, String pkg, boolean clean) {
        cleanMaster.put(uid, clean);
    }

    /**
     * Asks the server for the engine of this slot, on the calling (worker) thread. The request says
     * which player cache is installed; null when the server can't be reached.
     */
    public EngineInfo fetchEngineInfo(boolean preload, String pkg, int uid, int gameId, int sid, Map<String, String> params) {
        Context context = AbTestUtil.getAppContext();
        try {
            JSONObject body = new JSONObject()
                    .put("userId", LoginManager.getInstance().getUserId(context))
                    .put("pkg", pkg).put("uid", uid).put("gameId", gameId).put("sid", sid)
                    .put("version", getLocalVersion(context, pkg))
                    .put("cleanMaster", Boolean.TRUE.equals(cleanMaster.get(uid)))
                    .put("params", new JSONObject(params));
            String result = HttpUtil.post(CommonData.CLOUD_ENGINE_URL, body.toString(), 15000, 15000);
            EngineInfo engineInfo = new Gson().fromJson(result, EngineInfo.class);
            if (engineInfo != null) {
                engineInfos.put(pkg, engineInfo);
            }
            return engineInfo;
        } catch (JSONException | RuntimeException e) {
            return null;
        }
    }
}
