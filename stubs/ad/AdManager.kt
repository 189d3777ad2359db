package ad

import android.content.Context
import env.Env

/**
 * Stand-in for the ad SDK's manager: it keeps the host's callback and environment. Once the host
 * has set the environment it reports a config update (the environment's name), as the SDK does
 * after its start; the host then fetches its ad config. There is no ad network here, so it never
 * asks for launch counts.
 */
object AdManager {
    private var callback: Callback? = null
    private var environment: Env? = null

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    @JvmStatic
    fun setEnvironment(env: Env) {
        environment = env
        callback?.onConfigUpdated(env.name)
    }

    interface Callback {
        fun onConfigUpdated(value: String)
        fun getOtherAppLaunchCount(context: Context): Int
        fun getHistoryAppLaunchCount(context: Context): Int
        fun onInit()
        fun getLast3DaysAppLaunchCount(context: Context): Int
        fun getMMAppLaunchCount(context: Context): Int
    }
}
