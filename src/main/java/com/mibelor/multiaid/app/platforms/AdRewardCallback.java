/*
 * Receives the ad events that come before a launch and hands control back to ASM once the ad is
 * finished. onHandle records in rewardValid whether the ad's reward counts. A dismiss, or event
 * code 1002, calls ASM.D, which leads to E with the reward flag set to true.
 */
package com.mibelor.multiaid.app.platforms;

import android.content.Context;
import android.util.Log;

import com.android.app.content.avds.CallBackForAdAction;
import com.mibelor.multiaid.feedback.AppInfo;
import com.mibelor.multiaid.util.log.LogUtil;

import java.util.Map;

import splash.SplashManager;

public class AdRewardCallback implements CallBackForAdAction {
    private final ASM manager;
    private final Context context;
    private final AppInfo appInfo;
    public boolean rewardValid; // 标识激励广告是否有效，true表示有效，false表示无效
    private final SplashManager.Callback callback;

    public AdRewardCallback(ASM manager, Context context, AppInfo appInfo, SplashManager.Callback callback) {
        this.manager = manager;
        this.context = context;
        this.appInfo = appInfo;
        this.callback = callback;
        this.rewardValid = false;
    }

    /**
     * 广告关闭回调
     */
    @Override
    public void onAdDismiss(int type) {
        Log.d("AppStartupManager", "onAdDismiss: isRewardValid = " + rewardValid);
        // Passes true whatever rewardValid holds, so ASM.isRewarded is set to true after any
        // dismissed ad.
        ASM.D(manager, context, appInfo, callback, true);
    }
    /**
     * 广告事件回调
     */
    @Override
    public void onHandle(int code, Map<String, Object> map) {
        LogUtil.d("AppStartupManager", "onHandle: action = " + code + ", map = " + map);
        // A missing key or a null value leaves rewardValid as it was. A value that is not a
        // Boolean would make the cast throw.
        if (map.containsKey("adReward")) {
            Object reward = map.get("adReward");
            if (reward != null) {
                rewardValid = (Boolean) reward;
            }
        }
        switch (code) {
            // Starts the launch step the same way a dismiss does; any other code only updates
            // rewardValid.
            case 1002:
                ASM.D(manager, context, appInfo, callback, true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRemember() {

    }
}
