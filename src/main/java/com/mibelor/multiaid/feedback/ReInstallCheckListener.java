package com.mibelor.multiaid.feedback;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.mibelor.multiaid.util.log.LogUtil;
import com.mibelor.multiaid.wra.PMW;
import com.galtenor.kxqp.util.ThreadUtil;

import java.util.List;

/**
 * After dismissal, this runs the reinstall check on the serial thread and then posts onDone to the
 * UI thread.
 */
public class ReInstallCheckListener implements AssistantPkgUtil.DismissListener {
        private final int userId;
        private final String packageName;
        private final boolean needCheck;
        private final Context context;
        private final AppInfo appInfo;
        private final Runnable onDone;
        
        public ReInstallCheckListener(int userId, String packageName, boolean needCheck,
                                     Context context, AppInfo appInfo, Runnable onDone) {
            this.userId = userId;
            this.packageName = packageName;
            this.needCheck = needCheck;
            this.context = context;
            this.appInfo = appInfo;
            this.onDone = onDone;
        }

    @Override
    public void onDismiss() {
            LogUtil.debug("AbiManager", "checkNeedReInstall onDismiss: ");
        
            // The package lookups and moveToAssistant run on the serial thread instead of inside
            // the dismiss callback.
            ThreadUtil.runOnSerialThread(()->{checkNeedReInstall(userId,packageName,needCheck,context,appInfo,onDone);});
        }
        
        public static void checkNeedReInstall(int userId, String packageName, boolean needCheck,
                                              Context context, AppInfo appInfo, Runnable onDone) {
            LogUtil.debug("AbiManager", "checkNeedReInstall computationAfterSerial: ");
            // Flags 0 asks only for whether the package exists for userId. A null result means it
            // is not installed for that user.
            ApplicationInfo arm64AppInfo = PMW.getInstance().getApplicationInfo(userId, packageName, 0);
            LogUtil.debug("AbiManager", "checkNeedReInstall applicationInfo = " + arm64AppInfo + ", " + userId + ", " + packageName + ", " + needCheck);
            
            // moveToAssistant runs at once when the package is not installed for this user or when
            // no check was requested.
            if (arm64AppInfo == null || !needCheck) {
                AbiManager.moveToAssistant(context, appInfo );
            } else {
                List<String> unavailblePackages = PMW.getInstance().getUnavailablePackages(userId, packageName);
                Log.d("AbiManager", "unavailblePackages = " + (unavailblePackages != null ? unavailblePackages.size() : null));
                // Otherwise moveToAssistant runs only when the unavailable list names this same
                // package. A null list, an empty list, or a list of other packages leads to no
                // moveToAssistant call.
                if (unavailblePackages != null && unavailblePackages.size() > 0) {
                    for (String unavailblePkg : unavailblePackages) {
                        Log.d("AbiManager", " unavailblePkg = " + unavailblePkg);
                    }
                    if (unavailblePackages.contains(packageName)) {
                        AbiManager.moveToAssistant(context, appInfo);
                    }
                }
            }
            
            // onDone runs on every path, posted to the UI thread. A null onDone is skipped.
            if (onDone != null) {
                ThreadUtil.runOnUiThread(onDone);
            }
        }
    }
