package com.mibelor.multiaid.feedback;

import com.mibelor.multiaid.banner.PayBean;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the payment SDKs (Alipay, WeChat, mini-program pay) that PayManager hands a created
 * order to. There is no payment SDK here, so each call answers as the SDK does when the user leaves
 * without paying. It never answers paid; an order paid on the server reaches the app through the
 * pay and VIP queries.
 */
public final class PaySdk {
    private PaySdk() {
    }

    /** The WeChat or mini-program pay's answer: 1, cancelled. */
    public static int payInApp(PayBean payBean) {
        return 1;
    }

    /** Alipay's answer: resultStatus 6001, cancelled by the user. */
    public static Map<String, String> payWithAlipay(PayBean payBean) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "cancelled");
        return result;
    }
}
