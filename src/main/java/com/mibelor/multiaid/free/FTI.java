package com.mibelor.multiaid.free;

import android.content.Context;

import com.mibelor.multiaid.common.SpM;
import com.mibelor.multiaid.feedback.FreeTrialCallback;
import com.mibelor.multiaid.feedback.HttpClient;
import com.mibelor.multiaid.feedback.RequestParamBuilder;
import com.mibelor.multiaid.util.enc.AES;
import com.galtenor.kxqp.util.CommonData;

import org.json.JSONObject;

/**
 * 向服务器领取免费试用。服务器按设备和账号只发一次；领到后记下试用天数（alipay/free_time）和到期时间
 * （alipay/trial_endTime，秒）
 */
public class FTI {
    private static final FTI instance = new FTI();

    public static FTI getInstance() {
        return instance;
    }

    public void requestFreeTrial(Context context, FreeTrialCallback callback) {
        String params = RequestParamBuilder.getInstance().build(context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE), context);
        HttpClient.getInstance().post(CommonData.FREE_TRIAL_URL, AES.encrypt(params), new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    boolean received = object.optInt("received") == 1;
                    if (received) {
                        SpM.putInt(context, "alipay", "free_time", object.optInt("days"));
                        SpM.putLong(context, "alipay", "trial_endTime", object.optLong("end_time"));
                    }
                    callback.onResult(object.optInt("code") == 1, received);
                } catch (Exception e) {
                    onFailed(String.valueOf(e));
                }
            }

            @Override
            public void onFailed(String info) {
                callback.onError();
            }
        });
    }
}
