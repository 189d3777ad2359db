package com.mibelor.multiaid.feedback;

import android.content.Context;

import com.galtenor.kxqp.ui.InitialData;
import com.mibelor.multiaid.GameUtil;

/**
 * Puts a clone on the phone's home screen.
 */
public class DesktopIconHelper {

    public static void addIcon(Context context, String pkg, int uid) {
        AppInfo app = InitialData.getInstance(context).findApp(-1, uid, pkg);
        if (app != null) {
            GameUtil.getInstance().createShortcut(context, app);
        }
    }
}
