package com.galtenor.kxqp.pay;

/**
 * 支付方式类型：1 支付宝，2 微信
 */
public class PayType {
    public static final int ALIPAY = 1;
    public static final int WX_PAY = 2;

    public static boolean isWxPay(int type) {
        return type == WX_PAY;
    }
}
