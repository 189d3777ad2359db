/*
 * Supplies the monitor SDK's extra JSON. Each getExtra call reads afresh the BI session id and
 * device id, the channel ids, the version codes and name, the Android id, the OAID, brand, model,
 * A/B info and API level. It packs them into one flat JSONObject and logs it under CP's tag. An
 * exception while building the object yields null rather than a partial object.
 */
package com.mibelor.multiaid.process;

import android.content.Context;
import android.util.Log;

import androidx.annotation.Nullable;

import com.example.bytedancebi.BiManager;
import com.mibelor.multiaid.util.log.LogUtil;
import com.galtenor.kxqp.info.DualaidApkInfoUser;

import monitor.MonitorConfig;

import org.json.JSONObject;

import device.DeviceInfoUtil;

import network.NetworkUtil;

import ad.AdSwitch;

/**
 * 提供由版本、渠道与设备信息组成的额外 JSON 参数
 */

public class ExtraInfoProvider implements MonitorConfig.ExtraProvider {
    /**
     * Kept from construction; every getExtra call reads the channel, version and identifier values
     * through it.
     */
    public final Context context;

    public ExtraInfoProvider(Context context) {
        this.context = context;
    }

    @Nullable
    @Override
    public JSONObject getExtra() {
        // These reads happen before the try, so an exception from any of them is not caught here
        // and leaves getExtra.
        String ssid = BiManager.getSsid();
        String devicesId = BiManager.getDeviceId();
        int chid = DualaidApkInfoUser.getMainChId(context);
        int subChid = DualaidApkInfoUser.getSubChId(context);
        int verc = DualaidApkInfoUser.getApkVersion(context);
        int firstVc = DualaidApkInfoUser.getFirstApkVersion(context);
        int vmVc = DualaidApkInfoUser.getCurrentUseCompVersion(context);
        String verN = DualaidApkInfoUser.getApkVersionName(context);
        JSONObject extraJson = null;
        try {
            extraJson = new org.json.JSONObject();
            // JSONObject.put with a null value removes the key, so a null ssid, device id, Android
            // id or OAID simply leaves that key out.
            extraJson.put("ssid", ssid)
                    .put("devicesId", devicesId)
                    .put("chid", chid)
                    .put("subChid", subChid)
                    .put("vc", verc)
                    .put("vn", verN)
                    .put("firstVc", firstVc)
                    .put("vm_vc", vmVc)
                    .put("androidId", NetworkUtil.getAndroidId(context))
                    .put("oaid", DualaidApkInfoUser.getOAID(context))
                    .put("brand", DeviceInfoUtil.getBrand())
                    .put("model", DeviceInfoUtil.getModel())
                    .put("all_ab_info", new org.json.JSONArray(AdSwitch.getAbInfo()))
                    .put("apilevel", DeviceInfoUtil.getApiLevel());
            // Logged through LogUtil.debug under the tag from CP.s(), the same tag the error log
            // below uses.
            LogUtil.debug(CP.s(), "getExtraJSONObject = " + extraJson);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(CP.s(), "getExtraJSONObject: has exception = " + e.getMessage());
            // Discards the half-built object, so callers get either every key that was put or
            // null. For example, A/B info that cannot become a JSONArray makes the whole result
            // null.
            extraJson = null;
        }
        return extraJson;
    }
}
