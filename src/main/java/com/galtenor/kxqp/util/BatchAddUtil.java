package com.galtenor.kxqp.util;

import android.content.Context;

import com.galtenor.kxqp.ui.InitialData;
import com.mibelor.multiaid.AppInfo2;

import java.util.ArrayList;
import java.util.List;

/**
 * Where a batch of clones goes: each copy of an app takes its own uid (clone space).
 */
public class BatchAddUtil {

    /** The count lowest uids that hold no clone of the game yet. */
    public static List<Integer> getUidList(Context context, AppInfo2 game, int count) {
        List<Integer> uids = new ArrayList<>();
        InitialData data = InitialData.getInstance(context);
        for (int uid = 0; uids.size() < count; uid++) {
            if (data.findApp(-1, uid, game.packageName) == null) {
                uids.add(uid);
            }
        }
        return uids;
    }
}
