package com.mibelor.multiaid;

import android.content.Context;

import java.util.List;

/**
 * Loads the update list (the cloned apps' and components' newest builds) from the update service
 * and keeps it for AppUpdateUtil. Blocking.
 */
public class ConfigLoader {
    private static List<UpdateInfo> updateList;

    public static void load(Context context) {
        AppConfigManager manager = AppConfigManager.getInstance();
        manager.init(context);
        List<UpdateInfo> list = manager.getUpdateList(5000, 5000);
        if (list != null) {
            updateList = list;
        }
    }

    public static List<UpdateInfo> getUpdateList() {
        return updateList;
    }
}
