package com.galtenor.kxqp.pay;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * What WeChat pay rests on: WeChat installed on the device.
 */
public class PayHandleUtil {

    public static boolean checkWeChatPayStatus(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
