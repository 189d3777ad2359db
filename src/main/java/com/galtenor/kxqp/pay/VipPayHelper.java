package com.galtenor.kxqp.pay;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.mibelor.multiaid.common.SpM;

import org.json.JSONException;
import org.json.JSONObject;

import payment.PayInfo;

/**
 * 会员购买是否开放，以及服务器随支付配置（alipay/order_info，支付方式一起下发）带来的购买优惠
 */
public class VipPayHelper {

    /**
     * 服务器下发过支付配置时才能购买
     */
    public static boolean isPayEnabled(Context context) {
        return !TextUtils.isEmpty(SpM.getString(context, "alipay", "order_info", ""));
    }

    /**
     * 支付配置里的 payInfo，没有时为 null
     */
    public static PayInfo getPayInfo(Context context) {
        try {
            JSONObject info = new JSONObject(SpM.getString(context, "alipay", "order_info", "")).optJSONObject("payInfo");
            return info == null ? null : new Gson().fromJson(info.toString(), PayInfo.class);
        } catch (JSONException e) {
            return null;
        }
    }
}
