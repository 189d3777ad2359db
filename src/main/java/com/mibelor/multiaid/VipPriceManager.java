package com.mibelor.multiaid;

import android.content.Context;
import android.text.TextUtils;

import com.mibelor.multiaid.common.SpM;
import com.mibelor.multiaid.feedback.RequestParamBuilder;
import com.mibelor.multiaid.pay.PU;
import com.mibelor.multiaid.util.enc.AES;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.HttpUtil;

import abtest.AbTestUtil;

/**
 * 会员套餐价格：向服务器取套餐列表，并把解密后的列表缓存起来（PU.getCachedVipPrice）。在子线程调用；
 * 未设置 Context 时用应用的 Context
 */
public class VipPriceManager {
    private static final VipPriceManager instance = new VipPriceManager();
    private Context context;

    public static VipPriceManager getInstance() {
        return instance;
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * 客服信息一天刷新一次，这里记下下次刷新的时间
     */
    public void updateCustomerServiceInfo() {
        SpM.putLong(context, "customer_service_info", "customer_service_update_time", System.currentTimeMillis() + 24 * 3600 * 1000L);
    }

    /**
     * @param type 1：会员购买页的套餐
     * @return 服务器的应答（AES 密文），请求失败时为 null
     */
    public String requestVipPrice(int type) {
        if (context == null) {
            context = AbTestUtil.getContext();
        }
        String params = RequestParamBuilder.getInstance().build(context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE), context);
        String result = HttpUtil.post(CommonData.VIP_PRICE_URL + "?type=" + type, AES.encrypt(params));
        if (!TextUtils.isEmpty(result)) {
            String prices = PU.decrypt(result, CommonData.AESKey, "utf-8");
            if (prices != null) {
                SpM.putString(context, "v_p_temp", "vip_price", prices);
            }
        }
        return result;
    }
}
