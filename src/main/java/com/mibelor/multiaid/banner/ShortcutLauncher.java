package com.mibelor.multiaid.banner;

import android.content.Context;

import com.mibelor.multiaid.GameUtil;
import com.mibelor.multiaid.feedback.ShortcutCallback;
import com.mibelor.multiaid.pay.PU;

/**
 * Asks for the VIP right a launch needs: a VIP user goes on at once, any other user is shown the
 * VIP page.
 */
public class ShortcutLauncher {
    public void request(Context context, ShortcutCallback.Listener listener) {
        listener.onStart("vip");
        if (PU.checkVip(context, true)) {
            listener.onSuccess("vip");
        } else {
            GameUtil.openVipPage(context);
        }
        listener.onFinish();
    }
}
