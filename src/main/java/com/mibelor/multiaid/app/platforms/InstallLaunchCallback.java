/*
 * Reacts to the result codes IHU reports during an install-and-launch.
 */
package com.mibelor.multiaid.app.platforms;

import android.content.Context;
import android.util.Log;

import com.mibelor.multiaid.kxqp.util.IHU;

public class InstallLaunchCallback implements IHU.ResultCallback {
    private final ASM manager;
    private final Context context;

    public InstallLaunchCallback(ASM manager, Context context) {
        this.manager = manager;
        this.context = context;
    }

    @Override
    public void onResult(int code, String packageName) {
        Log.d("AppStartupManager", "dataInstallLaunch handleUIWithPkg: " + code + ", " + packageName);
        // Only code 1001 opens IHU's progress dialog for the package; other codes are only logged.
        switch (code) {
            case 1001:
                IHU.createProgressDialog(context, 0, packageName);
                break;
            default:
                break;
        }
    }
}
