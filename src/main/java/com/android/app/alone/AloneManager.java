package com.android.app.alone;

import android.content.Context;

import com.mibelor.multiaid.AppConfigManager;
import com.mibelor.multiaid.feedback.AppInfo;

import java.util.Collections;

/**
 * How a clone is installed: -1 not chosen yet, 0 in the engine, 1 as an independent copy, 2 on the
 * cloud phone. The choice is kept with the clone in the engine's config.
 */
public class AloneManager {
    public static final AloneManager INSTANCE = new AloneManager();

    /** The install type's name for reports. */
    public String getAppType(AppInfo app) {
        switch (app.getInstallType()) {
            case 0:
                return "内置分身";
            case 1:
                return "独立分身";
            case 2:
                return "云手机";
            default:
                return "未选择";
        }
    }

    public void saveInstallType(Context context, AppInfo app, int type) {
        AppConfigManager.getInstance().init(context);
        AppConfigManager.getInstance().saveAppInfo(app.getAppPath(), app.getPackageName(),
                Collections.singletonMap("type", String.valueOf(type)), app.getUid());
    }
}
