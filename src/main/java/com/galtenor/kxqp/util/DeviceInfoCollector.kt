/*
 * Gathers device, build, channel and user identifiers into a key-value map and converts it to a
 * JSONObject. The two JSON entry points differ only in whether countryCode and localeCountryCode
 * are added to the base map that collectDeviceInfo builds. Every value is fetched again on each
 * call, and nothing is cached.
 */
package com.galtenor.kxqp.util

import android.content.Context
import android.os.Build
import com.mibelor.multiaid.uuu.info.DAI
import com.galtenor.kxqp.info.DualaidApkInfoUser
import abtest.AbTestUtil
import org.json.JSONException
import org.json.JSONObject
import device.DeviceInfoUtil
import network.NetworkUtil

/**
 * 采集设备和应用信息的工具类。
 */
object DeviceInfoCollector {

    /**
     * 获取设备信息 JSON 对象（基础版）。
     */
    @JvmStatic
    fun getDeviceInfoJson(context: Context): JSONObject {
        val map = collectDeviceInfo(context)
        return toJsonObject(map)
    }

    /**
     * 获取设备信息 JSON 对象（包含地区信息）。
     */
    @JvmStatic
    fun getDeviceInfoJsonWithLocale(context: Context): JSONObject {
        return toJsonObject(getDeviceInfoMap(context))
    }

    /**
     * 获取设备信息的 Map（包含地区信息）。
     */
    @JvmStatic
    fun getDeviceInfoMap(context: Context): Map<String, Any?> {
        // collectDeviceInfo returns a new mutable map on each call, so adding the locale keys here
        // changes no other caller's result.
        val map = collectDeviceInfo(context)
        map["countryCode"] = DeviceInfoUtil.getCountryCode(context)
        map["localeCountryCode"] = DeviceInfoUtil.getLocaleCountryCode()
        return map
    }

    /**
     * 采集基础设备信息。
     */
    private fun collectDeviceInfo(context: Context): MutableMap<String, Any?> {
        // The uid entry is null when the userInfo preferences hold no uid, but the key is still
        // present in the map.
        return mutableMapOf(
            "aid" to NetworkUtil.getAid(context),
            "pkgName" to context.packageName,
            "manufacturer" to DeviceInfoUtil.getManufacturer(),
            "brand" to DeviceInfoUtil.getBrand(),
            "model" to DeviceInfoUtil.getModel(),
            "device" to NetworkUtil.getDevice(),
            "screen" to DeviceInfoUtil.getScreenInfo(context),
            "compVer" to DualaidApkInfoUser.getCurrentUseCompVersion(context),
            "mainVer" to DAI.getMainVersion(context),
            "otaVer" to DAI.getOTAVersion(context),
            "chid" to DAI.getApkMainCh(context),
            "subchid" to DAI.getApkSubCh(context),
            "apiLevel" to Build.VERSION.SDK_INT,
            "targetSdkVer" to DualaidApkInfoUser.getTargetSdkVersion(context),
            "vercode" to DualaidApkInfoUser.getApkVersion(context),
            "vername" to DualaidApkInfoUser.getApkVersionName(context),
            "abTestType" to AbTestUtil.getAbTestType(context),
            "uid" to context.getSharedPreferences("userInfo", Context.MODE_PRIVATE)
                .getString("uid", null)
        )
    }

    /**
     * Map 转 JSONObject。
     */
    fun toJsonObject(map: Map<String, Any?>): JSONObject {
        // Each entry is put separately, so a JSONException on one key is printed and skipped while
        // the remaining keys still go in. Putting a null value removes the key in org.json, so a
        // missing uid is left out of the JSON.
        return JSONObject().apply {
            for (key in map.keys) {
                try {
                    put(key, map[key])
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
    }
}
