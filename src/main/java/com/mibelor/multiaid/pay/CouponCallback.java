/*
 * Handles the server's reply to the random-coupon claim that PU.notifyRegistered posts. A JSON
 * reply whose "code" is 1 resets the coupon id, discount and end time stored under "random_coupon"
 * to zero; a failure is only logged.
 */
package com.mibelor.multiaid.pay;

import android.content.Context;
import android.text.TextUtils;

import com.mibelor.multiaid.common.SpM;
import com.mibelor.multiaid.feedback.HttpClient;

import org.json.JSONException;
import org.json.JSONObject;

    public class CouponCallback implements HttpClient.HttpCallback {
        public final Context context;

        public CouponCallback(Context context) {
            this.context = context;
        }

        @Override
        public void onSuccess(String response) {
            // An empty reply, or one that is not JSON, leaves the stored coupon in place, so the
            // next PU.notifyRegistered call still finds a nonzero coupon_id and posts the claim
            // again.
            if (!TextUtils.isEmpty(response)) {
                JSONObject data;
                try {
                    data = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                // optInt gives 0 when "code" is missing or not a number, so only an explicit 1
                // clears the coupon.
                int code = data.optInt("code");
                if (code == 1) {
                    //领取成功后清除领取的优惠券
                    SpM.putInt(context, "random_coupon", "coupon_id", 0);
                    SpM.putFloat(context, "random_coupon", "coupon_discount", 0.0F);
                    SpM.putLong(context, "random_coupon", "coupon_end_time", 0L);
                }
            }
        }

        @Override
        public void onFailed(String info) {
            PU.c("scrapRandomCoupon onFailed: " + info);
        }
    }
