package service;

import android.content.Context;
import android.content.Intent;

import com.galtenor.kxqp.SmtServService;
import com.mibelor.multiaid.ChannelUtil;

public class ServiceStarter {

    /**
     * Starts the app's background service.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SmtServService.class);
        intent.setAction("com.galtenor.kxqp.action.SmtServService");
        ChannelUtil.startService(context, intent);
    }
}
