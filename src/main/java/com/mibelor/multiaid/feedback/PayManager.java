package com.mibelor.multiaid.feedback;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.mibelor.multiaid.banner.PayBean;
import com.mibelor.multiaid.banner.PayTypeIds;
import com.mibelor.multiaid.pay.PU;
import com.mibelor.multiaid.util.enc.AES;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.HttpUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import app.payment.AppletBean;

/**
 * The app's pay manager (Alipay, WeChat, mini-program pay). It creates the order on the billing
 * server, hands it to the payment SDK (PaySdk) and posts the SDK's answer to the main thread; an
 * order that could not be created is answered as failed without the SDK.
 */
public class PayManager {
    public static boolean isWxPay;
    public static boolean needQueryResult;
    public static boolean isQuerying;
    public static PayBean lastWxOrder;
    private static final PayManager instance = new PayManager();
    private PayListener payListener;

    public static PayManager getInstance() {
        return instance;
    }

    public void setPayListener(PayListener payListener) {
        this.payListener = payListener;
    }

    public void setPayStarted(boolean started) {
    }

    public void pay(Activity activity, int payTypeId, PayBean payBean) {
        startPay(activity.getApplicationContext(), payTypeId, 0, payBean);
    }

    public void payWithScene(Activity activity, String reducePrice, int payTypeId, PayBean payBean) {
        startPay(activity.getApplicationContext(), payTypeId, 6, payBean);
    }

    /**
     * The WeChat order query after the user comes back: the order is looked up on the server by
     * the pay query (ShareUtil.queryPayResult); nothing is answered here.
     */
    public void queryPayResult(Context context, int payTypeId, String orderId) {
    }

    private void startPay(Context context, int payTypeId, int scene, PayBean payBean) {
        boolean wxPay = scene != 6 && payTypeId == PayTypeIds.wxPayId;
        ThreadUtil.runOnSubThread(() -> {
            boolean created = createOrder(context, payTypeId, scene, payBean);
            Map<String, Object> result = new HashMap<>();
            if (scene == 6 || wxPay) {
                // 1: cancelled, 2: failed
                result.put("type", wxPay ? 2 : 0);
                result.put("sceneId", scene);
                result.put("result", created ? PaySdk.payInApp(payBean) : 2);
                if (wxPay) {
                    isWxPay = true;
                    lastWxOrder = payBean;
                }
            } else {
                Map<String, String> sdkResult;
                if (created) {
                    sdkResult = PaySdk.payWithAlipay(payBean);
                } else {
                    sdkResult = new HashMap<>();
                    sdkResult.put("resultStatus", "4000");
                    sdkResult.put("result", "");
                    sdkResult.put("memo", "order not created");
                }
                result.put("type", 1);
                result.put("object", sdkResult);
            }
            ThreadUtil.post(() -> {
                if (payListener != null) {
                    payListener.onFinish(result);
                }
            });
        });
    }

    private boolean createOrder(Context context, int payTypeId, int scene, PayBean payBean) {
        try {
            JSONObject request = new JSONObject(RequestParamBuilder.getInstance().build(
                    context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE), context));
            request.put("payTypeId", payTypeId).put("scene", scene).put("from", PU.payFrom)
                    .put("order", new JSONObject(new Gson().toJson(payBean)));
            String reply = HttpUtil.post(CommonData.CREATE_ORDER_URL, AES.encrypt(request.toString()));
            String json = TextUtils.isEmpty(reply) ? null : PU.decrypt(reply, CommonData.AESKey, "utf-8");
            if (json == null) {
                return false;
            }
            AppletBean order = new Gson().fromJson(json, AppletBean.class);
            payBean.setOrderId(order.getOutOrderNo());
            return !TextUtils.isEmpty(order.getOutOrderNo());
        } catch (Exception e) {
            PU.c("createOrder: " + e);
            return false;
        }
    }

    public interface PayListener {
        void onProgress(int progress);

        void onStart();

        void onFinish(Map<String, Object> map);
    }
}
