/*
 * Reports the virtual machine's hidden-API state, along with the version codes of the ART and
 * runtime packages, to a server at most about once a day. reportIfDue skips multi-app mode and any
 * report made within the last day, then runs reportState on a worker thread. reportState builds
 * the JSON and subscribes to the request. SuccessConsumer saves the new timestamp only when the
 * server reports success, so a failed report is tried again at the next due check.
 */
package com.galtenor.kxqp.util

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.util.Log

import com.mibelor.multiaid.ChannelUtil
import com.mibelor.multiaid.GameUtil
import com.mibelor.multiaid.common.SpM
import com.mibelor.multiaid.util.log.LogUtil
import com.mibelor.multiaid.wra.PMW
import com.galtenor.kxqp.info.DualaidApkInfoUser
import com.galtenor.kxqp.model.ResponseData

import io.reactivex.rxjava3.functions.Consumer

import java.util.concurrent.TimeUnit

import kotlin.math.abs

import network.ApiManager
import network.RxUtil

import org.json.JSONObject

object HiddenApiUtil {
    private const val TAG = "HiddenApiUtil"

    /**
     * Sends a single report built on top of the common channel params, and does nothing when the
     * VM isn't ready. Any exception is printed and swallowed, so the timestamp stays unchanged.
     */
    fun reportState(context: Context) {
        if (!GameUtil.isVmReady()) {
            Log.e(TAG, "reportHiddenApiState: vm init failed")
            return
        }
        val json: JSONObject = ChannelUtil.getCommonParams(context)
        try {
            val hiddenApiState = PMW.getInstance().getHiddenApiState()
            LogUtil.debug(TAG, "reportHiddenApiState: hiddenApiState = $hiddenApiState")
            json.put("api_state", hiddenApiState)
            // A package that isn't installed gives version code 0 instead of a missing key, so all
            // three fields are always sent.
            json.put("art_vc", getPackageInfoOrNull(context, "com.android.art")?.versionCode ?: 0)
            json.put("google_art_vc", getPackageInfoOrNull(context, "com.google.android.art")?.versionCode ?: 0)
            json.put("runtime_vc", getPackageInfoOrNull(context, "com.android.runtime")?.versionCode ?: 0)
            // The result arrives asynchronously: success goes to SuccessConsumer and errors are
            // only logged by the shared ErrorConsumer.
            RxUtil.subscribe(ApiManager.instance.getApiService().reportHiddenApiState(json), SuccessConsumer(context), ErrorConsumer.errorConsumer)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only NameNotFoundException becomes null; other exceptions reach the caller, where
     * reportState catches them.
     */
    fun getPackageInfoOrNull(context: Context, packageName: String): PackageInfo? {
        return try {
            // PackageManager.MATCH_APEX, so APEX modules are found too
            context.packageManager.getPackageInfo(packageName, 0x40000000)
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }

    fun reportIfDue(context: Context) {
        LogUtil.debug(TAG, "reportHiddenApiState: ")
        if (DualaidApkInfoUser.isMultiApp()) {
            Log.e(TAG, "reportHiddenApiState: is multiApp")
            return
        }
        val now = System.currentTimeMillis()
        // A missing key defaults to 0, so the first run is always due. Using abs also holds the
        // report back when the stored time is in the future. Example: last report 10 hours ago
        // gives 36,000,000 ms, which is below 86,400,000 ms, so the report is skipped.
        if (abs(now - SpM.getLong(context, "debug_config", "last_time_report_hidden_api_state", 0L)) < TimeUnit.DAYS.toMillis(1L)) {
            LogUtil.debug(TAG, "reportHiddenApiState: time limit")
            return
        }
        // The package lookups and request setup run off the calling thread.
        ThreadUtil.execute {
            reportState(context)
        }
    }

    class SuccessConsumer(private val context: Context) : Consumer<ResponseData<Any>> {
        override fun accept(responseData: ResponseData<Any>) {
            LogUtil.debug(TAG, "reportHiddenApiState: onSuccess: responseData = $responseData")
            // A response that isn't successful leaves the old time, so the next due check reports
            // again.
            if (responseData.isSuccess()) {
                SpM.putLong(context, "debug_config", "last_time_report_hidden_api_state", System.currentTimeMillis())
            }
        }
    }

    class ErrorConsumer : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            LogUtil.error(TAG, "reportHiddenApiState: onError: throwable = $throwable")
        }

        companion object {
            /**
             * A single shared instance, which is enough because the consumer holds no state.
             */
            val errorConsumer = ErrorConsumer()
        }
    }
}
