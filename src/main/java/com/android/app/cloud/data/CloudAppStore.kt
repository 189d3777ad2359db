package com.android.app.cloud.data

import android.content.Context
import cloud.NotificationDotManager
import com.android.app.cloudPhone.client.R
import com.galtenor.kxqp.util.CommonData
import com.google.gson.Gson
import com.mibelor.multiaid.common.SpM
import com.mibelor.multiaid.feedback.HttpClient
import login.LoginManager
import org.json.JSONObject

/**
 * The account's cloud clones: the server's answer (VIP status with the clone slots and their apps)
 * is kept in prefs "cloud_phone", next to the slots added on this device and not yet paid for.
 */
object CloudAppStore {
    private const val SP = "cloud_phone"

    interface CloudDataCallback {
        fun onSuccess(vipStatusInfo: VipStatusInfo?)
        fun onFailed(info: String?)
    }

    class AppConfig(private val groups: List<CloudGroup>) {
        fun getGroups(): List<CloudGroup> = groups
    }

    fun getCachedVipStatus(context: Context): VipStatusInfo? =
        SpM.getString(context, SP, "vip_status", null)?.let { Gson().fromJson(it, VipStatusInfo::class.java) }

    /** With launchLastFree (an account unblock) the server also gives the account a free clone. */
    fun requestAppData(context: Context?, launchLastFree: Boolean, callback: CloudDataCallback) {
        if (context == null) {
            callback.onFailed("no context")
            return
        }
        val body = JSONObject().put("userId", LoginManager.getInstance().getUserId(context))
            .put("launchLastFree", launchLastFree).toString()
        HttpClient.getInstance().post(CommonData.CLOUD_APP_DATA_URL, body, object : HttpClient.HttpCallback {
            override fun onSuccess(response: String?) {
                val info = try {
                    Gson().fromJson(response, VipStatusInfo::class.java)
                } catch (e: Exception) {
                    null
                }
                if (info == null) {
                    callback.onFailed(response)
                    return
                }
                SpM.putString(context, SP, "vip_status", response)
                NotificationDotManager.getInstance().update(context)
                callback.onSuccess(info)
            }

            override fun onFailed(info: String?) {
                callback.onFailed(info)
            }
        })
    }

    /**
     * The server's slots followed by the ones added here, each ending in a divider cell. A slot added
     * here holds WeChat and the order cell.
     */
    fun getAppConfig(context: Context): AppConfig {
        val groups = ArrayList<CloudGroup>()
        getCachedVipStatus(context)?.list?.forEach { group ->
            group.serverApp = true
            groups.add(group)
        }
        for (uid in getCloneUids(context)) {
            if (groups.none { it.uid == uid }) {
                val group = CloudGroup()
                group.uid = uid
                group.apps.add(cell("com.tencent.mm", "微信"))
                group.apps.add(cell("com.phone.order", "开通"))
                groups.add(group)
            }
        }
        for (group in groups) {
            for (app in group.apps) {
                app.uid = group.uid
                app.expireTime = group.expireTime
                app.showHat = app.packageName == "com.tencent.mm"
                app.preLaunch = true
                app.iconPath = when (app.packageName) {
                    "com.phone.order" -> R.drawable.ic_order
                    "com.phone.renewal" -> R.drawable.ic_renewal
                    "com.eg.cleanmaster" -> R.drawable.ic_wechat_clean
                    else -> R.drawable.cloud_icon_wechat
                }
            }
            group.apps.add(CloudAppInfo(4))
        }
        return AppConfig(groups)
    }

    private fun cell(pkg: String, name: String): CloudAppInfo {
        val app = CloudAppInfo(2)
        app.packageName = pkg
        app.appName = name
        return app
    }

    private fun getCloneUids(context: Context): List<Int> =
        SpM.getString(context, SP, "clone_uids", "")!!.split(",").filter { it.isNotEmpty() }.map { it.toInt() }

    private fun saveCloneUids(context: Context, uids: List<Int>) {
        SpM.putString(context, SP, "clone_uids", uids.joinToString(","))
    }

    fun addCloneUid(context: Context, uid: Int) {
        saveCloneUids(context, getCloneUids(context) + uid)
    }

    fun deleteApp(context: Context, uid: Int) {
        saveCloneUids(context, getCloneUids(context) - uid)
    }
}
