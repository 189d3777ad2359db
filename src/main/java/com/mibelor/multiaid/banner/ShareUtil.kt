/*
 * Gathers account helpers for payment, sharing, free-trial visibility and the new-user window,
 * backed by SharedPreferences files and one server endpoint. queryPayResult builds a JSON of app
 * and device identifiers, AES-encrypts it, posts it and copies the nested "alipay" status and type
 * into a PayQueryResult. checkOldManAtPosition mixes server ad config, AdSwitch groups and a
 * first-seen timestamp ("show_private_time" in the "hello" file) to decide whether the user is
 * past the new-user window, and getNextDayStartTime reads the same timestamp. Both lazily fill the
 * shared prefs field, so either may run first. Share codes are stored per rid in the "alipay"
 * file.
 */
package com.mibelor.multiaid.banner

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import android.util.Log
import com.android.app.content.avds.AdConfigUtil
import com.example.bytedancebi.BiManager
import com.mibelor.multiaid.AppConfigManager
import com.mibelor.multiaid.GameUtil
import com.mibelor.multiaid.R
import com.mibelor.multiaid.common.SpM
import com.mibelor.multiaid.feedback.CommonDialog
import com.mibelor.multiaid.feedback.SpAesUtil
import com.mibelor.multiaid.free.FSU
import com.mibelor.multiaid.pay.PU
import com.mibelor.multiaid.util.enc.AES
import com.mibelor.multiaid.util.log.LogUtil
import com.mibelor.multiaid.uuu.info.DAI
import com.galtenor.kxqp.info.DualaidApkInfoUser
import com.galtenor.kxqp.splash.bean.NewUserConfig
import com.galtenor.kxqp.util.CommonData
import com.galtenor.kxqp.util.HttpUtil
import com.galtenor.kxqp.util.JsonBuilder
import com.galtenor.kxqp.util.KsReportUtil
import com.galtenor.kxqp.util.ResUtil
import org.json.JSONException
import org.json.JSONObject
import url.UrlUtil
import network.NetworkUtil
import ad.AdSwitch
import java.util.TimeZone
import kotlin.math.abs

object ShareUtil {
    /**
     * Preferences file for the ad-removal flag, the hidden-trial flag and share data; getShareCode
     * and getShareContent open the same file by its literal name.
     */
    private const val PREFS_NAME = "alipay"
    private const val KEY_DELETE_BAIDU_AD = "delete_baidu_ad"

    @JvmStatic
    fun isBaiduAdDeleted(context: Context): Boolean {
        // Only reads the flag: nothing in this object writes KEY_DELETE_BAIDU_AD, so it stays
        // false until it is set elsewhere.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getBoolean(KEY_DELETE_BAIDU_AD, false)
    }

    /** Whether the home page loads its ads: not once the user has paid them away. */
    @JvmStatic
    fun isEnabled(context: Context): Boolean = !isBaiduAdDeleted(context)

    @JvmStatic
    @Throws(Exception::class)
    fun queryPayResult(context: Context?): PayQueryResult {
        // Stays at its defaults unless the server reports a nonzero status, so callers get a
        // default result for empty, blank or zero-status replies.
        val result = PayQueryResult()
        GameUtil.getInstance().setContext(context)
        val appConfigManager = AppConfigManager.getInstance()
        appConfigManager.init(context)

        val path = UrlUtil.buildUrl(CommonData.CHECK_PAY_URL)
        val jSONObject = JSONObject()
        val jSONBuilder = JsonBuilder(jSONObject)
        jSONBuilder.put("sdkver", DAI.getOTAVersion(context))
        jSONBuilder.put("vc", DualaidApkInfoUser.getApkVersion(context))
        jSONBuilder.put("vn", DualaidApkInfoUser.getApkVersionName(context))
        jSONBuilder.put("compver", appConfigManager.getCompVersion())
        jSONBuilder.put("mainver", DAI.getCurrentMainVersion(context))
        jSONBuilder.put("chid", DAI.getApkMainCh(context))
        jSONBuilder.put("subchid", DAI.getApkSubCh(context))
        jSONBuilder.put("uid", appConfigManager.getUid())
        jSONBuilder.put("aid", PU.getAid(context))
        jSONBuilder.put("new", "1")
        jSONBuilder.put("rid", SpAesUtil.getInstance().getRid(context))
        jSONBuilder.put("issl", "0")
        val json = jSONBuilder.json
        Log.d("ShareUtil", "queryAlreadyPayForServer: $json")
        val enAes = AES.encrypt(json.toString())
        Log.d("ShareUtil", "queryAlreadyPayForServer: $enAes")
        Log.d("ShareUtil", "queryAlreadyPayForServer: $path")
        // The body is the AES-encrypted JSON string, and the reply is expected encrypted as well.
        // An empty reply skips all parsing.
        val httpResult = HttpUtil.post(path, enAes, 15000, 15000)
        Log.d("ShareUtil", "result:_$httpResult")

        if (!TextUtils.isEmpty(httpResult)) {
            val deAesV2NoException = PU.decrypt(httpResult, "utf-8")
            // Throws JSONException if the decrypted text is not a JSON object. The method declares
            // @Throws, so the caller must handle this.
            val jsonObject = JSONObject(deAesV2NoException)
            if (jsonObject.length() > 0) {
                // The "alipay" field holds a JSON object serialized as a string, so it is parsed a
                // second time below.
                val payResult = jsonObject.optString("alipay")
                if (!TextUtils.isEmpty(payResult)) {
                    val payResultObj = JSONObject(payResult)
                    val status = payResultObj.optInt("status")
                    // Status 0 counts as no record; type and status are copied together only when
                    // status is nonzero.
                    if (status != 0) {
                        val type = payResultObj.optInt("type")
                        result.setType(type)
                        result.setStatus(status)
                    }
                }
            } else {
                Log.d("ShareUtil", "jsonObject is null")
            }
        }
        return result
    }

    private const val KEY_HIDE_TRIAL = "hide_free_trial"

    /**
     * 用户分享过：服务器为本账号发过分享码
     */
    @JvmStatic
    fun hasShared(context: Context): Boolean {
        // Any non-empty stored code counts, whatever its content.
        return !TextUtils.isEmpty(getShareCode(context))
    }

    @JvmStatic
    fun isFreeTrialHidden(context: Context): Boolean {
        val sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Once stored, the flag wins and the trial state is not queried again.
        if (sp.getBoolean(KEY_HIDE_TRIAL, false)) {
            return true
        }
        val trialState = FSU.getInstance(context).getFreeTrialState()
        // Trial states 2 and 3 persist the hidden flag, so the answer stays true later even if the
        // trial state changes.
        if (trialState == 2 || trialState == 3) {
            setFreeTrialHidden(context, true)
            return true
        }
        return false
    }

    @JvmStatic
    fun setFreeTrialHidden(context: Context, hidden: Boolean) {
        // commit writes synchronously, so an isFreeTrialHidden call right after sees the new
        // value.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(KEY_HIDE_TRIAL, hidden)
            .commit()
    }

    /**
     * Lazily bound to the "hello" file by whichever of checkOldManAtPosition or
     * getNextDayStartTime runs first, using that caller's context.
     */
    @JvmField
    var prefs: SharedPreferences? = null

    @JvmStatic
    fun checkOldMan(context: Context): Boolean {
        // Position -1 is the general check, the only one that also updates BiManager's new-user
        // flag.
        return checkOldManAtPosition(context)
    }

    @JvmStatic
    fun checkImeiOrShowDialog(context: Context): Boolean {
        val imei = NetworkUtil.getImei(context)
        Log.d("ShareUtil", "imei:$imei")
        // Passes when the IMEI is non-empty and either parses to a nonzero number or fails to
        // parse at all. For example, "000000" parses to 0 and falls through to the dialog.
        if (!TextUtils.isEmpty(imei)) {
            try {
                val parseLong = imei!!.toLong()
                if (parseLong != 0L) {
                    return true
                }
            } catch (ignored: Exception) {
                return true
            }
        }
        val buildString = String.format(ResUtil.getString(context, R.string.open_imei_dialog)!!, ResUtil.getString(context, R.string.app_name))
        val startPreferenceListener = CommonDialog.create(context, buildString, true, null, ResUtil.getString(context, R.string.share_register_but), object : CommonDialog.DialogListener {
            override fun onNegativeClick(dialog: Dialog) {
            }

            override fun onPositiveClick(dialog: Dialog) {
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
            }
        })
        if (startPreferenceListener != null && startPreferenceListener.isShowing) {
            startPreferenceListener.dismiss()
        }
        // Touches outside the dialog are disabled, so only the positive button dismisses it.
        if (startPreferenceListener != null) {
            startPreferenceListener.setCanceledOnTouchOutside(false)
            startPreferenceListener.show()
        }
        // Returns false at once after showing the dialog; it does not wait for the user's choice.
        return false
    }

    @JvmStatic
    @JvmOverloads
    fun checkOldManAtPosition(context: Context, position: Int = -1): Boolean {
        val pos = position.toString()
        // Defaults to 2 days unless applyServerNewUserDays stored a server value.
        var limitDay = SpM.getInt(context, "app_info", "check_new_user_in_a_few_days", 2)
        var isAct = false
        val n: NewUserConfig? = if (position != -1) {
            AdConfigUtil.getAdNewUserConfig(context, position)
        } else null

        val plat = DualaidApkInfoUser.getTouFangPlatFrom(context)
        LogUtil.debug("ShareUtil", "checkOldMan: position = $position, adNewUserConfig = $n, plat = $plat, ${AdSwitch.getGroupInfo()}")
        if (n != null) {
            // An empty platform selects the non-TouFang day and act fields. A showDay of 3 gives
            // limitDay 2, and a showDay of 0 or 1 clamps to 0.
            if (TextUtils.isEmpty(plat)) {
                limitDay = kotlin.math.max((n.getShowDay() - 1).toDouble(), 0.0).toInt()
                isAct = n.getUserAct() == 1
            } else {
                limitDay = kotlin.math.max((n.getTouShowDay() - 1).toDouble(), 0.0).toInt()
                isAct = n.getTouUserAct() == 1
            }
        }
        // Reported on every call, before any early return below.
        AdConfigUtil.reportAdNewUserShowBi(context, !TextUtils.isEmpty(plat))

        // AdSwitch groups override the config only for position-specific checks, never for the
        // general one.
        if (position != -1) {
            if (AdSwitch.isKg1() || AdSwitch.isJw5()) {
                LogUtil.debug("ShareUtil", "checkOldMan: KG-1 or JW-5")
                limitDay = 0
                isAct = true
            } else if (AdSwitch.isKg2() || AdSwitch.isJw6() || AdSwitch.isKg2Alt() || AdSwitch.isJw6Alt()) {
                LogUtil.debug("ShareUtil", "checkOldMan: KG-2 or JW-6")
                limitDay = 0
                isAct = false
            } else {
                LogUtil.debug("ShareUtil", "checkOldMan: other")
            }
        }

        LogUtil.debug("ShareUtil", "checkOldMan: days = $limitDay, act = $isAct")

        if (prefs == null) {
            prefs = context.getSharedPreferences("hello", 0)
        }
        val newUser = DualaidApkInfoUser.checkIsNewUser(context)
        var showPrivateTime = prefs!!.getLong("show_private_time", 0L)
        LogUtil.debug("ShareUtil", "checkOldMan: new_usr = $newUser, show_private_time = $showPrivateTime, ${prefs!!.getBoolean("old_main_$pos", false)}, $isAct")

        val checkKSReportDo1: Boolean = KsReportUtil.checkKSReportDo(context, 1)
        val checkKSReportDo2: Boolean = KsReportUtil.checkKSReportDo(context, 2)
        LogUtil.debug("ShareUtil", "checkOldMan: checkKSReportDo1=$checkKSReportDo1, $checkKSReportDo2")

        val launchAppSuccess = DualaidApkInfoUser.isLaunchAppSuccess(context)
        // A stored -1 is a sentinel that always means an old user; it returns before any timestamp
        // is written or BI flag set.
        if (showPrivateTime == -1L) return true

        if (!newUser) return true
        // If either KS report check passes and the app has launched successfully, the waiting
        // period drops to zero days.
        if (checkKSReportDo1 || checkKSReportDo2) {
            if (launchAppSuccess) {
                limitDay = 0
            }
        }
        LogUtil.debug("ShareUtil", "checkOldMan: days=$limitDay")

        val currentDetailTime = System.currentTimeMillis()
        // The first evaluation records now as the first-seen time, so the elapsed time below
        // starts near zero.
        if (showPrivateTime == 0L) {
            showPrivateTime = currentDetailTime
            prefs!!.edit().putLong("show_private_time", showPrivateTime).apply()
        }
        var dayOffset = limitDay
        // with act set and no successful launch yet, wait at least until the next day
        if (dayOffset == 0 && isAct && !launchAppSuccess) {
            dayOffset = 1
        }

        // rawOffset ignores daylight saving, so "midnight" here is standard-time midnight.
        val timeZoneOffset = TimeZone.getDefault().rawOffset
        val dayLength = 24 * 60 * 60 * 1000L
        // Milliseconds from the first-seen time to the next local midnight. In UTC+8 (offset
        // 28,800,000) with first-seen at local 18:00, the remainder is 64,800,000 and extraTime is
        // 21,600,000, which is 6 hours.
        val extraTime = (dayLength + showPrivateTime - (showPrivateTime + timeZoneOffset) % dayLength) - showPrivateTime
        // abs means a clock set backwards still counts as elapsed time.
        val timeDiff = abs((currentDetailTime - showPrivateTime).toDouble())

        // dayOffset 1 waits until the first local midnight and dayOffset 2 until the one after.
        // With dayOffset 0 the threshold is at most zero, so the check passes almost immediately.
        val condition = timeDiff > extraTime + (1000L * 60 * 60 * 24 * (dayOffset - 1))
        LogUtil.debug("ShareUtil", "checkOldMan: b = $condition, position = $position")

        // Only the general check updates the BI new-user flag.
        if (position == -1) {
            BiManager.setNewUser(!condition)
        }
        return condition
    }

    @JvmStatic
    fun getNextDayStartTime(context: Context): Long {
         if (prefs == null) {
            prefs = context.getSharedPreferences("hello", 0)
        }
        val showPrivateTime = prefs!!.getLong("show_private_time", 0L)
        // The -1 sentinel is passed through unchanged rather than converted to a time.
        if (showPrivateTime == -1L) return showPrivateTime

        val timeZoneOffset = TimeZone.getDefault().rawOffset
        val dayLength = 24 * 60 * 60 * 1000L // 24 hours in milliseconds
        val remainder = (showPrivateTime + timeZoneOffset) % dayLength
        // Same midnight formula as checkOldManAtPosition. With nothing stored (0), this yields the
        // first local midnight after the epoch.
        val nextDayStart = dayLength + showPrivateTime - remainder
        return nextDayStart
    }

    @JvmStatic
    fun decodeCsvChars(data: String, offset: Int): String {
        // Trailing empty pieces are dropped. Every remaining piece must be a decimal integer, or
        // toInt throws NumberFormatException.
        val chars = data.split(",").dropLastWhile { it.isEmpty() }
        val result = StringBuilder()
        for (charCode in chars) {
            // Each code minus the offset becomes one char; for example, "66,67" with offset 1
            // gives "AB".
            result.append((charCode.toInt() - offset).toChar())
        }
        return result.toString()
    }

    @JvmStatic
    fun getConfigKey(): String {
        val key = "109,122,109,113,117,116,105,98,115,102"
        // The key is kept as comma-separated codes shifted by 1 and rebuilt on every call.
        return decodeCsvChars(key, 1)
    }

    @JvmStatic
    fun buildShareInfo(context: Context): ShareInfo {
        // Carries the same identifiers as the queryPayResult request but as strings, leaves out
        // "new" and "issl", and adds the stored share code.
        val info = ShareInfo()
        GameUtil.getInstance().setContext(context)
        val appConfigManager = AppConfigManager.getInstance()
        appConfigManager.init(context)
        info.setSdkVer(DAI.getOTAVersion(context).toString())
        info.setVc(DualaidApkInfoUser.getApkVersion(context).toString())
        info.setVn(DualaidApkInfoUser.getApkVersionName(context))
        info.setCompVer(appConfigManager.getCompVersion())
        info.setMainVer(DAI.getCurrentMainVersion(context).toString())
        info.setChId(DAI.getApkMainCh(context).toString())
        info.setSubChId(DAI.getApkSubCh(context).toString())
        info.setUid(appConfigManager.getUid())
        info.setRid(SpAesUtil.getInstance().getRid(context))
        info.setAid(PU.getAid(context))
        info.setShareCode(getShareCode(context))
        return info
    }

    @JvmStatic
    fun buildShareInfoWithCode(context: Context, code: String?): ShareInfo {
        val info = buildShareInfo(context)
        info.setCode(code)
        return info
    }

    @JvmStatic
    fun buildShareInfoWithCodeAndName(context: Context, name: String?, code: String?): ShareInfo {
        val info = buildShareInfo(context)
        info.setName(name)
        info.setCode(code)
        return info
    }

    @JvmStatic
    fun getShareCode(context: Context): String? {
        // A literal "null" rid is treated as empty, so the key becomes plain "share_code". A rid
        // "abc" gives the key "share_codeabc".
        var rid = SpAesUtil.getInstance().getRid(context)
        if (!TextUtils.isEmpty(rid)) {
             if (TextUtils.equals(rid, "null")) {
                 rid = ""
             }
        }
        val share_code = "share_code$rid"
        val sp = context.getSharedPreferences("alipay", 0)
        val code = sp.getString(share_code, null)
        LogUtil.debug("ShareUtil", "getShareCode: $code")
        return code
    }

    @JvmStatic
    fun getShareContent(context: Context): String? {
        val sp = context.getSharedPreferences("alipay", 0)
        val content = sp.getString("share_content", null)
        LogUtil.debug("ShareUtil", "getShareContent: $content")
        return content
    }

    @JvmStatic
    fun applyServerNewUserDays(context: Context?, setting: String) {
        try {
            val json = JSONObject(setting)
            // A missing key yields -1 and leaves the stored value alone. Any other number,
            // including 0 or a negative value, is written as is.
            val newUserDays = json.optInt("newUserDays", -1)
            LogUtil.debug("ShareUtil", "setServerControlNewUserDays: $newUserDays")
            if (newUserDays != -1) {
                SpM.putInt(context, "app_info", "check_new_user_in_a_few_days", newUserDays)
            }
        } catch (e: JSONException) {
            // Invalid JSON is only printed and otherwise ignored, leaving the stored day count
            // unchanged.
            e.printStackTrace()
        }
    }
}
