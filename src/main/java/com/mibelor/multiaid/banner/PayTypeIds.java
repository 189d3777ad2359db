package com.mibelor.multiaid.banner;

/**
 * 服务器下发的支付宝、微信支付方式 id，-1 表示未下发
 */
public class PayTypeIds {
    public static int aliPayId = -1;
    public static int wxPayId = -1;
}
