package com.mibelor.multiaid.banner;

import android.text.TextUtils;

import org.json.JSONObject;

import java.util.Map;

/**
 * 支付结果：支付宝 SDK 返回的结果（resultStatus、result、memo），或服务器支付查询的结果（status、type）
 */
public class PayQueryResult {
    private String resultCode;
    private String sign;
    private String orderNo;
    private String timestamp;
    private String aliTrade;
    private String businessTag;
    private int type;
    private int status;

    public PayQueryResult() {
    }

    public PayQueryResult(Map map) {
        if (map == null) {
            return;
        }
        resultCode = (String) map.get("resultStatus");
        businessTag = (String) map.get("memo");
        String result = (String) map.get("result");
        if (TextUtils.isEmpty(result)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(result);
            sign = object.optString("sign");
            JSONObject response = object.optJSONObject("alipay_trade_app_pay_response");
            if (response != null) {
                orderNo = response.optString("out_trade_no");
                aliTrade = response.optString("trade_no");
                timestamp = response.optString("timestamp");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getSign() {
        return sign;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getAliTrade() {
        return aliTrade;
    }

    public String getOurTrade() {
        return orderNo;
    }

    public String getBusinessTag() {
        return businessTag;
    }

    public int getVipType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * 支付查询的状态：大于 0 表示服务器已有结论
     */
    public int getFlag() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
