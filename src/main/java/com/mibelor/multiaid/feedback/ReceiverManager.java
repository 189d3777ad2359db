package com.mibelor.multiaid.feedback;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * Registers the receivers the main process runs: connectivity changes and the component-update
 * trigger. Connectivity changes reach only receivers registered in code.
 */
public class ReceiverManager {

    public static void registerReceiver(Context context) {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(context.getPackageName() + ".action.phone_res_download");
        context.registerReceiver(new NotificationReceiver(), filter);
    }
}
