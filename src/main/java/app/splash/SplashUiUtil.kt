/*
 * Handles splash decisions and BI exposure reports for screens. shouldShowMainSplash checks the
 * splash ad held in ConfigHolder: if one is loaded it reports a launch event and opens the main
 * screen; otherwise it shows the main splash when allowed or clears the pending flag.
 * reportUiExposure sends one event per screen creation, tagged with whether that ad was present.
 */
package app.splash

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import com.android.app.content.avds.AdStatisticUtil
import com.example.bytedancebi.BiReport
import com.mibelor.multiaid.feedback.AppRouter
import com.mibelor.multiaid.util.log.LogUtil
import ad.AdSwitch
import strategy.StrategyConfig
import mainsplash.SplashDisplayer
import startup.ConfigHolder
import splash.SplashManager

object SplashUiUtil {

    const val TAG = "UIHandleUtil"

    /**
     * Returns true only when a splash ad was already loaded, in which case the main screen has
     * already been opened here.
     */
    @JvmStatic
    fun shouldShowMainSplash(activity: Activity): Boolean {
        val ad = ConfigHolder.config.get()?.splashAvd
        LogUtil.log(TAG, "checkNeedShowMainSplash: $ad")
        if (ad != null) {
            BiReport.getInstance()
                .putKey("da_splash_pos", AdStatisticUtil.getAdPosition(AdStatisticUtil.AD_POSITION.MAIN))
                .putKey("da_tag", AdStatisticUtil.getSplashTag())
                .putKey("da_strategy_type", StrategyConfig.getStrategyType("splash"))
                .putKey("da_ad_diff_time", AdStatisticUtil.getSplashActionTime())
                .putKey("da_code_launch", if (SplashManager.isColdStart()) 1 else 2)
                .apply("da_ad_launch_2_main")
            AppRouter.openMain(activity)
        } else {
            if (AdSwitch.isSplashEnabled()) {
                if (SplashDisplayer.canShow()) {
                    SplashDisplayer.show(activity)
                } else {
                    // Each path that shows no splash clears the main-splash pending flag; the show
                    // path leaves the flag unchanged here.
                    SplashManager.getInstance().setMainSplashPending(false)
                }
            } else {
                SplashManager.getInstance().setMainSplashPending(false)
            }
        }
        return ad != null
    }

    @JvmStatic
    fun reportUiExposure(intent: Intent, activityName: String?) {
        // An empty or null name logs an error and sends no event.
        if (TextUtils.isEmpty(activityName)) {
            Log.e(TAG, "reportUIExporsue: uiName is empty")
            return
        }
        val intentFrom = intent.getStringExtra("from")
        val ad = ConfigHolder.config.get()?.splashAvd
        LogUtil.log(TAG, "reportUIExporsue: intentFrom = $intentFrom, $ad")
        val biReport = BiReport.getInstance()
            .putKey("da_activity", activityName)
            .putKey("da_best_ad", if (ad != null) "da_success" else "da_fail")
        // The splash tag and strategy type are added only when the ad is present. da_from is added
        // only when the intent carries a non-empty "from" extra.
        if (ad != null) {
            biReport
                .putKey("da_tag", AdStatisticUtil.getSplashTag())
                .putKey("da_strategy_type", StrategyConfig.getStrategyType("splash"))
        }
        if (!TextUtils.isEmpty(intentFrom)) {
            biReport.putKey("da_from", intentFrom)
        }
        biReport.putKey("da_ui_event_name", "onCreate")
            .apply("da_ui_activity_event")
    }
}
